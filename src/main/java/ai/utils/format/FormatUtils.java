package ai.utils.format;

public class FormatUtils {

	/**
	 * Prints the title and the values on one line.
	 */
	public static boolean printArray(String title, double[] array) {
		boolean result = true;
		StringBuilder line = new StringBuilder(title).append(" :");
		for (double value : array) {
			line.append(' ').append(value);
		}
		System.out.println(line);
		return result;
	}
}
