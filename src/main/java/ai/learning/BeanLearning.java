package ai.learning;

import java.util.List;
import java.util.Map;

/**
 * Learns from lists of beans in two approaches: 0 mines keywords with a sliding window, 1 learns
 * the weights of what was mined.
 */
public abstract class BeanLearning<T> {

	public abstract Map<String, Double> preLearn(List<LearningBean<T>> objList, int window);

	public abstract Map<String, Integer> doLearn(List<LearningBean<T>> objList, int window, int[] weights);

	public void learn(List<LearningBean<T>> list, int approach, int window, int[] weights) {
		if (approach == 0) {
			preLearn(list, window);
		} else if (approach == 1) {
			doLearn(list, window, weights);
		}
	}
}
