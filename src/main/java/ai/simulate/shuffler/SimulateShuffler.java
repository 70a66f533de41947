/*
 * Splits bean lists into weighted target sublists, leaving the splitting rule to subclasses. It
 * also folds targets with equal text into one entry whose weight is their sum.
 */
package ai.simulate.shuffler;

import ai.exception.SizeException;
import ai.learning.LearningBean;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class SimulateShuffler<T> {

	public abstract Map<List<LearningBean<T>>, Double> splitTarget(
			List<LearningBean<T>> objectList, int dimension, double factor) throws SizeException;

	public Map<List<LearningBean<T>>, Double> splitTarget(List<LearningBean<T>> objectList, int dimension)
			throws SizeException {
		return splitTarget(objectList, dimension, 1.0);
	}

	/**
	 * Sums the values of lists with the same text, keeping the first list of each text as the
	 * key.
	 */
	public Map<List<LearningBean<T>>, Double> mergeDupTarget(Map<List<LearningBean<T>>, Double> tmpResult) {
		Map<String, List<LearningBean<T>>> firstLists = new LinkedHashMap<String, List<LearningBean<T>>>();
		Map<String, Double> sums = new LinkedHashMap<String, Double>();
		for (Map.Entry<List<LearningBean<T>>, Double> entry : tmpResult.entrySet()) {
			List<LearningBean<T>> list = entry.getKey();
			// Lists are matched by their joined text, not by identity; an empty list has no bean
			// to call listToString on, so it gets the empty text.
			String text = list.isEmpty() ? "" : list.get(0).listToString(list);
			firstLists.putIfAbsent(text, list);
			sums.merge(text, entry.getValue(), Double::sum);
		}
		Map<List<LearningBean<T>>, Double> result = new LinkedHashMap<List<LearningBean<T>>, Double>();
		// Iterating firstLists keeps first-seen order: two lists that both read "a b", worth 1 and
		// 0.5, around "c" worth 2, give "a b" → 1.5 and "c" → 2.
		for (Map.Entry<String, List<LearningBean<T>>> entry : firstLists.entrySet()) {
			result.put(entry.getValue(), sums.get(entry.getKey()));
		}
		return result;
	}
}
