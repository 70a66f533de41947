package ai.dao.learning;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Arrays;

/**
 * Stores learned nodes and the links between them, adding up the factors of what is stored
 * again.
 */
public class LearningDao {

	/**
	 * @return the id of the content stored with that type
	 */
	public long saveObject(String content, double factor, int type) throws SQLException {
		return save("SELECT id FROM learning_object WHERE content = ? AND type = ?",
				"UPDATE learning_object SET factor = factor + ? WHERE id = ?",
				"INSERT INTO learning_object (content, type, factor) VALUES (?, ?, ?)",
				factor, content, type);
	}

	/**
	 * @return the id of the link from parent to child in that direction
	 */
	public long saveLink(long parent, long child, int direction, double factor) throws SQLException {
		return save("SELECT id FROM learning_link WHERE parent = ? AND child = ? AND direction = ?",
				"UPDATE learning_link SET factor = factor + ? WHERE id = ?",
				"INSERT INTO learning_link (parent, child, direction, factor) VALUES (?, ?, ?, ?)",
				factor, parent, child, direction);
	}

	/**
	 * Adds the factor to the row found by its keys, or inserts the keys with the factor.
	 */
	private long save(String find, String update, String insert, double factor, Object... keys)
			throws SQLException {
		long result = -1;
		synchronized (RepDao.class) {
			Connection conn = RepDao.connect();
			result = RepDao.find(conn, find, keys);
			if (result >= 0) {
				try (PreparedStatement st = conn.prepareStatement(update)) {
					st.setDouble(1, factor);
					st.setLong(2, result);
					st.executeUpdate();
				}
			} else {
				Object[] values = Arrays.copyOf(keys, keys.length + 1);
				values[keys.length] = factor;
				result = RepDao.insert(conn, insert, values);
			}
		}
		return result;
	}
}
