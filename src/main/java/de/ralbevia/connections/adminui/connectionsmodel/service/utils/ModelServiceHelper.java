/*
 * Converts one user from external to internal by running a single update statement through a JPA
 * EntityManager. The update runs only when database writes are enabled in SystemInfo, and exactly
 * one updated row counts as success. Progress goes to both the log and the supplied writer, and
 * any other row count raises an exception.
 */
package de.ralbevia.connections.adminui.connectionsmodel.service.utils;

import de.ralbevia.connections.adminui.SystemInfo;

import java.io.PrintWriter;

import javax.persistence.EntityManager;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ModelServiceHelper {

	private static Log log = LogFactory.getLog(ModelServiceHelper.class);

	public static void makeExternalUserToInternal(String guid, String featureName, String jpqlString, String sqlString,
			EntityManager em, PrintWriter logWriter) throws Exception {
		log.trace("entering(" + guid + ")");
		if (!SystemInfo.isWriteToDatabase())
			throw new Exception("The CAT administrator has not allowed any "
					+ "database write actions. Database write actions can be "
					+ "configured in Settings - Installation.");

		log.info(featureName + ": Convert user " + guid + " to internal...");
		logWriter.println(featureName + ": Convert user " + guid + " to internal...");
		int updatedRows;
		// The JPQL statement wins when both are given; sqlString runs as a native query only when
		// jpqlString is null.
		if (jpqlString != null) {
			updatedRows = em.createQuery(jpqlString).executeUpdate();
		} else {
			updatedRows = em.createNativeQuery(sqlString).executeUpdate();
		}
		// A count of 0, or more than one row, means the user was not converted as a single record,
		// so this is treated as an error.
		if (updatedRows == 1) {
			// Both statements are written to the writer, so the unused one appears as "-- null".
			logWriter.println("-- " + jpqlString);
			logWriter.println("-- " + sqlString);
			log.info("Successfully converted user.");
			logWriter.println(featureName + ": Convert user " + guid + " complete.");
		} else {
			logWriter.println("ERROR: Could not update " + featureName + " user.");
			throw new Exception(
					featureName + ": Could not convert user " + guid + " to internal - " + updatedRows
							+ " were updated.");
		}
	}

}
