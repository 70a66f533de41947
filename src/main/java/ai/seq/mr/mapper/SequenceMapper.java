/*
 * Hands one sentence to a SequenceBeanLearning through learn. It passes the approach code, plus a
 * window or weights read from the parameter map only for the approach that uses them, and returns
 * nothing through the result list.
 */
package ai.seq.mr.mapper;

import ai.learning.LearningBean;
import ai.learning.seq.SequenceBeanLearning;
import ai.mr.IMapper;
import ai.mr.mapper.BaseMapper;
import ai.seq.AiGlobalSeq;

import java.util.ArrayList;
import java.util.List;

public class SequenceMapper<T> extends BaseMapper implements IMapper {

	@Override
	public List<?> myMapping() {
		List<?> result = new ArrayList<Object>();

		List<LearningBean<T>> sbList = (List<LearningBean<T>>) getParameters().get(AiGlobalSeq.SENTENCT);
		SequenceBeanLearning<T> beanLearning = (SequenceBeanLearning<T>) getParameters().get(AiGlobalSeq.LEARNER);
		// A missing PARA_A entry throws NullPointerException when it is unboxed.
		int approach = (Integer) getParameters().get(AiGlobalSeq.PARA_A);
		
		// approach 0 uses a sliding window, approach 1 uses weights
		int window = 0;
		// For any other approach the window stays 0 and PARA_WIDTH is not read.
		if(approach == 0) { 
			window = (Integer) getParameters().get(AiGlobalSeq.PARA_WIDTH);
		}
		// Outside approach 1, learn receives a fresh int[3] of zeros. Under approach 1 the map
		// entry must be an int[], or the cast fails.
		int[] weights = new int[3];
		if(approach == 1) { 
			weights = (int[]) getParameters().get(AiGlobalSeq.PARA_WEIGHT);
		}
		
		beanLearning.learn(sbList, approach, window, weights);

		return result;
	}

}
