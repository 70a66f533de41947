/*
 * Runs the keyword utility's main method with standard output captured and compares the printed
 * fit and indexes, then checks idlize on values around and beyond its range.
 */
package ai.keywords;

import static org.junit.jupiter.api.Assertions.assertEquals;

import ai.seq.mr.splitter.CurveSpliter;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

class NumericKeywordsDemoTest {

	@Test
	void demoPrintsTheFitAndBothIndexes() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// The autoflushing stream puts each println into the buffer at once; the finally block
		// restores the real output even if main throws.
		System.setOut(new PrintStream(printed, true));
		try {
			NumericKeywordsUtil.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		assertEquals(String.join(System.lineSeparator(), "Slope : 1.0", "Intercept : 3.0",
				"[0.0, 0.0, 0.0, 0.0, 0.0, 0.0]", "Index1 : 2", "Index2 : 2", ""), printed.toString());
	}

	@Test
	void idlizeTakesTheNearestPulseAndTheEnds() {
		// 320700 maps to 320642 and 320300 to 320000, while 1.0 and 9.9E6 fall to the two ends,
		// 320000 and 478656.
		assertEquals(320642, NumericKeywordsUtil.idlize(320700));
		assertEquals(320000, NumericKeywordsUtil.idlize(320300));
		assertEquals(320642, CurveSpliter.idlize(320400));
		assertEquals(320000, CurveSpliter.idlize(1.0));
		assertEquals(478656, NumericKeywordsUtil.idlize(9.9E6));
	}
}
