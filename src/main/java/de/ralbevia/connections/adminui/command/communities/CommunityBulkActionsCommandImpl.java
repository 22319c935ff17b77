/*
 * Starts community bulk actions; the only supported mode adds a widget to all communities by
 * launching a background process. The widget named in the command's configuration is first checked
 * against the widgets the configuration service lists for communities. The whole configuration
 * then goes to the background process service, and the start is written to the application log.
 */
package de.ralbevia.connections.adminui.command.communities;

import de.ralbevia.base.gwt.command.shared.Procedure;
import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.service.ApplicationLoggingService;
import de.ralbevia.connections.adminui.service.BackgroundProcessService;
import de.ralbevia.connections.adminui.service.ConfigurationService;
import de.ralbevia.connections.adminui.shared.BackgroundProcessTypes;
import de.ralbevia.connections.adminui.shared.command.communities.CommunityBulkActionsCommand;
import de.ralbevia.connections.adminui.shared.command.communities.CommunityBulkActionsCommandReturnValue;
import de.ralbevia.connections.adminui.shared.to.WidgetTO;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class CommunityBulkActionsCommandImpl implements Procedure<CommunityBulkActionsCommand, CommunityBulkActionsCommandReturnValue> {

  private Log log = LogFactory.getLog(this.getClass());
  @Autowired
  private BackgroundProcessService backgroundProcessService;
  @Autowired
  private ConfigurationService configService;
  @Autowired
  private ApplicationLoggingService applicationLoggingService;

  @Override
  public CommunityBulkActionsCommandReturnValue execute(CommunityBulkActionsCommand command)
      throws SharedException {
    CommunityBulkActionsCommandReturnValue ret = new CommunityBulkActionsCommandReturnValue();

    log.trace("entering");
    try {
      switch (command.getMode()) {
        case CommunityBulkActionsCommand.MODE_ADD_WIDGET:
          addWidgetToCommunities(command, ret);
          break;
        default:
          // Any other mode is rejected here and becomes the result's error message in the catch
          // below.
          throw new Exception("Unknown command mode " + command.getMode());
      }
    } catch (Exception e) {
      log.error(e.getMessage(), e);
      ret.setErrorMessage("Could not execute command: " + e.getMessage());
    }
    log.trace("leaving");
    return ret;
  }

  private void addWidgetToCommunities(CommunityBulkActionsCommand command,
      CommunityBulkActionsCommandReturnValue ret) {
    log.trace("entering");
    HashMap<String, String> config = command.getConfiguration();
    try {
      // widgetname parameter -> get widget
      String defId = config.get("widgetname");
      // just check whether widgetname is filled and existing
      if (defId == null || defId.isEmpty()) {
        throw new Exception("Widget type is not set!");
      }
      boolean found = false;
      List<String> allWidgetDefIds = new ArrayList<String>();
      List<WidgetTO> availableWidgets = configService
          .getWidgets("community");
      // The loop stops at the first matching UID, so the collected ID list is complete only when
      // no match is found, which is exactly when the error message uses it.
      for (WidgetTO w : availableWidgets) {
        allWidgetDefIds.add(w.getUid());
        if (defId.equals(w.getUid())) {
          found = true;
          break;
        }
      }
      if (!found) {
        throw new Exception("Invalid widget type '" + defId + "'. Available widgets: "
            + allWidgetDefIds);
      }

      // The background process takes a map of string lists, so each configuration value is wrapped
      // in a one-element list under the same key; for example widgetname=x becomes widgetname=[x].
      HashMap<String, List<String>> hashMap = new HashMap<String, List<String>>();
      for (String key : config.keySet()) {
        List<String> value = new ArrayList<String>();
        value.add(config.get(key));
        hashMap.put(key, value);
      }
      backgroundProcessService.startProcess(BackgroundProcessTypes.PROCESS_ADD_WIDGET_TO_COMMUNITIES,
          hashMap);
    } catch (Exception e) {
      // Validation and start failures are recorded on the result here instead of propagating, so
      // execute's own catch never sees them.
      log.error(e.getMessage(), e);
      ret.setErrorMessage("Could not start process: " + e.getMessage());
    }
    // The log entry is written only when no error message was set above, so a rejected widget or a
    // failed start is not logged as a change; the description, user and comment come from the
    // configuration map, and the details show the whole map.
    if (ret.getErrorMessage().isEmpty()) {
      applicationLoggingService.logChanges(config.get("logDescription"),
          config.get("userName"),
          new Date(),
          config.get("logComment"),
          "Started a background process to add a widget to all communities. Details: " + config);
    }
    log.trace("leaving");
  }
}
