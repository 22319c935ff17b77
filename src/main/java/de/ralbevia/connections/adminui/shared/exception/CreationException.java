package de.ralbevia.connections.adminui.shared.exception;

/**
 * Thrown when an item could not be created on the remote server.
 */
public class CreationException extends Exception {

	private static final long serialVersionUID = 1L;

	public CreationException() {
	}

	public CreationException(String message) {
		super(message);
	}

	public CreationException(String message, Throwable cause) {
		super(message, cause);
	}
}
