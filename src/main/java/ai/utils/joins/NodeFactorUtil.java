package ai.utils.joins;

import ai.bean.joins.FactorBean;
import ai.bean.joins.LinkBean;
import ai.learning.LearningBean;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The nodes of a list of n beans are the whole list (sequence 0) and each bean (sequences 1..n).
 */
public class NodeFactorUtil {

	private static final Pattern POSITION = Pattern.compile("\\d+");

	/**
	 * The whole as "[0 1 ... n-1]" with factor 1.0, then each position with factor 1/n.
	 */
	public static List<FactorBean> getFactorBeans(int dimension) {
		List<FactorBean> result = new ArrayList<FactorBean>();
		StringBuilder whole = new StringBuilder("[");
		for (int i = 0; i < dimension; i++) {
			whole.append(i > 0 ? " " : "").append(i);
		}
		result.add(new FactorBean(whole.append("]").toString(), 1.0, 0));
		for (int i = 0; i < dimension; i++) {
			result.add(new FactorBean(String.valueOf(i), 1.0 / dimension, i + 1));
		}
		return result;
	}

	/**
	 * The whole links to each bean, parent to child.
	 */
	public static List<LinkBean> getLinks(int dimension) {
		List<LinkBean> result = new ArrayList<LinkBean>();
		for (int i = 1; i <= dimension; i++) {
			result.add(new LinkBean(2, 0, i, 1.0));
		}
		return result;
	}

	/**
	 * The pattern with each position number replaced by that bean's text, brackets kept.
	 */
	public <T> String fillFactorStr(List<LearningBean<T>> objList, String pattern) {
		Matcher m = POSITION.matcher(pattern);
		StringBuffer result = new StringBuffer();
		while (m.find()) {
			String text = String.valueOf(objList.get(Integer.parseInt(m.group())));
			m.appendReplacement(result, Matcher.quoteReplacement(text));
		}
		m.appendTail(result);
		return result.toString();
	}

	/**
	 * Filled pattern to factor for every node; a text met twice adds up.
	 */
	public <T> Map<String, Double> getFactors(List<LearningBean<T>> objList) {
		Map<String, Double> result = new LinkedHashMap<String, Double>();
		for (FactorBean fb : getFactorBeans(objList.size())) {
			result.merge(fillFactorStr(objList, fb.getPattern()), fb.getFactor(), Double::sum);
		}
		return result;
	}
}
