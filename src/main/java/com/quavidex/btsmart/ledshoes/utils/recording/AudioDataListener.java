package com.quavidex.btsmart.ledshoes.utils.recording;

/**
 * A callback for processing sample data.
 */
public interface AudioDataListener {
	/**
	 * Raw sample data callback, invoked with each buffer read while recording.
	 * Useful for processing the recorded output in real-time.
     * 
	 * @param samples Buffer of 16-bit PCM samples
	 */
	public void onSamples(short[] samples);
}
