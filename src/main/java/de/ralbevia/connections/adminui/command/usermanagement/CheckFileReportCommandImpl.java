/*
 * Serves admin requests for the file report background process. execute dispatches on the
 * command's mode to read the current status, stop or resume the process, fetch the details of the
 * last run, or start a new report. Every failure, including an unknown mode, ends up as an error
 * message on the return value rather than as a thrown exception. Stopping, resuming and starting
 * are recorded through the application logging service with the command's log description, user
 * and comment, which execute stores in a field before calling the helpers.
 */
package de.ralbevia.connections.adminui.command.usermanagement;

import de.ralbevia.base.gwt.command.shared.Procedure;
import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.service.ApplicationLoggingService;
import de.ralbevia.connections.adminui.service.BackgroundProcessService;
import de.ralbevia.connections.adminui.shared.BackgroundProcessTypes;
import de.ralbevia.connections.adminui.shared.command.usermanagement.CheckFileReportCommand;
import de.ralbevia.connections.adminui.shared.command.usermanagement.CheckFileReportCommandReturnValue;
import de.ralbevia.connections.adminui.shared.to.BackgroundProcessTO;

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
public class CheckFileReportCommandImpl implements Procedure<CheckFileReportCommand, CheckFileReportCommandReturnValue> {

    private static final Log log = LogFactory.getLog(CheckFileReportCommandImpl.class);

    @Autowired
    private BackgroundProcessService backgroundProcessService;
    @Autowired
    private ApplicationLoggingService applicationLoggingService;

    /**
     * Holds the command of the running execute call so startProcess and stopResumeProcess can read
     * its log fields. It is set before the switch.
     */
    private CheckFileReportCommand command;

    @Override
    public CheckFileReportCommandReturnValue execute(CheckFileReportCommand command) throws SharedException {
        log.trace("entering");
        CheckFileReportCommandReturnValue ret = new CheckFileReportCommandReturnValue();
        this.command=command;
        try {
            switch(command.getMode()) {
                case CheckFileReportCommand.MODE_GET_STATUS:
                    ret.setFileReportState(this.backgroundProcessService.getCurrentStatus(BackgroundProcessTypes.PROCESS_GENERATE_FILES_REPORT));
                    break;
                case CheckFileReportCommand.MODE_STOP:
                    stopResumeProcess(false, ret);
                    break;
                case CheckFileReportCommand.MODE_RESUME:
                    stopResumeProcess(true, ret);
                    break;
                // Reads the stored definition details of the report process and wraps them in a
                // fresh transfer object, returned in the same field as the status.
                case CheckFileReportCommand.MODE_LAST_CHECK_DETAILS: {
                    HashMap<String, List<String>> details = this.backgroundProcessService.getProcessDefinitionDetails(BackgroundProcessTypes.PROCESS_GENERATE_FILES_REPORT);
                    BackgroundProcessTO bp = new BackgroundProcessTO();
                    bp.setDetails(details);
                    ret.setFileReportState(bp);
                }break;
                case CheckFileReportCommand.MODE_START_REPORT: {
                    startProcess(command.getReportDetails(), ret);
                    break;
                }
                // Thrown only to reach the catch below. For example, mode 9 yields "Unexpected
                // error performing the CheckFileReportCommand: Command mode 9 is unknown."
                default: throw new Exception("Command mode "+command.getMode()+" is unknown.");
            }
        } catch(Exception e) {
            log.error(e.getMessage(), e);
            ret.setErrorMessage("Unexpected error performing the CheckFileReportCommand: "+e.getMessage());
        }
        return ret;
    }

    /**
     * Starts the file report process
     * @param reportDetails map containing the parameters of the report
     * @param ret
     */
    private void startProcess(HashMap<String, String> reportDetails, CheckFileReportCommandReturnValue ret) {
        log.trace("entering("+reportDetails+")");
        try {
            HashMap<String, List<String>> details = new HashMap<String, List<String>>();
            // Wraps every single value in a one-element list, the form startProcess takes. For
            // example, {a=1, b=2} becomes {a=[1], b=[2]}.
            for (String key : reportDetails.keySet()) {
                ArrayList<String> value = new ArrayList<String>();
                value.add(reportDetails.get(key));
                details.put(key, value);
            }
            this.backgroundProcessService.startProcess(BackgroundProcessTypes.PROCESS_GENERATE_FILES_REPORT, details);
            // Builds a comma-separated key=value list for the log entry, e.g. "a=1,b=2", in
            // HashMap iteration order. This runs after startProcess in the same try, so nothing is
            // logged if the start fails.
            String info="";
            for( String s : reportDetails.keySet() ) {
                info+=(info.isEmpty()?"":",")+s+"="+reportDetails.get(s);
            }
            this.applicationLoggingService.logChanges(command.getLogDescription(), command.getLogUser(),
                    new Date(),command.getLogComment(),
                    "Started the data collection for a new report with following details: "+info);
        } catch( Exception e ) {
            log.error(e.getMessage(), e);
            ret.setErrorMessage("Could not start the file report: "+e.getMessage());
        }
        log.trace("leaving");
    }

    /**
     * Stops or resumes the current file report process
     * @param resume true to resume the current process, false to stop the process
     * @param ret
     */
    private void stopResumeProcess(boolean resume, CheckFileReportCommandReturnValue ret) {
        log.trace("entering( resume?"+resume+")");
        if( !resume ) {
            try {
                this.backgroundProcessService.stopProcess(BackgroundProcessTypes.PROCESS_GENERATE_FILES_REPORT);
            } catch( Exception e ) {
                log.error(e.getMessage(), e);
                ret.setErrorMessage("Could not stop the file report: "+e.getMessage());
            }
        } else {
            try {
                this.backgroundProcessService.resumeProcess(BackgroundProcessTypes.PROCESS_GENERATE_FILES_REPORT);
            } catch( Exception e ) {
                log.error(e.getMessage(), e);
                ret.setErrorMessage("Could not resume the file report: "+e.getMessage());
            }
        }
        // The change is logged only while the error message is still empty, so a failed stop or
        // resume leaves no audit entry.
        if( ret.getErrorMessage().isEmpty() )
            this.applicationLoggingService.logChanges(this.command.getLogDescription(),
                    this.command.getLogUser(), new Date(), this.command.getLogComment(),
                    (resume?"Resumed":"Stopped")+" the current file report.");
    }
}
