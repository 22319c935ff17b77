package de.ralbevia.connections.adminui.shared;

/**
 * Some rest service command need to do some processing on the servers side
 * implement this interface
 * 
 * 
 */
public interface SimpleCommand {

	/**
	 * Returns the result as a plain string; callers get no typed value.
	 */
	public String execute();

}
