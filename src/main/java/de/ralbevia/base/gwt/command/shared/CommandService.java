/*
 * Defines a GWT RPC service at the relative path ../rpc/commandService whose execute takes a
 * command and returns the return value type that command declares, or throws SharedException.
 */
package de.ralbevia.base.gwt.command.shared;

import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;

@RemoteServiceRelativePath("../rpc/commandService")
public interface CommandService extends RemoteService {

    <P extends Command<R>, R extends CommandReturnValue> R execute(P command)
            throws SharedException;
}
