/*
 * Prepares one input for curve splitting. It stores the learner's calibration and preprocessed
 * curve in row index of the shared weights and data arrays, then splits that curve with
 * CurveSpliter and appends every block to the shared list. The returned list is always empty, so
 * results travel only through those shared objects.
 */
package ai.seq.mr.mapper;

import ai.learning.SequenceLearner;
import ai.mr.IMapper;
import ai.mr.mapper.BaseMapper;
import ai.seq.AiGlobalSeq;
import ai.seq.mr.splitter.CurveSpliter;

import java.util.ArrayList;
import java.util.List;

public class BlockMapper<T> extends BaseMapper implements IMapper {

	@Override
	public List<?> myMapping() {
		List<?> result = new ArrayList<Object>();

		int index = (Integer) getParameters().get(AiGlobalSeq.PARA_INDEX);
		int minSteps = (Integer) getParameters().get(AiGlobalSeq.PARA_STEP);

		String srcDataName = (String) getParameters().get(AiGlobalSeq.PARA_FILE);
		String srcPPGName = (String) getParameters().get(AiGlobalSeq.PARA_PPG);
		double[][] curdata = (double[][]) getParameters().get(AiGlobalSeq.PARA_DATA);
		double[][] weights = (double[][]) getParameters().get(AiGlobalSeq.PARA_WEIGHT);
		List<double[]> blockList = (List<double[]>) getParameters().get(AiGlobalSeq.PARA_LIST);
		SequenceLearner<T> learner = (SequenceLearner<T>) getParameters().get(AiGlobalSeq.LEARNER);

		// calibrate runs before preProcess. Only element 0 of the preprocessed list is kept, and
		// it is cast to double[].
		weights[index] = learner.calibrate(srcPPGName);
		curdata[index] = (double[]) learner.preProcess(srcDataName, srcPPGName).get(0);
		CurveSpliter cs = new CurveSpliter();
		// The minimum step count comes from PARA_STEP, while the hop count is fixed by SPLIT_HOPS.
		double[][] blocks = cs.mySplitting(curdata[index], minSteps, AiGlobalSeq.SPLIT_HOPS);
		for (int j = 0; j < blocks.length; j++) {
			blockList.add(blocks[j]);
		}

		return result;
	}

}
