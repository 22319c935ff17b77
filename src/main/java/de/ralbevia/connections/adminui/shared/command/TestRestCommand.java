/*
 * Command that carries an HTTP method, a URL, request headers and a body, and hands them to the
 * bean named in @CommandBean. All of its state is set through setters before it is sent, and
 * merging another command into it changes nothing.
 */
package de.ralbevia.connections.adminui.shared.command;

import de.ralbevia.base.gwt.command.shared.Command;
import de.ralbevia.base.gwt.command.shared.CommandBean;
import de.ralbevia.connections.adminui.shared.NoSerialization;

import java.util.HashMap;

/**
 * Sends one REST request (GET, POST, PUT or DELETE) to the Connections server as the configured
 * REST user and returns the raw response.
 */
@CommandBean("testRestCommandImpl")
@NoSerialization
public class TestRestCommand implements Command<TestRestCommandReturnValue> {

	private static final long serialVersionUID = 1L;

	private String method;

	private String url;

	/**
	 * Starts as an empty map, so callers can add headers without a null check, but setHeaders may
	 * replace it with null.
	 */
	private HashMap<String, String> headers = new HashMap<String, String>();

	private String body;

	public TestRestCommand() {
		super();
	}

	/**
	 * Left empty, so merging another command leaves method, url, headers and body untouched.
	 */
	@Override
	public void merge(Command command) {

	}

	public String getMethod() {
		return method;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * Returns the live map, so changes made through it change this command.
	 */
	public HashMap<String, String> getHeaders() {
		return headers;
	}

	public void setHeaders(HashMap<String, String> headers) {
		this.headers = headers;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}
}
