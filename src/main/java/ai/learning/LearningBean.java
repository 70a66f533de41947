package ai.learning;

import java.util.List;

/**
 * One item of a learned sequence; its text is what toString() gives.
 */
public abstract class LearningBean<T> {

	/**
	 * Makes a new bean of the same kind from a text.
	 */
	public abstract LearningBean<T> stringTo(String text);

	/**
	 * Joins the texts of the beans with single spaces.
	 */
	public String listToString(List<LearningBean<T>> list) {
		StringBuilder result = new StringBuilder();
		for (int i = 0; i < list.size(); i++) {
			if (i > 0) {
				result.append(' ');
			}
			result.append(list.get(i));
		}
		return result.toString();
	}
}
