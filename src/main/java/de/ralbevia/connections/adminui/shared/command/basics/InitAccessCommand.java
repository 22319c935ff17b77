package de.ralbevia.connections.adminui.shared.command.basics;

import de.ralbevia.base.gwt.command.shared.Command;
import de.ralbevia.base.gwt.command.shared.CommandBean;
import de.ralbevia.connections.adminui.shared.command.IProgressCommand;

import java.util.ArrayList;
import java.util.List;

/**
 * Start-up command sent after login: initializes the application for the logged-in user and his
 * roles. repeat is set when the initialization is run again in the same session.
 */
@CommandBean("initAccessCommandImpl")
public class InitAccessCommand implements Command<InitAccessCommandReturnValue>, IProgressCommand {

	private static final long serialVersionUID = 1L;

	private String loggedInUser;

	private List<String> roles = new ArrayList<String>();

	private boolean repeat = false;

	public InitAccessCommand() {
		super();
	}

	@Override
	public void merge(Command command) {
	}

	@Override
	public String getLoggedInUser() {
		return loggedInUser;
	}

	@Override
	public void setLoggedInUser(String loggedInUser) {
		this.loggedInUser = loggedInUser;
	}

	/**
	 * The initialization cannot be aborted.
	 */
	@Override
	public boolean isAbortable() {
		return false;
	}

	public List<String> getRoles() {
		return roles;
	}

	public void setRoles(List<String> roles) {
		this.roles = roles;
	}

	public boolean isRepeat() {
		return repeat;
	}

	public void setRepeat(boolean repeat) {
		this.repeat = repeat;
	}
}
