package de.ralbevia.connections.adminui.service;

import java.util.Date;

/**
 * Persists changes made in the CAT.
 */
public interface LoggingService {

    public void logChanges(final String username, final String changeType, final Date timeOfChange, final String oldValue,
                           final String newValue);
}
