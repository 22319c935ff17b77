/*
 * Declares the administrative operations on the application's data store and startup: importing
 * initial data from a parsed XML DOM Document, dropping tables, initializing the application and
 * refreshing system information. initializeApplication returns void, so its results can only reach
 * the caller through the InitAccessCommandReturnValue passed in next to the command.
 */
package de.ralbevia.connections.adminui.service;

import de.ralbevia.connections.adminui.connectionsmodel.service.exceptions.ImportInitialDataXmlException;
import de.ralbevia.connections.adminui.shared.command.basics.InitAccessCommand;
import de.ralbevia.connections.adminui.shared.command.basics.InitAccessCommandReturnValue;

import java.net.ConnectException;
import java.net.MalformedURLException;
import java.sql.SQLException;

import javax.naming.NamingException;

import org.w3c.dom.Document;

public interface AdminService {

	boolean importData(Document doc) throws ImportInitialDataXmlException;

	String dropTables() throws SQLException, NamingException, MalformedURLException;

	void initializeApplication(InitAccessCommand initAccessCommand,
			InitAccessCommandReturnValue initAccessCommandReturnValue, String dbPassword, String currentPassword, boolean initializeWaterfall);

	void refreshSystemInfo() throws ConnectException, DataSourceAccessException;
}
