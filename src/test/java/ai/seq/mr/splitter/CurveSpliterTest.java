/*
 * Checks curve splitting on a sine of period 20: CurveSpliter cuts blocks between peaks,
 * BlockMapper instances read curve and calibration files in parallel into shared arrays and a
 * shared list, and CurveFilter.peakPoints keeps points that are highest in their window and far
 * enough apart. FileLearner supplies the curves and calibrations straight from text files.
 */
package ai.seq.mr.splitter;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import ai.filter.pass.CurveFilter;
import ai.learning.SequenceLearner;
import ai.seq.AiGlobalSeq;
import ai.seq.mr.container.CombineContainer;
import ai.seq.mr.mapper.BlockMapper;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CurveSpliterTest {

	private static double[] sine(int length) {
		double[] curve = new double[length];
		for (int i = 0; i < length; i++) {
			// With period 20 the peaks fall at 5, 25, 45 and so on.
			curve[i] = Math.sin(2 * Math.PI * i / 20);
		}
		return curve;
	}

	@Test
	void splitsBetweenPeaksWithoutTheControlParts() {
		// Hop 3 makes each block three peak gaps long, 3*20 = 60 points.
		double[][] blocks = new CurveSpliter().mySplitting(sine(600), 5, 3);
		assertEquals(9, blocks.length);
		for (double[] block : blocks) {
			assertEquals(60, block.length);
		}
		// the 30 peaks lie at 5, 25, ...; the first block runs from the second to the fifth
		assertArrayEquals(Arrays.copyOfRange(sine(600), 25, 85), blocks[0]);
		// 50 peaks in hops of 10: half of one hop is left out at each end
		blocks = new CurveSpliter().mySplitting(sine(1000), 5, 10);
		// Blocks start at peaks 5, 15, 25 and 35, each 10 gaps, 200 points, long.
		assertEquals(4, blocks.length);
		assertArrayEquals(Arrays.copyOfRange(sine(1000), 105, 305), blocks[0]);
		assertArrayEquals(Arrays.copyOfRange(sine(1000), 705, 905), blocks[3]);
		// two peaks are less than one hop
		assertEquals(0, new CurveSpliter().mySplitting(sine(40), 5, 3).length);
	}

	/** Reads a curve of space-separated numbers, and as calibration the numbers of the PPG file. */
	static class FileLearner implements SequenceLearner<Object> {
		/**
		 * Numbers must be separated by single spaces; read failures are rethrown unchecked because
		 * calibrate and preProcess declare no checked exception.
		 */
		private static double[] read(String file) {
			try {
				return Arrays.stream(Files.readString(Path.of(file)).trim().split(" ")).mapToDouble(Double::parseDouble).toArray();
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}

		public double[] calibrate(String ppgFile) {
			return read(ppgFile);
		}

		public List<?> preProcess(String dataFile, String ppgFile) {
			return List.of(read(dataFile));
		}
	}

	@Test
	void blockMappersFillTheirRowsAndTheSharedList(@TempDir Path dir) throws IOException {
		// Removing the brackets and commas from Arrays.toString leaves the single-space text that
		// read splits.
		String curve = Arrays.toString(sine(600)).replaceAll("[\\[\\],]", "");
		double[][] data = new double[2][];
		double[][] weights = new double[2][];
		// Synchronized because both mappers add blocks at the same time.
		List<double[]> blocks = Collections.synchronizedList(new ArrayList<double[]>());
		try (CombineContainer container = new CombineContainer()) {
			for (int index = 0; index < 2; index++) {
				Files.writeString(dir.resolve("curve" + index), curve);
				// The first number is the mapper index, so weights[index] shows which mapper
				// filled which row.
				Files.writeString(dir.resolve("ppg" + index), index + " 3.7E5");
				Map<String, Object> parameters = new HashMap<String, Object>();
				parameters.put(AiGlobalSeq.PARA_INDEX, index);
				parameters.put(AiGlobalSeq.PARA_STEP, 5);
				parameters.put(AiGlobalSeq.PARA_FILE, dir.resolve("curve" + index).toString());
				parameters.put(AiGlobalSeq.PARA_PPG, dir.resolve("ppg" + index).toString());
				parameters.put(AiGlobalSeq.PARA_DATA, data);
				parameters.put(AiGlobalSeq.PARA_WEIGHT, weights);
				parameters.put(AiGlobalSeq.PARA_LIST, blocks);
				parameters.put(AiGlobalSeq.LEARNER, new FileLearner());
				BlockMapper<Object> mapper = new BlockMapper<Object>();
				mapper.setParameters(parameters);
				container.registerMapper(mapper);
			}
			container.run();
		}
		assertArrayEquals(new double[] {0, 3.7E5}, weights[0]);
		assertArrayEquals(new double[] {1, 3.7E5}, weights[1]);
		assertArrayEquals(sine(600), data[1], 1E-12);
		// Each mapper adds 9 blocks, as in the first split above, so 18 in all.
		assertEquals(18, blocks.size());
	}

	@Test
	void peaksAreHighestInTheirWindowAndFarEnoughApart() {
		double[] curve = {0, 5, 0, 9, 0, 0, 0, 0, 0, 0, 7, 0};
		// Window 3 keeps 1, 3 and 10; window 5 drops 1 because 9 at 3 lies inside it; a minimum
		// distance of 8 drops 10, only 7 from 3.
		assertArrayEquals(new Integer[] {1, 3, 10}, CurveFilter.peakPoints(curve, 3, 1));
		assertArrayEquals(new Integer[] {3, 10}, CurveFilter.peakPoints(curve, 5, 1));
		assertArrayEquals(new Integer[] {3}, CurveFilter.peakPoints(curve, 5, 8));
		// Of two equal highest values, only the first, index 1, is kept.
		assertArrayEquals(new Integer[] {1}, CurveFilter.peakPoints(new double[] {0, 4, 4, 0}, 3, 1));
	}
}
