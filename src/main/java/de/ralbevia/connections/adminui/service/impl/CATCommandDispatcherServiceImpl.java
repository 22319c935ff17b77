/*
 * Dispatches each command to the Procedure bean named by the @CommandBean annotation on the
 * command's class. The bean is found through BeanService, so procedures registered by plugins are
 * found as well as application ones. A missing annotation or a failed lookup becomes a
 * SharedException. A SharedException thrown by the procedure passes through unchanged, while any
 * other exception is logged and wrapped with the bean name.
 */
package de.ralbevia.connections.adminui.service.impl;

import de.ralbevia.base.gwt.command.server.CommandDispatcherService;
import de.ralbevia.base.gwt.command.shared.Command;
import de.ralbevia.base.gwt.command.shared.CommandBean;
import de.ralbevia.base.gwt.command.shared.CommandReturnValue;
import de.ralbevia.base.gwt.command.shared.Procedure;
import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.service.BeanService;
import de.ralbevia.connections.jmx.BreakPoint;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service("commandDispatcherService")
@Scope("singleton")
public class CATCommandDispatcherServiceImpl implements CommandDispatcherService {

    @Autowired
    private BeanService beanService;

    private static final Log log = LogFactory.getLog(CATCommandDispatcherServiceImpl.class);

    public CATCommandDispatcherServiceImpl() {
    }

    /**
     * Constructor that enables breakpoint on the server as well, if allowBreakpoints is set to true.
     *
     * @param allowBreakpoints if true, breakpoints are allowed. This should only be allowed for debugging purposes.
     */
    public CATCommandDispatcherServiceImpl(boolean allowBreakpoints) {
        // The flag goes to BreakPoint's static setter when this instance is constructed; the
        // no-argument constructor leaves the setting as it is.
        BreakPoint.setBreakpointsEnabled(allowBreakpoints);
    }

    /* (non-Javadoc)
      * @see de.ralbevia.base.gwt.command.server.CommandDispatcherService#execute(P)
      */
    @Override
    public <P extends Command<R>, R extends CommandReturnValue> R execute(final P command) throws SharedException {
        CommandBean cbAnnotation = command.getClass().getAnnotation(CommandBean.class);
        if (cbAnnotation == null) {
            throw new SharedException("", "The command " + command.getClass() + " does not have an @CommandBean annotation.");
        }
        final String beanName = cbAnnotation.value();
        final Procedure<P, R> procedure;
        try {
            // The lookup checks only that the bean is a Procedure; its command and return type
            // parameters cannot be checked at runtime.
            procedure = beanService.getBean(beanName, Procedure.class);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            throw new SharedException("", "There is no bean '" + beanName + "' registered either in the application or in the plugins. " + e.getMessage());
        }

        try {
            return (R) procedure.execute(command);
        } catch (Exception e) {
            // A SharedException is rethrown as it is, keeping the procedure's own message, while
            // any other exception gets the bean name and its message added.
            if (e instanceof SharedException) {
                throw ((SharedException) e);
            }
            log.error(e.getMessage(), e);
            throw new SharedException("", "An unexpected exception happened while executing command '" + beanName + "': " + e.getMessage());
        }
    }


}
