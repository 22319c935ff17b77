/*
 * Records configuration changes, each identified by a base configuration file and an XPath
 * expression, and reads them back as pages of LogHistoryTO. getLogsCount takes the same FilterTO
 * as getLogs, so both describe the same result set for paging.
 */
package de.ralbevia.connections.adminui.service;

import de.ralbevia.connections.adminui.shared.to.FilterTO;
import de.ralbevia.connections.adminui.shared.to.LogHistoryTO;

import java.util.Date;
import java.util.List;

public interface ApplicationLoggingService {

	public void logChanges(String baseConfigurationFile, String xpathExpression, Date changeDate, String changedBy, String actionPerformedBy);

	public List<LogHistoryTO> getLogs(FilterTO filter, int firstResult, int maxResults);

	public void removeOldLogs();

	public int getLogsCount(FilterTO filter);

}
