package ai.bean.joins;

/**
 * A node of a list: its position pattern, its factor and its sequence number.
 */
public class FactorBean {

	private final String pattern;
	private final double factor;
	private final int sequence;

	public FactorBean(String pattern, double factor, int sequence) {
		this.pattern = pattern;
		this.factor = factor;
		this.sequence = sequence;
	}

	public String getPattern() {
		return pattern;
	}

	public double getFactor() {
		return factor;
	}

	public int getSequence() {
		return sequence;
	}
}
