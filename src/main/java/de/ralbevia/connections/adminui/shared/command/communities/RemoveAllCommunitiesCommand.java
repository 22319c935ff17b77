/*
 * Carries one member together with a log user, a log date and a comment, as the command whose
 * reply is RemoveAllCommunitiesCommandReturnValue. getJSONMap writes "user", "applicationLogDate",
 * "applicationLogUser" and "comment" plus the class name under "___className", and
 * initializeFromJson reads the four data keys back.
 */
package de.ralbevia.connections.adminui.shared.command.communities;

import de.ralbevia.base.gwt.command.shared.Command;
import de.ralbevia.base.gwt.command.shared.CommandBean;
import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.JSONCommand;
import de.ralbevia.connections.adminui.shared.to.MemberTO;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject;

import java.util.Date;

@CommandBean("removeAllCommunitiesCommandImpl")
public class RemoveAllCommunitiesCommand implements
		JSONCommand<RemoveAllCommunitiesCommandReturnValue> {

	private static final long serialVersionUID = 2676830543196010120L;

	private MemberTO user;

	private String applicationLogUser;

	/**
	 * Defaults to the moment the instance is created, so a command sent without
	 * setApplicationLogDate still carries a date. initializeFromJson replaces it with the
	 * transmitted value.
	 */
	private Date applicationLogDate = new Date();

	private String comment;

	@Override
	public void initializeFromJson(JSONObject json) {
		// The date is rebuilt from a long taken as milliseconds since the epoch, so whatever
		// parseObjectToJSON writes for a Date must read back through getLong. For example, a value
		// of 60000 yields one minute after the epoch.
		applicationLogDate = new Date(json.getProperty("applicationLogDate")
				.getLong());

		applicationLogUser = json.getProperty("applicationLogUser").getString();
		comment = json.getProperty("comment").getString();

		// The user is rebuilt from the "user" key through MemberTO's own initializeFromJSON
		// factory.
		user = MemberTO.initializeFromJSON(json.getProperty("user"));

	}

	@Override
	public JSONObject getJSONMap(boolean includechildren) throws SharedException {
		JSONObject object = new JSONObject();
		object.addProperty("___className", JSONSerializer
				.parseObjectToJSON(getClass().getName(), false));
		// Every field is written with includechildren false, regardless of this method's argument.
		object.addProperty("user", JSONSerializer.parseObjectToJSON(user,
				false));
		object.addProperty("applicationLogDate", JSONSerializer
				.parseObjectToJSON(applicationLogDate, false));
		object.addProperty("applicationLogUser", JSONSerializer
				.parseObjectToJSON(applicationLogUser, false));
		object.addProperty("comment", JSONSerializer.parseObjectToJSON(comment,
				false));

		return object;
	}

	/**
	 * Leaves this command unchanged for any command passed in.
	 */
	public void merge(Command command) {
	}

	/**
	 * 
	 * @return the user
	 */
	public MemberTO getUser() {
		return user;
	}

	/**
	 * @param user
	 *            the user to set
	 */
	public void setUser(MemberTO user) {
		this.user = user;
	}

	/**
	 * @return the applicationLogUser
	 */
	public String getApplicationLogUser() {
		return applicationLogUser;
	}

	/**
	 * @param applicationLogUser
	 *            the applicationLogUser to set
	 */
	public void setApplicationLogUser(String applicationLogUser) {
		this.applicationLogUser = applicationLogUser;
	}

	/**
	 * @return the applicationLogDate
	 */
	public Date getApplicationLogDate() {
		return applicationLogDate;
	}

	/**
	 * @param applicationLogDate
	 *            the applicationLogDate to set
	 */
	public void setApplicationLogDate(Date applicationLogDate) {
		this.applicationLogDate = applicationLogDate;
	}

	/**
	 * @return the comment
	 */
	public String getComment() {
		return comment;
	}

	/**
	 * @param comment
	 *            the comment to set
	 */
	public void setComment(String comment) {
		this.comment = comment;
	}

	@Override
	public RemoveAllCommunitiesCommandReturnValue getCommandReturnValueInstance() {
		return new RemoveAllCommunitiesCommandReturnValue();
	}

}
