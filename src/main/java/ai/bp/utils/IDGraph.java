package ai.bp.utils;

import java.util.Arrays;

public class IDGraph {

	/**
	 * Quantizes a value to the nearest entry of an ascending sequence; a value past either end
	 * gives that end.
	 */
	public static int idlize(double value, int[] sequence) {
		int result = 0;
		int pos = Arrays.binarySearch(sequence, (int) Math.ceil(value));
		// the first entry at or above the value
		int upper = (pos >= 0) ? pos : -pos - 1;
		if (upper == 0) {
			result = sequence[0];
		} else if (upper == sequence.length) {
			result = sequence[sequence.length - 1];
		} else if (value - sequence[upper - 1] <= sequence[upper] - value) {
			result = sequence[upper - 1];
		} else {
			result = sequence[upper];
		}
		return result;
	}
}
