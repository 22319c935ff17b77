/*
 * Command carrying a list of StatisticsFileTO plus description, user, date, comment and info,
 * converted to and from JSON under matching keys. initializeFromJson rebuilds each field from its
 * key and the file list from a JSON array, while getJSONMap writes them back with the class name.
 * getCommandReturnValueInstance supplies a fresh result for the handler to fill.
 */
package de.ralbevia.connections.adminui.shared.command.activities;

import de.ralbevia.base.gwt.command.shared.Command;
import de.ralbevia.base.gwt.command.shared.CommandBean;
import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.JSONCommand;
import de.ralbevia.connections.adminui.shared.to.StatisticsFileTO;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSON;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONArray;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Writes the changed statistics files of the metrics configuration (the write side of
 * GetMetricsFilesCommand), together with the application log fields.
 */
@CommandBean("updateMetricsFilesCommandImpl")
public class UpdateMetricsFilesCommand implements JSONCommand<UpdateMetricsFilesCommandReturnValue> {

	private static final long serialVersionUID = 1L;

	/**
	 * Starts as an empty list, so serializing a command with no files set gives an empty list
	 * rather than null.
	 */
	private List<StatisticsFileTO> updatedFiles = new ArrayList<StatisticsFileTO>();

	private String description;

	private String user;

	private Date date;

	private String comment;

	private String info;

	public UpdateMetricsFilesCommand() {
	}

	@Override
	public void initializeFromJson(JSONObject json) {
		// Each key read here must match one written in getJSONMap, or the field comes back from
		// whatever getProperty returns for a missing key.
		description = json.getProperty("description").getString();
		user = json.getProperty("user").getString();
		// Milliseconds since the epoch, read back through getLong.
		date = new Date(json.getProperty("date").getLong());
		comment = json.getProperty("comment").getString();
		info = json.getProperty("info").getString();
		// The list is replaced only when the entry is a JSONArray; if it is missing or of another
		// type, the current list stays, which is the empty starting list on a fresh command.
		JSON fileArray = json.getProperty("updatedFiles");
		if (fileArray instanceof JSONArray) {
			// A new list is built so that calling initializeFromJson again does not append to
			// entries from an earlier call. For example "updatedFiles": [a, b] yields a list of
			// two objects, each built by StatisticsFileTO.initializeFromJSON, in array order.
			updatedFiles = new ArrayList<StatisticsFileTO>();
			for (int i = 0; i < ((JSONArray) fileArray).size(); i++) {
				updatedFiles.add(StatisticsFileTO.initializeFromJSON(((JSONArray) fileArray).getObject(i)));
			}
		}
	}

	@Override
	public JSONObject getJSONMap(boolean includechildren) throws SharedException {
		JSONObject object = new JSONObject();
		object.addProperty("___className", JSONSerializer.parseObjectToJSON(getClass().getName(), false));
		object.addProperty("updatedFiles", JSONSerializer.parseObjectToJSON(updatedFiles, false));
		object.addProperty("description", JSONSerializer.parseObjectToJSON(description, false));
		object.addProperty("user", JSONSerializer.parseObjectToJSON(user, false));
		// initializeFromJson reads this entry with getLong into new Date(...), so the round trip
		// depends on parseObjectToJSON writing a Date as its millisecond count.
		object.addProperty("date", JSONSerializer.parseObjectToJSON(date, false));
		object.addProperty("comment", JSONSerializer.parseObjectToJSON(comment, false));
		object.addProperty("info", JSONSerializer.parseObjectToJSON(info, false));
		return object;
	}

	/**
	 * Left empty, so merging another command keeps every field of this one.
	 */
	@Override
	public void merge(Command command) {
	}

	/**
	 * Returns the live list, so additions through it change the command.
	 */
	public List<StatisticsFileTO> getUpdatedFiles() {
		return updatedFiles;
	}

	public void setUpdatedFiles(List<StatisticsFileTO> updatedFiles) {
		this.updatedFiles = updatedFiles;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	/**
	 * Each call returns a new result whose error starts as "".
	 */
	@Override
	public UpdateMetricsFilesCommandReturnValue getCommandReturnValueInstance() {
		return new UpdateMetricsFilesCommandReturnValue();
	}
}
