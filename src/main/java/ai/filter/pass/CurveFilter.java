package ai.filter.pass;

import java.util.ArrayList;
import java.util.List;

public class CurveFilter {

	/**
	 * The ascending positions that are the highest point within window samples centred on them
	 * (the first of equal highs), each at least minSteps after the previous one kept.
	 */
	public static Integer[] peakPoints(double[] curve, int window, int minSteps) {
		List<Integer> result = new ArrayList<Integer>();
		int half = window / 2;
		int last = -minSteps;
		for (int i = 0; i < curve.length; i++) {
			boolean peak = true;
			int from = Math.max(0, i - half);
			int to = Math.min(curve.length - 1, i + half);
			for (int j = from; j <= to && peak; j++) {
				peak = (j < i) ? curve[j] < curve[i] : curve[j] <= curve[i];
			}
			if (peak && i - last >= minSteps) {
				result.add(i);
				last = i;
			}
		}
		return result.toArray(new Integer[0]);
	}
}
