/*
 * Reports the number and total size of files for each creator, read through a JNDI data source.
 * The constructor looks up that source and loads a bundle of SQL texts. If the lookup fails, it
 * marks the feature as not installed and does not load the bundle. getFileReport takes a statement
 * from a lazily opened, shared connection, then runs the database-specific query inside a
 * SimpleCommand handed to executeStatement, which closes the statement and commits. Failures are
 * gathered as message strings and raised as a RuntimeException.
 */
package de.ralbevia.connections.adminui.connectionsmodel.service.impl;

import de.ralbevia.connections.adminui.SystemInfo;
import de.ralbevia.connections.adminui.connectionsmodel.service.ContentmanagerModelService;
import de.ralbevia.connections.adminui.service.DataSourceAccessException;
import de.ralbevia.connections.adminui.shared.SimpleCommand;
import de.ralbevia.connections.adminui.shared.to.FileReportTO;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.naming.InitialContext;
import javax.sql.DataSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.stereotype.Service;

@Service
public
class ContentmanagerModelServiceImpl implements ContentmanagerModelService {
  /**
   * JNDI name looked up in the constructor. A failed lookup is taken to mean the feature is
   * absent.
   */
  private static final String DATASOURCE_JDBC_NAME = "FNOSDS";

  /**
   * Key prefixes in the SQL bundle, chosen by database type in loadSqlStatement. The empty prefix
   * marks statements common to all databases.
   */
  private static final String RESOURCES_DB2 = "db2.";
  private static final String RESOURCES_ORACLE = "oracle.";
  private static final String RESOURCES_MSSQL = "sqlserver.";
  private static final String RESOURCES_DEFAULT = "";


  protected static Log log = LogFactory.getLog(ContentmanagerModelServiceImpl.class);
  /**
   * Null when the bundle could not be found or the data source lookup failed. loadSqlStatement
   * then throws.
   */
  private ResourceBundle sqlResources;
  /**
   * Opened lazily by getStatement and reused across calls. The synchronized report method keeps
   * calls on one instance from interleaving its use.
   */
  private Connection connection;
  private DataSource dataSource;

  /**
   * Default constructor.
   *
   * Retrieve a reference to our data source
   */
  public ContentmanagerModelServiceImpl() {
    try {
      InitialContext context = new InitialContext();
      dataSource = (DataSource) context.lookup(DATASOURCE_JDBC_NAME);
    } catch (Exception e) {
      log.info("Could not create datasource '" + DATASOURCE_JDBC_NAME
          + "'. It is assumed that the Connections Content Manager has not been installed.");
      log.trace("Thrown exception when creating datasource '" + DATASOURCE_JDBC_NAME + "': " + e.getMessage(), e);
      SystemInfo.setContentmanagerInstalled(false);
      // Returning here skips loading the bundle, so sqlResources stays null.
      return;
    }
    try {
      // load the sql statements of this class
      sqlResources = ResourceBundle.getBundle("contentManagerSqlStatements");
     } catch (Exception e) {
      log.error("Could not find the sql resources!");
    }
  }

  @Override
  public synchronized List<FileReportTO> getFileReport(boolean reportTotalSize, boolean reportNumberFiles) throws DataSourceAccessException {
    log.trace("entering(totalsize?" + reportTotalSize + ", numberFiles?" + reportNumberFiles);
    final List<FileReportTO> ret = new ArrayList<FileReportTO>();

    // The statement is created before the command runs, and executeStatement closes it once the
    // command finishes.
    Statement s = getStatement();

    // run query
    String error = executeStatement(s, new SimpleCommand() {

      @Override
      public String execute() {
        ResultSet result;
        try {
          // Expected columns: 1 is the file count, 2 is the total size, 3 is the creator id.
          result = s.executeQuery(loadSqlStatement("getFileReport"));
        } catch (SQLException e) {
          log.error(e.getMessage(), e);
          return "SQL exception occurred while creating resultset: " + e.getMessage();
        } catch (Exception e) {
          log.error(e.getMessage(), e);
          return "Unexpected exception occurred while creating resultset: " + e.getMessage();
        }
        if (result == null) {
          return "Resultset is null.";
        } else {
          try {
            while (result.next()) {
              FileReportTO report = new FileReportTO();
              // parse resultset
              long files = result.getLong(1);
              report.setNumberFiles(files);
              double size = result.getDouble(2);
              // The size is read as a double, and the cast truncates it toward zero, so 1536.9
              // becomes 1536.
              report.setTotalFileSize((long) size);
              String creatorUuid = result.getString(3);
              report.setUid(creatorUuid);
              report.setState((byte) 0);
              report.setFeature("contentmanager");
              ret.add(report);
            }
          } catch (SQLException e) {
            log.error("Parsing resultset", e);
            return "SQL exception occurred while parsing resultset: " + e.getMessage();
          }

        }
        // An empty string signals success to executeStatement, which may still append errors from
        // closing the statement.
        return "";
      }
    });

    log.trace("leaving " + ret.size() + ". Error: " + error);

    // Any error discards the rows already collected. The message may contain "<br>" separators
    // added by executeStatement.
    if (!error.isEmpty()) {
      throw new RuntimeException(error);
    }

    return ret;
  }

  /**
   * Load the sql statement for the given statement name
   *
   * @param statementName the statement name
   * @return the sql statement string
   * @throws Exception if the resource bundle or the statement is missing
   */
  private String loadSqlStatement(final String statementName)
      throws Exception {
    log.trace("entering(" + statementName + ")");
    if (sqlResources == null) {
      throw new Exception("SQL Resource bundle was not loaded!");
    }
    // Types 0, 1 and 2 select the db2, oracle and sqlserver prefix. For example, type 1 and
    // "getFileReport" tries "oracle.getFileReport" first. Any other type goes straight to the
    // common key.
    byte db_version = SystemInfo.getDatabase_type();
    String sqlStatement = "";
    try {
      // try database dependent statements
      switch (db_version) {
        case 0:
          sqlStatement = sqlResources.getString(RESOURCES_DB2 + statementName);
          break;
        case 1:
          sqlStatement = sqlResources.getString(RESOURCES_ORACLE + statementName);
          break;
        case 2:
          sqlStatement = sqlResources.getString(RESOURCES_MSSQL + statementName);
          break;
        default:
          break;
      }
    } catch (Exception e) {
      log.trace("Could not find sql statement '" + statementName + "' for dbVersion " + db_version + "!");
    }
    if (sqlStatement == null || sqlStatement.isEmpty()) {
      // try common statements
      sqlStatement = sqlResources.getString(RESOURCES_DEFAULT + statementName);
      if (sqlStatement == null || sqlStatement.isEmpty()) {
        throw new Exception("Could not find the SQL statement '" + statementName + "'");
      }
    }

    log.trace("sql: " + sqlStatement);
    return sqlStatement;
  }

  /**
   * Execute the statement and closing it afterwards
   *
   * @param s               the sql statement
   * @param simpleCommand the simple command
   * @return error message
   */
  private String executeStatement(Statement s, SimpleCommand simpleCommand) {
    String error = "";

    try {
      error = simpleCommand.execute();
    } catch (Exception e) {
      // Appends to whatever the command returned, separated by "<br>".
      error += ("<br>" + e.getMessage());
      log.error(e.getMessage(), e);
    }

    try {
      // The commit runs even when the command failed, but it is skipped if closing the statement
      // throws.
      s.close();
      connection.commit();
    } catch (SQLException e) {
      log.error("There are possible open statements + connections left!", e);
      error += ("<br>Could not close the statement properly: " + e.getMessage());
    }

    return error;
  }

  /**
   * Get the SQL Statement
   *
   * @return the sql statement
   * @throws DataSourceAccessException if no statement could be created
   */
  private Statement getStatement() throws DataSourceAccessException {
    try {
      boolean isClosed = false;
      try {
        // If isClosed throws, the exception is logged and the connection is treated as open.
        isClosed = connection == null || connection.isClosed();
      } catch (SQLException e) {
        log.info(e.getMessage(), e);
      }
      if (isClosed) {
        try {
          // A second failure propagates to the outer catch. That catch also wraps any other
          // exception, for example a NullPointerException when no data source was found.
          connection = dataSource.getConnection();
        } catch (SQLException e) {
          // retry once
          connection = dataSource.getConnection();
        }
      }

      return connection.createStatement();
    } catch (Exception e) {
      log.error(e.getMessage(), e);
      throw new DataSourceAccessException("", "Could not create the sQL statement: " + e.getMessage());
    }
  }
}
