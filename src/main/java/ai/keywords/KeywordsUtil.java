package ai.keywords;

import ai.dao.learning.RepDao;
import ai.learning.LearningBean;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * A store of keywords (space-separated texts) with their counts, kept per dimension (word count)
 * and shared by every instance and thread.
 */
public class KeywordsUtil<T> {

	private static final Map<Integer, TreeMap<String, Double>> keywords = new TreeMap<Integer, TreeMap<String, Double>>();

	/**
	 * Adds the counts into the keywords of that dimension.
	 */
	public static synchronized void mergeKeywords(int window, Map<String, Double> counts) {
		TreeMap<String, Double> dimension = keywords.computeIfAbsent(window, k -> new TreeMap<String, Double>());
		for (Map.Entry<String, Double> entry : counts.entrySet()) {
			dimension.merge(entry.getKey(), entry.getValue(), Double::sum);
		}
	}

	public static synchronized Map<String, Double> getKeywords(int window) {
		return new TreeMap<String, Double>(keywords.getOrDefault(window, new TreeMap<String, Double>()));
	}

	/**
	 * The keywords of every dimension by count; ties keep the order of dimension and text.
	 */
	public static synchronized LinkedHashMap<String, Double> getSortedKeywords(boolean ascending) {
		List<Map.Entry<String, Double>> all = new ArrayList<Map.Entry<String, Double>>();
		for (TreeMap<String, Double> dimension : keywords.values()) {
			all.addAll(dimension.entrySet());
		}
		Comparator<Map.Entry<String, Double>> byCount = Map.Entry.comparingByValue();
		all.sort(ascending ? byCount : byCount.reversed());
		LinkedHashMap<String, Double> result = new LinkedHashMap<String, Double>();
		for (Map.Entry<String, Double> entry : all) {
			result.put(entry.getKey(), entry.getValue());
		}
		return result;
	}

	/**
	 * All keywords, highest count first.
	 */
	public static LinkedHashMap<String, Double> finalizeKeywords() {
		return getSortedKeywords(false);
	}

	/**
	 * Stores every keyword so that each has an id.
	 */
	public static void saveKeywords() {
		try {
			new RepDao().saveTempObjects(new ArrayList<String>(getSortedKeywords(false).keySet()));
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public static void printSortedLink(String title, LinkedHashMap<String, Double> sorted) {
		System.out.println("-----------Link StarT---[" + title + " with Size: " + sorted.size() + "]--------- ");
		for (Map.Entry<String, Double> entry : sorted.entrySet()) {
			System.out.println("Keywords : " + entry.getKey() + " with Count : " + entry.getValue());
		}
		System.out.println("-----------Link  StoP---[" + title + " with Size: " + sorted.size() + "]---------\n");
	}

	/**
	 * The number of space-separated words.
	 */
	public int countKey(String key) {
		String trimmed = key.trim();
		return trimmed.isEmpty() ? 0 : trimmed.split(" +").length;
	}

	/**
	 * Finds the stored keywords of that dimension, word for word, most counted first and left to
	 * right without overlap. "STR" is the list's text with each found span replaced by K<i>, i the
	 * keyword's rank; "KEY" maps each found keyword to its occurrences.
	 */
	public Map<String, Object> lookupKeywords(List<LearningBean<T>> list, int window) {
		Map<String, Object> result = new HashMap<String, Object>();
		Map<String, Integer> resultKey = new HashMap<String, Integer>();
		List<String> words = new ArrayList<String>();
		for (LearningBean<T> bean : list) {
			words.add(String.valueOf(bean));
		}
		// the rank of the keyword whose span starts at a position, -1 where none starts
		int[] rankAt = new int[words.size()];
		boolean[] taken = new boolean[words.size()];
		Arrays.fill(rankAt, -1);
		List<Map.Entry<String, Double>> sorted = new ArrayList<Map.Entry<String, Double>>(getKeywords(window).entrySet());
		sorted.sort(Map.Entry.<String, Double>comparingByValue().reversed());
		for (int rank = 0; rank < sorted.size(); rank++) {
			String key = sorted.get(rank).getKey();
			List<String> keyWords = Arrays.asList(key.split(" "));
			int n = keyWords.size();
			for (int pos = 0; pos + n <= words.size(); pos++) {
				if (words.subList(pos, pos + n).equals(keyWords) && !anyTaken(taken, pos, n)) {
					Arrays.fill(taken, pos, pos + n, true);
					rankAt[pos] = rank;
					resultKey.merge(key, 1, Integer::sum);
					pos += n - 1;
				}
			}
		}
		StringBuilder str = new StringBuilder();
		for (int pos = 0; pos < words.size(); pos++) {
			str.append(str.length() > 0 ? " " : "");
			if (rankAt[pos] >= 0) {
				str.append("K").append(rankAt[pos]);
				pos += countKey(sorted.get(rankAt[pos]).getKey()) - 1;
			} else {
				str.append(words.get(pos));
			}
		}
		result.put("STR", str.toString());
		result.put("KEY", resultKey);
		return result;
	}

	private static boolean anyTaken(boolean[] taken, int from, int count) {
		for (int k = from; k < from + count; k++) {
			if (taken[k]) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Saves the keyword's text to get its id and replaces each occurrence of the keyword in the
	 * list, left to right, by one bean "[id]".
	 */
	public List<LearningBean<T>> replaceKeywords(List<LearningBean<T>> list, List<LearningBean<T>> keyword)
			throws SQLException {
		if (keyword.isEmpty()) {
			return list;
		}
		String keyText = keyword.get(0).listToString(keyword);
		List<String> saved = new ArrayList<String>();
		saved.add(keyText);
		long id = new RepDao().saveTempObjects(saved).get(0);
		int n = keyword.size();
		List<LearningBean<T>> result = new ArrayList<LearningBean<T>>();
		for (int pos = 0; pos < list.size(); pos++) {
			List<LearningBean<T>> window = list.subList(pos, Math.min(pos + n, list.size()));
			if (window.size() == n && keyText.equals(keyword.get(0).listToString(window))) {
				result.add(keyword.get(0).stringTo("[" + id + "]"));
				pos += n - 1;
			} else {
				result.add(list.get(pos));
			}
		}
		return result;
	}
}
