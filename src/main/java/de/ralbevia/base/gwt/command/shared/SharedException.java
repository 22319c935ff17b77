package de.ralbevia.base.gwt.command.shared;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * Checked exception that a command handler throws; it crosses GWT RPC to the browser.
 */
public class SharedException extends Exception implements IsSerializable {

    private static final long serialVersionUID = 1L;

    public SharedException() {
        super();
    }

    public SharedException(String identifier, String message) {
        super(message);
    }
}
