package ai.seq.mr.mapper;

import ai.learning.LearningBean;
import ai.mr.IMapper;
import ai.mr.mapper.BaseMapper;
import ai.seq.AiGlobalSeq;
import ai.seq.mr.shuffler.PulseShuffler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ShuffleMapper<T> extends BaseMapper implements IMapper {

	@Override
	public List<?> myMapping() {
		
		List<?> result = new ArrayList<Object>();
		
		List<LearningBean<T>> sentence = (List<LearningBean<T>>)getParameters().get(AiGlobalSeq.SENTENCT);
		Map<String, Double> rmap = (Map<String, Double>)getParameters().get(AiGlobalSeq.PARA_MAP);
		PulseShuffler<T> pulseShuffler = (PulseShuffler<T>)getParameters().get(AiGlobalSeq.SETC_PARENT);
		int window = (Integer)getParameters().get(AiGlobalSeq.PARA_WIDTH);
		int shift = (Integer)getParameters().get(AiGlobalSeq.PARA_S);
		
		Map<List<LearningBean<T>>, Double> myPulseMap = pulseShuffler.splitTarget(sentence, window, shift);
		
		// Results go into the shared rmap; the returned count of merged keys is dropped.
		mergeDupTarget(myPulseMap, rmap);
		
		return result;
	}
	
	/**
	 * Adds the values of tmpResult into rmap, summing values of keys already present.
	 * 
     * @param tmpResult
     * @param rmap
     * @return the number of keys that were already present in rmap
     */
    private int mergeDupTarget(Map<List<LearningBean<T>>, Double> tmpResult, Map<String, Double> rmap){
    	
        int result = 0;
        
        Iterator<Map.Entry<List<LearningBean<T>>, Double>> iter = tmpResult.entrySet().iterator();

        while(iter.hasNext()) 
        { 
        	Map.Entry<List<LearningBean<T>>, Double> entry = iter.next();  
        	List<LearningBean<T>> keyList = entry.getKey();
        	// The first bean renders the whole list, so an empty list throws. Lists with the same
        	// rendering are treated as the same key.
        	String key = keyList.get(0).listToString(keyList);  
        	Double value = entry.getValue(); 
            // If rmap holds 0.5 for a key and this shuffle gives 0.25, the stored value becomes
            // 0.75 and the count rises by one.
            // The read and the put are one step, since the mappers of one shuffle share rmap.
            synchronized (rmap) {
            if (rmap.containsKey(key)) { 
            	value += rmap.get(key); 
            	result++; 
            } 
            rmap.put(key, value); 
            }
        }
        
        return result;
        
    }

}
