/*
 * Holds a description and application log data (user, description, date) for a command whose
 * result type is SearchMetricsFileCommandReturnValue, and converts these fields to and from a JSON
 * object. getJSONMap writes each field under its own key, next to the class name.
 * initializeFromJson reads the same keys back, so both methods must agree on every key name.
 */
package de.ralbevia.connections.adminui.shared.command.search;

import de.ralbevia.base.gwt.command.shared.Command;
import de.ralbevia.base.gwt.command.shared.CommandBean;
import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.JSONCommand;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject;

import java.util.Date;

@CommandBean("searchMetricsFileCommandImpl")
public class SearchMetricsFileCommand implements JSONCommand<SearchMetricsFileCommandReturnValue> {
	private static final long serialVersionUID = 3269133212425265361L;

	/**
	 * date of application log entry
	 **/
	private Date applicationLogDate;
	/**
	 * description of application log entry
	 */
	private String applicationLogDescription;
	/**
	 * user of application log entry
	 */
	private String applicationLogUser;
	/**
	 * description of metric
	 */
	private String description;



	@Override
	public void initializeFromJson(JSONObject json) {
		// Each string field is read without checking that the property exists or that it holds a
		// string.
		this.applicationLogDescription = json.getProperty("applicationLogDescription").getString();
		this.applicationLogUser = json.getProperty("applicationLogUser").getString();
		this.description = json.getProperty("description").getString();
		// The date comes back through getLong and is wrapped in new Date, which treats the number
		// as milliseconds since the epoch, so a stored value of 1000 yields new Date(1000); the
		// serializer must therefore write the Date below as a number that getLong can read.
		this.applicationLogDate = new Date(json.getProperty("applicationLogDate").getLong());
	}

	@Override
	public JSONObject getJSONMap(boolean includechildren) throws SharedException {
		JSONObject object=new JSONObject();
		object.addProperty("___className",JSONSerializer.parseObjectToJSON(this.getClass().getName(),false));
		object.addProperty("applicationLogDescription", JSONSerializer.parseObjectToJSON(this.applicationLogDescription, false));
		object.addProperty("applicationLogUser", JSONSerializer.parseObjectToJSON(this.applicationLogUser, false));
		// The Date object goes to the serializer as it is, while initializeFromJson expects it
		// back as a long.
		object.addProperty("applicationLogDate", JSONSerializer.parseObjectToJSON(this.applicationLogDate, false));
		object.addProperty("description", JSONSerializer.parseObjectToJSON(this.description, false));
		return object;
	}




	public Date getApplicationLogDate() {
		return applicationLogDate;
	}


	public void setApplicationLogDate(Date applicationLogDate) {
		this.applicationLogDate = applicationLogDate;
	}


	public String getApplicationLogDescription() {
		return applicationLogDescription;
	}


	public void setApplicationLogDescription(String applicationLogDescription) {
		this.applicationLogDescription = applicationLogDescription;
	}


	public String getApplicationLogUser() {
		return applicationLogUser;
	}


	public void setApplicationLogUser(String applicationLogUser) {
		this.applicationLogUser = applicationLogUser;
	}


	public String getDescription() {
		return description;
	}


	public void setDescription(String description) {
		this.description = description;
	}


	/**
	 * merge leaves this command unchanged and copies no field from the given command.
	 */
	public void merge(Command command) {
	}

	/**
	 * Supplies a new, empty result object of the type fixed by the generic parameter.
	 */
	@Override
	public SearchMetricsFileCommandReturnValue getCommandReturnValueInstance() {
		return new SearchMetricsFileCommandReturnValue();
	}


}
