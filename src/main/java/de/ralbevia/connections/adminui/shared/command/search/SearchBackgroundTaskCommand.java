/*
 * Describes a search background job, with the directories, features to index, thread count, target
 * node and the user and comment for the application log, and carries it as JSON. getJSONMap writes
 * a ___className entry and one entry per field. initializeFromJson reads the same keys back and
 * rebuilds the directories array element by element. Most string fields start as empty strings,
 * while directories and searchNode start as null until set.
 */
package de.ralbevia.connections.adminui.shared.command.search;

import de.ralbevia.base.gwt.command.shared.Command;
import de.ralbevia.base.gwt.command.shared.CommandBean;
import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.JSONCommand;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSON;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONArray;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject;

@CommandBean(value = "searchBackgroundTaskCommandImpl")
public class SearchBackgroundTaskCommand implements JSONCommand<SearchBackgroundTaskCommandReturnValue> {
	private static final long serialVersionUID = 2128553300549216019L;

	private String type = "";

	private String[] directories;
	private String featuresToIndex = "";
	/**
	 * A new command has addSANDTask false and numberThreads 0 until these are set.
	 */
	private boolean addSANDTask = false;
	private String sandJobs = "";
	private String applicationLogUser = "";
	private String applicationLogComment = "";
	private int numberThreads = 0;
	private String searchNode;

	@Override
	public void initializeFromJson(JSONObject json) {
		// Each scalar is overwritten from the key getJSONMap writes for it; numberThreads is read
		// with getInt and addSANDTask with getBoolean, matching their primitive types.
		this.type = json.getProperty("type").getString();
		this.featuresToIndex = json.getProperty("featuresToIndex").getString();
		this.sandJobs = json.getProperty("sandJobs").getString();
		this.applicationLogUser = json.getProperty("applicationLogUser").getString();
		this.applicationLogComment = json.getProperty("applicationLogComment").getString();
		this.searchNode = json.getProperty("searchNode").getString();
		this.addSANDTask = json.getProperty("addSANDTask").getBoolean();
		this.numberThreads = json.getProperty("numberThreads").getInt();

		final JSON contentArrayJSON = json.getProperty("directories");

		// When directories is not sent as an array, the field keeps its previous value, which is
		// null on a new command.
		if (contentArrayJSON instanceof JSONArray) {
			final int size = ((JSONArray) contentArrayJSON).size();
			// The array length follows the JSON array, so three entries give a String[3].
			this.directories = new String[size];

			for (int i = 0; i < ((JSONArray) contentArrayJSON).size(); i++) {
				final JSON byteObject = ((JSONArray) contentArrayJSON).getObject(i);

				// When getObject returns null for an element, that slot stays null, so positions
				// in the array still line up with those in the JSON array.
				if (byteObject != null) {
					this.directories[i] = byteObject.getString();
				}
			}
		}
	}

	@Override
	public JSONObject getJSONMap(boolean includechildren) throws SharedException {
		final JSONObject object = new JSONObject();
		// The runtime class name is written under ___className; includechildren is not consulted
		// and all fields are always written.
		object.addProperty("___className", JSONSerializer.parseObjectToJSON(this.getClass().getName(), false));
		object.addProperty("type", JSONSerializer.parseObjectToJSON(this.type, false));
		object.addProperty("directories", JSONSerializer.parseObjectToJSON(this.directories, false));
		object.addProperty("featuresToIndex", JSONSerializer.parseObjectToJSON(this.featuresToIndex, false));
		object.addProperty("sandJobs", JSONSerializer.parseObjectToJSON(this.sandJobs, false));
		object.addProperty("applicationLogUser", JSONSerializer.parseObjectToJSON(this.applicationLogUser, false));
		object.addProperty("applicationLogComment", JSONSerializer.parseObjectToJSON(this.applicationLogComment, false));
		object.addProperty("searchNode", JSONSerializer.parseObjectToJSON(this.searchNode, false));
		object.addProperty("addSANDTask", JSONSerializer.parseObjectToJSON(this.addSANDTask, false));
		object.addProperty("numberThreads", JSONSerializer.parseObjectToJSON(this.numberThreads, false));

		return object;
	}


	/**
	 * Leaves this command unchanged, whatever command is passed in.
	 */
	public void merge(Command command) {
	}

	/**
	 * Stores the array reference itself, so later changes to its elements by the caller show up in
	 * this command.
	 */
	public void setDirectories(String[] directories) {
		this.directories = directories;
	}

	public String[] getDirectories() {
		return directories;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getType() {
		return type;
	}

	public void setFeaturesToIndex(String featuresToIndex) {
		this.featuresToIndex = featuresToIndex;
	}

	public String getFeaturesToIndex() {
		return featuresToIndex;
	}

	public void setAddSANDTask(boolean addSANDTask) {
		this.addSANDTask = addSANDTask;
	}

	public boolean isAddSANDTask() {
		return addSANDTask;
	}

	public void setSandJobs(String sandJobs) {
		this.sandJobs = sandJobs;
	}

	public String getSandJobs() {
		return sandJobs;
	}

	public void setApplicationLogUser(String applicationLogUser) {
		this.applicationLogUser = applicationLogUser;
	}

	public String getApplicationLogUser() {
		return applicationLogUser;
	}

	public void setApplicationLogComment(String applicationLogComment) {
		this.applicationLogComment = applicationLogComment;
	}

	public String getApplicationLogComment() {
		return applicationLogComment;
	}

	public void setNumberThreads(int numberThreads) {
		this.numberThreads = numberThreads;
	}

	public int getNumberThreads() {
		return numberThreads;
	}

	public String getSearchNode() {
		return searchNode;
	}

	public void setSearchNode(String searchNode) {
		this.searchNode = searchNode;
	}

	/**
	 * Each call creates a fresh SearchBackgroundTaskCommandReturnValue, the result type paired
	 * with this command.
	 */
	@Override
	public SearchBackgroundTaskCommandReturnValue getCommandReturnValueInstance() {
		return new SearchBackgroundTaskCommandReturnValue();
	}
}
