// Stand-in for the administered servers' databases: creates and seeds their schemas once.
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import javax.sql.DataSource;

public class Database {

	/** Runs db/connections.sql (DDL and seed) unless schema EMPINST already exists. */
	public static void init(DataSource ds) throws SQLException, IOException {
		try (Connection con = ds.getConnection()) {
			try (ResultSet rs = con.getMetaData().getSchemas(null, "EMPINST")) {
				if (rs.next()) {
					return;
				}
			}
			String script;
			try (InputStream in = Database.class.getResourceAsStream("db/connections.sql")) {
				script = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			}
			boolean autoCommit = con.getAutoCommit();
			con.setAutoCommit(false);
			try (Statement st = con.createStatement()) {
				StringBuilder sql = new StringBuilder();
				for (String line : script.split("\n")) {
					if (line.startsWith("--")) {
						continue;
					}
					sql.append(line).append('\n');
					if (line.endsWith(";")) {
						st.execute(sql.substring(0, sql.lastIndexOf(";")));
						sql.setLength(0);
					}
				}
				con.commit();
			} catch (SQLException e) {
				con.rollback();
				throw e;
			} finally {
				con.setAutoCommit(autoCommit);
			}
		}
	}
}
