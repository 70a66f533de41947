/*
 * Checks that LCS.lcs returns every distinct longest common subsequence of two space-split token
 * strings, every longest common substring when the flag is true, and one empty string when no
 * token is shared.
 */
package ai.core.matrix;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import org.junit.jupiter.api.Test;

class LCSTest {

	@Test
	void everyDistinctLongestSubsequenceOrSubstring() {
		assertArrayEquals(new String[] {"a b", "a c"}, LCS.lcs("a b c", "a c b", " ", false));
		assertArrayEquals(new String[] {"1 5 9"}, LCS.lcs("1 2 5 7 9", "1 5 8 9", " ", false));
		// As substrings, "a b" and "b c" both have length 2, so both are returned.
		assertArrayEquals(new String[] {"a b", "b c"}, LCS.lcs("a b x b c", "b c y a b", " ", true));
	}

	@Test
	void nothingSharedGivesOneEmptyString() {
		assertArrayEquals(new String[] {""}, LCS.lcs("1 2", "3 4", " ", false));
		assertArrayEquals(new String[] {""}, LCS.lcs("1 2", "3 4", " ", true));
	}
}
