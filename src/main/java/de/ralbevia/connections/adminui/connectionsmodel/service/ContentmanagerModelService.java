package de.ralbevia.connections.adminui.connectionsmodel.service;

import de.ralbevia.connections.adminui.service.DataSourceAccessException;
import de.ralbevia.connections.adminui.shared.to.FileReportTO;

import java.util.List;

/**
 * Normalizes access to all Contentmanager features to be provided by any whitelabel implementations.
 *
 */
public interface ContentmanagerModelService {

	/**
	 * 
	 * @param includeDeleted 	if true include also deleted files
	 * @param isSubselect 		if true return List of objects containing the FileGuid and the number of revisions, 
	 * 							otherwise return List of Files including their number of revisions
	 * @return a List of FileReportTO
	 * @throws DataSourceAccessException 
	 */
	public List<FileReportTO> getFileReport(boolean includeDeleted, boolean isSubselect) throws DataSourceAccessException;

}
