/*
 * Serves admin requests for the broken-profiles background check. execute dispatches on the
 * command's mode to start the check, read its status, resume or stop it, or fetch the details of
 * the last run, filling one return value per call. Starting, resuming and stopping go through the
 * background process service. On success they are recorded through the application logging
 * service, using the log description, user and comment carried by the command. The command is kept
 * in a field so the helper methods can read those log fields, so execute must set it before any
 * helper runs.
 */
package de.ralbevia.connections.adminui.command.usermanagement;

import de.ralbevia.base.gwt.command.shared.Procedure;
import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.connectionsmodel.service.ProfilesModelService;
import de.ralbevia.connections.adminui.service.ApplicationLoggingService;
import de.ralbevia.connections.adminui.service.BackgroundProcessService;
import de.ralbevia.connections.adminui.shared.BackgroundProcessTypes;
import de.ralbevia.connections.adminui.shared.command.usermanagement.CheckBrokenProfilesCommand;
import de.ralbevia.connections.adminui.shared.command.usermanagement.CheckBrokenProfilesCommandReturnValue;
import de.ralbevia.connections.adminui.shared.to.BackgroundProcessTO;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Scope("prototype")
@Service
public class CheckBrokenProfilesCommandImpl implements Procedure<CheckBrokenProfilesCommand, CheckBrokenProfilesCommandReturnValue> {

    private final Log log = LogFactory.getLog(getClass());

    @Autowired
    private BackgroundProcessService backgroundProcessService;
    @Autowired
    private ApplicationLoggingService applicationLoggingService;

    @Autowired
    @Qualifier("profilesModelService")
    private ProfilesModelService pms;

    /**
     * Set at the start of each execute call and read by resumeStopProcess and checkBrokenProfiles
     * for the audit log entry. The bean is prototype-scoped, so the container creates a new
     * instance each time it is requested.
     */
    private CheckBrokenProfilesCommand command;

    @Override
    public CheckBrokenProfilesCommandReturnValue execute(CheckBrokenProfilesCommand command) throws SharedException {
        log.trace("entering mode "+command.getMode());
        this.command=command;
        try{
            CheckBrokenProfilesCommandReturnValue ret=new CheckBrokenProfilesCommandReturnValue();

            // MODE_ALL and MODE_NUMBER_PROFILES share one branch, and the mode is passed on so
            // checkBrokenProfiles can record "all" or "range". An unknown mode is not thrown; it
            // is reported through the error message.
            switch( command.getMode() ){
                case CheckBrokenProfilesCommand.MODE_ALL:
                case CheckBrokenProfilesCommand.MODE_NUMBER_PROFILES:
                    checkBrokenProfiles(command.getMode(), command.getCheckDetails(), ret);
                    break;
                case CheckBrokenProfilesCommand.MODE_GET_STATUS:
                    getStatus(ret);
                    break;
                case CheckBrokenProfilesCommand.MODE_RESUME:
                    resumeStopProcess(true, ret);
                    break;
                case CheckBrokenProfilesCommand.MODE_STOP:
                    resumeStopProcess(false, ret);
                    break;
                // Only reads the stored definition details of the check process and wraps them in
                // an otherwise empty transfer object. Nothing is logged for this mode.
                case CheckBrokenProfilesCommand.MODE_LAST_CHECK_DETAILS:{
                    BackgroundProcessTO b=new BackgroundProcessTO();
                    b.setDetails(this.backgroundProcessService.getProcessDefinitionDetails(BackgroundProcessTypes.PROCESS_CHECK_BROKEN_PROFILES));
                    ret.setBrokenProfilesProcess(b);
                }break;
                default: ret.setErrorMessage("Could not find command mode '"+command.getMode()+"'");
            }
            log.trace("leaving");
            return ret;
        } catch( Exception e ) {
            throw new SharedException("", "CheckBrokenProfiles: "+e.getMessage());
        }
    }

    /**
     * resumes or stops the broken profiles process
     * @param resume true? resume : stop
     * @param ret
     */
    private void resumeStopProcess(boolean resume, CheckBrokenProfilesCommandReturnValue ret) {
        try {
            if(resume)
                this.backgroundProcessService.resumeProcess(BackgroundProcessTypes.PROCESS_CHECK_BROKEN_PROFILES);
            else
                this.backgroundProcessService.stopProcess(BackgroundProcessTypes.PROCESS_CHECK_BROKEN_PROFILES);
        } catch( Exception e ) {
            log.error(e.getMessage(), e);
            ret.setErrorMessage("Could not "+(resume?"resume":"stop")+" the broken profiles check. Reason: "+e.getMessage());
        }
        // The change is logged only if the error message is still empty, so a failed resume or
        // stop leaves no audit entry.
        if( ret.getErrorMessage().isEmpty() )
            this.applicationLoggingService.logChanges(this.command.getLogDescription(),
                    this.command.getLogUser(), new Date(), this.command.getLogComment(),
                    (resume?"Resumed":"Stopped")+" the background process to check for broken profiles.");
    }

    /**
     * Starts the process to check for broken profiles
     * @param mode 0? all : range
     * @param checks map containing a set of parameters to control the process
     * @param ret return value
     */
    private void checkBrokenProfiles(byte mode, HashMap<String, String> checks, CheckBrokenProfilesCommandReturnValue ret) {
        log.trace("entering");
        try {
            HashMap<String, List<String>> hashMap=new HashMap<String, List<String>>();
            // Adds to the caller's own map, so the "check mode" entry is passed to the process and
            // also appears in the logged details.
            checks.put("check mode", (mode==CheckBrokenProfilesCommand.MODE_ALL?"all":"range"));
            // Each single value becomes a one-element list, the form startProcess takes. For
            // example, checks {a=1} with MODE_ALL becomes {a=[1], check mode=[all]}.
            for( String key : checks.keySet() ) {
                List<String> value=new ArrayList<String>();
                value.add(checks.get(key));
                hashMap.put(key, value);
            }
            this.backgroundProcessService.startProcess(BackgroundProcessTypes.PROCESS_CHECK_BROKEN_PROFILES, hashMap);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            ret.setErrorMessage("Could not start the profiles check: "+e.getMessage());
        }
        // Logged only after a successful start. The details text is the map's toString, e.g.
        // "{a=1, check mode=all}", with entry order following HashMap iteration.
        if( ret.getErrorMessage().isEmpty() )
            this.applicationLoggingService.logChanges(this.command.getLogDescription(), this.command.getLogUser(),
                    new Date(), this.command.getLogComment(),
                    "Started a background process to check for broken profiles. Details: "+checks);
        log.trace("leaving");
    }

    private void getStatus(CheckBrokenProfilesCommandReturnValue ret) {
        log.trace("entering");
        try {
            // Status and active profile count are read in that order, so if the count fails, the
            // status may already be set while the error message is filled as well.
            ret.setBrokenProfilesProcess(this.backgroundProcessService.getCurrentStatus(BackgroundProcessTypes.PROCESS_CHECK_BROKEN_PROFILES));
            ret.setActiveProfilesCount(pms.getPeopleDBUserCount(true));
        } catch (Exception e) {
            // Unlike the other helpers, only the message is logged here, without the stack trace.
            log.error( e.getMessage() );
            ret.setErrorMessage("Could not retrieve status: "+e.getMessage());
        }
        log.trace("leaving");
    }
}
