package de.ralbevia.connections.adminui.exception;

/**
 * Exception raised when an export fails, carrying an HTTP status code.
 */
public class ExportException extends Exception
{

	private static final long	serialVersionUID	= 4594208145224565824L;

	// HTTP 500 (internal server error) unless set otherwise
	private int statuscode = 500;

	public int getStatuscode()
	{
		return statuscode;
	}

	public void setStatuscode(int statuscode)
	{
		this.statuscode = statuscode;
	}

	public ExportException(int statuscode, String message)
	{
		super(message);
		setStatuscode(statuscode);
	}

	public ExportException(String message, int statuscode)
	{
		this(statuscode, message);
	}

}
