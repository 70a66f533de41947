package ai.mr.mapper;

import ai.mr.IMapper;

import java.util.Map;

/**
 * A mapper that reads its input from a parameter map set by the producer.
 */
public abstract class BaseMapper implements IMapper {

	private Map<String, Object> parameters;

	public Map<String, Object> getParameters() {
		return parameters;
	}

	public void setParameters(Map<String, Object> parameters) {
		this.parameters = parameters;
	}
}
