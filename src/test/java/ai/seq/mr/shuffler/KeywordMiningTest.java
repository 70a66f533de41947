/*
 * Checks keyword mining: preLearn counts every window of a given width, PulseShuffler keeps exact
 * counts across threads and cuts windows from a start shift, and CombineContainer reports a
 * throwing mapper yet still runs the rest.
 */
package ai.seq.mr.shuffler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ai.learning.LearningBean;
import ai.learning.bean.WordsBean;
import ai.learning.impl.seq.CurveLearning;
import ai.mr.mapper.BaseMapper;
import ai.seq.mr.container.CombineContainer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class KeywordMiningTest {

	private static List<LearningBean<WordsBean>> words(String text) {
		return new WordsBean("").stringToList(text);
	}

	@Test
	void preLearnCountsEveryWindowOnce() {
		// Eight tokens give six windows of 3, and 3 1 4 appears at 0 and at 5, so it counts 2.
		Map<String, Double> keywords = new CurveLearning<WordsBean>().preLearn(words("3 1 4 1 5 3 1 4"), 3);
		assertEquals(Map.of("3 1 4", 2.0, "1 4 1", 1.0, "4 1 5", 1.0, "1 5 3", 1.0, "5 3 1", 1.0), keywords);
	}

	@Test
	void parallelShiftsNeverLoseACount() {
		// 4000 ones give 3999 windows of 2 under one key, so any increment lost between threads
		// shows as a smaller count.
		String ones = String.join(" ", Collections.nCopies(4000, "1"));
		for (int run = 0; run < 30; run++) {
			Map<String, Double> counts = new PulseShuffler<WordsBean>().shuffleSentce(words(ones), 2);
			assertEquals(Map.of("1 1", 3999.0), counts);
		}
	}

	@Test
	void windowsStartAtTheShiftAndDropAShortTail() {
		// From shift 1, width 4 takes b c d e and the leftover f is too short, while three tokens
		// give no window at all.
		Map<List<LearningBean<WordsBean>>, Double> windows = new PulseShuffler<WordsBean>()
				.splitTarget(words("a b c d e f"), 4, 1);
		assertEquals(1, windows.size());
		List<LearningBean<WordsBean>> window = windows.keySet().iterator().next();
		assertEquals("b c d e", window.get(0).listToString(window));
		assertEquals(0, new PulseShuffler<WordsBean>().splitTarget(words("a b c"), 4, 0).size());
	}

	@Test
	void aFailingMapperIsReportedAndRunStillReturns() {
		List<String> reported = Collections.synchronizedList(new ArrayList<String>());
		List<String> done = Collections.synchronizedList(new ArrayList<String>());
		// The override records the name and then calls super so the default handling still runs.
		try (CombineContainer container = new CombineContainer() {
			@Override
			public void onMapperFail(String mapperName) {
				reported.add(mapperName);
				super.onMapperFail(mapperName);
			}
		}) {
			container.registerMapper(new BaseMapper() {
				public List<?> myMapping() {
					throw new IllegalStateException("broken mapper");
				}
			});
			for (int i = 0; i < 3; i++) {
				container.registerMapper(new BaseMapper() {
					public List<?> myMapping() {
						done.add("ok");
						return done;
					}
				});
			}
			container.run();
			assertEquals(1, reported.size());
			assertEquals(3, done.size());
			// After run the container holds no mappers, and that includes the failed one.
			assertEquals(0, container.size());
			assertTrue(reported.get(0).length() > 0);
		}
	}
}
