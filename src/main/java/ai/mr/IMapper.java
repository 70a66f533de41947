/*
 * BaseContainer.startThread runs myMapping() on a pooled thread and discards its result.
 */
package ai.mr;

import java.util.List;

public interface IMapper {

	public List<?> myMapping();
}
