/*
 * Resumes execution held at a BreakPoint through its cont call when a client sends a
 * BreakPointCommand; any failure is logged and rethrown as a SharedException carrying the message,
 * and success returns null rather than a return value object.
 */
package de.ralbevia.connections.adminui.command;

import de.ralbevia.base.gwt.command.shared.Procedure;
import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.base.gwt.command.shared.VoidCommandReturnValue;
import de.ralbevia.connections.adminui.shared.command.BreakPointCommand;
import de.ralbevia.connections.jmx.BreakPoint;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Session scope gives each HTTP session its own instance.
 */
@Service
@Scope("session")
public class BreakPointCommandImpl implements Procedure<BreakPointCommand, VoidCommandReturnValue>{
    private static final Log log = LogFactory.getLog(BreakPointCommandImpl.class);

    @Override
    public VoidCommandReturnValue execute(BreakPointCommand command) throws SharedException {
        log.trace("entering");

        try {
            BreakPoint.cont();
        } catch (Exception e) {
            log.error(e.getMessage(),e);
            throw new SharedException("",e.getMessage());
        }

        return null;
    }

}
