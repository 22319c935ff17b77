/*
 * Carries a request to reload the users for the metrics, together with audit data: a date, a
 * comment, details, the acting user and a location. The command travels as JSON. getJSONMap writes
 * a "___className" entry plus one property per field. initializeFromJson reads the same property
 * names back, so both methods must be changed together when a field is added or renamed.
 * getCommandReturnValueInstance supplies the empty result object that the answer is filled into.
 */
package de.ralbevia.connections.adminui.shared.command.metrics;

import de.ralbevia.base.gwt.command.shared.Command;
import de.ralbevia.base.gwt.command.shared.CommandBean;
import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.JSONCommand;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject;

import java.util.Date;

/**
 * Dieses Command lädt die Benutzer für die Metriken neu.
 * 
 */
@CommandBean("metricsReloadUsersCommandImpl")
public class MetricsReloadUsersCommand implements JSONCommand<MetricsReloadUsersCommandReturnValue> {
	
	/**
	 * None of the audit fields below has an initializer, so they stay null until a setter or
	 * initializeFromJson assigns them.
	 */
	private static final long serialVersionUID = 1L;
	private Date logDate;
	private String logComment;
	private String logDetails;
	private String logUser;
	private String logLocation;
	
	@Override
	public void initializeFromJson(JSONObject json) {
		logComment = json.getProperty("logComment").getString();
		// The date is taken as a long and passed to new Date(long), which reads it as milliseconds
		// since the epoch; for example 0 gives the epoch itself.
		logDate = new Date(json.getProperty("logDate").getLong());
		logDetails = json.getProperty("logDetails").getString();
		logUser = json.getProperty("logUser").getString();
		logLocation = json.getProperty("logLocation").getString();
	}

	@Override
	public JSONObject getJSONMap(boolean includechildren) throws SharedException {
		JSONObject object = new JSONObject();
		// The class-name entry comes first and holds the runtime class name; getClass() reports a
		// subclass name if this command is ever subclassed.
		object.addProperty("___className", JSONSerializer.parseObjectToJSON(getClass().getName(), false)); //$NON-NLS-1$
		object.addProperty("logComment", JSONSerializer.parseObjectToJSON(logComment, false)); //$NON-NLS-1$
		// logDate goes through the same generic conversion as the strings, and initializeFromJson
		// reads it back with getLong, so this conversion must yield a value that getLong accepts.
		object.addProperty("logDate", JSONSerializer.parseObjectToJSON(logDate, false)); //$NON-NLS-1$
		object.addProperty("logDetails", JSONSerializer.parseObjectToJSON(logDetails, false)); //$NON-NLS-1$
		object.addProperty("logUser", JSONSerializer.parseObjectToJSON(logUser, false)); //$NON-NLS-1$
		object.addProperty("logLocation", JSONSerializer.parseObjectToJSON(logLocation, false)); //$NON-NLS-1$
		return object;
	}

	public void merge(Command command) {
	}

	public void setLogDate(Date logDate) {
		this.logDate = logDate;
	}

	public Date getLogDate() {
		return logDate;
	}

	public void setLogComment(String logComment) {
		this.logComment = logComment;
	}

	public String getLogComment() {
		return logComment;
	}

	public void setLogDetails(String logDetails) {
		this.logDetails = logDetails;
	}

	public String getLogDetails() {
		return logDetails;
	}

	public void setLogUser(String logUser) {
		this.logUser = logUser;
	}

	public String getLogUser() {
		return logUser;
	}

	public void setLogLocation(String logLocation) {
		this.logLocation = logLocation;
	}

	public String getLogLocation() {
		return logLocation;
	}

	@Override
	public MetricsReloadUsersCommandReturnValue getCommandReturnValueInstance() {
		// A new, unfilled return value is created on each call, so callers do not share result
		// instances.
		return new MetricsReloadUsersCommandReturnValue();
	}

}
