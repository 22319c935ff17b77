/*
 * Handles Admin UI plugin requests in three modes: list all plugins, load the details of one
 * plugin, or delete a set of plugins. The mode chosen in execute decides which PluginService calls
 * run. Errors in a single plugin are written into the return value's error message, and only
 * unexpected failures reach the caller as a SharedException. A deletion writes a change-log entry
 * only when at least one plugin was removed.
 */
package de.ralbevia.connections.adminui.command.preferences;

import de.ralbevia.base.gwt.command.shared.Procedure;
import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.service.ApplicationLoggingService;
import de.ralbevia.connections.adminui.service.PluginService;
import de.ralbevia.connections.adminui.shared.command.preferences.PluginCommand;
import de.ralbevia.connections.adminui.shared.command.preferences.PluginCommandReturnValue;
import de.ralbevia.connections.adminui.shared.to.PluginTO;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class PluginCommandImpl implements Procedure<PluginCommand, PluginCommandReturnValue> {

    /**
     * Log
     */
    private static final Log log = LogFactory.getLog(PluginCommandImpl.class);

    /**
     * PluginService
     */
    @Autowired
    private PluginService pluginService;

    /**
     * ApplicationLoggingService
     */
    @Autowired
    private ApplicationLoggingService applicationLoggingService;

    @Override
    public PluginCommandReturnValue execute(final PluginCommand command)
	    throws SharedException {
	log.trace("entering");

	final PluginCommandReturnValue ret = new PluginCommandReturnValue();

	try {
	    switch (command.getMode()) {

		// normal load operation
	    case PluginCommand.MODE_LOAD:
		// The whole plugin list from the service is returned; this mode does no paging or sorting.
		ret.setFeatures(pluginService.getPlugins());
		break;

		// load one plugin with details
	    case PluginCommand.MODE_GET_DETAILS:
		final PluginTO plugin = command.getPlugin();
		// A failure to load details is caught here so that the plugin object from the command is
		// still returned, with the error message set alongside it.
		try {
		    pluginService.loadPluginDetails(plugin);
		} catch (final Exception e) {
		    ret.setErrorMessage("Could not load details of plugin '"
			    + plugin + "': " + e.getMessage());
		    log.error(e.getMessage(), e);
		}
		ret.setPlugin(plugin);
		break;

	    case PluginCommand.MODE_DELETE_PLUGINS:
		deletePlugins(command.getPlugins(), command.getLogComment(),
			command.getLogDescription(), command.getLogUser(), ret);
		break;

	    default:
		// An unknown mode is reported in the result, not thrown, unlike failures caught by the
		// outer catch.
		ret.setErrorMessage("Command mode '" + command.getMode()
			+ "' is unknown.");
		break;
	    }
	    return ret;
	} catch (final Exception e) {
	    // Any other exception is turned into a SharedException that carries only its message text.
	    throw new SharedException("",
		    "Unexpected Exception while executing command: "
			    + e.getMessage());
	}
    }

    private void deletePlugins(final Collection<PluginTO> plugins,
	    final String logComment, final String logDescription,
	    final String logUser, final PluginCommandReturnValue ret) {
	log.trace("Entering(" + plugins + " )");

	// A null collection returns without deleting anything, logging anything or setting an error.
	if (plugins == null) {
	    return;
	}

	final List<String> success = new ArrayList<String>();
	// Each plugin is deleted on its own. A failure is appended to the existing error text with a
	// <br> separator, and the loop moves on to the next plugin.
	for (final PluginTO p : plugins) {
	    try {
		pluginService.deletePlugin(p);
		success.add(p.getName());
	    } catch (final Exception e) {
		log.error("Could not delete plugin " + p.getName(), e);
		ret.setErrorMessage(ret.getErrorMessage()
			+ "<br>Could not delete plugin " + p.getName() + ": "
			+ e.getMessage());
	    }
	}
	// Only the names of plugins that were actually deleted go into the change log, and nothing is
	// logged if none were.
	if (!success.isEmpty()) {
	    applicationLoggingService.logChanges(logDescription, logUser,
		    new Date(), logComment, "Deleted plugins " + success + ".");
	}
    }
}
