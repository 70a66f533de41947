package ai.core.matrix;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Longest common subsequences of two texts, item by item.
 */
public class LCS {

	/**
	 * Every distinct longest common subsequence of the items of a and b split on sep (contiguous:
	 * substring), each joined with sep; one empty string when nothing is shared.
	 */
	public static String[] lcs(String a, String b, String sep, boolean contiguous) {
		String[] x = a.split(sep);
		String[] y = b.split(sep);
		// len[i][j]: the longest common subsequence of the first i and j items, or (contiguous)
		// the longest common run ending at item i and j
		int[][] len = new int[x.length + 1][y.length + 1];
		int max = 0;
		for (int i = 1; i <= x.length; i++) {
			for (int j = 1; j <= y.length; j++) {
				if (x[i - 1].equals(y[j - 1])) {
					len[i][j] = len[i - 1][j - 1] + 1;
				} else if (!contiguous) {
					len[i][j] = Math.max(len[i - 1][j], len[i][j - 1]);
				}
				max = Math.max(max, len[i][j]);
			}
		}
		Set<String> result = new TreeSet<String>();
		if (max == 0) {
			result.add("");
		} else if (contiguous) {
			for (int i = 1; i <= x.length; i++) {
				for (int j = 1; j <= y.length; j++) {
					if (len[i][j] == max) {
						result.add(String.join(sep, Arrays.copyOfRange(x, i - max, i)));
					}
				}
			}
		} else {
			result = backtrack(x, y, len, x.length, y.length, sep, new HashMap<Integer, Set<String>>());
		}
		return result.toArray(new String[0]);
	}

	private static Set<String> backtrack(String[] x, String[] y, int[][] len, int i, int j, String sep,
			Map<Integer, Set<String>> memo) {
		Set<String> result = new TreeSet<String>();
		if (len[i][j] == 0) {
			result.add("");
			return result;
		}
		int at = i * (y.length + 1) + j;
		if (memo.containsKey(at)) {
			return memo.get(at);
		}
		if (x[i - 1].equals(y[j - 1])) {
			for (String head : backtrack(x, y, len, i - 1, j - 1, sep, memo)) {
				result.add(head.isEmpty() ? x[i - 1] : head + sep + x[i - 1]);
			}
		} else {
			if (len[i - 1][j] >= len[i][j - 1]) {
				result.addAll(backtrack(x, y, len, i - 1, j, sep, memo));
			}
			if (len[i][j - 1] >= len[i - 1][j]) {
				result.addAll(backtrack(x, y, len, i, j - 1, sep, memo));
			}
		}
		memo.put(at, result);
		return result;
	}
}
