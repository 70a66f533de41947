package ai.utils.eigens;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A graph's map of key to values, kept in a text file of one "key TAB values" line per entry:
 * loaded when the graph is made, written by setMap.
 */
public class MapGraph {

	/**
	 * The file of the curve graph, in the working directory.
	 */
	public static final String MAP_FILE_CURVE = "curve.map";

	private final Path file;

	protected Map<String, Double[]> map = new HashMap<String, Double[]>();

	public MapGraph(String fileName) {
		file = Paths.get(fileName);
		if (Files.exists(file)) {
			try {
				for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
					String[] parts = line.split("\t");
					String[] items = parts[1].split(" ");
					Double[] values = new Double[items.length];
					for (int k = 0; k < items.length; k++) {
						values[k] = Double.valueOf(items[k]);
					}
					map.put(parts[0], values);
				}
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
	}

	public Map<String, Double[]> getMap() {
		return map;
	}

	/**
	 * Replaces the map and writes it to the file.
	 */
	public void setMap(Map<String, Double[]> map) {
		this.map = map;
		List<String> lines = new ArrayList<String>();
		for (Map.Entry<String, Double[]> entry : map.entrySet()) {
			StringBuilder line = new StringBuilder(entry.getKey()).append('\t');
			Double[] values = entry.getValue();
			for (int k = 0; k < values.length; k++) {
				line.append(k > 0 ? " " : "").append(values[k]);
			}
			lines.add(line.toString());
		}
		try {
			Files.write(file, lines, StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
