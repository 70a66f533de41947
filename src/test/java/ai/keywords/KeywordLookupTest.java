package ai.keywords;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ai.learning.LearningBean;
import ai.learning.bean.WordsBean;
import ai.learning.impl.seq.CurveLearning;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Learns two sequences with window 4 once; every test looks up against those keywords.
 */
class KeywordLookupTest {

	private static final String SEQUENCE = "300 330 370 320 300 330 370 320 300";

	private final NumericKeywordsUtil<WordsBean> util = new NumericKeywordsUtil<WordsBean>();

	private static List<LearningBean<WordsBean>> words(String text) {
		return new WordsBean("").stringToList(text);
	}

	@BeforeAll
	static void learn() {
		CurveLearning<WordsBean> learning = new CurveLearning<WordsBean>();
		learning.preLearn(words("1 5 2 8 1 5 2 8 1 5 2 8 1"), 4);
		learning.preLearn(words(SEQUENCE), 4);
	}

	@Test
	void filterFindsTheLearnedShapeShiftedAndScaled() {
		// the shape of "300 330 370 320" (slope 10, intercept 315), raised by 1000 + 10 per step
		Map<String, Object> found = util.lookupKeywordsAxB(words("1300 1340 1390 1350 7"));
		String str = (String) found.get("STR");
		assertTrue(str.matches("K\\d+ 7"), str);
		@SuppressWarnings("unchecked")
		Map<String, Double[]> key = (Map<String, Double[]>) found.get("KEY");
		assertEquals(1, key.size());
		Double[] value = key.values().iterator().next();
		assertArrayEquals(new double[] {1.0, 20.0, 1315.0}, new double[] {value[0], value[1], value[2]}, 1E-9);
	}

	@Test
	void filterGivesAnOverlapToTheLowerKeyIndex() {
		// "5 2 8 1" (K1) at 0 overlaps "1 5 2 8" (K0) at 3, which wins
		assertEquals("5 2 8 K0 7", util.lookupKeywordsAxB(words("5 2 8 1 5 2 8 7")).get("STR"));
	}

	@Test
	void everyStrategyRunsAndTheListOneAgreesWithTheFilter() {
		List<LearningBean<WordsBean>> list = words(SEQUENCE);
		String filter = (String) util.lookupKeywordsAsFilterAxB(list).get("STR");
		assertTrue(filter.matches("(K\\d+) \\1 300"), filter);
		assertEquals(filter, util.lookupKeywordsAsListAxB(list).get("STR"));
		assertEquals(filter, util.lookupKeywordsAsCombineAxB(list).get("STR"));
		assertEquals(filter, util.lookupKeywordsAsStaticAxB(list).get("STR"));
		assertEquals(filter, util.lookupKeywordsAsRecursAxB(list).get("STR"));
	}

	@Test
	void theLastWindowOfAListIsFound() {
		// the list exactly one window long, and the shape 200 higher as the last window
		assertTrue(((String) util.lookupKeywordsAsFilterAxB(words("330 360 400 350")).get("STR")).matches("K\\d+"));
		List<LearningBean<WordsBean>> list = words("5 500 530 570 520");
		assertTrue(((String) util.lookupKeywordsAsFilterAxB(list).get("STR")).matches("5 K\\d+"));
		assertTrue(((String) util.lookupKeywordsAsListAxB(list).get("STR")).matches("5 K\\d+"));
	}

	@Test
	void exactLookupTakesTheMostCountedFirstWithoutOverlap() {
		// ranks by count, ties in text order: "1 5 2 8" (3), "5 2 8 1" (3), "2 8 1 5" (2),
		// "300 330 370 320" (2); "2 8 1 5" starts first but overlaps the higher count
		Map<String, Object> found = util.lookupKeywords(words("2 8 1 5 2 8 1 5 1 5 2 8"), 4);
		assertEquals("2 8 K0 1 5 K0", found.get("STR"));
		assertEquals(Map.of("1 5 2 8", 2), found.get("KEY"));
		// the window at the end of the list counts too
		found = util.lookupKeywords(words("9 300 330 370 320"), 4);
		assertEquals("9 K3", found.get("STR"));
	}
}
