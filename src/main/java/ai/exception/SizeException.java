/*
 * Checked exception with only a message, declared by SimulateShuffler.splitTarget.
 */
package ai.exception;

public class SizeException extends Exception {

	private static final long serialVersionUID = 1L;

	public SizeException(String message) {
		super(message);
	}
}
