/*
 * Holds the status code, response headers and body of a request, each set by whoever builds the
 * result.
 */
package de.ralbevia.connections.adminui.shared.command;

import de.ralbevia.base.gwt.command.shared.CommandReturnValue;

import java.util.HashMap;

/**
 * Result of TestRestCommand: status code, headers (first value of each) and body of the response.
 */
public class TestRestCommandReturnValue implements CommandReturnValue {

	private static final long serialVersionUID = 1L;

	/**
	 * Stays 0 until setStatusCode is called.
	 */
	private int statusCode;

	/**
	 * A HashMap keeps one value per name, so a second put for the same header replaces the first.
	 */
	private HashMap<String, String> headers = new HashMap<String, String>();

	private String responseBody;

	public int getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	/**
	 * Returns the live map, not a copy.
	 */
	public HashMap<String, String> getHeaders() {
		return headers;
	}

	public void setHeaders(HashMap<String, String> headers) {
		this.headers = headers;
	}

	public String getResponseBody() {
		return responseBody;
	}

	public void setResponseBody(String responseBody) {
		this.responseBody = responseBody;
	}
}
