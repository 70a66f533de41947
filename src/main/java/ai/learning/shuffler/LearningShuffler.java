package ai.learning.shuffler;

import ai.learning.LearningBean;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LearningShuffler<T> {

	/**
	 * The consecutive windows of window beans that start at shift, shift+window, and so on, each
	 * with 1.0; a tail shorter than the window gives nothing.
	 */
	public Map<List<LearningBean<T>>, Double> splitTarget(List<LearningBean<T>> sentence, int window, int shift) {
		Map<List<LearningBean<T>>, Double> result = new LinkedHashMap<List<LearningBean<T>>, Double>();
		for (int i = shift; i + window <= sentence.size(); i += window) {
			result.put(new ArrayList<LearningBean<T>>(sentence.subList(i, i + window)), 1.0);
		}
		return result;
	}
}
