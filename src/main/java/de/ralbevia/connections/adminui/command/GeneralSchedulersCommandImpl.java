/*
 * Serves the scheduler command from the admin UI: depending on the command's mode it either lists
 * scheduler tasks for the requested configuration groups or cancels all tasks through the
 * configuration service. Results and failures travel back in one return value, and any exception
 * is logged and turned into its error text rather than thrown.
 */
package de.ralbevia.connections.adminui.command;

import de.ralbevia.base.gwt.command.shared.Procedure;
import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.service.ConfigurationService;
import de.ralbevia.connections.adminui.shared.command.general.GeneralSchedulersCommand;
import de.ralbevia.connections.adminui.shared.command.general.GeneralSchedulersCommandReturnValue;
import de.ralbevia.connections.adminui.shared.to.SchedulerTO;

import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope makes Spring create a fresh instance for each lookup.
 */
@Service
@Scope("prototype")
public class GeneralSchedulersCommandImpl implements
		Procedure<GeneralSchedulersCommand, GeneralSchedulersCommandReturnValue> {

	@Autowired
	private ConfigurationService configurationService;

	private Log log = LogFactory.getLog(this.getClass());

	@Override
	public GeneralSchedulersCommandReturnValue execute(
			GeneralSchedulersCommand command) throws SharedException {
		GeneralSchedulersCommandReturnValue generalSchedulersCommandReturnValue = new GeneralSchedulersCommandReturnValue();

		try {
			switch (command.getMode()) {
			case GeneralSchedulersCommand.MODE_LIST_TASKS:
				// The service may append problems to this builder while still returning tasks, so
				// a partial task map and an error text can be sent back together.
				StringBuilder errorBuilder = new StringBuilder();
				Map<String, List<SchedulerTO>> schedulerTasks = configurationService
						.getSchedulerTasks(
								command.getConfigurationGroupTOs(),
								errorBuilder);

				generalSchedulersCommandReturnValue
						.setSchedulers(schedulerTasks);
				generalSchedulersCommandReturnValue.setError(errorBuilder
						.toString());
				break;
			case GeneralSchedulersCommand.MODE_CLEAR_ALL_TASKS:
				generalSchedulersCommandReturnValue
						.setClearAllTasksResult(configurationService
								.cancelAllTasks());
				break;

			default:
				// Thrown only to reach the catch below, which turns an unrecognized mode into the
				// error text.
				throw new Exception("Unknown command mode "
						+ command.getMode());
			}

		} catch (Exception e) {
			log.error(e.getMessage(), e);
			generalSchedulersCommandReturnValue
					.setError("Could not execute command: " + e.getMessage());

		}
		return generalSchedulersCommandReturnValue;
	}
}
