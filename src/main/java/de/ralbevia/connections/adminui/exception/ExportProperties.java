/*
 * Builds export archive file names and carries three strings: a version, a user name and a
 * Connections host name.
 */
package de.ralbevia.connections.adminui.exception;

import de.ralbevia.connections.adminui.shared.to.generic.AbstractTO;
import de.ralbevia.connections.adminui.shared.utils.DateParser;

public class ExportProperties
{

	/**
	 * The name is the feature, an underscore, the item name with every non-word character removed
	 * by the \W regex, another underscore, the formatted date, and then .zip. For feature "wikis"
	 * and item "My Wiki!" that gives wikis_MyWiki_<date>.zip.
	 */
	public static String createExportFileName(String feature,
			AbstractTO exportItem, long exportDate)
	{
		String formattedDate = DateParser.longTimeToDate(exportDate);
		String name = "_" + exportItem.getName().replaceAll("\\W", "");
		String fileName = feature + name + "_" + formattedDate + ".zip";
		return fileName;

	}


	private String catVersion;
	private String username;
	private String connectionsHostname;

	public ExportProperties(String catVersion, String username,	String connectionsHostname)
	{
		this.catVersion = catVersion;
		this.username = username;
		this.connectionsHostname = connectionsHostname;
	}

	public String getCatVersion()
	{
		return catVersion;
	}
	public void setCatVersion(String catVersion)
	{
		this.catVersion = catVersion;
	}
	public String getUsername()
	{
		return username;
	}
	public void setUsername(String username)
	{
		this.username = username;
	}
	public String getConnectionsHostname()
	{
		return connectionsHostname;
	}
	public void setConnectionsHostname(String connectionsHostname)
	{
		this.connectionsHostname = connectionsHostname;
	}

}
