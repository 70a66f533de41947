package ai.learning.bean;

import ai.learning.LearningBean;

import java.util.ArrayList;
import java.util.List;

/**
 * A word, or a number of a numeric sequence, as one learning bean.
 */
public class WordsBean extends LearningBean<WordsBean> {

	private String word;

	public WordsBean(String word) {
		this.word = word;
	}

	@Override
	public LearningBean<WordsBean> stringTo(String text) {
		return new WordsBean(text);
	}

	/**
	 * One bean per space-separated word.
	 */
	public List<LearningBean<WordsBean>> stringToList(String text) {
		List<LearningBean<WordsBean>> result = new ArrayList<LearningBean<WordsBean>>();
		for (String item : text.trim().split("\\s+")) {
			if (!item.isEmpty()) {
				result.add(new WordsBean(item));
			}
		}
		return result;
	}

	@Override
	public String toString() {
		return word;
	}
}
