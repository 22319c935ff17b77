/*
 * Answers a system information command by refreshing shared system data through the admin service,
 * then copying the version, the last check date and the context roots into a new return value. Any
 * exception in those steps becomes the return value's error message rather than being thrown.
 */
package de.ralbevia.connections.adminui.command;

import de.ralbevia.base.gwt.command.shared.Procedure;
import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.SystemInfo;
import de.ralbevia.connections.adminui.service.AdminService;
import de.ralbevia.connections.adminui.service.rest.UrlGetter;
import de.ralbevia.connections.adminui.shared.command.SystemInfoCommand;
import de.ralbevia.connections.adminui.shared.command.SystemInfoCommandReturnValue;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope gives each execution its own instance, though only the injected service is held
 * as state.
 */
@Service
@Scope(value = "prototype")
public class SystemInfoCommandImpl implements Procedure<SystemInfoCommand, SystemInfoCommandReturnValue> {

    private static final Log log = LogFactory.getLog(SystemInfoCommandImpl.class);
    @Autowired
    private AdminService adminService;

    @Override
    public SystemInfoCommandReturnValue execute(SystemInfoCommand command) throws SharedException {
        log.trace("entering");
        SystemInfoCommandReturnValue ret = new SystemInfoCommandReturnValue();
        try {
            // Refreshed first so that the static SystemInfo fields read below are current for this
            // request.
            adminService.refreshSystemInfo();
            ret.setConnectionsVersion(SystemInfo.ConnectionsVersion);
            ret.setLastCheckDate(SystemInfo.getLastCheckDate());
            // getLastCheckDate is passed to Date, so it holds epoch milliseconds.
            log.trace("Last check date: " + new SimpleDateFormat("yyyy/MM/dd HH:mm").format(new Date(SystemInfo.getLastCheckDate())));
            // Context roots come from a static field of UrlGetter, not from the refreshed
            // SystemInfo.
            ret.setContextRoots(UrlGetter.CONTEXT_ROOTS);
        } catch (Exception e) {
            // Only the message is kept and the exception is not logged; fields set before the
            // failure stay in ret.
            ret.setErrorMessage(e.getMessage());
        }
        return ret;
    }
}
