/*
 * Serves an event-configuration command in one of two modes. Loading asks the property-loading
 * procedure for the configuration properties of a fixed view, then reads the event handlers from
 * the configuration service. Saving hands the properties to the property-saving procedure, then
 * stores the handlers and records an application log entry. Errors during saving are collected as
 * text in the return value, so the handler step still runs after a failed property save. Errors
 * during loading propagate and reach the caller as a SharedException.
 */
package de.ralbevia.connections.adminui.command.general;

import de.ralbevia.base.gwt.command.shared.Procedure;
import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.command.LoadApplicationGroupPropertiesCommandImpl;
import de.ralbevia.connections.adminui.command.SaveConfigurationPropertiesCommandImpl;
import de.ralbevia.connections.adminui.service.ApplicationLoggingService;
import de.ralbevia.connections.adminui.service.ConfigurationService;
import de.ralbevia.connections.adminui.shared.command.general.EventConfigurationCommand;
import de.ralbevia.connections.adminui.shared.command.general.EventConfigurationCommandReturnValue;
import de.ralbevia.connections.adminui.shared.command.multi.LoadApplicationGroupPropertiesCommand;
import de.ralbevia.connections.adminui.shared.command.multi.LoadApplicationGroupPropertiesCommandReturnValue;
import de.ralbevia.connections.adminui.shared.command.multi.SaveConfigurationPropertiesCommand;
import de.ralbevia.connections.adminui.shared.command.multi.SaveConfigurationPropertiesCommandReturnValue;
import de.ralbevia.connections.adminui.shared.to.ApplicationViewTO;
import de.ralbevia.connections.adminui.shared.to.ConfigurationPropertyTO;
import de.ralbevia.connections.adminui.shared.to.EventHandlerTO;

import java.util.Date;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Implementation of the GWT Procedure for the EventConfigurationCommand.
 *
 * @see EventConfigurationCommand
 */
@Service
@Scope("prototype")
@SuppressWarnings("serial")
public class EventConfigurationCommandImpl implements Procedure<EventConfigurationCommand, EventConfigurationCommandReturnValue> {

	/** The Constant log. */
	private static final Log log = LogFactory.getLog(EventConfigurationCommandImpl.class);

	/** The application logging service. */
	@Autowired
	private ApplicationLoggingService applicationLoggingService;

	/** The configuration service. */
	@Autowired
	private ConfigurationService configurationService;

	/** The load props. */
	@Autowired
	private LoadApplicationGroupPropertiesCommandImpl loadProps;

	/** The save props. */
	@Autowired
	private SaveConfigurationPropertiesCommandImpl saveProps;

	@Override
	public EventConfigurationCommandReturnValue execute(EventConfigurationCommand command) throws SharedException {
		log.trace("entering");
		EventConfigurationCommandReturnValue ret = new EventConfigurationCommandReturnValue();

		try {

			// Only the two mode constants do any work. Any other mode leaves the return value
			// without properties or handlers and reports the mode in its error message instead of
			// throwing.
			switch (command.getMode()) {
			case EventConfigurationCommand.MODE_LOAD: // load
				loadEventConfiguration(command.getProps(), ret);
				break;
			case EventConfigurationCommand.MODE_SAVE: // save
				saveEventConfiguration(command.isPost(), command.getHandlers(), command.getProps(), command, ret);
				break;
			default:
				ret.setErrorMessage("EventConfigurationCommandImpl: Unknown command mode " + command.getMode());
				log.error(ret.getErrorMessage());
				break;
			}

			log.trace("leaving");

		} catch (Exception e) {
			log.error(e.getMessage(), e);
			throw new SharedException("", "EventConfigurationCommandImpl: Unexpected error " + e.getMessage());

		}

		return ret;
	}

	/**
	 * Saves event configuration.
	 *
	 * @param post
	 *            the post
	 * @param handlers
	 *            the handlers
	 * @param props
	 *            the props
	 * @param command
	 *            the command
	 * @param ret
	 *            the ret
	 * @throws SharedException
	 *             the shared exception
	 */
	private void saveEventConfiguration(boolean post, List<EventHandlerTO> handlers, List<ConfigurationPropertyTO> props, EventConfigurationCommand command,
			EventConfigurationCommandReturnValue ret) throws SharedException {

		log.trace(new StringBuilder().append("entering(").append(handlers == null ? "null" : handlers.size()).append(", ").append(props == null ? "null" : props.size()).append(")").toString());

		// An empty or null property list skips the property save entirely, so a request with only
		// handlers touches just the event handler store.
		if (!(props == null || props.isEmpty())) {
			SaveConfigurationPropertiesCommand saveCommand = new SaveConfigurationPropertiesCommand();

			// The log comment, description and user of the incoming command are copied onto the
			// nested save command along with the properties, with the current time as its log
			// date.
			saveCommand.setComment(command.getLogComment());
			saveCommand.setApplicationLogDate(new Date());
			saveCommand.setApplicationLogDescription(command.getLogDescription());
			saveCommand.setApplicationLogUser(command.getLogUser());
			saveCommand.setConfigurationProperties(props);
			try {
				SaveConfigurationPropertiesCommandReturnValue savedProps = saveProps.execute(saveCommand);
				// A non-empty error string from the nested save replaces the message on ret. Later
				// failures append to it after a line break, so the message can list several
				// problems.
				if (!savedProps.getError().isEmpty()) {
					ret.setErrorMessage(new StringBuilder().append("Could not save the regular configuration properties: ").append(savedProps.getError()).toString());
				}
			} catch (Exception e) {
				ret.setErrorMessage(new StringBuilder().append(ret.getErrorMessage()).append("<br>Could not save the configuration properties: ").append(e.getMessage()).toString());
				log.error("Could not save config-props.", e);
			}
		}

		// Handlers are saved even when the property save failed. The application log entry is
		// written only after saveEventHandlers returns normally, and only when a handler list was
		// given; a null list means neither happens.
		if (!(handlers == null)) {
			try {
				configurationService.saveEventHandlers(post, handlers);

				applicationLoggingService.logChanges(command.getLogDescription(), command.getLogUser(), new Date(), command.getLogComment(), command.getLogInfo());

			} catch (Exception e) {
				log.error("Could not save event handlers", e);
				ret.setErrorMessage(new StringBuilder().append(ret.getErrorMessage()).append("<br>Could not save event handlers: ").append(e.getMessage()).toString());
			}

		}

		log.trace("leaving");

	}

	/**
	 * Loads the event configuration.
	 *
	 * @param props
	 *            the props
	 * @param ret
	 *            the ret
	 * @throws Exception
	 *             the exception
	 */
	private void loadEventConfiguration(List<ConfigurationPropertyTO> props, EventConfigurationCommandReturnValue ret) throws Exception {

		log.trace("entering");
		LoadApplicationGroupPropertiesCommand command = new LoadApplicationGroupPropertiesCommand();
		command.setConfigurationPropertyTOs(props);
		ApplicationViewTO view = new ApplicationViewTO();
		// The view for the nested load command is identified by this fixed name, which is also
		// reused as its ID.
		view.setName("MainWindow.General.Configuration.EventHandlers");
		view.setViewID(view.getName());
		command.setView(view);

		LoadApplicationGroupPropertiesCommandReturnValue loadedProps = loadProps.execute(command);

		// A null result only sets the error text. Loading continues: the null list is still placed
		// on ret and the handlers are still read.
		if (loadedProps.getConfigurationPropertyTOs() == null) {
			ret.setErrorMessage("Could not load the regular configuration properties.");
		}

		ret.setProps(loadedProps.getConfigurationPropertyTOs());

		ret.setHandlers(configurationService.loadEventHandlers());

		log.trace(new StringBuilder().append("leaving config: ").append(ret.getProps() == null ? "null" : ret.getProps().size()).append(",handlers: ")
				.append(ret.getHandlers() == null ? "null" : ret.getHandlers().size()).toString());

	}
}
