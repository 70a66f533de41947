package ai.learning.seq;

import ai.bean.joins.FactorBean;
import ai.bean.joins.LinkBean;
import ai.dao.learning.LearningDao;
import ai.exception.FieldException;
import ai.exception.SizeException;
import ai.keywords.KeywordsUtil;
import ai.learning.BeanLearning;
import ai.learning.LearningBean;
import ai.seq.AiGlobalSeq;
import ai.utils.joins.BracketUtil;
import ai.utils.joins.NodeFactorUtil;

import java.sql.SQLException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Base for sequence learners: turns a list of learning beans into stored node ids and links
 * between them, with every stored factor scaled by the caller's factor.
 */
public abstract class SequenceBeanLearning <T> extends BeanLearning<T> {

	private static boolean _DEBUG_1 = false;
	private static boolean _DEBUG_2 = false;
	private static boolean _DEBUG_3 = false;

	static {

		// Levels are cumulative: level 3 turns on all three flags, and level 1 turns on only
		// _DEBUG_1.
		if (AiGlobalSeq._DEBUG_LEVEL >= 3) {
			_DEBUG_3 = true;
		}

		if (AiGlobalSeq._DEBUG_LEVEL >= 2) {
			_DEBUG_2 = true;
		}

		if (AiGlobalSeq._DEBUG_LEVEL >= 1) {
			_DEBUG_1 = true;
		}
	}
	private static final int _APPROACH_STORE = 2;

	/**
	 * Shared by every instance and by the static remember().
	 */
	protected static LearningDao ldObject = new LearningDao();
	protected static LearningDao ldLink = new LearningDao();

	protected static Map<String, List<TreeMap<Integer, Integer>>> eigenMap = null;

	static {
		// ConcurrentHashMap, so neither keys nor values may be null.
		eigenMap = new ConcurrentHashMap<String, List<TreeMap<Integer, Integer>>>();
	}

	/**
	 * finalize the processing of keywords
	 * 
	 * @param initial
	 *            whether the keywords are saved as well
	 * @return the finalized keywords
	 */
	public LinkedHashMap<String, Double> finalizeKeywords(boolean initial) {
		LinkedHashMap<String, Double> result = KeywordsUtil.finalizeKeywords();
		if(initial){
			KeywordsUtil.saveKeywords();
		}
		return result;
	}

	public abstract Map<String, Double> preLearn(List<LearningBean<T>> objList, int window);

	public abstract Map<String, Integer> doLearn(List<LearningBean<T>> objList,
			int window, int[] weights);

	/**
	 * score the object matching
	 * 
	 * @return
	 */
	public abstract Map<String, Double> postLearn();

	/**
	 * To calculate the slope/intersect for A*X + B
	 * 
	 * @param objList
	 * @param window
	 * @param numIndicators
	 * @return
	 */
	public abstract double[] analysis(List<LearningBean<T>> objList, int window,
			int numIndicators);

	/**
	 * stash behavior factor into database
	 * 
	 */
	public long mrRemember(List<LearningBean<T>> objList, double factor)
			throws SizeException, SQLException, FieldException {
		// An empty list returns -1.
		return rembPureNode(objList, factor);
	}

	/**
	 * save all node factor into database/grid NODE => FACTOR
	 * 
	 * @param objList
	 * @param factor
	 * @return the id of the last saved node, -1 if nothing was saved
	 */
	protected long rembPureNode(List<LearningBean<T>> objList, double factor)
			throws SQLException, FieldException {
		// Stays -1 when the list is empty or yields no factors.
		long result = -1;
		if (objList.size() >= 1) {

			Map<String, Double> tmpFactors = (new NodeFactorUtil())
					.getFactors(objList);
			Iterator<Map.Entry<String, Double>> iter = tmpFactors.entrySet()
					.iterator();
			while (iter.hasNext()) {
				Map.Entry<String, Double> entry = iter.next();
				String key = entry.getKey();
				// With factor 0.5 and a pattern factor of 0.8, the stored factor is 0.4.
				double cmbFactor = factor * entry.getValue();

				// Only the last id survives, and which one is last follows the iteration order of
				// the factor map.
				result = ldObject.saveObject(key, cmbFactor, 5);
			}

			return result;
		}

		return result;
	}

	protected static long bpFactor(String frag, double factor) throws SQLException, FieldException {
		return -1;
	}
	
	/**
	 * <p>
	 * method that rembFactors for each object
	 * </p>
	 * 
	 * @param objList
	 * @param factor
	 * @return
	 * @throws FieldException
	 * @throws SQLException
	 */
	protected long[] rembNode(List<LearningBean<T>> objList, double factor)
			throws SQLException, FieldException {
		// An empty list returns null, not an empty array.
		long[] result = null;// integer Field ID;
		int dimension = objList.size();

		if (dimension >= 1) {
			// node => factor ABBR.
			List<FactorBean> tmpFactors = (NodeFactorUtil
					.getFactorBeans(dimension));

			int totalCount = tmpFactors.size();
			// Indexed by each bean's sequence, not by position, so sequences must lie in
			// 0..totalCount. Three beans give length 4, and slots no bean names stay 0.
			result = new long[totalCount + 1];

			for (int i = 0; i < totalCount; i++) {
				FactorBean fb = tmpFactors.get(i);
				String key = fb.getPattern();
				double cmbFactor = factor * fb.getFactor();

				int seq = fb.getSequence();
				String replacedKey = (new NodeFactorUtil()).fillFactorStr(
						objList, key);

				result[seq] = (ldObject.saveObject(replacedKey, cmbFactor, 2));
			}

			return result;
		}

		return result;
	}

	/**
	 * <p>
	 * rembfactor link for each object
	 * </p>
	 * 
	 * @param objList
	 * @param factor
	 * @param seqs
	 * @return
	 * @throws FieldException
	 * @throws SQLException
	 */
	protected long rembLink(List<LearningBean<T>> objList, double factor,
			long[] seqs) throws SQLException, FieldException {
		long result = -1;// integer Field ID;
		int dimension = objList.size();

		if (dimension >= 1) {

			// link factors ABBR.
			List<LinkBean> tmpLinks = NodeFactorUtil.getLinks(dimension);
			for(int i = 0; i <tmpLinks.size(); i++) {
				LinkBean lb = tmpLinks.get(i);
				int direction = lb.getDirection();
				
				// seqs must be the array rembNode built for the same dimension, or these lookups
				// hit the wrong ids or go out of range.
				long parent = seqs[lb.getSequenceParent()];// integer Field ID;
				long child = seqs[lb.getSequenceChild()];// integer Field ID;

				// Only the parent's factor scales the link.
				double cmbFactor = factor * lb.getFactorParent();

				result = ldLink.saveLink(parent, child, direction, cmbFactor);
			}

			return result;
		}

		return result;
	}

	/**
	 * 
	 * @param brackedFrag
	 * @param factor
	 * @return
	 * @throws FieldException
	 */
	protected static long remember(String brackedFrag, double factor)
			throws FieldException {
		long result = 0L;// integer Field ID;

		try {
			long tid = ldObject.saveObject(brackedFrag, factor, 2);

			// A negative id counts as a failed store and stops this branch before any child is
			// saved.
			if (tid < 0) {
				throw new FieldException("Field Store Failure.");
			}

			result = tid;

			List<String> childList = tillering(brackedFrag);
			// A fragment with fewer than two children is a leaf. Otherwise each child is stored
			// recursively and linked under this id with direction 2.
			if (childList.size() > 1) {
				for (String childFrag : childList) {
					long childTid = remember(childFrag, factor);
					ldLink.saveLink(tid, childTid, 2, factor);
				}
				return result;
			}
		} catch (SQLException e) {
			// The SQLException is not chained, so its message and stack are lost.
			throw new FieldException("SQL Error");
		}

		return result;
	}

	/**
	 * 
	 * @param inBrackets
	 * @return
	 */
	protected static List<String> tillering(String inBrackets) {
		return BracketUtil.splitChildren(inBrackets);
	}

}
