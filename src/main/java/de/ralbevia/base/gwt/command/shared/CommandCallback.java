/*
 * Receives a command's outcome: onSuccess gets the typed return value, onFailure a
 * SharedException.
 */
package de.ralbevia.base.gwt.command.shared;

public interface CommandCallback<T extends CommandReturnValue> {
    public void onSuccess(T result);

    public void onFailure(SharedException error);
}
