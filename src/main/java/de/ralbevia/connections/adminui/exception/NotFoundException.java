package de.ralbevia.connections.adminui.exception;

public class NotFoundException extends Exception
{

	private static final long serialVersionUID	= -6040216037155378439L;

	/**
	 * Create a new <code>NotFoundException</code>.
	 * 
	 * @param item
	 *            The item that could not be found.
	 */
	public NotFoundException(String item) {
		this(item, null);
	}

	/**
	 * Create a new <code>NotFoundException</code> with a cause.
	 * 
	 * @param item
	 *            The item that could not be found.
	 * @param e
	 *            A <code>Throwable</code> that caused the exception or
	 *            <code>null</code>.
	 */
	public NotFoundException(String item, Throwable e) {
		super("Could not find " + item, e);
	}

}
