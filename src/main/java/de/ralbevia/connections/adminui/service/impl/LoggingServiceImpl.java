/*
 * Passes change-log entries straight through to the injected ApplicationLoggingService, as a
 * singleton Spring service.
 */
package de.ralbevia.connections.adminui.service.impl;

import de.ralbevia.connections.adminui.service.ApplicationLoggingService;
import de.ralbevia.connections.adminui.service.LoggingService;

import java.util.Date;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service("loggingService")
@Scope("singleton")
public class LoggingServiceImpl implements LoggingService {

	@Autowired
	ApplicationLoggingService logger;
	
	
	/**
	 * Forwards all five arguments unchanged; no validation, defaulting or formatting happens here.
	 */
	public void logChanges(String description, String user, Date date,
			String comment, String information) {
		logger.logChanges(description, user, date, comment, information);
	}

}
