/*
 * Fans a sentence out to one ShuffleMapper per start offset inside the window, with all mappers
 * writing into one shared concurrent map that is returned once a CombineContainer has run them.
 * Any failure, checked or not, leaves through sneakyThrow.
 */
package ai.seq.mr.shuffler;

import ai.learning.LearningBean;
import ai.learning.shuffler.LearningShuffler;
import ai.seq.AiGlobalSeq;
import ai.seq.mr.container.CombineContainer;
import ai.seq.mr.mapper.ShuffleMapper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PulseShuffler<T> extends LearningShuffler<T> {

	public Map<String, Double> shuffleSentce(List<LearningBean<T>> sentence, int window){
		try {
			// A ConcurrentHashMap, because every mapper is given this same map under PARA_MAP and
			// writes into it.
			Map<String, Double> result = new ConcurrentHashMap<String, Double>();
			/*
			 * The shuffle process: one mapper per start offset inside the window
			 */
			try (CombineContainer container = new CombineContainer()) {
				// A window of 3 registers mappers with offsets 0, 1 and 2; a window of zero or
				// less registers none.
				for(int i=0; i<window; i++){
					ShuffleMapper<T> mapper = new ShuffleMapper<T> ();
					Map<String, Object> parameters = new HashMap<>();
					parameters.put(AiGlobalSeq.SENTENCT, sentence);
					parameters.put(AiGlobalSeq.PARA_WIDTH, window);
					parameters.put(AiGlobalSeq.PARA_S, i);
					parameters.put(AiGlobalSeq.SETC_PARENT, this);				
					parameters.put(AiGlobalSeq.PARA_MAP, result);
					mapper.setParameters(parameters);
					container.registerMapper(mapper);
				}
				container.run();
			}
			return result;
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
	}

	// rethrows any throwable without declaring it
	@SuppressWarnings("unchecked")
	private static <E extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws E {
		// Casting to the type parameter lets a checked exception be thrown without a throws
		// clause, so the caller's throw never gets a returned value.
		throw (E) thrown;
	}

}
