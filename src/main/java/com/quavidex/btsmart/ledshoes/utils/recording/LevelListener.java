package com.quavidex.btsmart.ledshoes.utils.recording;

/**
 * Callback for processing current sample level.
 */
public interface LevelListener {
	/**
	 * Invoked with current level.
	 * @param level Approximated current level
	 */
	void onLevel(int level);
}
