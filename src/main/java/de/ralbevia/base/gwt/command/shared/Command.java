/*
 * Declares a command bound to its return value type, serializable for GWT RPC and Java
 * serialization, with a merge hook taking another command.
 */
package de.ralbevia.base.gwt.command.shared;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.io.Serializable;

public interface Command<R extends CommandReturnValue> extends IsSerializable,
        Serializable {
    void merge(Command newCommand);
}
