package ai.seq.mr.shuffler;

import ai.dao.learning.RepDao;
import ai.exception.SizeException;
import ai.keywords.KeywordsUtil;
import ai.learning.LearningBean;
import ai.simulate.shuffler.SimulateShuffler;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Shuffler that collapses windows of beans into single beans backed by ids saved through RepDao.
 */
public class KeywordShuffler<T> extends SimulateShuffler<T>{

	/**
	 * Spreads factor over every way of collapsing a window of dimension beans into one bean,
	 * recursing until a list holds at most dimension beans when a window holds two or more.
	 */
	public Map<List<LearningBean<T>>, Double> splitTarget(
			List<LearningBean<T>> objectList, int dimension, double factor)
			throws SizeException{

		Map<List<LearningBean<T>>, Double> result = null;
		// Identity keys keep equal windows from different offsets or recursion levels as separate
		// entries until mergeDupTarget sees them all.
		IdentityHashMap<List<LearningBean<T>>, Double> tmpResult = new IdentityHashMap<List<LearningBean<T>>, Double>();
		int size = objectList.size();
		if(size > dimension){
			try{
				/*
				 * every window of "dimension" beans is replaced by a single bean
				 * standing for it; there are size-dimension+1 such windows and
				 * each of them gets an equal share of the factor
				 */
				int steps = size - dimension;
				// With 5 beans, dimension 2 and factor 1.0 there are 4 windows of 0.25 each, and
				// each recursive list holds 4 beans.
				double childFactor = factor / (steps + 1);
				for(int i=0; i<=steps; i++){
					List<LearningBean<T>> prefixList = new ArrayList<LearningBean<T>>();
					for(int j=0; j<i; j++){
						prefixList.add(objectList.get(j));
					}		
					List<LearningBean<T>> repList = new ArrayList<LearningBean<T>>(dimension);
					for(int j=0; j<dimension; j++){
						repList.add(objectList.get(i+j));
					}
					tmpResult.put(repList, childFactor);
					// calculate the keyword numbers from the repList
					List<List<LearningBean<T>>> tmpListList = new ArrayList<List<LearningBean<T>>>(1);
					tmpListList.add(repList);
					// The window is saved first; its ids are appended without a separator, so one
					// id 42 gives "[42]" as the text of the replacing bean.
					List<Long> rstList = markTempObjects(tmpListList);
					List<LearningBean<T>> middleList = new ArrayList<LearningBean<T>>(1);
					String strList = "[";
					for(int j=0; j<rstList.size(); j++){
						strList += rstList.get(j);
					}
					strList += "]";
					// The first bean only builds the new bean; size > dimension keeps the list
					// non-empty whenever dimension is not negative.
					middleList.add(objectList.get(0).stringTo(strList));

					List<LearningBean<T>> suffixList = new ArrayList<LearningBean<T>>();
					for(int kk=i; kk< size-dimension; kk++){
						suffixList.add(objectList.get(kk + dimension));
					}
					List<LearningBean<T>> iterateList = new ArrayList<LearningBean<T>>();
					iterateList.addAll(prefixList);
					iterateList.addAll(middleList);
					iterateList.addAll(suffixList);
					// Weights multiply down the recursion, since each level divides its inherited
					// factor again. A window of fewer than two beans leaves the list as long as it
					// was, so the split ends at its windows.
					if(dimension > 1){
						tmpResult.putAll(this.splitTarget(iterateList, dimension, childFactor));
					}
				}
			} 
			catch (SQLException e) {
				throw new SizeException("SQL Error");
			}
		}
		else{
			// Lists no longer than dimension, an empty one included, are kept whole with the full
			// factor.
			tmpResult.put(objectList, factor);
		}
		result = mergeDupTarget(tmpResult);
		return result;
	}
	
	/**
	 * @param objectList 
	 * 		will be split in default function
	 * @param keywords
	 * 		combinatory sequence of keywords
	 */
	public Map<List<LearningBean<T>>, Double> splitTarget(
			List<LearningBean<T>> objectList, List<List<LearningBean<T>>> keywords)
			throws SizeException{
		Map<List<LearningBean<T>>, Double> result = new HashMap<List<LearningBean<T>>, Double>();
		try{
			KeywordsUtil keywordsUtil = new KeywordsUtil();
			for(int i=0; i<keywords.size(); i++){
				// Each replacement works on the previous output, so keyword order matters; the
				// result always has exactly one entry weighted 1.0.
				objectList = keywordsUtil.replaceKeywords(objectList, keywords.get(i));
			}
			result.put(objectList, 1.0);
		} 
		catch (SQLException e) {
			throw new SizeException("SQL Error");
		}
		return result;
	}
	
	public List<Long> markTempObjects(List<List<LearningBean<T>>> objectList) throws SQLException{
		List<Long> result = new ArrayList<Long>();		
		List<String> tmpStrList = new ArrayList<String>();
		for(int i=0; i<objectList.size(); i++){
			List<LearningBean<T>> lbList = objectList.get(i);
			// Empty lists are skipped, so fewer ids than lists can come back.
			if(lbList.size() >= 1){
				tmpStrList.add(lbList.get(0).listToString(lbList));			
			}			
		}
		RepDao repDao = new RepDao();
		result = repDao.saveTempObjects(tmpStrList);
		return result;
	}
	
}
