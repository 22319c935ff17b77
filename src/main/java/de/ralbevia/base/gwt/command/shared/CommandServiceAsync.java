/*
 * Async counterpart of the command service: execute returns at once and delivers the result or
 * failure through the AsyncCallback.
 */
package de.ralbevia.base.gwt.command.shared;

import com.google.gwt.user.client.rpc.AsyncCallback;

public interface CommandServiceAsync {
    public abstract <P extends Command, R extends CommandReturnValue> void execute(
            P command, AsyncCallback<R> callback);
}
