package de.ralbevia.connections.adminui.shared.exception;

/**
 * Thrown when the remote server answers with an unexpected HTTP status code.
 */
public class StatusCodeException extends Exception {

	private static final long serialVersionUID = 1L;

	private int statusCode;

	public StatusCodeException() {
	}

	public StatusCodeException(int statusCode) {
		super("Unexpected status code " + statusCode);
		this.statusCode = statusCode;
	}

	public int getStatusCode() {
		return statusCode;
	}
}
