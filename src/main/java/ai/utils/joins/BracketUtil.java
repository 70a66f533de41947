package ai.utils.joins;

import java.util.ArrayList;
import java.util.List;

public class BracketUtil {

	/**
	 * The top-level items of a bracketed text: "[a [b c] d]" gives "a", "[b c]" and "d"; a bare
	 * word gives itself alone.
	 */
	public static List<String> splitChildren(String inBrackets) {
		List<String> result = new ArrayList<String>();
		String text = inBrackets.trim();
		if (!text.startsWith("[") || !text.endsWith("]")) {
			result.add(text);
			return result;
		}
		int depth = 0;
		StringBuilder item = new StringBuilder();
		for (char c : text.substring(1, text.length() - 1).toCharArray()) {
			if (c == ' ' && depth == 0) {
				if (item.length() > 0) {
					result.add(item.toString());
				}
				item.setLength(0);
				continue;
			}
			depth += (c == '[') ? 1 : (c == ']') ? -1 : 0;
			item.append(c);
		}
		if (item.length() > 0) {
			result.add(item.toString());
		}
		return result;
	}
}
