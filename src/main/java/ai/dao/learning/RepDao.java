package ai.dao.learning;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * Gives texts their ids in the H2 database named by the system property ai.db.url.
 */
public class RepDao {

	public static final String DB_URL = "ai.db.url";
	public static final String DB_URL_DEFAULT = "jdbc:h2:./ai-learning";

	private static Connection connection = null;

	/**
	 * The one connection of this JVM, made on first use with the schema; callers hold the
	 * RepDao.class lock while they use it, so saves from several threads never interleave.
	 */
	static synchronized Connection connect() throws SQLException {
		if (connection == null || connection.isClosed()) {
			connection = DriverManager.getConnection(System.getProperty(DB_URL, DB_URL_DEFAULT));
			try (Statement st = connection.createStatement()) {
				st.execute("RUNSCRIPT FROM 'classpath:/schema.sql'");
			}
		}
		return connection;
	}

	/**
	 * One id per text; a text already stored keeps its id.
	 */
	public List<Long> saveTempObjects(List<String> objects) throws SQLException {
		List<Long> result = new ArrayList<Long>();
		synchronized (RepDao.class) {
			Connection conn = connect();
			for (String content : objects) {
				long id = find(conn, "SELECT id FROM rep_object WHERE content = ?", content);
				if (id < 0) {
					id = insert(conn, "INSERT INTO rep_object (content) VALUES (?)", content);
				}
				result.add(id);
			}
		}
		return result;
	}

	/**
	 * The id of the first row that the query finds with these values, -1 when none.
	 */
	static long find(Connection conn, String sql, Object... values) throws SQLException {
		try (PreparedStatement st = conn.prepareStatement(sql)) {
			for (int k = 0; k < values.length; k++) {
				st.setObject(k + 1, values[k]);
			}
			ResultSet rs = st.executeQuery();
			return rs.next() ? rs.getLong(1) : -1;
		}
	}

	/**
	 * Inserts a row with these values and returns its new id.
	 */
	static long insert(Connection conn, String sql, Object... values) throws SQLException {
		try (PreparedStatement st = conn.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS)) {
			for (int k = 0; k < values.length; k++) {
				st.setObject(k + 1, values[k]);
			}
			st.executeUpdate();
			try (ResultSet keys = st.getGeneratedKeys()) {
				keys.next();
				return keys.getLong(1);
			}
		}
	}
}
