package ai.seq.mr.splitter;

import ai.bp.utils.IDGraph;
import ai.filter.pass.CurveFilter;
import ai.seq.AiGlobalSeq;

import java.util.Arrays;

public class CurveSpliter {

	public double[][] mySplitting(
			double[] org, int minSteps, int hops){
		double[][] result = null;
		/*
		 * Get all peak points of the original soundLine
		 */
		Integer[] poses = CurveFilter.peakPoints(org, AiGlobalSeq.SLIDE_WINDOW, minSteps);
		/*
		 * delete the control part
		 */
		int shift = poses.length % hops;
		shift += hops; //don't include the control part
		/*
		 * Generate the result set
		 */
		// Fewer peaks than one hop give no block.
		int sentenceCount = Math.max(0, (poses.length - shift) / hops);
		int sentenceStart = shift / 2;
		result = new double[sentenceCount][];
		for(int n=0; n<sentenceCount; n++){
			int posStart = sentenceStart + n * hops;
			int posEnd = sentenceStart + (n + 1) * hops;
			// The clamp writes into poses, keeping copyOfRange inside org.
			if(poses[posEnd] > org.length)
				poses[posEnd] = org.length; // take maximum as the border
			/*
			 * The two positions must be in the right order.
			 */
			if(poses[posStart] > poses[posEnd])
				break;
			// After an out-of-order pair the loop stops and the remaining rows stay null.
			result[n] = Arrays.copyOfRange(org, poses[posStart], poses[posEnd]);
		}
		return result;
	}
	/**
	 * quantize a value
	 * @return integer quantized value of the input
	 */
	public static int idlize(double value){ 
		return IDGraph.idlize(value, AiGlobalSeq.PULSE_SEQUENCE);
	}
}
