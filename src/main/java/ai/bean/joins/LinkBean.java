/*
 * Immutable link between two nodes, identified by their sequence numbers, with a direction code
 * and the parent's factor. NodeFactorUtil.getLinks makes one per bean, from sequence 0 to
 * sequences 1..n, with direction 2 and factor 1.0.
 */
package ai.bean.joins;

/**
 * A link between two nodes of a list, by their sequence numbers.
 */
public class LinkBean {

	private final int direction;
	private final int sequenceParent;
	private final int sequenceChild;
	private final double factorParent;

	public LinkBean(int direction, int sequenceParent, int sequenceChild, double factorParent) {
		this.direction = direction;
		this.sequenceParent = sequenceParent;
		this.sequenceChild = sequenceChild;
		this.factorParent = factorParent;
	}

	public int getDirection() {
		return direction;
	}

	public int getSequenceParent() {
		return sequenceParent;
	}

	public int getSequenceChild() {
		return sequenceChild;
	}

	public double getFactorParent() {
		return factorParent;
	}
}
