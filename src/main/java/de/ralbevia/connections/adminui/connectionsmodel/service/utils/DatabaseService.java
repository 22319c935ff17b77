/*
 * Runs JDBC work against a DataSource that is looked up through JNDI by name the first time a
 * connection is needed. Callers supply callbacks. executeMultipleStatements lends them one
 * connection, and executeDatabaseCommand runs a single query and hands them its ResultSet. Both
 * close what they opened in a finally block and report failures through the callback's
 * processError rather than throwing. executeQuery instead works on a connection the caller
 * supplies and leaves the statement open.
 */
package de.ralbevia.connections.adminui.connectionsmodel.service.utils;

import de.ralbevia.connections.adminui.NativeQueryBuilder;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DatabaseService {
	protected Log log = LogFactory.getLog(getClass());

	protected DataSource ds;
	private String jdbcName;

	/**
	 * No lookup happens here; the name is only resolved on the first getConnection.
	 */
	public DatabaseService(String jdbcName) throws NamingException {
		this.jdbcName = jdbcName;
	}

	private void initDatasource() throws NamingException {
		Context initContext = new InitialContext();
		ds = (DataSource) initContext.lookup(jdbcName);
	}

	/**
	 * Callback that gets an open connection; processError receives any failure from getting the
	 * connection or from processConnection.
	 */
	public interface DatabaseStatementsCommand {
		public void processConnection(Connection connection) throws Exception;
		public void processError(Exception e);
	}

	public void executeMultipleStatements(DatabaseStatementsCommand dbResult) {
		Connection conn = null;

		try {
			conn = getConnection();
			dbResult.processConnection(conn);
		} catch (Exception e) {
			dbResult.processError(e);
		} finally {
			try {
				if (conn != null)
					conn.close();
			} catch (SQLException e) {
				log.error("Could not close database connections!", e);
			}
		}
	}

	public interface DatabaseResultCommand {
		public void processResult(ResultSet resultSet) throws Exception;
		public void processError(Exception e);
	}

	public void executeDatabaseCommand(String sqlStatement, boolean update,
			DatabaseResultCommand dbResult) {
		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;

		try {
			conn = getConnection();
			// With update set, the result set is scroll-sensitive and updatable, so processResult
			// can change rows through it.
			if (update)
				stmt = conn.createStatement(ResultSet.TYPE_SCROLL_SENSITIVE,
						ResultSet.CONCUR_UPDATABLE);
			else
				stmt = conn.createStatement();
			log.trace("execute query '" + sqlStatement + "'");
			rs = stmt.executeQuery(sqlStatement);
			dbResult.processResult(rs);
		} catch (Exception e) {
			dbResult.processError(e);
		} finally {
			// Closed in the order result set, statement, connection, reverse to how they were
			// opened.
			try {
				if (rs != null)
					rs.close();
				if (stmt != null)
					stmt.close();
				if (conn != null)
					conn.close();
			} catch (SQLException e) {
				log.error("Could not close database connections!", e);
			}
		}
	}

	protected Connection getConnection() throws NamingException, SQLException {
		// Lazy lookup: ds stays null until the first request, and after that the same DataSource
		// is reused.
		if (ds == null)
			initDatasource();
		return ds.getConnection();
	}

	public ResultSet executeQuery(NativeQueryBuilder nb, Connection conn)
			throws Exception {
		// This statement is not closed here, and the returned ResultSet depends on it and on conn
		// staying open while the caller reads it.
		Statement stmt = conn.createStatement();

		String sqlStatement = nb.toString();
		log.trace("execute query '" + sqlStatement + "'");
		return stmt.executeQuery(sqlStatement);
	}

}
