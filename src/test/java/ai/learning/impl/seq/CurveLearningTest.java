/*
 * Tests the curve learner end to end: window-4 keywords are mined once, each test learns shapes
 * with weight pairs, postLearn writes the weight graph, and CurveWeightGraph reads it back for
 * checks and analysis. The learned indicators sit in a static map shared by every learner, so each
 * test first clears that map and deletes the graph file, and no test depends on another. The
 * parallel test runs the same learning through SequenceMapper instances in a CombineContainer and
 * must produce the same graph as serial learning.
 */
package ai.learning.impl.seq;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ai.calc.seq.CalibrateCurves;
import ai.eigens.CurveWeightGraph;
import ai.keywords.NumericKeywordsUtil;
import ai.learning.LearningBean;
import ai.learning.bean.WordsBean;
import ai.seq.AiGlobalSeq;
import ai.seq.mr.container.CombineContainer;
import ai.seq.mr.mapper.SequenceMapper;
import ai.utils.eigens.MapGraph;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Keywords of window 4 are mined once; each test starts with no learned indicators and no graph.
 */
class CurveLearningTest {

	/**
	 * Each sequence repeats one four-value shape with its own residuals, so A, B and C give three
	 * separate graph entries.
	 */
	private static final String A = "300 330 370 320 300 330 370 320 300 330 370 320 300";
	private static final String B = "300 360 310 340 300 360 310 340 300 360 310 340 300";
	private static final String C = "300 310 390 305 300 310 390 305 300 310 390 305 300";

	/** Reaches the learned indicators, which all learners share. */
	static class Learning extends CurveLearning<WordsBean> {
		/**
		 * eigenMap is static, so clearing it through this subclass resets the indicators of every
		 * learner.
		 */
		static void forget() {
			eigenMap.clear();
		}
	}

	private final Learning learning = new Learning();

	private static List<LearningBean<WordsBean>> words(String text) {
		return new WordsBean("").stringToList(text);
	}

	/**
	 * Runs once for the class, so every test looks up the same mined keywords.
	 */
	@BeforeAll
	static void mine() {
		for (String sequence : new String[] {A, B, C, "10 20 30 40 50 60 70"}) {
			new Learning().preLearn(words(sequence), 4);
		}
	}

	@BeforeEach
	void forget() {
		Learning.forget();
		// Without the file, graph() and analysis see only what the current test writes.
		new File(MapGraph.MAP_FILE_CURVE).delete();
	}

	/**
	 * Copies into sorted lists because Double[] values compare by identity and would fail
	 * assertEquals.
	 */
	private static Map<String, List<Double>> graph() {
		Map<String, List<Double>> result = new TreeMap<String, List<Double>>();
		new CurveWeightGraph(MapGraph.MAP_FILE_CURVE).getMap().forEach((k, v) -> result.put(k, Arrays.asList(v)));
		return result;
	}

	@Test
	void learnBuildTheGraphAndAnalyse() {
		// Exactly one shape from A is learned.
		assertEquals(1, learning.doLearn(words(A), 4, new int[] {120, 80}).size());
		learning.doLearn(words(B), 4, new int[] {135, 85});
		learning.doLearn(words(C), 4, new int[] {150, 95});
		learning.postLearn();
		Map<String, List<Double>> graph = graph();
		assertEquals(3, graph.size());
		// The key is the residual of A's window after its least-squares line: 300 330 370 320 has
		// slope 10 and intercept 315, which leaves -15, 5, 35, -25; positions 1 and 2 hold the
		// weights.
		assertEquals(List.of(120.0, 80.0), graph.get("-15,5,35,-25").subList(1, 3));
		// the shape of A, raised by 50
		assertArrayEquals(new double[] {120, 80}, learning.analysis(words("350 380 420 370 350 380 420 370 350"), 4, 2));
		// A flat sequence matches no learned shape, so both of the 2 indicators are zero.
		assertArrayEquals(new double[] {0, 0}, learning.analysis(words("7 7 7 7 7 7 7"), 4, 2));
	}

	@Test
	void shapesThatTheGraphLacksAreLeftOut() {
		learning.doLearn(words(A), 4, new int[] {120, 80});
		learning.postLearn();
		// the line 300 310 ... is a learned keyword with a slope that passes, but not in the graph
		assertArrayEquals(new double[] {120, 80},
				learning.analysis(words("300 330 370 320 300 310 320 330 340 350 360"), 4, 2));
		// only that line: nothing matches, so every indicator is zero
		assertArrayEquals(new double[] {0, 0}, learning.analysis(words("300 310 320 330 340 350 360"), 4, 2));
	}

	@Test
	void onlySlopesBetweenTheThresholdsAreLearned() {
		// Slope 10 lies between the thresholds; the flat line has slope 0 and the steep one slope
		// 1000, so neither of those is learned.
		assertEquals(1, learning.doLearn(words("10 20 30 40 50 60"), 4, new int[] {1, 2}).size());
		assertEquals(0, learning.doLearn(words("5 5 5 5 5 5"), 4, new int[] {1, 2}).size());
		assertEquals(0, learning.doLearn(words("0 1000 2000 3000 4000 5000"), 4, new int[] {1, 2}).size());
	}

	@Test
	void parallelMappersGiveTheGraphOfOneAtATime() {
		int count = 90;
		for (int i = 0; i < count; i++) {
			// Every fourth sequence is B, and the first weight cycles through 100 to 140, so the
			// graph has to average weights that differ.
			learning.learn(words(i % 4 == 3 ? B : A), 1, 0, new int[] {100 + i % 5 * 10, 80});
		}
		learning.postLearn();
		Map<String, List<Double>> expected = graph();
		// the same key from many threads at once
		for (int run = 0; run < 30; run++) {
			forget();
			// Each approach value runs a container of 90 mappers over the same inputs as the
			// serial loop; postLearn then runs once for both.
			for (int approach = 0; approach < 2; approach++) {
				try (CombineContainer container = new CombineContainer()) {
					for (int i = 0; i < count; i++) {
						SequenceMapper<WordsBean> mapper = new SequenceMapper<WordsBean>();
						Map<String, Object> parameters = new HashMap<String, Object>();
						parameters.put(AiGlobalSeq.SENTENCT, words(i % 4 == 3 ? B : A));
						parameters.put(AiGlobalSeq.LEARNER, learning);
						parameters.put(AiGlobalSeq.PARA_A, approach);
						parameters.put(AiGlobalSeq.PARA_WIDTH, 4);
						parameters.put(AiGlobalSeq.PARA_WEIGHT, new int[] {100 + i % 5 * 10, 80});
						mapper.setParameters(parameters);
						container.registerMapper(mapper);
					}
					container.run();
				}
			}
			learning.postLearn();
			// With 30 runs, counts lost between threads are more likely to show up as a graph that
			// differs from the serial one.
			assertEquals(expected, graph());
		}
	}

	@Test
	void analysisByKeyAndByLcsReadAPooledGraph() {
		List<LearningBean<WordsBean>> sequence = words("9 300 330 370 320 300 330 370 320");
		String structure = (String) new NumericKeywordsUtil<WordsBean>().lookupKeywords(sequence, 4).get("STR");
		// One 9 followed by two copies of A's window gives the structure 9 and then the same
		// keyword twice.
		assertTrue(structure.matches("9 (K\\d+) \\1"), structure);
		Map<String, Double[]> pool = new HashMap<String, Double[]>();
		pool.put("300 330 370 320", new Double[] {120.0, 80.0});
		pool.put(structure, new Double[] {150.0, 95.0});
		// shares only the "9" with the structure "9 <i> <i>"
		pool.put("9 300", new Double[] {100.0, 70.0});
		CurveWeightGraph wg = new CurveWeightGraph(MapGraph.MAP_FILE_CURVE);
		// calcMapByLCS turns the pool into the graph that both analysis methods below read.
		wg.setMap(new CalibrateCurves<WordsBean>().calcMapByLCS(wg, pool));

		// By key, only the pooled window 300 330 370 320 applies, which gives 120 and 80.
		assertArrayEquals(new double[] {120, 80}, learning.analysisByKey(sequence, 4, 2));
		// the structure matches itself whole (its length L) and "9 300" by "9" (length 1)
		int length = structure.replace("K", "").length();
		// Mean weighted by LCS length: with length 5, (150*5+100)/6 ≈ 141.67 and (95*5+70)/6 ≈
		// 90.83.
		double[] expected = {(150.0 * length + 100) / (length + 1), (95.0 * length + 70) / (length + 1)};
		assertArrayEquals(expected, learning.analysisByLCS(sequence, 4, 2), 1E-9);
	}

	@Test
	void lcsMeansWeighFractionsAndGiveZeroWhenNothingIsShared() {
		CurveWeightGraph wg = new CurveWeightGraph(MapGraph.MAP_FILE_CURVE);
		wg.setMap(new HashMap<String, Double[]>(Map.of("1,2", new Double[] {0.5, 10.0, 20.0})));
		CalibrateCurves<WordsBean> ccv = new CalibrateCurves<WordsBean>();
		// With one matching entry, the mean equals that entry's weights 10 and 20 whatever its
		// count of 0.5; "7" shares nothing, so both indicators are 0.
		assertArrayEquals(new double[] {10, 20}, ccv.calcSimularity(wg, "K1 2", 2), 1E-9);
		assertArrayEquals(new double[] {0, 0}, ccv.calcSimularity(wg, "7", 2));
	}

	@Test
	void calcMapByKeyTakesTheCountWeightedMeans() {
		Map<String, List<TreeMap<Integer, Integer>>> eigenMap = new HashMap<String, List<TreeMap<Integer, Integer>>>();
		CalibrateCurves<WordsBean> ccv = new CalibrateCurves<WordsBean>();
		// The counts 6 and 2 add to 8 in the first slot, the first weight becomes (3*6+5*2)/8 =
		// 3.5, the second stays 10, and the spaces in the key become commas.
		ccv.calcMap(eigenMap, Map.of("1 -2 1", 6), new int[] {3, 10});
		ccv.calcMap(eigenMap, Map.of("1 -2 1", 2), new int[] {5, 10});
		Map<String, Double[]> map = ccv.calcMapByKey(new CurveWeightGraph(MapGraph.MAP_FILE_CURVE), eigenMap);
		assertArrayEquals(new Double[] {8.0, 3.5, 10.0}, map.get("1,-2,1"));
	}
}
