package de.ralbevia.connections.adminui.service;

/**
 * Service interface for accessing OpenJPA classes for a given class on a component pack server and returning
 * information about the database the component pack server connects to
 * 
 *
 */
public interface JPAConnectionService {

	/**
	 * Returns nothing; failure is signalled only through DataSourceAccessException.
	 */
	public void ensureDatabasesHaveConnection() throws DataSourceAccessException;

	/**
	 * Determine database type of OpenJPA connection
	 * 
	 * @return either {icsl.common.DatabaseConstants.DB_TYPE_ORACLE, icsl.common.DatabaseConstants.DB_TYPE_ORACLE_EXA, icsl.common.DatabaseConstants.DB_TYPE_DB2} 
	 */
	public byte getDatabaseType() throws DataSourceAccessException;

}
