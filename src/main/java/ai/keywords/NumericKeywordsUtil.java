/*
 * Rewrites a numeric sequence by replacing runs that match learned keywords with labels "K0", "K1"
 * and so on. The sequence is a list of beans whose string forms parse as doubles. A run matches a
 * keyword by shape: both are fitted with a least-squares line over their positions and compared by
 * residuals truncated to int, so "1 2 3" and "10 20 30" share the pattern "0 0 0". Keywords come
 * from getSortedKeywords(false), are merged by pattern and cached once, ordered by descending
 * count. Each lookup variant walks that order and returns "STR", the rewritten text, and "KEY",
 * mapping patterns to {count, mean slope, mean intercept}.
 */
package ai.keywords;

import ai.bp.utils.IDGraph;
import ai.learning.LearningBean;
import ai.seq.AiGlobalSeq;
import ai.utils.format.FormatUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.math3.stat.regression.SimpleRegression;

public class NumericKeywordsUtil<T> extends KeywordsUtil<T>{
	
	
	/**
	 * Debug switches set once by the static block below; each turns on at its level or above, so a
	 * level of 3 enables _DEBUG_1 through _DEBUG_3.
	 */
	private static boolean _DEBUG_1 = false;
	private static boolean _DEBUG_2 = false;
	private static boolean _DEBUG_3 = false;
	private static boolean _DEBUG_4 = false;
	static{
		if(AiGlobalSeq._DEBUG_LEVEL >=4){ _DEBUG_4 = true; }
		if(AiGlobalSeq._DEBUG_LEVEL >=3){ _DEBUG_3 = true; }
		if(AiGlobalSeq._DEBUG_LEVEL >=2){ _DEBUG_2 = true; }
		if(AiGlobalSeq._DEBUG_LEVEL >=1){ _DEBUG_1 = true; }
	}
	/**
	 * Counts lookupKeywordsAxB calls, but is incremented only when _DEBUG_2 is on, since the
	 * increment sits inside the debug print.
	 */
	private static int _DEBUG_COUNT_LOOKUP = 0;

	/**
	 * Largest per-position residual difference that indexOfAxB(double[], double[], int, Double[])
	 * still accepts as a match.
	 */
	private static final double _THD_DELTA = AiGlobalSeq.SLOPE_THRESHOLD_DELTA;
	private static final double _APPROACH_LOOKUP = AiGlobalSeq.SIMULARITY_BASED_DEFAULT;
	/**
	 * Column indexes into the {position, keyword index, span} rows built by mergeValue(int, Map)
	 * and read by replaceAllAxB.
	 */
	private static final int _POS = 0;
	private static final int _IDX = 1;
	private static final int _NUM = 2;
	@SuppressWarnings("unused")
	private static final int _KPT_POS = 3;
	
	/**
	 * Unified, count-sorted keyword table shared by every instance; built on the first
	 * getUnifiedKeywords call and then reused, so setting it back to null makes the next call
	 * rebuild it.
	 */
	public static LinkedHashMap<String, Double[]> myUnifiedKeywords = null;
	public static LinkedHashMap<String, Double[]> getUnifiedKeywords(){
		if(myUnifiedKeywords == null){ myUnifiedKeywords = sortKeywords(unifyKeywords()); }
		return myUnifiedKeywords;
	}
	
    /**
     * Default entry point; delegates to the filter strategy.
     */
    public Map<String,Object> lookupKeywordsAxB(List<LearningBean<T>> objectList){
		if(_DEBUG_2){ System.out.println("lookupKeywordsAxB() entry times : "+(_DEBUG_COUNT_LOOKUP++)); }
		return lookupKeywordsAsFilterAxB(objectList);
	}
	
	/**
	 * Same scan as lookupKeywordsAsFilterAxB, but resultKey is not cleared before the rewrite. The
	 * totals recorded while scanning therefore stay in KEY, and the replacement pass merges into
	 * them wherever the pattern strings coincide.
	 */
	public Map<String,Object> lookupKeywordsAsCombineAxB(List<LearningBean<T>> objectList){
		Map<String, Object> result = new HashMap<String, Object>();
		Map<String, Double[]> resultKey = new ConcurrentHashMap<String, Double[]>();
		
		if(_DEBUG_2){ System.out.println("[DEBUG-2]objectList Size @lookupKeywordsAsCombineAxB() : "+objectList.size()); }
		int keyIndex = 0;
		int size = objectList.size();
		// An empty list throws here because get(0) has no element; the text produced is later
		// split on single spaces, one token per value.
		String repStr = objectList.get(0).listToString(objectList);
		
		TreeMap<Integer,Integer[]> ptree = new TreeMap<Integer,Integer[]>();
		TreeMap<Integer,Map<String, Double[]>> mtree = new TreeMap<Integer,Map<String, Double[]>>();
		LinkedHashMap<String, Double[]> mlink = getUnifiedKeywords();
		
		Iterator<Map.Entry<String, Double[]>> iter = mlink.entrySet().iterator();
		while (iter.hasNext()) {
			java.util.Map.Entry<String, Double[]> entry = iter.next();
			String key = entry.getKey();
			int dimension = countKey(key);
			if(size>=dimension && dimension>=1){
				Map<String, Double[]> clist = mtree.get(dimension);
				if(clist == null || clist.size()==0){
					clist = this.countKeyAsMap(objectList,dimension);
					mtree.put(dimension, clist);
				}
				Integer[] poss = indexAllAxB(clist,key,resultKey);
				if(poss!=null && poss.length>0){
					ptree.put(keyIndex, poss);
				}
				keyIndex++;
			}
		}
		Integer[][] poss = mergeValue(size, ptree);
		repStr = replaceAllAxB(repStr, poss, resultKey);
		result.put("STR", repStr);
		result.put("KEY", resultKey);
		
		return result;
	}
	
	/**
	 * For every unified keyword no longer than the list, collects the window starts where the list
	 * has the same residual pattern, resolves overlaps between keywords, then rewrites the text
	 * once.
	 */
	public Map<String,Object> lookupKeywordsAsFilterAxB(List<LearningBean<T>> objectList){
		Map<String, Object> result = new HashMap<String, Object>();
		Map<String, Double[]> resultKey = new ConcurrentHashMap<String, Double[]>();
		
		if(_DEBUG_3){ System.out.println("[DEBUG-3]objectList Size @lookupKeywordsAsFilterAxB() : "+objectList.size()); }
		// Label number and precedence rank in one: mergeValue prefers the lower index, and lower
		// means a higher count in the sorted table.
		int keyIndex = 0;
		int size = objectList.size();
		String repStr = objectList.get(0).listToString(objectList);
		
		TreeMap<Integer,Integer[]> ptree = new TreeMap<Integer,Integer[]>();
		TreeMap<Integer,Map<String, Double[]>> mtree = new TreeMap<Integer,Map<String, Double[]>>();
		LinkedHashMap<String, Double[]> mlink = getUnifiedKeywords();
		if(_DEBUG_1){ System.out.println("[DEBUG-2]unifiedKeywords Size @lookupKeywordsAsFilterAxB() : "+mlink.size()); }

		Iterator<Map.Entry<String, Double[]>> iter = mlink.entrySet().iterator();
		while (iter.hasNext()) {
			java.util.Map.Entry<String, Double[]> entry = iter.next();
			String key = entry.getKey();
			int dimension = countKey(key);
			// Keywords longer than the list, or for which countKey gives zero, are skipped without
			// taking a label number.
			if(size>=dimension && dimension>=1){
				// Windows of each length are computed once per call and shared by all keywords of
				// that length; an empty map is simply recomputed.
				Map<String, Double[]> clist = mtree.get(dimension);
				if(clist == null || clist.size()==0){
					clist = this.countKeyAsMap(objectList,dimension);
					mtree.put(dimension, clist);
				}
				// poss is {span, start, start, ...}, or null when the keyword has no matching
				// window; only matched keywords get a ptree entry.
				Integer[] poss = indexAllAxB(clist,key,resultKey);
				if(poss!=null && poss.length>0){
					ptree.put(keyIndex, poss);
				}
				// keyIndex advances for every eligible keyword, matched or not, so label numbers
				// skip keywords that never occurred.
				keyIndex++;
			}
		}
		if(_DEBUG_4){ System.out.println("[DEBUG-4]ptree Size @lookupKeywordsAsFilterAxB() : "+ptree.size()); }
		// Rows come back in ascending position with overlaps removed, which is the order
		// replaceAllAxB requires.
		Integer[][] poss = mergeValue(size, ptree);
		if(_DEBUG_4){ System.out.println("[DEBUG-4]poss Size @lookupKeywordsAsFilterAxB() : "+poss.length); }
		// The scan totals count every matching window, overlapping ones included; clearing them
		// leaves KEY with only the runs actually replaced.
		resultKey.clear();
		repStr = replaceAllAxB(repStr, poss, resultKey);
		if(_DEBUG_3){ System.out.println("[DEBUG-3]repStr : "+repStr); }
		result.put("STR", repStr);
		result.put("KEY", resultKey);
		
		return result;
	}
	
	/**
	 * Same scan as the filter strategy, but the rewrite goes through replaceAllAxB(String, Map),
	 * which sizes the overlap matrix from countKey on the text rather than the list size.
	 */
	public Map<String,Object> lookupKeywordsAsStaticAxB(List<LearningBean<T>> objectList){
		Map<String, Object> result = new HashMap<String, Object>();
		Map<String, Double[]> resultKey = new ConcurrentHashMap<String, Double[]>();
		
		if(_DEBUG_2){ System.out.println("[DEBUG-2]objectList Size @lookupKeywordsAsStaticAxB() : "+objectList.size()); }
		int keyIndex = 0;
		int size = objectList.size();
		String repStr = objectList.get(0).listToString(objectList);
		
		TreeMap<Integer,Integer[]> ptree = new TreeMap<Integer,Integer[]>();
		TreeMap<Integer,Map<String, Double[]>> mtree = new TreeMap<Integer,Map<String, Double[]>>();
		LinkedHashMap<String, Double[]> mlink = getUnifiedKeywords();
		
		Iterator<Map.Entry<String, Double[]>> iter = mlink.entrySet().iterator();
		while (iter.hasNext()) {
			java.util.Map.Entry<String, Double[]> entry = iter.next();
			String key = entry.getKey();
			int dimension = countKey(key);
			if(size>=dimension && dimension>=1){
				Map<String, Double[]> clist = mtree.get(dimension);
				if(clist == null || clist.size()==0){
					clist = this.countKeyAsMap(objectList,dimension);
					mtree.put(dimension, clist);
				}
				Integer[] poss = indexAllAxB(clist,key,resultKey);
				if(poss!=null && poss.length>0){
					ptree.put(keyIndex, poss);
				}
				keyIndex++;
			}
		}
		// KEY here keeps the scan totals from indexAllAxB, which include overlapping windows that
		// the rewrite drops.
		repStr = replaceAllAxB(repStr, ptree);
		result.put("STR", repStr);
		result.put("KEY", resultKey);
		
		return result;
	}
	
	/**
	 * Uses a list of windows per length instead of a map and rewrites the text after each keyword.
	 * indexAllAxB collapses matched windows into occupied markers in the shared list, so a later
	 * keyword of the same length cannot reuse them; lists for other lengths are separate and carry
	 * no such markers.
	 */
	public Map<String,Object> lookupKeywordsAsListAxB(List<LearningBean<T>> objectList){
		Map<String, Object> result = new HashMap<String, Object>();
		Map<String, Double[]> resultKey = new ConcurrentHashMap<String, Double[]>();
		
		if(_DEBUG_2){ System.out.println("[DEBUG-2]objectList Size @lookupKeywordsAsListAxB() : "+objectList.size()); }
		int keyIndex = 0;
		int size = objectList.size();
		String repStr = objectList.get(0).listToString(objectList);
		
		TreeMap<Integer,List<Map<String,Double[]>>> mtree = new TreeMap<Integer,List<Map<String,Double[]>>>();
		LinkedHashMap<String, Double[]> mlink = getUnifiedKeywords();
		
		Iterator<Map.Entry<String, Double[]>> iter = mlink.entrySet().iterator();
		while (iter.hasNext()) {
			java.util.Map.Entry<String, Double[]> entry = iter.next();
			String key = entry.getKey();
			int dimension = countKey(key);
			if(size>=dimension && dimension>=1){
				List<Map<String,Double[]>> clist = mtree.get(dimension);
				if(clist == null || clist.size()==0){
					clist = this.countKeyAsList(objectList, dimension);
					mtree.put(dimension, clist);
				}
				Integer[] poss = indexAllAxB(clist,key,resultKey);
				if(poss!=null && poss.length>0){
					// Each recorded position has dimension tokens of the current text replaced by
					// this keyword's label.
					repStr = replaceAllAxB(repStr, dimension, keyIndex, poss);
				}
			    keyIndex++;
			}
		}
		result.put("STR", repStr);
		result.put("KEY", resultKey);
		
		return result;
	}
	
	/**
	 * Works on the text itself: each eligible keyword, in count order, is searched and substituted
	 * repeatedly. Runs already turned into K tokens cannot match later keywords, because the
	 * search splits the text on those tokens.
	 */
	public Map<String,Object> lookupKeywordsAsRecursAxB(List<LearningBean<T>> objectList){
		Map<String, Object> result = new HashMap<String, Object>();
		Map<String, Double[]> resultKey = new ConcurrentHashMap<String, Double[]>();
		
		if(_DEBUG_2){ System.out.println("[DEBUG-2]objectList Size @lookupKeywordsAsRecursAxB() : "+objectList.size()); }
		int keyIndex = 0;
		int size = objectList.size();
		String repStr = objectList.get(0).listToString(objectList);
		
		LinkedHashMap<String, Double[]> mlink = getUnifiedKeywords();
		Iterator<Map.Entry<String, Double[]>> iter = mlink.entrySet().iterator();
		while (iter.hasNext()) {
			java.util.Map.Entry<String, Double[]> entry = iter.next();
			String key = entry.getKey();
			Double[] values = entry.getValue();
			int dimension = countKey(key);
			if(size>=dimension && dimension>=1){
				repStr = replaceAllAxB(repStr, key, keyIndex, values, resultKey);
				keyIndex++;
			}
		}
		result.put("STR", repStr);
		
		result.put("KEY", resultKey);
		
		return result;
	}
	
	
	/**
	 * maxlen is the row count of the overlap matrix; every start in ptree must be below it or the
	 * matrix index fails.
	 */
	private String replaceAllAxB(String repStr, Map<Integer,Integer[]> ptree){
		int maxlen = countKey(repStr);
		Integer[][] poss = mergeValue(maxlen, ptree);
		return replaceAllAxB(repStr, poss);
	}
	
	/**
	 * Copies tokens from the cursor up to each row's start, emits "K"+index, then moves the cursor
	 * past the row's span. Rows must be ascending and non-overlapping, and a start beyond the
	 * token count is clipped. Example: "10 9 1 2 3" with row {2, 0, 3} gives "10 9 K0".
	 */
	private String replaceAllAxB(String repStr, Integer[][] poss){
		String result = "";
		int posC = 0;
		int posK = 0;
		int keyIndex = 0;
		int keyNum = 0;
		String keyStr;
		
		String[] tmpS = repStr.split(" ");
		int maxLen = tmpS.length;
		for(int i=0; i<poss.length; i++){
			posK = poss[i][_POS];
			keyIndex = poss[i][_IDX];
			keyNum = poss[i][_NUM];
			
			if(posK>maxLen){ posK = maxLen; }
			keyStr = "K"+keyIndex;
			for(int j=posC; j<posK; j++){
				result+=tmpS[j];
				result+=" ";
			}
			result+=keyStr;
			result+=" ";
			posC = posK+keyNum;
		}
		posK = tmpS.length;
		for(int j=posC; j<posK; j++){
			result+=tmpS[j];
			result+=" ";
		}
		result = result.replaceAll("\\s{2,}", " ").trim();
		return result;
	}

	/**
	 * Same rewrite as the two-argument form, plus a fresh regression over the tokens each label
	 * replaces. Their residual pattern becomes the KEY entry, and repeated patterns are combined
	 * by count-weighted averaging.
	 */
	private String replaceAllAxB(String repStr, Integer[][] poss, Map<String, Double[]> resultKey){
		String result = "";
		Double[] keyCount = new Double[3];
		for (int k=0; k<keyCount.length; k++) keyCount[k] = 0.0;
		int posC = 0;
		int posK = 0;
		int keyIndex = 0;
		int keyNum = 0;
		String keyStr;
		
		String[] tmpS = repStr.split(" ");
		int maxLen = tmpS.length;
		for(int i=0; i<poss.length; i++){
			posK = poss[i][_POS];
			keyIndex = poss[i][_IDX];
			keyNum = poss[i][_NUM];
			
			if(posK>maxLen){ posK = maxLen; }
			keyStr = "K"+keyIndex;
			for(int j=posC; j<posK; j++){
				result+=tmpS[j];
				result+=" ";
			}
			result+=keyStr;
			result+=" ";
			
			double[] sub_array = new double[keyNum];
			for(int j=0; j<keyNum; j++){
				// Replaced tokens must parse as doubles, otherwise NumberFormatException is
				// thrown.
				sub_array[j] = Double.valueOf(tmpS[posK+j]);
			}
			Map<String, Object> sub_map = aXb(sub_array);
			double slope_a = (double)sub_map.get(AiGlobalSeq.RST_AXB_SLOPE);
			double intercept_b = (double)sub_map.get(AiGlobalSeq.RST_AXB_INTERCEPT);
			double[] rarkey = (double[])sub_map.get(AiGlobalSeq.RST_AXB_ARRAY);
			String newkey = (int)rarkey[0]+"";
			for(int k=1; k<rarkey.length; k++){
				newkey += " "+(int)rarkey[k];
			}
			Double count = 1.0;
			Double[] values = new Double[]{ count, slope_a, intercept_b };
			if(resultKey.containsKey(newkey)){
				Double[] oldvalues = resultKey.get(newkey);
				values = mergeValue(values, oldvalues);
			}
			resultKey.put(newkey, values);
			
			posC = posK+keyNum;
		}
		posK = tmpS.length;
		for(int j=posC; j<posK; j++){
			result+=tmpS[j];
			result+=" ";
		}
		result = result.replaceAll("\\s{2,}", " ").trim();
		return result;
	}
	
	/**
	 * Replaces keyNum tokens at every position in poss with one label. Positions must be ascending
	 * and at least keyNum apart; otherwise the copy loop for the later position emits nothing
	 * before its label.
	 */
	private String replaceAllAxB(String repStr, int keyNum, int keyIndex, Integer[] poss){
		String result = "";
		String keyStr = "K"+keyIndex;
		
		String[] tmpS = repStr.split(" ");
		int posC = 0;
		int posK = 0;
		int maxLen = tmpS.length;
		for(int i=0; i<poss.length; i++){
			posK = poss[i];
			if(posK>maxLen){ posK = maxLen; }
			for(int j=posC; j<posK; j++){
				result+=tmpS[j];
				result+=" ";
			}
			result+=keyStr;
			result+=" ";
			posC = posK+keyNum;
		}
		posK = tmpS.length;
		for(int j=posC; j<posK; j++){
			result+=tmpS[j];
			result+=" ";
		}
		result = result.replaceAll("\\s{2,}", " ").trim();
		return result;
	}
	
	/**
	 * Character-based search and replace for one keyword. indexOfAxB gives the offset of the next
	 * match at or after posIndex and fills axb with {1, slope, intercept}. countKey then finds the
	 * last character of the run, and the run is swapped for the label. Totals reach resultKey only
	 * if something matched.
	 */
	private String replaceAllAxB(String repStr, String key, int keyIndex,Double[] values, Map<String, Double[]> resultKey){
		String result = repStr;
		int keyPos = 0;
		int posIndex = 0;
		int keyNum = countKey(key);
		int repSize = countKey(result);
		if(repSize>=keyNum){
			Double[] keyCount = new Double[3];
			for (int k=0; k<keyCount.length; k++) keyCount[k] = 0.0;
			Double value = values[0];
			Double[] axb = new Double[3];
			if(_DEBUG_3){ System.out.println("In while(), Key : "+key+" with Count: "+value); }
			while(keyPos >= 0){
				keyPos = indexOfAxB(key, result, posIndex, axb);
				if(keyPos >= 0){
					keyCount = mergeValue(keyCount, axb);
					String keyStr = "K"+keyIndex;
					// Example: in "5 K0 1 2 3 9" with keyPos 5 and keyNum 3 this returns 9, the
					// "3", so the suffix starts at the following space and the text becomes "5 K0
					// K1 9".
					int keyEnd = countKey(result, keyPos, keyNum);
					
					String prefixStr = result.substring(0, keyPos);
					String suffixStr = result.substring(keyEnd+1);
			
					result = prefixStr+keyStr+suffixStr;
					// Resume just past the new label and its following space, so the label itself
					// is not rescanned.
					posIndex = prefixStr.length()+keyStr.length()+1;
				}else{
					break;
				}
			}
			if(keyCount[0]>0.0){
				resultKey.put(key, keyCount);
				if(_DEBUG_2){ 
					System.out.println("In break; Key : "+key+" with Count: "+keyCount[0]);
				}
			}
		}
		return result;
	}
	
	/**
	 * A window matches when it holds the key and none of the windows it would cover carries the
	 * occupied marker; the scan then skips dimension-1 windows, so one keyword's matches never
	 * overlap. Each match collapses into one marker element, working from the last match down so
	 * earlier indices stay valid as the list shrinks. Dimension 3 at position 2 removes entries 2
	 * to 4 and inserts one.
	 */
	private Integer[] indexAllAxB(List<Map<String, Double[]>> clist, String key, Map<String, Double[]> resultKey){
		Integer[] result = null;
		int dimension = countKey(key);
		
		List<Integer> poss = new ArrayList<Integer>();
		Double[] keyCount = new Double[3];
		for (int k=0; k<keyCount.length; k++) keyCount[k] = 0.0;
		
		int maxlen = clist.size();
		for(int i=0; i<maxlen; i++){
			Map<String, Double[]> element = clist.get(i);
			Double[] axb = element.get(key);
			
			boolean isOccupied = false;
			// Near the end of the list only the remaining windows are checked.
			int steps = ( (i+dimension)>=maxlen ) ? maxlen-i : dimension;
			for(int j=0; j<steps; j++){
				Map<String, Double[]> suffix_element = clist.get(i+j);
				Double[] ocp = suffix_element.get(AiGlobalSeq.RST_AXB_OCCUPIED);
				// Occupied markers hold -2.0, compared with a small tolerance.
				if(ocp!=null && Math.abs(ocp[0]-(-2.0))<0.01 ){
					isOccupied = true;
					break;
				}
			}
			
			if( axb!=null && isOccupied==false ){
				keyCount = mergeValue(keyCount, axb);
				poss.add(Integer.valueOf(i));
				i += (dimension-1);
			}
		}
		
		// Counts here are whole numbers of at least 1, so this holds once any window matched.
		if(keyCount[0] > 0.88){
			resultKey.put(key, keyCount);
			for(int i=poss.size()-1; i>=0; i--){
				int pos = poss.get(i);
				for(int j=0; j<dimension; j++){
					if(pos < clist.size()){ clist.remove(pos); }
				}
				Map<String, Double[]> element = new HashMap<String, Double[]>();
				element.put(key, keyCount);
				element.put(AiGlobalSeq.RST_AXB_OCCUPIED, new Double[]{-2.0});
				clist.add(pos, element);
			}
			result = poss.toArray(new Integer[0]);
		}
		
		return result;
	}
	
	/**
	 * Reads the key's entry from the countKeyAsMap window map, {count, slope, intercept,
	 * start...}, and turns it into {span, start...} for mergeValue. Merging with an all-zero-count
	 * array yields just the first three values, which go to resultKey; returns null when the key
	 * has no windows.
	 */
	private Integer[] indexAllAxB(Map<String, Double[]> clist, String key, Map<String, Double[]> resultKey){
		Integer[] result = null;
		Double[] keyCount = new Double[3];
		for (int k=0; k<keyCount.length; k++) keyCount[k] = 0.0;
		
		Double[] axbs = clist.get(key);
		if(axbs!=null){
			int shift = 1;
			int orglen = axbs.length;
			Integer[] poss = new Integer[(orglen-3)+shift];
			poss[0] = countKey(key);//key length
			for(int k=shift; k<poss.length; k++){
				poss[k] = axbs[3+(k-shift)].intValue();
			}
		
			keyCount = mergeValue(keyCount, axbs);
			if(keyCount[0] > 0.88){
				resultKey.put(key, keyCount);
				result = poss;
			}
		}
		
		return result;
	}
	
	//Normalizes each keyword to the residuals of its linear fit,
	//merging keywords that share the same residual pattern.
	private static LinkedHashMap<String, Double[]> unifyKeywords(){
		LinkedHashMap<String, Double[]> result = new LinkedHashMap<String, Double[]>();
		
		LinkedHashMap<String, Double> sortmap = getSortedKeywords(false);
		if(_DEBUG_3){ printSortedLink("[DEBUG-3]In unifyKeywords()", sortmap); }
		Iterator<Map.Entry<String, Double>> iter = sortmap.entrySet().iterator();
		while (iter.hasNext()) {
			java.util.Map.Entry<String, Double> entry = iter.next();
			String key = entry.getKey();
			Double count = entry.getValue();
			// Keywords are parsed by aXb(String), so each must be numbers separated by single
			// spaces.
			Map<String, Object> keymap = aXb(key);
			
			double slope_a = (double)keymap.get(AiGlobalSeq.RST_AXB_SLOPE);
			double intercept_b = (double)keymap.get(AiGlobalSeq.RST_AXB_INTERCEPT);
			double[] rarkey = (double[])keymap.get(AiGlobalSeq.RST_AXB_ARRAY);
			// The int cast truncates toward zero, so residuals 0.7 and -0.7 both become 0; "3 4 5"
			// and "10 20 30" fit exactly and both map to "0 0 0".
			String newkey = (int)rarkey[0]+"";
			for(int k=1; k<rarkey.length; k++){
				newkey += " "+(int)rarkey[k];
			}
			
			Double[] value = new Double[]{ count, slope_a, intercept_b };
			if(result.containsKey(newkey)){
				Double[] oldvalue = result.get(newkey);
				// Keywords sharing a pattern merge by count-weighted mean: "3 4 5" with count 2
				// and "10 20 30" with count 1 give {3, 4.0, 16/3}.
				value = mergeValue(oldvalue, value);
			}
			result.put(newkey, value);
			
			if(_DEBUG_2){ 
				System.out.println(key); 
				System.out.println( java.util.Arrays.asList(newkey) );  
			}
		}
		
		return result;
	}
	
	/**
	 * Orders entries by count, highest first; Collections.sort is stable, so equal counts keep
	 * their incoming order. The LinkedHashMap preserves this order, which is the precedence order
	 * every lookup walks.
	 */
	private static LinkedHashMap<String, Double[]> sortKeywords(Map<String, Double[]> tmpResult){
		LinkedHashMap<String, Double[]> result = new LinkedHashMap<>();
		
		if(_DEBUG_3){ System.out.println("[DEBUG-3]tmpResult Size @sortKeywords() : "+tmpResult.size()); }
		List<Map.Entry<String, Double[]>> alist = new ArrayList<>(tmpResult.entrySet());
		Collections.sort(alist, new Comparator<Map.Entry<String, Double[]>>(){
			@Override
			public int compare(Map.Entry<String, Double[]> o1, Map.Entry<String, Double[]> o2) {
				if(o1.getValue()[0] > o2.getValue()[0]){
					return -1;
				}else if(o1.getValue()[0] < o2.getValue()[0]){
					return 1;
				}else{
					return 0;
				}
			}
		});
		
		for(Map.Entry<String, Double[]> entry : alist){
			result.put(entry.getKey(), entry.getValue());
		}
		
		return result;
	}
	
	/**
	 * Returns the first shift at which a window of dstr has the same untruncated residual pattern
	 * as key, within 0.001 per position, or -1. In main, key 3..8 first agrees with "10 9 1 ... 8"
	 * at shift 2, the window 1..6.
	 */
	private int indexOfAxB(double[] key, double[] dstr){
		int result = 0;
		int lenkey = key.length;
		int lenstr = dstr.length;
		if(lenkey <= lenstr){
			int times = lenstr-lenkey;
			for(int shift=0; shift<=times; shift++){
				result = 0;
				double[] substr = Arrays.copyOfRange(dstr,shift,shift+lenkey);
				Map<String, Object> keymap = aXb(key);
				Map<String, Object> strmap = aXb(substr);
				
				double[] rarkey = (double[])keymap.get(AiGlobalSeq.RST_AXB_ARRAY);
				double[] rarstr = (double[])strmap.get(AiGlobalSeq.RST_AXB_ARRAY);
				for(int k=0; k<lenkey; k++){
					double delta = rarkey[k]-rarstr[k];
					if(Math.abs(delta)>=0.001){
						result = -1;
						break;
					}
				}
				if(result == 0){
					result = shift;
					break;
				}
			}
		}else{
			result = -1;
		}
		return result;
	}
	
	/**
	 * Here key is already a residual pattern; window residuals are truncated to int and compared
	 * within _THD_DELTA, starting from index. On a match axb receives the window's {1, slope,
	 * intercept}, ready to merge as a single occurrence.
	 */
	private int indexOfAxB(double[] key, double[] dstr, int index, Double[] axb){
		int result = 0;
		if(_DEBUG_3){
			printArray("Key", key);
			printArray("Str", dstr);
		}
		int lenkey = key.length;
		int lenstr = dstr.length;
		if(lenkey+index <= lenstr){
			int times = lenstr-lenkey;
			for(int shift=index; shift<=times; shift++){
				result = 0;
				double[] substr = Arrays.copyOfRange(dstr,shift,shift+lenkey);
				Map<String, Object> strmap = aXb(substr);
				
				double[] rarkey = key;
				double[] rarstr = (double[])strmap.get(AiGlobalSeq.RST_AXB_ARRAY);
				for(int k=0; k<lenkey; k++){
					rarstr[k]=(int)rarstr[k];//ignore decimal part
					double delta = rarkey[k]-rarstr[k];
					if(Math.abs(delta)>=_THD_DELTA){
						result = -1;
						break;
					}
				}
				if(result == 0){
					result = shift;
					axb[0] = 1.0;
					axb[1] = (double)strmap.get(AiGlobalSeq.RST_AXB_SLOPE);
					axb[2] = (double)strmap.get(AiGlobalSeq.RST_AXB_INTERCEPT);
					break;
				}
			}
		}else{
			result = -1;
		}
		return result;
	}
	
	/**
	 * Parses repKey, splits repStr into the runs between K labels, and returns the match offset
	 * inside the first run that contains one, counted from that run's start, not from repStr; -1
	 * if none. The length test compares character lengths before any parsing.
	 */
	private int indexOfAxB(String repKey, String repStr){
		int result = 0;
		int lenkey = repKey.length();
		int lenstr = repStr.length();
		if(lenkey <= lenstr){
			String[] subKeys = repKey.trim().split(" ");
			double[] key = new double[subKeys.length];
			for(int i=0; i<key.length; i++){
				key[i] = Double.valueOf(subKeys[i]);
			}
			
			// A leading label leaves an empty first run, which the length test skips.
			String[] tmpStrs = repStr.split("K[0-9]*");
			for(String str : tmpStrs){
				lenstr = str.length();
				if(lenkey <= lenstr){
					result = -1;
					String[] subStrs = str.trim().split(" ");
					double[] dstr = new double[subStrs.length];
					for(int j=0; j<dstr.length; j++){
						dstr[j] = Double.valueOf(subStrs[j]);
					}
					result = indexOfAxB(key,dstr);
					if(result>=0){ break; }
				}else{
					result = -1;
				}
			}
		}else{
			result = -1;
		}
		return result;
	}
	
	/**
	 * Like the two-argument form, but starts at character index and returns a character position.
	 * The position is built from index by adding the skipped runs' lengths with one separator
	 * each, the matched tokens' offsets within the run, and the lengths of the labels before that
	 * run, summed by countKey("K", repStr, i). Returns -1 when no run matches.
	 */
	private int indexOfAxB(String repKey, String repStr, int index, Double[] axb){
		int result = 0;
		int newidx = index;
		int lenkey = repKey.length();
		int lenstr = repStr.length();
		int lensep = " ".length();
		if(lenkey <= lenstr){
			// Only the text from index on is searched, so labels written before it are not
			// revisited.
			repStr = repStr.substring(index);
			if(_DEBUG_2){
				System.out.println("Rep Str:"+repStr);
				System.out.println("Rep Idx:"+index );
			}
			String[] subKeys = repKey.trim().split(" ");
			double[] key = new double[subKeys.length];
			for(int i=0; i<key.length; i++){
				key[i] = Double.valueOf(subKeys[i]);
			}
			
			String[] tmpStrs = repStr.split("K[0-9]*");
			for(int i=0; i<tmpStrs.length; i++){
				String str = tmpStrs[i].trim();
				lenstr = str.length();
				if(lenkey <= lenstr){
					result = -1;
					String[] subStrs = str.split(" ");
					double[] dstr = new double[subStrs.length];
					for(int j=0; j<dstr.length; j++){
						dstr[j] = Double.valueOf(subStrs[j]);
					}
					result = indexOfAxB(key,dstr,0,axb);
					if(result>=0){
						for(int j=0; j<result; j++){
							newidx += (subStrs[j].length()+lensep);
						}
						newidx += countKey("K", repStr, i);
						break;
					}else{
						newidx += (lenstr+lensep);
					}
				}else{
					result = -1;
					newidx += (lenstr+lensep);
				}
			}
			result = (result>=0) ? newidx : result;
		}else{
			result = -1;
		}
		return result;
	}
		
	/**
	 * Throws NumberFormatException for a non-numeric token, including the empty token left by two
	 * adjacent spaces.
	 */
	private static Map<String, Object> aXb(String repKey){
		String[] subKeys = repKey.trim().split(" ");
		double[] key = new double[subKeys.length];
		for(int i=0; i<key.length; i++){
			key[i] = Double.valueOf(subKeys[i]);
		}
		return aXb(key);
	}
	
	//Linear Regression y = aX+b, Return slope a, intercept b
	private static Map<String, Object> aXb(double[] array){
		// x is the position 0..n-1 and y the value; residuals are value minus fitted value. With
		// fewer than two values SimpleRegression gives NaN slope and intercept, so every residual
		// is NaN, which a later int cast turns into 0. Example: 3..8 gives slope 1, intercept 3
		// and zero residuals.
		Map<String, Object> result = new HashMap<String, Object>();
		SimpleRegression regression = new SimpleRegression();
		for (int k = 0; k < array.length; k++) {
            regression.addData(k, array[k]);
		}
        double slope_a = regression.getSlope();
        double intercept_b = regression.getIntercept();
        double[] rarray = new double[array.length];
        for(int k = 0; k < array.length; k++){
        	rarray[k] = array[k]-(k*slope_a+intercept_b);
        }
        result.put(AiGlobalSeq.RST_AXB_SLOPE, slope_a);
        result.put(AiGlobalSeq.RST_AXB_INTERCEPT, intercept_b);
        result.put(AiGlobalSeq.RST_AXB_ARRAY, rarray);
		return result;
	}
	
	/**
	 * Sums the lengths of the first count tokens that start with key, each measured up to the next
	 * space; key "K", text "K0 5 K12 6" and count 2 give 2+3=5.
	 */
	private int countKey(String key, String s, int count){
		int result = 0;
		int num = 0;
		int ps, pk = 0;
		while((pk>-1)&&(num<count)){
			pk = s.indexOf(key, pk);
			ps = s.indexOf(" ", pk+1);
			result +=(ps-pk);
			pk = ps+1;
			num++;
		}
		return result;
	}
	
	/**
	 * Returns the index in s of the last character of the count-th token from idx, found as the
	 * count-th space after idx minus one; if fewer spaces follow, the last space found is used.
	 */
	private int countKey(String s, int idx, int count){
		int result = 0;
		int num = 0;
		int p = 0;
		String str = s.substring(idx);
		p = str.indexOf(" ");
		while((p>-1)&&(num<count)){
			num++;
			result = p;
			p = str.indexOf(" ", p+1);
		}
		result+=idx-1;
		return result;
	}
	
	/**
	 * Maps each window's residual pattern to {count, mean slope, mean intercept, start, start,
	 * ...}. Starts are appended in ascending order and may overlap; "1 2 3 4" with dimension 2
	 * yields "0 0" -> {3, 1.0, 2.0, 0, 1, 2}.
	 */
	private Map<String, Double[]> countKeyAsMap(List<LearningBean<T>> objectList, int dimension){
		Map<String, Double[]> result = new HashMap<String, Double[]>();
		
		int num = objectList.size();
		double[] array = new double[num];
		for(int i=0; i<num; i++){
			// Each bean's string form must parse as a double, or NumberFormatException is thrown.
			array[i] = Double.valueOf(objectList.get(i)+"");
		}
	    // Windows start at 0 up to num-dimension, so a list exactly dimension long gives one.
	    for(int j = 0; j <= num-dimension; j++){
	    	double[] sub_array = Arrays.copyOfRange(array, j, j+dimension);
	    	Map<String, Object> sub_map = aXb(sub_array);
	    	double slope_a = (double)sub_map.get(AiGlobalSeq.RST_AXB_SLOPE);
	        double intercept_b = (double)sub_map.get(AiGlobalSeq.RST_AXB_INTERCEPT);
	        double[] rarkey = (double[])sub_map.get(AiGlobalSeq.RST_AXB_ARRAY);
	        String newkey = (int)rarkey[0]+"";
	        for(int k=1; k<rarkey.length; k++){
				newkey += " "+(int)rarkey[k];
			}
	        Double count = 1.0;
	        Double[] values = new Double[]{ count, slope_a, intercept_b, j*1.0 };
			if(result.containsKey(newkey)){
				Double[] oldvalues = result.get(newkey);
				values = mergeValue(values, oldvalues, 1);
			}
			result.put(newkey, values);
	    }
	    return result;
	}
	
	/**
	 * One single-entry map per window start, pattern to {1, slope, intercept}, so list index
	 * equals start position until indexAllAxB collapses matches.
	 */
	private List<Map<String, Double[]>> countKeyAsList(List<LearningBean<T>> objectList, int dimension){
		List<Map<String, Double[]>> result = new ArrayList<Map<String, Double[]>>();
		
		int num = objectList.size();
		double[] array = new double[num];
		for(int i=0; i<num; i++){
			array[i] = Double.valueOf(objectList.get(i)+"");
		}
	    for(int j = 0; j <= num-dimension; j++){
	    	double[] sub_array = Arrays.copyOfRange(array, j, j+dimension);
	    	Map<String, Object> sub_map = aXb(sub_array);
	    	double slope_a = (double)sub_map.get(AiGlobalSeq.RST_AXB_SLOPE);
	        double intercept_b = (double)sub_map.get(AiGlobalSeq.RST_AXB_INTERCEPT);
	        double[] rarkey = (double[])sub_map.get(AiGlobalSeq.RST_AXB_ARRAY);
	        String newkey = (int)rarkey[0]+"";
	        for(int k=1; k<rarkey.length; k++){
				newkey += " "+(int)rarkey[k];
			}
	        Double count = 1.0;
	        Double[] values = new Double[]{ count, slope_a, intercept_b };
	        
	        Map<String, Double[]> hmap = new HashMap<String, Double[]>();
	        hmap.put(newkey, values);
			result.add(hmap);
	    }
	    return result;
	}
	
	/**
	 * Count-weighted mean of slope and intercept: {1, 2, 4} with {3, 1, 0} gives {4, 1.25, 1.0}.
	 * Argument order does not matter, a side with count 0 contributes nothing, and two zero counts
	 * give NaN means.
	 */
	private static Double[] mergeValue(Double[] value, Double[] oldvalue){
		double oldcount = oldvalue[0];
        double old_a = oldvalue[1];
        double old_b = oldvalue[2];
        
        double newcount = value[0];
        double new_a = value[1];
        double new_b = value[2];
        
        new_a = new_a*newcount+old_a*oldcount;
        new_b = new_b*newcount+old_b*oldcount;
        newcount += oldcount;
        new_a /= newcount;
        new_b /= newcount;
        
        return new Double[]{ newcount, new_a, new_b };
	}
	
	/**
	 * Same averaging, then keeps the old columns from index 3 on and appends that many columns of
	 * value starting at its index 3; with columns 1 this adds one window start.
	 */
	private static Double[] mergeValue(Double[] value, Double[] oldvalue, int columns){
		double oldcount = oldvalue[0];
        double old_a = oldvalue[1];
        double old_b = oldvalue[2];
        
        double newcount = value[0];
        double new_a = value[1];
        double new_b = value[2];
        
        new_a = new_a*newcount+old_a*oldcount;
        new_b = new_b*newcount+old_b*oldcount;
        newcount += oldcount;
        new_a /= newcount;
        new_b /= newcount;
        
        int oldlen = oldvalue.length;
        int newlen = oldlen+columns;
        Double[] result = new Double[newlen];
        result[0] = newcount;
        result[1] = new_a;
        result[2] = new_b;
        for(int k=3; k<oldlen; k++){
        	result[k] = oldvalue[k];
        }
        for(int k=oldlen; k<newlen; k++){
        	result[k] = value[k-oldlen+3];
        }
        
        return result;
        
	}
	
	/**
	 * One row per position 0..maxLen-1 holds the start, keyword index and span of the keyword
	 * winning there; among keywords starting at the same position the lowest index wins. Each
	 * start plus its span must not exceed maxLen, or the matrix is indexed out of range.
	 */
	private Integer[][] mergeValue(int maxLen, Map<Integer,Integer[]> postree){
		if(_DEBUG_2){ System.out.println("mergeValue() before with poss Tree Size: "+postree.size()+" at repStr Count : "+maxLen); }
		int[][] matrix = new int[maxLen][3];
		for(int i=0; i<matrix.length; i++){
			for(int j=0; j<3; j++){
				matrix[i][j] = -1;
			}
		}
		
		Iterator<Map.Entry<Integer, Integer[]>> iter = postree.entrySet().iterator();
		while (iter.hasNext()) {
			java.util.Map.Entry<Integer, Integer[]> entry = iter.next();
			int keyIndex = entry.getKey();
			Integer[] poss = entry.getValue();
			int keyNum =  poss[0];
			for(int k=1; k<poss.length; k++){
				int pos = poss[k];
				if( (matrix[pos][_IDX]==-1) || (matrix[pos][_IDX]>keyIndex) ){
					matrix[pos][_NUM] = keyNum;
					matrix[pos][_IDX] = keyIndex;
					matrix[pos][_POS] = pos;
				}
			}
		}
		//resolve overlapping wordspans: the one with the lower key index wins
		for(int i=0; i<matrix.length; i++){
			// Scanning left to right, a live row checks the starts inside its span. An inner row
			// with a lower index drops the current row; one with an equal or higher index is
			// dropped. Index 0, span 2 at 0, 1 and 2 keeps rows 0 and 2, so "1 2 3 4" becomes "K0
			// K0".
			int pos = i;
			int keyNum =  matrix[pos][_NUM];
			int keyIndex = matrix[pos][_IDX];
			if(keyIndex>=0){
				for(int k=1; k<keyNum; k++){
					int posC = i+k;//the right wordspan must be an element who is inside the window of leftKeyNum
					int keyIndexC = matrix[posC][_IDX];
					if(keyIndexC>=0){
					  if(keyIndexC<keyIndex){
						matrix[pos][_IDX] = -1;
						break;
					  }else{
						matrix[posC][_IDX] = -1;//mark as removable
					  }
					}
				}
			}
		}
		// Surviving rows are emitted in ascending position as {pos, keyIndex, span}.
		List<Integer[]> poss = new ArrayList<Integer[]>();
		for(int i=0; i<matrix.length; i++){
			int pos = i;
			int keyNum =  matrix[pos][_NUM];
			int keyIndex = matrix[pos][_IDX];
			if(keyIndex>=0){
				poss.add(new Integer[]{pos,keyIndex,keyNum});
			}
		}
		if(_DEBUG_2){ System.out.println("mergeValue() finished with poss Array Size: "+poss.size()); }
		Integer[][] result = poss.toArray(new Integer[0][3]);
		return result;
	}
	
	/**
	 * Delegates to IDGraph.idlize with AiGlobalSeq.PULSE_SEQUENCE.
	 */
	public static int idlize( double value ){
		return IDGraph.idlize(value, AiGlobalSeq.PULSE_SEQUENCE);
	}
	
	/**
	 * Debug helper that passes through FormatUtils.printArray and its return value.
	 */
	private boolean printArray(String title, double[] rarray) {
		return FormatUtils.printArray(title, rarray);
	}
	
	/**
	 * Demonstrates the fit and both matching forms. For 3..8 it prints slope 1 and intercept 3
	 * with zero or near-zero residuals. Index1 and Index2 are both 2, since the run 1..6 begins at
	 * the third element of the second sequence.
	 */
	public static void main(String[] args) throws Exception {
		double[] darray = new double[]{3.0,4.0,5.0,6.0,7.0,8.0};
		double[] darray2 = new double[]{10.0,9.0,1.0,2.0,3.0,4.0,5.0,6.0,7.0,8.0};
		String sarray1 = "3 4 5 6 7 8";
		String sarray2 = "10 9 1 2 3 4 5 6 7 8";
		NumericKeywordsUtil<LearningBean<Number>> nku = new NumericKeywordsUtil<LearningBean<Number>>();
		Map<String, Object> map = aXb(darray);
		System.out.println( "Slope : "+ (double)(map.get(AiGlobalSeq.RST_AXB_SLOPE)) );
		System.out.println( "Intercept : "+ (double)(map.get(AiGlobalSeq.RST_AXB_INTERCEPT)) );
		double[] rarray = (double[]) map.get(AiGlobalSeq.RST_AXB_ARRAY);
		String[] sarray = new String[rarray.length];
		for(int k=0; k<sarray.length; k++){
			sarray[k] = rarray[k]+"";
		}
		System.out.println( Arrays.asList(sarray) );
		int index1 = nku.indexOfAxB(darray, darray2);
		System.out.println("Index1 : "+index1);
		int index2 = nku.indexOfAxB(sarray1, sarray2);
		System.out.println("Index2 : "+index2);
	}
}
