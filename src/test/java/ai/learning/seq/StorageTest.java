/*
 * Checks what the learners write to the H2 database named by ai.db.url: object rows with their
 * factors, parent links, keyword ids and the word splits built on those ids. Every query goes
 * through select, which opens a fresh connection per call and returns the first column of the
 * first row, or null. The last two tests split brackets and merge empty lists without touching the
 * database.
 */
package ai.learning.seq;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ai.learning.LearningBean;
import ai.learning.bean.WordsBean;
import ai.learning.impl.seq.CurveLearning;
import ai.seq.mr.container.CombineContainer;
import ai.seq.mr.mapper.LearnListMapper;
import ai.seq.mr.shuffler.KeywordShuffler;
import ai.seq.mr.shuffler.StringShuffler;
import ai.utils.joins.BracketUtil;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;

/**
 * Runs against the in-memory H2 database that the build names in ai.db.url; each test uses words
 * of its own.
 */
class StorageTest {

	/** Reaches the protected ways of storing. */
	static class Learning extends CurveLearning<WordsBean> {
		/**
		 * Makes the protected remember callable from the tests.
		 */
		static long rememberFragment(String frag, double factor) throws Exception {
			return remember(frag, factor);
		}
	}

	private static List<LearningBean<WordsBean>> words(String text) {
		return new WordsBean("").stringToList(text);
	}

	/**
	 * Binds params in order to the ? placeholders; returns null when no row matches, as it does
	 * for a word that was never stored.
	 */
	private static Object select(String sql, Object... params) throws SQLException {
		try (Connection conn = DriverManager.getConnection(System.getProperty("ai.db.url"));
				PreparedStatement st = conn.prepareStatement(sql)) {
			for (int k = 0; k < params.length; k++) {
				st.setObject(k + 1, params[k]);
			}
			ResultSet rs = st.executeQuery();
			return rs.next() ? rs.getObject(1) : null;
		}
	}

	private static Object factor(String content, int type) throws SQLException {
		return select("SELECT factor FROM learning_object WHERE content = ? AND type = ?", content, type);
	}

	private static long links(long parent) throws SQLException {
		return (Long) select("SELECT COUNT(*) FROM learning_link WHERE parent = ? AND direction = ?", parent, 2);
	}

	@Test
	void mappersRememberEveryNodeAndAddUpRepeats() throws Exception {
		// Synchronized because mappers add ids from several threads.
		List<Long> ids = Collections.synchronizedList(new ArrayList<Long>());
		try (CombineContainer container = new CombineContainer()) {
			// "many" cannot be read as a number, and the missing dog row shows that its list
			// stores nothing.
			String[][] lists = { {"ant bee", "2"}, {"ant cat", "0.5"}, {"dog eel", "many"} };
			for (String[] list : lists) {
				Map<String, Object> parameters = new HashMap<String, Object>();
				parameters.put("frag", words(list[0]));
				parameters.put("factor", list[1]);
				parameters.put("idlist", ids);
				parameters.put("clazz", new CurveLearning<WordsBean>());
				LearnListMapper<WordsBean> mapper = new LearnListMapper<WordsBean>();
				mapper.setParameters(parameters);
				container.registerMapper(mapper);
			}
			container.run();
		}
		assertEquals(2.0, factor("[ant bee]", 5));
		assertEquals(0.5, factor("[ant cat]", 5));
		// Each word takes half its list's factor and repeats add up: ant gets 2*0.5 from the first
		// list and 0.5*0.5 from the second, 1.25 in all.
		assertEquals(2 * 0.5 + 0.5 * 0.5, factor("ant", 5));
		assertEquals(0.25, factor("cat", 5));
		assertEquals(null, factor("dog", 5));
		// ids holds exactly the ids of bee and cat, the last word of each stored list.
		assertEquals(new TreeSet<Object>(List.of(select("SELECT id FROM learning_object WHERE content = ?", "bee"),
				select("SELECT id FROM learning_object WHERE content = ?", "cat"))), new TreeSet<Object>(ids));
	}

	@Test
	void fragmentsAndListsAreStoredWithTheirLinks() throws Exception {
		long top = Learning.rememberFragment("[fig [gum hop] ivy]", 0.5);
		long middle = (Long) select("SELECT id FROM learning_object WHERE content = ? AND type = ?", "[gum hop]", 2);
		// The top fragment links to its three children fig, [gum hop] and ivy, the middle one to
		// gum and hop; here hop keeps the full factor 0.5.
		assertEquals(3, links(top));
		assertEquals(2, links(middle));
		assertEquals(0.5, factor("hop", 2));

		Learning learning = new Learning();
		List<LearningBean<WordsBean>> list = words("jay kit");
		long[] seqs = learning.rembNode(list, 4.0);
		assertEquals(3, seqs.length - 1);
		assertEquals(4.0, factor("[jay kit]", 2));
		// rembNode halves the list factor for each word, so 4.0 gives 2.0.
		assertEquals(2.0, factor("kit", 2));
		learning.rembLink(list, 4.0, seqs);
		// The first returned id gets one link for each of the two words.
		assertEquals(2, links(seqs[0]));
	}

	@Test
	void finalizedKeywordsComeHighestFirstAndGetIds() throws Exception {
		Learning learning = new Learning();
		learning.preLearn(words("lo mu lo mu lo"), 2);
		// In lo mu lo mu lo both windows of two occur twice, and with true each one also gets an
		// rep_object id.
		LinkedHashMap<String, Double> keywords = learning.finalizeKeywords(true);
		assertEquals(List.of("lo mu", "mu lo"), new ArrayList<String>(keywords.keySet()));
		assertEquals(List.of(2.0, 2.0), new ArrayList<Double>(keywords.values()));
		assertTrue(select("SELECT id FROM rep_object WHERE content = ?", "mu lo") != null);
	}

	@Test
	void wordShufflesCollapseWindowsIntoTheirIds() throws Exception {
		StringShuffler shuffler = new StringShuffler();
		List<String> splits = shuffler.splitSentce("nu ox pi", 2);
		Object ab = select("SELECT id FROM rep_object WHERE content = ?", "nu ox");
		Object bc = select("SELECT id FROM rep_object WHERE content = ?", "ox pi");
		// Each window appears alone and also as the sentence with that window collapsed into its
		// bracketed id.
		assertEquals(Set.of("nu ox", "[" + ab + "] pi", "ox pi", "nu [" + bc + "]"), new TreeSet<String>(splits));
		// Each split takes half the factor, 3.0 / 2 = 1.5.
		assertEquals(Map.of("nu ox", 1.5, "[" + ab + "] pi", 1.5, "ox pi", 1.5, "nu [" + bc + "]", 1.5),
				shuffler.splitSentcePart("nu ox pi", 2, 3.0));
		// windows of one word do not shorten the list, so they end the split
		assertEquals(Map.of("nu", 1.0, "ox", 1.0, "pi", 1.0), shuffler.splitSentcePart("nu ox pi", 1, 3.0));

		List<LearningBean<WordsBean>> keyword = words("nu ox");
		Map<List<LearningBean<WordsBean>>, Double> replaced = new KeywordShuffler<WordsBean>()
				.splitTarget(words("nu ox pi nu ox"), List.of(keyword));
		List<LearningBean<WordsBean>> result = replaced.keySet().iterator().next();
		// Both occurrences of the keyword collapse into its id, and the one result has weight 1.0.
		assertEquals("[" + ab + "] pi [" + ab + "]", keyword.get(0).listToString(result));
		assertEquals(1.0, replaced.get(result));

		// the sentences of the last prefix
		assertEquals(List.of("rho sigma", "rho tau"), StringShuffler.splitPhrase("Up we go; rho sigma. rho tau!", 1));
		// Text made only of separators and spaces gives no sentence.
		assertEquals(List.of(), StringShuffler.splitPhrase("  . ; ", 2));
	}

	@Test
	void bracketsSplitAtTheTopLevelOnly() {
		// Only the outer brackets are split, nested ones stay whole in one child, and text without
		// brackets is its own only child.
		assertEquals(List.of("a", "[b [c d]]", "e"), BracketUtil.splitChildren("[a [b [c d]] e]"));
		assertEquals(List.of("w"), BracketUtil.splitChildren("w"));
	}

	@Test
	void emptyListsMergeUnderTheEmptyText() {
		// An identity map lets two equal empty lists stay separate keys, so the merge must join
		// them: 0.5 + 0.25 = 0.75 beside x, 2 entries.
		Map<List<LearningBean<WordsBean>>, Double> splits = new IdentityHashMap<List<LearningBean<WordsBean>>, Double>();
		splits.put(new ArrayList<LearningBean<WordsBean>>(), 0.5);
		splits.put(new ArrayList<LearningBean<WordsBean>>(), 0.25);
		splits.put(words("x"), 1.0);
		Map<List<LearningBean<WordsBean>>, Double> merged = new StringShuffler().mergeDupTarget(splits);
		assertEquals(2, merged.size());
		assertEquals(0.75, merged.get(List.of()));
	}
}
