/*
 * Builds a small Spring context with the dispatcher, a bean service and three command handler
 * beans, then drives the dispatcher through it. The tests check that a single command runs on its
 * handler, that a list command returns its results in input order, and that a command is refused
 * when it lacks an @CommandBean annotation or names a bean the context does not hold. start builds
 * a fresh context before each test and stop closes it afterwards, so no state passes from one test
 * to the next.
 */
package de.ralbevia.base.gwt.command.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import de.ralbevia.base.gwt.command.shared.Command;
import de.ralbevia.base.gwt.command.shared.CommandReturnValue;
import de.ralbevia.base.gwt.command.shared.DoCommandListCommand;
import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.base.gwt.command.shared.VoidCommandReturnValue;
import de.ralbevia.connections.adminui.command.BreakPointCommandImpl;
import de.ralbevia.connections.adminui.command.CheckLoginStatusCommandImpl;
import de.ralbevia.connections.adminui.service.impl.BeanServiceImpl;
import de.ralbevia.connections.adminui.service.impl.CATCommandDispatcherServiceImpl;
import de.ralbevia.connections.adminui.shared.command.BreakPointCommand;
import de.ralbevia.connections.adminui.shared.command.CheckLoginStatusCommand;
import de.ralbevia.connections.adminui.shared.command.PopupReturnValue;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.support.SimpleThreadScope;

/** Commands reach their handler bean through the dispatcher by their @CommandBean name. */
public class CommandDispatchTest {

    private AnnotationConfigApplicationContext context;
    private CommandDispatcherService dispatcher;

    @Before
    public void start() {
        context = new AnnotationConfigApplicationContext();
        // The context is not a web context, so it knows no "session" scope; registering
        // SimpleThreadScope under that name lets session-scoped beans be created, one instance per
        // thread. The scope has to be in place before refresh creates the beans.
        context.getBeanFactory().registerScope("session", new SimpleThreadScope());
        context.register(CATCommandDispatcherServiceImpl.class, BeanServiceImpl.class, DoCommandListCommandImpl.class,
                CheckLoginStatusCommandImpl.class, BreakPointCommandImpl.class);
        // refresh must follow register and the scope registration; getBean on a context that has
        // not been refreshed throws.
        context.refresh();
        dispatcher = context.getBean(CommandDispatcherService.class);
    }

    @After
    public void stop() {
        context.close();
    }

    @Test
    public void commandRunsOnItsBean() throws SharedException {
        assertTrue(dispatcher.execute(new CheckLoginStatusCommand()) instanceof PopupReturnValue);
    }

    @Test
    public void commandListReturnsOneResultPerCommandInOrder() throws SharedException {
        List<Command> commands = new ArrayList<Command>();
        commands.add(new CheckLoginStatusCommand());
        commands.add(new BreakPointCommand());
        DoCommandListCommand list = new DoCommandListCommand();
        list.setCommandList(commands);

        List<CommandReturnValue> results = dispatcher.execute(list).getReturnValues();

        assertEquals(2, results.size());
        assertTrue(results.get(0) instanceof PopupReturnValue);
        // The second slot holds null rather than being dropped, so the result list keeps two
        // entries whose positions match the commands' positions.
        assertNull(results.get(1));
    }

    @Test
    public void commandWithoutBeanNameOrBeanIsRefused() {
        try {
            // This anonymous command carries no @CommandBean annotation, so the dispatcher has no
            // bean name to look up and must throw a SharedException whose message names the
            // annotation.
            dispatcher.execute(new Command<VoidCommandReturnValue>() {
                public void merge(Command newCommand) {
                }
            });
            fail("no @CommandBean");
        } catch (SharedException e) {
            assertTrue(e.getMessage().contains("@CommandBean"));
        }
        try {
            dispatcher.execute(new UnknownCommand());
            fail("no such bean");
        } catch (SharedException e) {
            assertTrue(e.getMessage().contains("noSuchCommandImpl"));
        }
    }

    /**
     * The annotation names a bean that none of the registered classes provides, so the
     * dispatcher's exception has to carry that name.
     */
    @de.ralbevia.base.gwt.command.shared.CommandBean("noSuchCommandImpl")
    static class UnknownCommand implements Command<VoidCommandReturnValue> {
        public void merge(Command newCommand) {
        }
    }
}
