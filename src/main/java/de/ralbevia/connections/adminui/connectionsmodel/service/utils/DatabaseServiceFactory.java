/*
 * Static methods that each build a DatabaseService for a fixed JNDI name. Because the
 * DatabaseService constructor does no lookup, the data source is resolved only when the first
 * connection is requested. If a NamingException is caught, it is logged and null is returned.
 */
package de.ralbevia.connections.adminui.connectionsmodel.service.utils;

import javax.naming.NamingException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DatabaseServiceFactory {
	private static Log log = LogFactory.getLog(DatabaseServiceFactory.class);

	public static DatabaseService getFilesDatabaseService() {
		try {
			return new DatabaseService("jdbc/files");
		} catch (NamingException e) {
			log.error("Could not create Files database service: ", e);
		}
		return null;
	}

	public static DatabaseService getCatDatabaseService() {
		try {
			return new DatabaseService("jdbc/cat");
		} catch (NamingException e) {
			log.error("Could not create CAT database service: ", e);
		}
		return null;
	}

	public static DatabaseService getXCCDatabaseService() {
		try {
			return new DatabaseService("jdbc/xcc");
		} catch (NamingException e) {
			log.error("Could not create XCC database service: ", e);
		}
		return null;
	}

}
