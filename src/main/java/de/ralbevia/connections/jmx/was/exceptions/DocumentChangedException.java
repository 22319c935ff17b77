/*
 * Checked exception thrown by JmxConnection.checkInConfiguration. Its constructors take a message,
 * a cause, or both.
 */
package de.ralbevia.connections.jmx.was.exceptions;

public class DocumentChangedException extends Exception {

	private static final long serialVersionUID = 2239986358076078322L;

	public DocumentChangedException(String message) {
		super(message);
	}
	
	public DocumentChangedException(Throwable e) {
		super(e);
	}
	
	public DocumentChangedException(String message, Throwable e) {
		super(message, e);
	}
}
