package ai.learning;

import java.util.List;

/**
 * Reads curves for BlockMapper; the caller hands in its own implementation.
 */
public interface SequenceLearner<T> {

	/**
	 * The calibration read from a PPG file.
	 */
	public double[] calibrate(String ppgFile);

	/**
	 * The curve of a data file as element 0, calibrated with the PPG file.
	 */
	public List<?> preProcess(String dataFile, String ppgFile);
}
