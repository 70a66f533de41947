package ai.eigens;

import ai.utils.eigens.MapGraph;

import java.util.Arrays;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * The curve graph: eigen numbers joined by "," map to {count, indicator1, indicator2, ...}.
 */
public class CurveWeightGraph extends MapGraph {

	public CurveWeightGraph(String fileName) {
		super(fileName);
	}

	public void distributeWeight(int[] eigens, double[] indicators, int count) {
		Double[] value = new Double[indicators.length + 1];
		value[0] = (double) count;
		for (int k = 0; k < indicators.length; k++) {
			value[k + 1] = indicators[k];
		}
		map.put(toKey(eigens), value);
	}

	public void distributeWeight(int[] eigens, double[] indicators) {
		distributeWeight(eigens, indicators, 1);
	}

	/**
	 * The value of the eigens' key from index shift on, or null when the key is absent.
	 */
	public double[] collectWeights(int[] eigens, Map<String, Double[]> map, int shift) {
		double[] result = null;
		Double[] value = map.get(toKey(eigens));
		if (value != null) {
			result = new double[value.length - shift];
			for (int k = shift; k < value.length; k++) {
				result[k - shift] = value[k];
			}
		}
		return result;
	}

	private static String toKey(int[] eigens) {
		return Arrays.stream(eigens).mapToObj(String::valueOf).collect(Collectors.joining(","));
	}
}
