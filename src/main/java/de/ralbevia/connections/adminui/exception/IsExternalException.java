package de.ralbevia.connections.adminui.exception;

public class IsExternalException extends Exception
{

	private static final long serialVersionUID	= 8784235395628219278L;

	/**
	 * Create a new <code>IsExternalException</code>.
	 * 
	 * @param item
	 *            The item that is external.
	 */
	public IsExternalException(String item) {
		super(item + " is external.");
	}

}
