/*
 * Exports wikis, communities, activities, blogs and forums, each from a base path plus
 * ExportProperties, and returns the produced File. Failures surface as IOException or as
 * ExportException, which carries an HTTP status code.
 */
package de.ralbevia.connections.adminui.service;

import de.ralbevia.connections.adminui.exception.ExportException;
import de.ralbevia.connections.adminui.exception.ExportProperties;

import java.io.File;
import java.io.IOException;

public interface ExportService {

	/**
	 * A fixed HTML span with id BROKENPAGES stating that there are no broken pages.
	 */
	public static String NO_BROKEN_PAGES_HTML = "<span id=\"BROKENPAGES\"> No broken pages.</span>"; 
			

	public abstract File exportWikis(String wikisBasePath, ExportProperties exportProperties, boolean fullContentExport, boolean broken) throws IOException, ExportException;
	
	public  abstract File exportCommunities(String communitiesBasePath, boolean metadataOnly, ExportProperties exportProperties, File imageDir, boolean broken) throws IOException, ExportException;
	
	public  abstract File exportActivities( String activitiesBasePath, ExportProperties exportProperties, boolean onlyActivityStreamEntryTable) throws IOException, ExportException;

	public abstract File exportBlogs(String blogsBasePath, ExportProperties exportProperties, boolean includeMemberIds) throws IOException, ExportException;

	public abstract File exportForums(String forumsBasePath, ExportProperties exportProperties, boolean includeMemberIds) throws IOException, ExportException;

}
