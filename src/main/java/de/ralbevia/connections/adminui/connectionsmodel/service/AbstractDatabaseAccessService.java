package de.ralbevia.connections.adminui.connectionsmodel.service;

import de.ralbevia.connections.adminui.shared.to.FileReportTO;

import java.io.PrintWriter;
import java.util.List;

/**
 * Provides access to the data source.
 */
public interface AbstractDatabaseAccessService {

	/**
	 * Shared by every service that extends this interface. As an interface field it is always
	 * public, static and final. Being a compile-time constant, its value is copied into each class
	 * that reads it when that class is compiled, so changing it takes effect only after those
	 * classes are recompiled as well. Do not assume what the number counts beyond what
	 * implementations do with it.
	 */
	public static final short JPQL_USER_DETAILS_SELECT_LENGTH = 6;

	/**
	 * Executes a "sql" query or command.
	 *
	 * @param query The query to be executed
	 * @return a List of results
	 */
	public List executeQuery(String query);

	/**
	 * Converts an external user to an internal user in the database surrounded by a diff
	 * 
	 * @param guid
	 * @param diff
	 */
	void makeExternalUserToInternal(String guid, PrintWriter diff) throws Exception;

	/**
	 * Cleans the EntityManager to avoid errors about already writing data to the DB
	 * This does NOT reset transactions. All sessions are still active, but data in EntityManager is reset
	 */
	public void clearEntityManager();

	/**
	 * Delete login for a community such as Bookmarks community where a user can belong to. 
	 * @param guid
	 * @param login
	 * @throws Exception 
	 */
	public String deleteLogin(String guid, String login) throws Exception;

	/**
	 * Returns the User table as "select from [...] x". This could this be the user DB or the external IBM user
	 * service 
	 * 
	 * @param alias
	 * @return
	 */
	public String getJPQLUserTable(char alias);

	/**
	 * The DB currently returns additional whitespaces in some cases at the beginning.
	 * 
	 * @return
	 */
	public String getJPQLUserDetailsSelect();

	/**
	 * Returns from which table to extract user login from
	 * 
	 * @return
	 */
	public String getJPQLLoginTable();

	/**
	 * Returns name of column or attribute which contains the user UUID
	 * 
	 * @return
	 */
	public String getJPQLLoginUuid();

	/**
	 * Returns name of column or attribute which contains login
	 * 
	 * @return
	 */
	public String getJPQLLoginName();

	/**
	 * Returns name of column or attribute which contains the user UUID
	 * 
	 * @param alias
	 * @return
	 */
	public String getJPQLUserUuid(char alias);

	/**
	 * Returns name of column or attribute which contains the user email
	 * 
	 * @return
	 */
	public String getJPQLUserMail();

	/**
	 * Returns name of column or attribute which contains the user GUID. If models would be unified, this would not be necessary.
	 * 
	 * @param alias
	 * @return
	 */
	public String getJPQLUserGuid(char alias);

	/**
	 * Executes a Native SQL query.
	 * 
	 * @param toResult
	 * @param query
	 * @return
	 */
	public <T> List<T> executeNativeQuery(Class<T> toResult, String query);

	/**
	 * Returns a list of files with number of revisions.
	 * 
	 * @param reportTotalSize	if true the report holds the total file size
	 * @param reportNumberFiles	if true the report holds the number of files
	 * @return
	 */
	public List<FileReportTO> getFileReport(boolean reportTotalSize, boolean reportNumberFiles);


	/**
	 * Returns attribute name of state for the different types for the JPA query
	 * 
	 * @return
	 */
	String getJPQLUserState();
	
}
