/*
 * Learns curve weights from numeric sequences and scores new sequences against them, following the
 * SequenceBeanLearning lifecycle. preLearn shuffles beans into keyword counts and merges them into
 * NumericKeywordsUtil's store for the window. Each doLearn call derives slope-filtered keys from a
 * batch and adds the given weights for them into the inherited eigenMap under a lock. postLearn
 * then turns the accumulated eigenMap into a CurveWeightGraph map, and analysis scores a fresh
 * batch by deriving its keys the same way and averaging graph weights with CalibrateCurves. A
 * static poolMap holds LCS structure weights shared by all instances.
 */
package ai.learning.impl.seq;

import ai.calc.seq.CalibrateCurves;
import ai.eigens.CurveWeightGraph;
import ai.keywords.NumericKeywordsUtil;
import ai.learning.LearningBean;
import ai.learning.seq.SequenceBeanLearning;
import ai.seq.AiGlobalSeq;
import ai.seq.mr.shuffler.PulseShuffler;
import ai.utils.eigens.MapGraph;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

public class CurveLearning<T> extends SequenceBeanLearning<T> {
	private static boolean _DEBUG_1=false;
	private static boolean _DEBUG_2=false;
	private static boolean _DEBUG_3=false;
	private static boolean _DEBUG_4=false;
	/**
	 * Per-method call counters shared by all instances; they advance only while level-1 debugging
	 * prints them, starting from 0.
	 */
	private static int    _DEBUG_COUNT_DOLEARN=0;
	private static int    _DEBUG_COUNT_POSTLEARN=0;
	private static int    _DEBUG_COUNT_ANALYSIS=0;
	/**
	 * Stored but not used to choose a path; analysis always goes through the derivative lookup.
	 */
	private static final int _APPROACH_SIMULARITY = AiGlobalSeq.SIMULARITY_BASED_DEFAULT;
	static {
		if(AiGlobalSeq._DEBUG_LEVEL>=4){
			_DEBUG_4=true;
		}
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
	private static final double _THD_LOW=AiGlobalSeq.SLOPE_THRESHOLD_LOW;
	private static final double _THD_HIGH=AiGlobalSeq.SLOPE_THRESHOLD_HIGH;
	private static final double _THD_AMP=AiGlobalSeq.SLOPE_THRESHOLD_AMPLIFIER;
	/**
	 * One map for the whole class, created in the static block; a later put with the same
	 * structure string replaces the earlier weights.
	 */
	protected static Map<String, Double[]> poolMap=null;
	static {
		poolMap=new ConcurrentHashMap<String, Double[]>();
	}

	@Override
	public Map<String, Double> preLearn(List<LearningBean<T>> lbList, int window) {
		Map<String, Double> result=null;
		//sequential process
		PulseShuffler<T> ps=new PulseShuffler<T>();
		// Keyword counts for this batch are merged into the store for this window size, and the
		// returned map is that store after the merge, not just this batch.
		Map<String, Double> tmpResult=ps.shuffleSentce(lbList, window);
		NumericKeywordsUtil.mergeKeywords(window, tmpResult);
		result=NumericKeywordsUtil.getKeywords(window);
		if(_DEBUG_3){
			System.out.println("[DEBUG-3]keywords # @preLearn() : "+result.size()+" with dimension : "+window);
		}
		return result;
	}

	@SuppressWarnings("unchecked")
	@Override
	public Map<String, Integer> doLearn(List<LearningBean<T>> lbList, int window, int[] weights) {
		if(_DEBUG_1){
			System.out.println("doLearn() entry times : "+_DEBUG_COUNT_DOLEARN++);
		}
		Map<String, Object> seekResults=null;
		Map<String, Integer> eigens=null;
		String simularStructure=null;
		seekResults=getEigensByDerivat(lbList, window);
		// getEigensByDerivat has already replaced the "KEY" entry with the filtered
		// String-to-Integer map, which is why this cast holds.
		eigens=(Map<String, Integer>)seekResults.get("KEY");
		// Accumulates weights[k] against every derived key; the returned eigens are the per-batch
		// counts, not the running totals.
		putMapByKey(eigens, weights);		
		//Observation
		if(_DEBUG_2){
			System.out.println("In doLearn() : "+simularStructure);
			printKeywords("Looked Up Keywords:", eigens);									
		}
		return eigens;
	}

	@Override
	public Map<String, Double> postLearn() {
		if(_DEBUG_1){
			System.out.println("postLearn() entry times : "+_DEBUG_COUNT_POSTLEARN++);
		}
		Map<String, Double> result=null;
		//Wg Matrix
		CurveWeightGraph wg=new CurveWeightGraph(MapGraph.MAP_FILE_CURVE);
		//Derivative 
		CalibrateCurves<T> ccv=new CalibrateCurves<T>();
		// calcMapByKey returns wg.getMap(), so the graph receives its own map back after
		// distributing every eigenMap entry; the method itself returns null.
		wg.setMap(ccv.calcMapByKey(wg, eigenMap));
		return result;
	}	
	
	@Override
	public double[] analysis(List<LearningBean<T>> lbList, int window, int numIndicators) {
		if(_DEBUG_1){
			System.out.println("analysis() entry times : "+_DEBUG_COUNT_ANALYSIS++);
		}
		//Derivat
		return analysisByDerivat(lbList, window, numIndicators);
	}
		
	@SuppressWarnings("unchecked")
	public double[] analysisByDerivat(List<LearningBean<T>> lbList, int window, int numIndicators){
		double[] result=null;
		if(_DEBUG_3){
			System.out.println("[DEBUG-3]lbList Size @analysisByDerivat() : "+lbList.size());
		}
		//lookup based on PPG
		Map<String, Object> seekResults=getEigensByDerivat(lbList, window);
		Map<String, Integer> eigens=(Map<String, Integer>)seekResults.get("KEY");
		if(_DEBUG_2){
			printKeywords("[DEBUG-2]Eigens @analysisByDerivat() : ",eigens);			
		}
		// A new graph is built from MapGraph.MAP_FILE_CURVE on each call; the map learned in
		// postLearn reaches it only through whatever that source holds.
		CurveWeightGraph wg=new CurveWeightGraph(MapGraph.MAP_FILE_CURVE);
		CalibrateCurves<T> ccv=new CalibrateCurves<T>();
		result=ccv.calcSimularity(wg, eigens, numIndicators);
		if(_DEBUG_4){
			System.out.println("[DEBUG-4]result @analysisByDerivat() : "+result);			
		}
		return result;
	}
	
	@SuppressWarnings("unchecked")
	public double[] analysisByKey(List<LearningBean<T>> lbList, int window, int numIndicators){
		double[] result=null;
		if(_DEBUG_1){
			System.out.println("[DEBUG-2]lbList Size @analysisByKey() : "+lbList.size());
		}
		Map<String, Object> seekResults=getEigensByKey(lbList, window);
		Map<String, Integer> eigens=(Map<String, Integer>)seekResults.get("KEY");
		if(_DEBUG_3){
			printKeywords("[DEBUG-3]Eigens @analysisByKey() : ",eigens);
		}
		CurveWeightGraph wg=new CurveWeightGraph(MapGraph.MAP_FILE_CURVE);
		CalibrateCurves<T> ccv=new CalibrateCurves<T>();
		result=ccv.calcSimularity(wg, eigens, numIndicators);
		return result;
	}

	public double[] analysisByLCS(List<LearningBean<T>> lbList, int window, int numIndicators){
		double[] result=null;
		if(_DEBUG_1){
			System.out.println("[DEBUG-2]lbList Size @analysisByLCS() : "+lbList.size());
		}
		Map<String, Object> seekResults=getEigensByKey(lbList, window);
		// The "STR" entry from lookupKeywords is the structure string matched by LCS against every
		// stored key.
		String simularStructure=(String)seekResults.get("STR");
		if(_DEBUG_3){
			System.out.println("[DEBUG-3]Eigens @analysisByKey() : "+simularStructure);
		}	
		CurveWeightGraph wg=new CurveWeightGraph(MapGraph.MAP_FILE_CURVE);
		CalibrateCurves<T> ccv=new CalibrateCurves<T>();
		result=ccv.calcSimularity(wg, simularStructure, numIndicators);
		return result;
	}	
	
	
//
//UTILS methods
//
	/**
	 * @descript: lookup Eigens from Associative String
	 ***/
	private Map<String, Object> getEigensByKey(List<LearningBean<T>> lbList, int window){
		if(_DEBUG_1){
			System.out.println("[DEBUG-2]lbList Size @getEigensByKey() : "+lbList.size());
		}
		//lookup based on PPG
		NumericKeywordsUtil<T> ku=new NumericKeywordsUtil<T>();		
		// Unlike the derivative path, the result is returned as lookupKeywords produced it, with
		// no slope filtering.
		return ku.lookupKeywords(lbList, window);
	}
	
	/**
	 * @descript: lookup Eigens from derivative processing
	 ***/
	@SuppressWarnings("unchecked")
	private Map<String, Object> getEigensByDerivat(List<LearningBean<T>> lbList, int window){
		Map<String, Object> seekResults=null;
		Map<String, Integer> eigens=null;
		if(_DEBUG_3){
		System.out.println("[DEBUG-3]lbList Size @getEigensByDerivat() : "+lbList.size());
		}
		//lookup based on PPG
		NumericKeywordsUtil<T> ku=new NumericKeywordsUtil<T>();		
		// The "KEY" entry holds, per key, a count in element 0 and a slope in element 1; the
		// window argument is not passed on to this lookup.
		seekResults=ku.lookupKeywordsAxB(lbList);
		Map<String, Double[]> complexeigens=(Map<String, Double[]>)seekResults.get("KEY");
		if(_DEBUG_4){
			System.out.println("[DEBUG-4]complexeigens Size @getEigensByDerivat() : "+complexeigens.size());
		}
		eigens=new ConcurrentHashMap<String, Integer>();
		//count, slope
		copyOfMap(eigens, complexeigens, true);
		if(_DEBUG_1){
			System.out.println("[DEBUG-2]Eigen Size @getEigensByDerivat() : "+eigens.size());
		}
		// Overwrites the Double[] entry so callers see only the integer map.
		seekResults.put("KEY", eigens);
		return seekResults;		
	}
	
	/**
	 * @descript: put Map based on PPG
	 ***/
	private boolean putMapByKey(Map<String, Integer> eigens, int[] weights){
		boolean result=true;
		if(_DEBUG_1){
			System.out.println("[DEBUG-2]Eigen Size @putMapByKey() : "+eigens.size());	
		}		
		CalibrateCurves<T> ccv=new CalibrateCurves<T>();
		//Wg Matrix, one update at a time since calcMap changes the shared eigenMap and its TreeMaps
		synchronized(eigenMap){
			ccv.calcMap(eigenMap, eigens, weights);
		}
		return result;
	}
	
	/**
	 * @descript: put Map based on LCS
	 ***/
	private boolean putMapByLCS(String simularStructure,
			int[] weights){
		boolean result=true;
		if(_DEBUG_1){
			System.out.println("[DEBUG-2]SimularStructure Size @putMapByLCS() : "+simularStructure.length());	
		}
		Double[] indicators=new Double[weights.length];
		for(int k=0;k<weights.length;k++){
			// Boxes each int weight so the array matches the Double[] values used by calcMapByLCS.
			indicators[k]=new Double(weights[k]);
		}
		poolMap.put(simularStructure, indicators);
		return result;
	}
	
	/**
	 * @descript: data convert with slope flag
	 ***/
	private boolean copyOfMap(Map<String, Integer> eigens,Map<String, Double[]> complex, boolean flagMD){
		boolean result=true;		
		Iterator<Entry<String, Double[]>> iter=complex.entrySet().iterator();
		while(iter.hasNext()){
			Entry<String, Double[]> entry=iter.next();
			String key=entry.getKey();
			Double[] values=entry.getValue();
			Double value=0D;
			Double count=values[0];
			Double slope_a=values[1];
			// The sign of the slope is dropped; only its magnitude is tested and used.
			slope_a=Math.abs(slope_a);
			// Both bounds are exclusive; keys whose magnitude falls outside the band are left out
			// of eigens entirely.
			if(slope_a>_THD_LOW&&slope_a<_THD_HIGH){
				count=count*_THD_AMP;
				if(flagMD){
					// Example: count 4, |slope| 0.5 inside the band and amplifier 2 give 4 × 2 ×
					// 0.5 = 4; the divide branch would give 16.
					value=count*slope_a;
				}else{
					value=count/slope_a;
				}	
				//data filter
				eigens.put(key, value.intValue());
			}
		}
		return result;
	}	
	
	@SuppressWarnings({ "rawtypes", "unused", "unchecked" })
	private void printMap(String title,Map map){
		System.out.println("-----------Map StarT---["+title+" with Size: "+
								   map.size()+"]--------- ");
		Iterator iter=map.entrySet().iterator();
		while(iter.hasNext()){
			Entry entry=(Entry<?, ?>) iter.next();
			// A ConcurrentHashMap is treated as eigenMap-shaped and each of its TreeMaps is
			// printed by recursion; other map types print only the header and footer.
			if(map instanceof ConcurrentHashMap){
				Entry<String, List<TreeMap<Integer,Integer>>> eEntry=
					 (Entry<String, List<TreeMap<Integer,Integer>>>) entry;
				 String key=eEntry.getKey();
				System.out.println("Keywords : "+key);
				List<TreeMap<Integer,Integer>> value=eEntry.getValue();				
				for(TreeMap<Integer,Integer> tmap : value){
					printMap("Sub TreeMap", tmap);
				}
			}else if(map instanceof TreeMap){
				Entry<Integer,Integer> tEntry=
					(Entry<Integer,Integer>)entry;
				Integer key=tEntry.getKey();
				Integer value=tEntry.getValue();
				System.out.println("Indicator PPG : "+key+" with Count : "+value);
			}
		}
		System.out.println("-----------Map  StoP---["+title+" with Size: "+
							       map.size()+"]---------\n");				
	}
	
	@SuppressWarnings({ "rawtypes", "unused", "unchecked" })
	private void printKeywords(String title, Map map){
		System.out.println("-----------Map StarT---["+title+" with Size: "+
							   map.size()+"]--------- ");
		// Unchecked view: the caller must pass a map of String to Integer, or the loop fails with
		// ClassCastException.
		Map<String, Integer> eigens=map;
		Iterator<Entry<String, Integer>> iter=eigens.entrySet().iterator();
		while(iter.hasNext()){
			Entry<String, Integer> entry=iter.next();
			String key=entry.getKey();
			Integer value=entry.getValue();
			System.out.println("Keywords : "+key+" with Count : "+value);
		}
		System.out.println("-----------Map  StoP---["+title+" with Size: "+
						       map.size()+"]---------\n");				
	}
	
}
