/*
 * Serves two operations on background processes, chosen by the command's mode: listing a page of
 * processes with their total count, or force-stopping one process. execute dispatches on the mode
 * and turns every failure, including an unknown mode, into an error message on the return value
 * instead of throwing. Force stop reads the process's stored state from BackgroundDAO and acts on
 * it. A running process is asked to stop through BackgroundProcessService, while a process in the
 * stopping state is marked as stopped directly in the DAO. Both of these changes are written to
 * the application log.
 */
package de.ralbevia.connections.adminui.command.background;

import de.ralbevia.base.gwt.command.shared.Procedure;
import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.background.BackgroundDAO;
import de.ralbevia.connections.adminui.service.ApplicationLoggingService;
import de.ralbevia.connections.adminui.service.BackgroundProcessService;
import de.ralbevia.connections.adminui.shared.command.background.BackgroundProcessCommand;
import de.ralbevia.connections.adminui.shared.command.background.BackgroundProcessCommandReturnValue;
import de.ralbevia.connections.adminui.shared.to.BackgroundProcessTO;

import java.util.Date;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class BackgroundProcessCommandImpl implements
        Procedure<BackgroundProcessCommand, BackgroundProcessCommandReturnValue> {

    private Log log = LogFactory.getLog(getClass());

    @Autowired
    private BackgroundProcessService backgroundProcessService;

    @Autowired
    protected BackgroundDAO backgroundDAO;

    @Autowired
    protected ApplicationLoggingService applicationLoggingService;

    @Override
    public BackgroundProcessCommandReturnValue execute(BackgroundProcessCommand command)
            throws SharedException {
        BackgroundProcessCommandReturnValue ret = new BackgroundProcessCommandReturnValue();

        log.trace("entering");
        try {
            switch (command.getMode()) {
                case BackgroundProcessCommand.MODE_GET: // fetch processes
                    fetchProcesses(command, ret);
                    break;
                case BackgroundProcessCommand.MODE_FORCE_STOP: // force stop
                    forceStopProcess(command, ret);
                    break;
                default:
                    throw new Exception("Unknown command mode " + command.getMode());
            }
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            // Nothing is thrown to the caller, so the caller must check the error message to tell
            // failure from success.
            ret.setErrorMessage("Could not execute command: " + e.getMessage());
        }
        log.trace("leaving");
        return ret;
    }

    private void forceStopProcess(BackgroundProcessCommand command,
                                  BackgroundProcessCommandReturnValue ret) throws Exception {
        byte processId = command.getProcessId();
        log.trace("entering(" + processId + ")");

        // The stored state alone picks the step, so a stuck process needs two calls. The first
        // call, on a running process, asks the service to stop it. If the process then shows
        // STATE_IS_STOPPING, a second call writes STATE_WAS_STOPPED without contacting the process
        // at all.
        byte state = backgroundDAO.getProcessState(processId);
        switch (state) {
            case BackgroundProcessTO.STATE_DONE: // not running
            case BackgroundProcessTO.STATE_WAS_STOPPED: // was stopped
                // Done and was-stopped share this branch. The note goes into the error message
                // field although nothing failed, and no application log entry is written.
                ret.setErrorMessage("The process is already stopped. You can start new processes as you like");
                return;
            case BackgroundProcessTO.STATE_IS_RUNNING: // running
                backgroundProcessService.stopProcess(processId);
                applicationLoggingService
                        .logChanges(
                                command.getLogDescription(),
                                command.getLogUser(),
                                new Date(),
                                command.getLogComment(),
                                "Force stop process " + processId
                                        + ": stop the process normally since it is still running.");
                // This is an informative text, yet it is also passed back through setErrorMessage,
                // so the client shows it the same way as an error.
                ret.setErrorMessage("The process was still running. We have stopped the process for you. If it doesn't leave the 'is stopping' state for some time, use this button again to forcibly stop the process.");
                return;
            case BackgroundProcessTO.STATE_IS_STOPPING: // is stopping
                // Only the stored state is overwritten, with the acting user in its text. ret gets
                // no message in this branch.
                backgroundDAO.saveProcessState(processId,
                        BackgroundProcessTO.STATE_WAS_STOPPED, "Forcibly stopped by "
                                + command.getLogUser());
                applicationLoggingService
                        .logChanges(command.getLogDescription(), command.getLogUser(),
                                new Date(), command.getLogComment(), "Force stop process "
                                        + processId
                                        + ": change the is_stopping state to was_stopped.");
                return;
            default:
                // An unknown state is only logged, and ret is left unchanged. This is also the
                // only path that reaches the trailing trace, because every other branch returns
                // early.
                log.error("Unknown state " + state);
        }
        log.trace("leaving");
    }

    private void fetchProcesses(BackgroundProcessCommand command,
                                BackgroundProcessCommandReturnValue ret) {
        log.trace("entering(" + command.getFilters() + ")");

        // Both DAO calls use the same filters. The count ignores start and page size, so the
        // client can work out the number of pages. Exceptions here are not caught locally but
        // reach execute.
        List<BackgroundProcessTO> processes = backgroundDAO.getBackgroundProcesses(
                command.getFilters(), command.getStart(), command.getPageSize(),
                command.isSortAscending(), command.getSortOrder());
        int total = backgroundDAO.getBackgroundProcessesCount(command.getFilters());
        ret.setFeatures(processes);
        ret.setTotalRows(total);

        log.trace("leaving");
    }
}
