/*
 * Dispatches a widget-management command to one of five handlers by its mode: loading widgets,
 * adding, editing or deleting widgets through the configuration service, or storing community
 * widget definition ids as system control values. The command is kept in a field so the write
 * handlers can pass its log description, user, comment and info to the application logging service
 * after each change. Every outcome is reported in a single return value, and handler failures
 * become its error message instead of propagating to the caller.
 */
package de.ralbevia.connections.adminui.command.general;

import de.ralbevia.base.gwt.command.shared.Procedure;
import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.SystemInfo;
import de.ralbevia.connections.adminui.connectionsmodel.service.HomepageModelService;
import de.ralbevia.connections.adminui.service.ApplicationLoggingService;
import de.ralbevia.connections.adminui.service.ApplicationModelService;
import de.ralbevia.connections.adminui.service.ConfigurationService;
import de.ralbevia.connections.adminui.service.SystemControlService;
import de.ralbevia.connections.adminui.shared.command.general.WidgetsManageCommand;
import de.ralbevia.connections.adminui.shared.command.general.WidgetsManageCommandReturnValue;
import de.ralbevia.connections.adminui.shared.to.FilterTO;
import de.ralbevia.connections.adminui.shared.to.WidgetTO;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * With prototype scope Spring creates a new instance for each lookup, which ties the command field
 * below to the instance that ran execute.
 */
@Service
@Scope("prototype")
public class WidgetsManageCommandImpl implements Procedure<WidgetsManageCommand, WidgetsManageCommandReturnValue> {

	private static final Log log = LogFactory.getLog(WidgetsManageCommandImpl.class);
	
	@Autowired
	private ConfigurationService configService;
	@Autowired
	private HomepageModelService homepageModelService;
	@Autowired
	private ApplicationModelService applicationModelService;
	@Autowired
	private ApplicationLoggingService applicationLoggingService;
	
	/**
	 * Set at the start of execute and read by the write handlers for their change-log entries, so
	 * the handlers must only run after execute has assigned it.
	 */
	private WidgetsManageCommand command;

	/** Used to perform the necessary actions on/with the widgets. */
	@Override
	public WidgetsManageCommandReturnValue execute(WidgetsManageCommand command) throws SharedException {
		log.trace("entering");
		
		WidgetsManageCommandReturnValue ret = new WidgetsManageCommandReturnValue();
		
		this.command = command;
		
		// Any exception from a handler, including an IndexOutOfBoundsException when the widget
		// list is shorter than the mode needs, is caught below and reaches the caller as the error
		// message on ret.
		try {

			switch (command.getMode()) {
			case WidgetsManageCommand.MODE_LOAD_FILTER:
				loadFilter(command.getWidgetType(), ret);
				break;
			case WidgetsManageCommand.MODE_ADD_WIDGET:
				// the first item in the list is the newly created widget
				addWidget(command.getWidgets().get(0), ret);
				break;
			case WidgetsManageCommand.MODE_EDIT_WIDGET:
				// the first item in the list is the edited widget, 
				// the second is the original widget before editing
				editWidget(command.getWidgets().get(0), command.getWidgets().get(1), ret);
				break;
			case WidgetsManageCommand.MODE_DELETE_WIDGET:
				deleteWidgets(command.getWidgets(), ret);
				break;
			case WidgetsManageCommand.MODE_MAP_COMMUNITY_WIDGETS:
				saveCommunityWidgetMapping(command.getCommunityWidgetDefids(), ret);
				break;
			// Unknown modes are raised as an exception so the shared catch below reports them like
			// any other failure.
			default:
				throw new Exception("Don't know what kind of command-mode " + command.getMode() + " is.");
			}
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			ret.setErrorMessage("Could not execute command: "+e.getMessage());
		}		
		log.trace("leaving");
		return ret;
	}

	/** Save the community widget definition ids under the system control keys of the community widgets. */
	private void saveCommunityWidgetMapping(List<String> communityWidgetDefids, WidgetsManageCommandReturnValue ret) {
		log.trace("entering("+communityWidgetDefids+")");

		try {
			// The in-memory list is cleared and refilled in step with the stored keys, so after
			// success its i-th entry matches the i-th system control key.
			SystemInfo.COMMUNITY_WIDGET_LIST.clear();
			// The loop runs over the keys, not the ids: id i is stored under key i, ids beyond the
			// key count are ignored, and a shorter id list throws at get(i), which the catch turns
			// into an error message.
			for (int i=0; i<SystemControlService.SYSTEM_INFO_CONNECTIONS_WIDGETS.size(); i++) {
				String value = communityWidgetDefids.get(i);
				applicationModelService.setSystemControlKeyValue(
					SystemControlService.SYSTEM_INFO_CONNECTIONS_WIDGETS.get(i), 
				value);
				SystemInfo.COMMUNITY_WIDGET_LIST.add(value);
			}
			// The change log is written only after every key was stored, since any earlier
			// exception jumps straight to the catch.
			applicationLoggingService.logChanges(command.getLogDescrption(), 
					command.getLogUser(), new Date(), command.getLogComment(), command.getLogInfo());
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			ret.setErrorMessage("Could not save the configuration: "+e.getMessage());
		}
		
		log.trace("leaving");
	}

	/** Load a fresh set of widgets. */
	private void loadFilter(String widgetType, WidgetsManageCommandReturnValue ret) throws Exception {
		log.trace("entering("+widgetType+")");
		
		List<WidgetTO> widgets = new ArrayList<WidgetTO>();
		
		// a missing widget type is treated as the homepage type
		if (widgetType == null || widgetType.isEmpty() || widgetType.equals("homepage")) {
			FilterTO filter = new FilterTO();
			List<WidgetTO> foundWidgets = homepageModelService.getWidgets(filter);		
			widgets.addAll(foundWidgets);
			ret.setWidgets(widgets);
		}
		
		// Any non-empty type other than "homepage" is read from the configuration service.
		if (widgetType != null && !widgetType.isEmpty() && !widgetType.equals("homepage")) {
			List<WidgetTO> configWidgets = configService.getWidgets(widgetType);
			widgets.addAll(configWidgets);
		}
		
		// Set here so the result from the configuration service also reaches the return value.
		ret.setWidgets(widgets);
		
		log.trace("leaving "+widgets.size());
	}
	
	/** Edit an existing widget. */
	private void editWidget(WidgetTO editedWidget, WidgetTO originalWidget, WidgetsManageCommandReturnValue ret) throws Exception {
		log.trace("entering("+editedWidget+", "+originalWidget+")");
		
		List<WidgetTO> widgetsToUpdate = new ArrayList<WidgetTO>();
		widgetsToUpdate.add(editedWidget);
		widgetsToUpdate.add(originalWidget);
		
		// The service gets a two-element list, edited widget first and original second, with flag
		// 1; addWidget passes 0 and deleteWidgets 2.
		configService.updateWidgets((byte) 1, widgetsToUpdate);
		applicationLoggingService.logChanges(command.getLogDescrption(), command.getLogUser(), new Date(), command.getLogComment(), command.getLogInfo());
		
		log.trace("leaving");
	}

	/** Delete a set of widgets. */
	private void deleteWidgets(List<WidgetTO> widgets, WidgetsManageCommandReturnValue ret) throws Exception {
		log.trace("entering("+widgets+")");
		
		configService.updateWidgets((byte) 2, widgets);
		// Unlike add and edit, the log info here is built from the widget list's string form
		// rather than taken from the command.
		applicationLoggingService.logChanges(command.getLogDescrption(), command.getLogUser(), new Date(), command.getLogComment(), "Deleted widgets "+ widgets);
		
		log.trace("leaving");		
	}
	
	/** Add a new widget. */
	private void addWidget(WidgetTO widgetTO, WidgetsManageCommandReturnValue ret) throws Exception {
		log.trace("entering("+widgetTO+")");
		
		List<WidgetTO> widgetsToUpdate = new ArrayList<WidgetTO>();
		widgetsToUpdate.add(widgetTO);
		
		// A single-element list is passed with flag 0; the change log is only written if this
		// update did not throw.
		configService.updateWidgets((byte) 0, widgetsToUpdate);
		applicationLoggingService.logChanges(command.getLogDescrption(), command.getLogUser(), new Date(), command.getLogComment(), command.getLogInfo());
		
		log.trace("leaving");
	}
}
