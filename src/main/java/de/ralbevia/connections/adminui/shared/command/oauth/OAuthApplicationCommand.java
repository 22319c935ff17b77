/*
 * Carries an OAuth application request between client and server: a byte mode, one application, a
 * set of applications and four log texts. getJSONMap writes each field, plus the runtime class
 * name, under a fixed key. initializeFromJson reads the fields back by the same keys, so a field
 * added to one method must be added to the other, or it is lost on the round trip.
 * getCommandReturnValueInstance supplies the matching result type, and merge leaves the command
 * unchanged.
 */
package de.ralbevia.connections.adminui.shared.command.oauth;

import de.ralbevia.base.gwt.command.shared.Command;
import de.ralbevia.base.gwt.command.shared.CommandBean;
import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.JSONCommand;
import de.ralbevia.connections.adminui.shared.to.oauth.OAuthTO;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSON;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONArray;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject;

import java.util.HashSet;
import java.util.Set;

@CommandBean("OAuthApplicationCommandImpl")
@SuppressWarnings("serial")
public class OAuthApplicationCommand implements JSONCommand<OAuthApplicationCommandReturnValue> {

	/**
	 * Mode für das Absenden eines Filter-Formulars
	 */
	public static final byte MODE_SUBMIT_FILTERFIELDS = 0;
	/**
	 * Mode für das Speichern einer neuen Applikation
	 */
	public static final byte MODE_ADD_APPLICATION = 1;
	/**
	 * Mode für das editieren einer Applikation
	 */
	public static final byte MODE_EDIT_APPLICATION = 2;
	/**
	 * Mode für das löschen einer Applikation
	 */
	public static final byte MODE_DELETE_APPLICATION = 3;
	private static final long serialVersionUID = -5462981232090977483L;
	/**
	 * Starts at -1, which matches none of the MODE_ constants, so a command whose mode was never
	 * set differs from MODE_SUBMIT_FILTERFIELDS (0).
	 */
	private byte mode = -1;

	/**
	 * Defaults are non-null (a new OAuthTO, empty strings, an empty set), so getJSONMap has a
	 * value to serialize even when no setter was called.
	 */
	private OAuthTO application = new OAuthTO();
	private String logDescription = "";
	private String logUser = "";
	private String logInfo = "";
	private String logComment = "";
	/**
	 * A HashSet, so applications that OAuthTO's equals and hashCode treat as equal are kept only
	 * once.
	 */
	private Set<OAuthTO> applications = new HashSet<>();
	public OAuthApplicationCommand() {
	}

	@Override
	public void initializeFromJson(JSONObject originalData) {

		// The scalar keys are read unconditionally and must be the same strings getJSONMap writes.
		logDescription = originalData.getProperty("logDescription").getString();
		logUser = originalData.getProperty("logUser").getString();
		logInfo = originalData.getProperty("logInfo").getString();
		logComment = originalData.getProperty("logComment").getString();
		mode = originalData.getProperty("mode").getByte();
		application = OAuthTO.initializeFromJSON(originalData.getProperty("application"));
		JSON applicArray = originalData.getProperty("applications");
		// The set is replaced only when "applications" is a JSONArray; otherwise the current set
		// (empty by default) is kept. An array of three elements yields a fresh set of at most
		// three entries.
		if(applicArray instanceof JSONArray){
			applications = new HashSet<>();
			for(int i=0;i<((JSONArray)applicArray).size();i++){
				applications.add(OAuthTO.initializeFromJSON(((JSONArray)applicArray).getObject(i)));
			}
		}

	}

	@Override
	public JSONObject getJSONMap(boolean includechildren) throws SharedException {
		JSONObject object = new JSONObject();

		// Stores the runtime class name under "___className", the key that the oauth list readers
		// in this package inspect to choose a factory.
		object.addProperty("___className", JSONSerializer.parseObjectToJSON(this.getClass().getName(),false));
		object.addProperty("logDescription", JSONSerializer.parseObjectToJSON(logDescription, false));
		object.addProperty("application", JSONSerializer.parseObjectToJSON(application, false));
		object.addProperty("applications", JSONSerializer.parseObjectToJSON(applications, false));
		object.addProperty("logUser", JSONSerializer.parseObjectToJSON(logUser, false));
		object.addProperty("logInfo", JSONSerializer.parseObjectToJSON(logInfo, false));
		object.addProperty("logComment", JSONSerializer.parseObjectToJSON(logComment, false));
		// mode is written as a byte and read back with getByte, so its value must stay within byte
		// range.
		object.addProperty("mode", JSONSerializer.parseObjectToJSON(mode, false));

		return object;
	}


	/**
	 * Intentionally empty: nothing from another command is combined into this one.
	 */
	public void merge(Command command) {
	}

	public void setApplication(OAuthTO application) {
		this.application = application;
	}

	public OAuthTO getApplication() {
		return application;
	}

	public void setMode(byte mode) {
		this.mode = mode;
	}

	public byte getMode() {
		return mode;
	}

	public void setLogDescription(String logDescription) {
		this.logDescription = logDescription;
	}

	public String getLogDescription() {
		return logDescription;
	}

	public void setLogUser(String logUser) {
		this.logUser = logUser;
	}

	public String getLogUser() {
		return logUser;
	}

	public void setLogInfo(String logInfo) {
		this.logInfo = logInfo;
	}

	public String getLogInfo() {
		return logInfo;
	}

	public void setLogComment(String logComment) {
		this.logComment = logComment;
	}

	public String getLogComment() {
		return logComment;
	}

	public void setApplications(Set<OAuthTO> applications) {
		this.applications = applications;
	}

	public Set<OAuthTO> getApplications() {
		return applications;
	}

	/**
	 * Each call returns a new, empty result object for this command.
	 */
	public OAuthApplicationCommandReturnValue getCommandReturnValueInstance(){
		return new OAuthApplicationCommandReturnValue();
	}

}
