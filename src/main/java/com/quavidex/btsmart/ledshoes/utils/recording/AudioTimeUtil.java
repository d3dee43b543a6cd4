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
		// precision: 88200 bytes at 2 bytes per frame and 44100 Hz gives 1000. The product is
		// taken as a long, as frames times 1000 passes the int range after about 48 s at 44100 Hz.
		return (int) (bytes / bytesPerFrame * 1000L / sampleRate);
	}
}
