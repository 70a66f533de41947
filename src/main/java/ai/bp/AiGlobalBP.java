package ai.bp;

/**
 * Shared constants of the back-propagation package.
 */
public interface AiGlobalBP {

	/**
	 * One debug level per package, 0 for off; AiGlobalSeq reads index 5.
	 */
	public static final int[] _DEBUG_LEVELS = new int[] {0, 0, 0, 0, 0, 0};
}
