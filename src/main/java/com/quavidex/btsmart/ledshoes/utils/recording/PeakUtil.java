/*
 * Cuts a sample buffer into splitCount equal chunks and returns each chunk's {max, min} pair.
 */
package com.quavidex.btsmart.ledshoes.utils.recording;

import java.util.Arrays;

/**
 * Utilities related to audio peaks.
 */
public final class PeakUtil {
	public static short[][] splitPeaks(short[] samples, int splitCount) {
		short[][] result = new short[splitCount][];
		int step = samples.length / splitCount;

		for (int i = 0; i < splitCount; i++) {
			// Trailing samples past splitCount*step are dropped; with fewer samples than chunks,
			// step is 0, every range is empty and each pair stays {Short.MIN_VALUE,
			// Short.MAX_VALUE}.
			short[] range = Arrays.copyOfRange(samples, i * step, Math.min((i + 1) * step, samples.length));
			short min = Short.MAX_VALUE;
			short max = Short.MIN_VALUE;
			for (short smp : range) {
				min = (short)Math.min(min, smp);
				max = (short)Math.max(max, smp);
			}
			result[i] = new short[] {max, min};
		}

		return result;
	}
}
