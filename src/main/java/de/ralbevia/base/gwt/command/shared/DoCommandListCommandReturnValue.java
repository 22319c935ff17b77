/*
 * Wraps a list of command return values as a single return value, so several results can travel
 * back in one response.
 */
package de.ralbevia.base.gwt.command.shared;

import java.util.List;

/**
 * return type of command service instance of DoCommandListCommand
 * 
 */
public class DoCommandListCommandReturnValue implements CommandReturnValue {

    private static final long serialVersionUID = -9105046426225110502L;
    /**
     * Stays null until setReturnValues is called; the setter stores the given list reference
     * without copying it.
     */
    private List<CommandReturnValue> returnValues;

    public List<CommandReturnValue> getReturnValues() {
        return returnValues;
    }

    public void setReturnValues(List<CommandReturnValue> returnValues) {
        this.returnValues = returnValues;
    }

}
