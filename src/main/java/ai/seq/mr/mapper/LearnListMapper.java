/*
 * Stores one fragment of LearningBean objects through the learner's mrRemember and appends the
 * returned id to a shared list. The parameters use literal keys: frag, factor as a decimal string,
 * idlist and clazz.
 */
package ai.seq.mr.mapper;

import ai.learning.LearningBean;
import ai.learning.seq.SequenceBeanLearning;
import ai.mr.IMapper;
import ai.mr.mapper.BaseMapper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LearnListMapper<T> extends BaseMapper implements IMapper {

	public List<?> myMapping() {
		List<?> result = new ArrayList<Object>();
		Map<String, Object> parameters = getParameters();

		List<LearningBean<T>> frag = (List<LearningBean<T>>) parameters
				.get("frag");
		// A non-numeric factor string makes Double.valueOf throw NumberFormatException here,
		// before anything is saved.
		double factor = Double
				.valueOf((String) parameters.get("factor"));
		List<Long> resultList = (List<Long>) parameters
				.get("idlist");
		SequenceBeanLearning<T> learner = (SequenceBeanLearning<T>) parameters
				.get("clazz");

		try {
			// mrRemember returns -1 for an empty fragment, and that value is still added to the
			// list.
			resultList.add(learner.mrRemember(frag, factor));
		} catch (Exception e) {
			// The id list gets no entry for that fragment, and the container reports the mapper
			// as failed.
			throw new IllegalStateException(e);
		}
		return result;
	}

}
