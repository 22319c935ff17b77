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
	 * @param reportTotalSize 	if true the report holds the total file size
	 * @param reportNumberFiles 	if true the report holds the number of files
	 * @return a List of FileReportTO
	 * @throws DataSourceAccessException 
	 */
	public List<FileReportTO> getFileReport(boolean reportTotalSize, boolean reportNumberFiles) throws DataSourceAccessException;

}
