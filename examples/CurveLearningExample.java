import ai.learning.LearningBean;
import ai.learning.bean.WordsBean;
import ai.learning.impl.seq.CurveLearning;

import java.util.Arrays;
import java.util.List;

/**
 * Learns three pulse sequences, each with two indicators, builds the curve graph and analyses a
 * new sequence. Run it as the README says.
 */
public class CurveLearningExample {

	public static void main(String[] args) {
		int window = 4;
		String[] sequences = {
				"300 330 370 320 300 330 370 320 300 330 370 320 300",
				"300 360 310 340 300 360 310 340 300 360 310 340 300",
				"300 310 390 305 300 310 390 305 300 310 390 305 300" };
		int[][] indicators = { {120, 80}, {135, 85}, {150, 95} };
		WordsBean words = new WordsBean("");
		CurveLearning<WordsBean> learning = new CurveLearning<WordsBean>();
		for (String sequence : sequences) {
			learning.preLearn(words.stringToList(sequence), window);
		}
		for (int i = 0; i < sequences.length; i++) {
			learning.doLearn(words.stringToList(sequences[i]), window, indicators[i]);
		}
		learning.postLearn();

		// the first shape again, 50 higher
		List<LearningBean<WordsBean>> next = words.stringToList("350 380 420 370 350 380 420 370 350");
		double[] result = learning.analysis(next, window, 2);
		System.out.println("Indicators of the new sequence : " + Arrays.toString(result));
	}
}
