/*
 * Applies the keyword splitting to plain strings of words. splitPhrase hands the phrase to
 * PhraseSpliter and keeps one sentence list. splitSentce and splitSentcePart wrap the text in a
 * WordsBean, turn it into a bean list and split that list with splitTarget. They then render each
 * resulting list back to a string with the same WordsBean.
 */
package ai.seq.mr.shuffler;

import ai.exception.FieldException;
import ai.exception.SizeException;
import ai.learning.LearningBean;
import ai.learning.bean.WordsBean;
import ai.seq.mr.splitter.PhraseSpliter;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class StringShuffler extends KeywordShuffler<WordsBean> {
	
	public static List<String> splitPhrase(
			String phrase, int dimension) throws SizeException, SQLException, FieldException {
		List<String> result = new ArrayList<String>();
		
		/*
		 * split the phrase into sentences
		 */
		PhraseSpliter spliter = new PhraseSpliter();
		Map<String, List<String>> sentences = spliter.mySplitting(phrase, dimension);
		
		/*
		 * keep the sentence list of the last prefix
		 */
		Iterator<String> lIter = sentences.keySet().iterator();
		// Each pass overwrites result, so only the list of the last prefix in the map's iteration
		// order survives; an empty map yields the empty list made above.
		while(lIter.hasNext()){
			String prefix = lIter.next();
			result = sentences.get(prefix);
		}
		return result;
	}
		
	public List<String> splitSentce(
			String sentence, int dimension) throws SizeException, SQLException, FieldException {
		List<String> result = new ArrayList<String>();
		WordsBean wb = new WordsBean(sentence);
		// Only the split lists are kept; the weights splitTarget returns are dropped.
		Map<List<LearningBean<WordsBean>>, Double> myUtilStrMap = splitTarget(wb.stringToList(sentence), dimension);
		Iterator<Map.Entry<List<LearningBean<WordsBean>>, Double>> mIter = myUtilStrMap.entrySet().iterator();
		while(mIter.hasNext()){
			Map.Entry<List<LearningBean<WordsBean>>, Double> entry = mIter.next();
			List<LearningBean<WordsBean>> keyList = entry.getKey();
			String resultStr = wb.listToString(keyList);
			result.add(resultStr);
		}
		return result;
	}
	
	public Map<String, Double> splitSentcePart(
			String sentcePart, int dimension, double factor) throws SizeException, SQLException, FieldException {
		Map<String, Double> result = new HashMap<String, Double>();
		WordsBean wb = new WordsBean(sentcePart);
		Map<List<LearningBean<WordsBean>>, Double> tmpResult = splitTarget(
				wb.stringToList(sentcePart), dimension, factor);
		Iterator<Map.Entry<List<LearningBean<WordsBean>>, Double>> iter = tmpResult.entrySet().iterator();
		while(iter.hasNext()){
			Map.Entry<List<LearningBean<WordsBean>>, Double> entry = iter.next();
			List<LearningBean<WordsBean>> keyList = entry.getKey();
			Double cmbFactor = entry.getValue();
			String resultStr = wb.listToString(keyList);
			// Two lists that render to the same string share one key, and the later entry's factor
			// replaces the earlier one.
			result.put(resultStr, cmbFactor);
		}
		return result;
	}

	
}
