/*
 * Turns counted curve keys into per-indicator weights and reads those weights back as similarity
 * scores. calcMap accumulates, for each space-separated key, one count histogram per weight slot
 * in a caller-owned map. calcMapByKey reduces each histogram to a count-weighted mean and hands it
 * to a CurveWeightGraph. calcMapByLCS feeds precomputed weight arrays to the graph instead. The
 * two calcSimularity overloads score a new sample against the graph's map: one by direct key
 * lookup averaged by key counts, one by longest-common-subsequence overlap between a structure
 * string and every stored key.
 */
package ai.calc.seq;

import ai.core.matrix.LCS;
import ai.eigens.CurveWeightGraph;
import ai.seq.AiGlobalSeq;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.TreeMap;

public class CalibrateCurves<T> {
	/**
	 * Debug switches are fixed once in the static block from AiGlobalSeq._DEBUG_LEVEL; a higher
	 * level also turns on every lower one, and later changes to the level are not seen.
	 */
	private static boolean _DEBUG_1=false;
	private static boolean _DEBUG_2=false;
	private static boolean _DEBUG_3=false;
	/**
	 * Passed unchanged to CurveWeightGraph.collectWeights on every key lookup.
	 */
	private static final int _PROMPT_SLOPE_SHIFT=1;
	static {
		if(AiGlobalSeq._DEBUG_LEVEL>=3){
			_DEBUG_3=true;
		}
		if(AiGlobalSeq._DEBUG_LEVEL>=2){
			_DEBUG_2=true;
		}
		if(AiGlobalSeq._DEBUG_LEVEL>=1){
			_DEBUG_1=true;
		}
	}	
	/**
	 * @descript: calcutate Map based on all weights
	 ***/
	public Map<String, Double> calcMap(Map<String, List<TreeMap<Integer,Integer>>> eigenMap,
								  Map<String, Integer> eigens, int[] weights){
		// Stays null: the method's effect is the in-place update of eigenMap, whose inner TreeMaps
		// are mutated, so concurrent callers must serialise access.
		Map<String, Double> result=null;
		Iterator<Entry<String, Integer>> iter=eigens.entrySet().iterator();
		while(iter.hasNext()){
			Entry<String, Integer> entry=iter.next();
			String key=entry.getKey();
			int keyCount=entry.getValue();
			// Example: eigens {"K1 2"=4}, weights [3,7] on an empty map creates [{3=4},{7=4}]; a
			// second call with weights [3,9] yields [{3=8},{7=4,9=4}].
			if(eigenMap.containsKey(key)){
				List<TreeMap<Integer,Integer>> matrixList=eigenMap.get(key);
				// Slot k of an existing key is paired with weights[k], so weights needs at least
				// as many entries as the list created for that key.
				for(int k=0;k<matrixList.size();k++){
					TreeMap<Integer,Integer> matrix=eigenMap.get(key).get(k);
					if(matrix.containsKey(weights[k])){
						int value=matrix.get(weights[k]);
						value=value+keyCount;
						matrix.put(weights[k], value);
					}else{
						matrix.put(weights[k], keyCount);
					}
				}
			}else{
				List<TreeMap<Integer,Integer>> matrixList=new ArrayList<TreeMap<Integer,Integer>>();
				for(int k=0;k<weights.length;k++){
					TreeMap<Integer,Integer> matrix=new TreeMap<Integer,Integer>();
					matrix.put(weights[k],keyCount);
					matrixList.add(matrix);
				}
				eigenMap.put(key, matrixList);			
			}
		}
		return result;
	}
	
	/**
	 * @descript: calcutate Map based on count-weighted average of weights per key
	 ***/
	public Map<String, Double[]> calcMapByKey(CurveWeightGraph wg, 
			Map<String, List<TreeMap<Integer,Integer>>> eigenMap){
		Iterator<Entry<String, List<TreeMap<Integer,Integer>>>> iter=eigenMap.entrySet().iterator();
		while(iter.hasNext()){
			Entry<String, List<TreeMap<Integer,Integer>>> entry=iter.next();
			String key=entry.getKey();
			int[] a_eigens=str2array(key);
			List<TreeMap<Integer,Integer>> matrixList=entry.getValue();
			// One mean per weight slot; slot k's histogram maps weight to how often it was seen.
			double[] simularity=new double[matrixList.size()];
			int[] sumCount=new int[matrixList.size()];
			for(int k=0;k<matrixList.size();k++){
				TreeMap<Integer,Integer> matrix=entry.getValue().get(k);
				Iterator<Entry<Integer, Integer>> m_iter=matrix.entrySet().iterator();
				while(m_iter.hasNext()){
					Entry<Integer, Integer> m_entry=m_iter.next();
					int weight=m_entry.getKey();
					int count=m_entry.getValue();
					sumCount[k]+=count;
					simularity[k]+=1.0*weight*count;
				}
				// Count-weighted mean, e.g. {3=2,5=1} gives (6+5)/3 = 3.67; an empty histogram
				// would give 0/0 = NaN.
				simularity[k]/=sumCount[k];
			}
			if(_DEBUG_2){
				printSimularity(key, simularity);
			}
			// Only the first slot's total count is passed on as the key's overall count.
			wg.distributeWeight(a_eigens, simularity, sumCount[0]);
		}
		return wg.getMap();
	}
	
	/**
	 * @descript: calcutate Map based on LCS matched percentage
	 ***/
	public Map<String, Double[]> calcMapByLCS(CurveWeightGraph wg, Map<String, Double[]> pool){
		Iterator<Entry<String, Double[]>> iter=pool.entrySet().iterator();
		while(iter.hasNext()){
			Entry<String, Double[]> entry=iter.next();
			String key=entry.getKey();
			int[] eigens=str2array(key);
			Double[] value=entry.getValue();
			// Unboxes the pool's Double[] because distributeWeight takes a primitive array; a null
			// element would throw here.
			double[] weights=new double[value.length];
			for(int k=0;k<weights.length;k++){
				weights[k]=value[k];
			}
			wg.distributeWeight(eigens, weights);
		}
		return wg.getMap();		
	}	
	
	
	/**
	 * @descript: calcutate averaged similarity
	 ***/
	public double[] calcSimularity(CurveWeightGraph wg, 
			Map<String, Integer> eigens, int numIndicators){
		double[] result=new double[numIndicators];
		Map<String, Double[]> map=wg.getMap();
		if(_DEBUG_2){
			System.out.println("[DEBUG-2]Wg Map Size: "+map.size());	
		}
		// Missing or empty graph, or no sample keys, means an all-zero score.
		if(map==null||map.size()==0){
			for(int i=0;i<result.length;i++){
				result[i]=0;
			}
			return result;
		}		
		if(eigens==null||eigens.size()==0){
			for(int i=0;i<result.length;i++){
				result[i]=0;
			}
			return result;
		}
		int totalCount=0;
		Iterator<Entry<String, Integer>> iter=eigens.entrySet().iterator();
		while(iter.hasNext()){
			Entry<String, Integer> entry=iter.next();
			String key=entry.getKey();
			int keyCount=entry.getValue();
			int[] a_eigens=str2array(key);
			// Keys for which the graph has no weights return null and add nothing to either the
			// sums or totalCount.
			double[] weights=wg.collectWeights(a_eigens, map, _PROMPT_SLOPE_SHIFT);
			if(weights!=null){
				for(int k=0;k<result.length;k++){
					// Each indicator is a key-count-weighted average, e.g. counts 2 and 3 with
					// weights 0.5 and 1.0 give (1+3)/5 = 0.8.
					result[k]+=weights[k]*keyCount;
				}
				totalCount+=keyCount;
			}
			if(_DEBUG_3){
				System.out.println("totalCount in calcSimularity(): "+totalCount);								
			}
		}
		// With no matched key the sums stay zero, and so does every indicator.
		if(totalCount>0){
			for(int k=0;k<result.length;k++){
				result[k]/=totalCount;
			}
		}
		return result;
	}
	
	/**
	 * @descript: calcutate averaged similarity for LCS
	 ***/
	@SuppressWarnings("unused")
	public double[] calcSimularity(CurveWeightGraph wg, 
			String structure, int numIndicators){
		double[] result=new double[numIndicators];
		Map<String, Double[]> map=wg.getMap();
		if(map==null||map.size()==0){
			for(int i=0;i<result.length;i++){
				result[i]=0;
			}
			return result;
		}		
		TreeMap<Integer, List<Double[]>> mtree=new TreeMap<Integer, List<Double[]>>();
		// Stored keys use commas and no K prefix, so both sides are brought to plain
		// space-separated numbers before matching.
		structure=structure.replaceAll("K", "");
		if(_DEBUG_2){
			System.out.println("new curve : "+structure);
		}
		Iterator<Entry<String, Double[]>> iterHash=map.entrySet().iterator();
		while(iterHash.hasNext()){
			Entry<String, Double[]> entryHash=iterHash.next();
			String key=entryHash.getKey();
			Double[] value=entryHash.getValue();
			// Working on a copy keeps the scaling of element 0 out of the array held by the
			// graph's map.
			Double[] weights=Arrays.copyOf(value, value.length);
			key=key.replaceAll(",", " ");
			String[] subkeys=LCS.lcs(structure, key, " ", false);
			
			if(_DEBUG_3){
				System.out.println("Key in Map : "+key);
				System.out.println("LCS : "+Arrays.asList(subkeys));
			}
			// Element 0 is a weight scaled by how many subsequences LCS returned; elements
			// 1..numIndicators carry the indicator values, so stored arrays need numIndicators+1
			// entries.
			weights[0]=weights[0]*subkeys.length;
			//group weights by length of the first LCS result
			int lenKey=subkeys[0].length();
			List<Double[]> lenValue=null;
			if(mtree.containsKey(lenKey)){
				lenValue=mtree.get(lenKey);
				lenValue.add(weights);
			}else{
				lenValue=new ArrayList<Double[]>();
				lenValue.add(weights);
			}
			mtree.put(lenKey, lenValue);
		}
		if(_DEBUG_3){
			System.out.println("TreeMap Size : "+mtree.size());
		}
		double totalCount=0;
		double kFactor=1.0D;
		// Longest overlap first; kFactor starts at 1 and after each group is multiplied by length
		// × summed scaled weight ÷ structure length, which scales every shorter group that
		// follows. Example: structure length 10, group length 6 with weights summing 2 gives
		// kFactor 1.2 for the next group.
		Iterator<Entry<Integer, List<Double[]>>> iterTree=mtree.descendingMap().entrySet().iterator();
		while(iterTree.hasNext()){
			//consider length of keys after LCS 
			Entry<Integer, List<Double[]>> entryTree=iterTree.next();
			int keyCount=entryTree.getKey();
			List<Double[]> weightlist=entryTree.getValue();
			if(_DEBUG_2){
				System.out.println("KeyCount in Tree : "+keyCount);
			}	
			//sum-join for N with LCS slices
			double totalWeights=0;
			Iterator<Double[]> iterValue=weightlist.iterator();
			while(iterValue.hasNext()){
				Double[] weights=iterValue.next();
				if(_DEBUG_2){
					System.out.println("weights in Tree : "+Arrays.asList(weights));
				}	
				for(int k=0;k<result.length;k++){
					// The group length acts as a further multiplier, so longer overlaps count more
					// in both numerator and totalCount.
					result[k]+=weights[k+1]*keyCount*weights[0]*kFactor;
				}
				totalWeights+=weights[0];
				// The divisor is the exact weighted total, fractions included.
				totalCount+=keyCount*weights[0]*kFactor;
			}
			kFactor*=1.0D*keyCount*totalWeights/structure.length(); 
		}
		// When nothing is shared the sums stay zero, and so does every indicator.
		if(totalCount>0){
			for(int k=0;k<result.length;k++){
				result[k]/=totalCount;
			}
		}
		return result;
	}
		
	/**
	 * @descript: convert String to Integer Array
	 * @descript: strip leading "K" before parsing
	 ***/
	public static int[] str2array(String key){
		// Splits on single spaces; "K12 3 -4" becomes [12, 3, -4]. Any token that is not an
		// integer after removing one leading K makes Integer.valueOf throw NumberFormatException.
		String[] tmpStrs=key.split(" ");
		int[] eigens=new int[tmpStrs.length];
		for(int k=0;k<eigens.length;k++){
			if(tmpStrs[k].startsWith("K")){
				tmpStrs[k]=tmpStrs[k].substring(1);
			}
			eigens[k]=Integer.valueOf(tmpStrs[k]);
		}
		return eigens;
	}
	
	@SuppressWarnings("unused")
	private void printSimularity(String key, double[] simularity){
		System.out.println("-----------Simularity StarT---[ with Size: "+
				simularity.length+"]--------- ");
		// Values print with two decimals, comma-separated on one line after the key.
		DecimalFormat df=new DecimalFormat("#####0.00");
		System.out.print("Keywords : "+key+" -----Simularity : ");
		for(int k=0;k<simularity.length-1;k++){								
			System.out.print(df.format(simularity[k])+",");
		}
		System.out.println(df.format(simularity[simularity.length-1]));
		System.out.println("-----------Simularity  StoP---[ with Size: "+
				simularity.length+"]---------\n");	
	}
}
