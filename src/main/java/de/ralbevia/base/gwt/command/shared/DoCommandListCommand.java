package de.ralbevia.base.gwt.command.shared;

import java.util.ArrayList;
import java.util.List;

/**
 * Batch of commands sent in one round trip; the server runs them in order and returns one result
 * per command in a DoCommandListCommandReturnValue.
 */
@CommandBean("doCommandListCommandImpl")
public class DoCommandListCommand implements Command<DoCommandListCommandReturnValue> {

    private static final long serialVersionUID = 1L;

    private List<Command> commandList = new ArrayList<Command>();

    public List<Command> getCommandList() {
        return commandList;
    }

    public void setCommandList(List<Command> commandList) {
        this.commandList = commandList;
    }

    @Override
    public void merge(Command newCommand) {
    }
}
