package de.ralbevia.connections.adminui.shared.command;

/**
 * Implement for all types of threads, that may take longer and shall deliver progress message on RPC calls
 * 
 * If you implement a command that should send updates on the progress of the execution, provide this interface. 
 *
 */

public interface IProgressCommand {
	/**
	 * Repeat interval in milliseconds: 2000 means every 2 seconds.
	 */
	public final static int REPEAT_IN_MILLISEC = 2000;

	/**
	 * id of logged in user who starts an action which takes longer. This shall allow possibility to run more than 1 thread per server session
	 * @return id of logged in user who started threads
	 */
	public String getLoggedInUser();
	
	/**
	 * id of logged in user who starts an action which takes longer. This shall allow possibility to run more than 1 thread per server session
	 * @param loggedInUser id of logged in user who started threads
	 */
	public void setLoggedInUser(String loggedInUser);
	
	/**
	 * if the executing thread can be aborted or not
	 * @return true if executing thread can be aborted
	 */
	public boolean isAbortable();
}
