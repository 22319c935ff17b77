/*
 * Exception whose message names the denied feature in quotes, and in the two-argument form appends
 * a further message.
 */
package de.ralbevia.connections.adminui.service;

public class PermissionDeniedException extends Exception
{

	private static final long serialVersionUID	= 7244929870431881731L;

	public PermissionDeniedException(String feature, String message) {
		super("Permission denied fo '" + feature + "'. " + message);
	}

	public PermissionDeniedException(String feature) {
		super("Permission denied for '" + feature + "'.");
	}

}
