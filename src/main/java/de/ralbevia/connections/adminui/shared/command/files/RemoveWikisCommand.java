/*
 * A request command that names WikiTO entries and PolicyTO entries to remove, with a mode byte and
 * application log data: user, date, comment and description. It converts itself to and from a JSON
 * object, writing every field under its own key plus the runtime class name, and
 * initializeFromJson reads the same keys except ___className. getCommandReturnValueInstance
 * supplies a fresh RemoveWikisCommandReturnValue.
 */
package de.ralbevia.connections.adminui.shared.command.files;

import de.ralbevia.base.gwt.command.shared.Command;
import de.ralbevia.base.gwt.command.shared.CommandBean;
import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.JSONCommand;
import de.ralbevia.connections.adminui.shared.to.PolicyTO;
import de.ralbevia.connections.adminui.shared.to.wikis.WikiTO;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSON;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONArray;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@CommandBean("removeWikisCommandImpl")
public class RemoveWikisCommand implements JSONCommand<RemoveWikisCommandReturnValue> {

	/**
	 * The only mode value defined here; mode starts at -1, which matches no constant in this
	 * class.
	 */
	public static final byte MODE_DELETE_POLICY = 1;

	private static final long serialVersionUID = 2124748274294832084L;

	/**
	 * Empty: merging another command leaves this one unchanged.
	 */
	public void merge(Command command) {
	}

	/**
	 * setMode and the JSON reader accept any byte without checking it.
	 */
	private byte mode = -1;

	// list of wikis that will be removed
	private List<WikiTO> wikiToRemove = new ArrayList<WikiTO>();

	@Override
	public void initializeFromJson(JSONObject json) {
		// The scalar keys mode, user, comment, applicationLogDescription and date are read with no
		// presence check; only the two lists are checked.
		mode = json.getProperty("mode").getByte();
		user = json.getProperty("user").getString();
		comment = json.getProperty("comment").getString();
		applicationLogDescription = json.getProperty("applicationLogDescription").getString();
		// The long is taken as milliseconds since the epoch when building the Date.
		date = new Date(json.getProperty("date").getLong());
		JSON wikiArray = json.getProperty("wikiToRemove");
		// If wikiToRemove is missing or not an array, the current list stays, which is empty for a
		// fresh command.
		if (wikiArray instanceof JSONArray) {
			this.wikiToRemove = new ArrayList<WikiTO>();
			for (int i = 0; i < ((JSONArray) wikiArray).size(); i++)
				this.wikiToRemove.add(WikiTO.initializeFromJSON(((JSONArray) wikiArray).getObject(i)));
		}
		// policies
		JSON policyArray = json.getProperty("policiesToRemove");
		// Same rule for policiesToRemove: a missing or non-array value keeps the current list.
		if (policyArray instanceof JSONArray) {
			this.policiesToRemove = new ArrayList<PolicyTO>();
			for (int i = 0; i < ((JSONArray) policyArray).size(); i++)
				this.policiesToRemove.add(PolicyTO.initializeFromJSON(((JSONArray) policyArray).getObject(i)));
		}
	}

	@Override
	public JSONObject getJSONMap(boolean includechildren) throws SharedException {
		JSONObject object = new JSONObject();
		// Key names match those initializeFromJson reads; the class name is written but never read
		// back.
		object.addProperty("___className", JSONSerializer.parseObjectToJSON(this.getClass().getName(), false));
		object.addProperty("mode", JSONSerializer.parseObjectToJSON(mode, false));
		object.addProperty("date", JSONSerializer.parseObjectToJSON(date, false));
		object.addProperty("wikiToRemove", JSONSerializer.parseObjectToJSON(wikiToRemove, false));
		object.addProperty("policiesToRemove", JSONSerializer.parseObjectToJSON(policiesToRemove, false));
		object.addProperty("user", JSONSerializer.parseObjectToJSON(user, false));
		object.addProperty("comment", JSONSerializer.parseObjectToJSON(comment, false));
		object.addProperty("applicationLogDescription", JSONSerializer.parseObjectToJSON(applicationLogDescription, false));
		return object;
	}

	/**
	 * Returns the live list, so callers can add wikis to it directly.
	 */
	public List<WikiTO> getWikiToRemove() {
		return wikiToRemove;
	}

	public void setWikiToRemove(List<WikiTO> wikiToRemove) {
		this.wikiToRemove = wikiToRemove;
	}

	// list of policies that will be removed
	private List<PolicyTO> policiesToRemove = new ArrayList<PolicyTO>();

	// Applicationlog

	private String user;

	/**
	 * Log date, stored under the key date, unlike PoliciesCommand and RemoveFilesCommand, which
	 * use applicationLogDate.
	 */
	private Date date;
	private String comment;
	private String applicationLogDescription;

	public List<PolicyTO> getPoliciesToRemove() {
		return policiesToRemove;
	}

	public void setPoliciesToRemove(List<PolicyTO> policiesToRemove) {
		this.policiesToRemove = policiesToRemove;
	}

	public String getUser() {
		return user;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public void setApplicationLogDescription(String applicationLogDescription) {
		this.applicationLogDescription = applicationLogDescription;
	}

	public String getApplicationLogDescription() {
		return applicationLogDescription;
	}

	public void setMode(byte mode) {
		this.mode = mode;
	}

	public byte getMode() {
		return mode;
	}

	@Override
	public RemoveWikisCommandReturnValue getCommandReturnValueInstance() {
		// A new, empty result object on each call.
		return new RemoveWikisCommandReturnValue();
	}

}
