package ai.seq.mr.splitter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PhraseSpliter {

	/**
	 * Splits a phrase into sentences at . ! ? and ; and groups them, in order of first
	 * appearance, under their first dimension words.
	 */
	public Map<String, List<String>> mySplitting(String phrase, int dimension) {
		Map<String, List<String>> result = new LinkedHashMap<String, List<String>>();
		for (String sentence : phrase.split("[.!?;]")) {
			sentence = sentence.trim();
			if (sentence.isEmpty()) {
				continue;
			}
			String[] words = sentence.split("\\s+");
			String prefix = String.join(" ", Arrays.copyOf(words, Math.min(dimension, words.length)));
			result.computeIfAbsent(prefix, k -> new ArrayList<String>()).add(sentence);
		}
		return result;
	}
}
