package com.quavidex.btsmart.ledshoes.utils.recording;

/**
 * Some utility methods to get timings from audio bytes.
 */
public final class AudioTimeUtil {
	/**
	 * Convert byte count to time in milliseconds.
	 * @param bytes Bytes
	 * @param sampleRate Sample rate
	 * @param bytesPerFrame Bytes per frame
	 * @return Time in milliseconds
	 */
	public static int bytesToMillis(int bytes, int sampleRate, int bytesPerFrame) {
		// Frames are multiplied by 1000 before dividing by the rate, so milliseconds keep their
		// precision: 88200 bytes at 2 bytes per frame and 44100 Hz gives 1000. Frames times 1000
		// must fit in an int.
		return bytes / bytesPerFrame * 1000 / sampleRate;
	}
}
