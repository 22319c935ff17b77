/*
 * Represents one occurrence of a community event: its start and end as numbers and as display
 * texts, the members following it, its comments and an optional CommunityEventInfoTO. getJSONMap
 * writes these under fixed keys, and initializeFromJson reads them back, building nested
 * CommunityEventCommentTO, MemberTO and CommunityEventInfoTO objects from nested JSON. Comments
 * are written only when children are requested. On reading, the comment and follower lists are
 * replaced only when their key holds a JSON array; otherwise they keep their current contents.
 * toString and toDetailedString build HTML-flavoured text for display.
 */
package de.ralbevia.connections.adminui.shared.to.communities;

import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.to.MemberTO;
import de.ralbevia.connections.adminui.shared.to.generic.AbstractTO;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSON;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONArray;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class CommunityEventInstanceTO extends AbstractTO {
	private static final long serialVersionUID = 2269426302576963357L;
	/**
	 * Starts as an empty list rather than null, so toString and serialization have a list until
	 * setFollowing or initializeFromJson replaces it.
	 */
	private List<MemberTO> following = new ArrayList<MemberTO>();
	private CommunityEventInfoTO info ;
	private long startTime, endTime;
	private String startText, endText;

	private String originalCommunityName = "";
	private List<CommunityEventCommentTO> comments = new ArrayList<CommunityEventCommentTO>();

	@Override
	public JSONObject getJSONMap(boolean includechildren) throws SharedException {
		JSONObject ret = super.getJSONMap(includechildren);
		// Comments count as children, so with includechildren false the "comments" key is absent.
		// The comment list itself is then serialized with children included.
		if (includechildren) {
			ret.addProperty("comments", JSONSerializer.parseObjectToJSON(this.comments, true));
		}

		// Followers and info are always written, but with children excluded.
		ret.addProperty("following", JSONSerializer.parseObjectToJSON(this.following, false));
		ret.addProperty("info", JSONSerializer.parseObjectToJSON(this.info, false));
		ret.addProperty("startTime", JSONSerializer.parseObjectToJSON(this.startTime, false));
		ret.addProperty("endTime", JSONSerializer.parseObjectToJSON(this.endTime, false));
		ret.addProperty("startText", JSONSerializer.parseObjectToJSON(this.startText, false));
		ret.addProperty("endText", JSONSerializer.parseObjectToJSON(this.endText, false));
		ret.addProperty("originalCommunityName",
		    JSONSerializer.parseObjectToJSON(this.originalCommunityName, false));

		return ret;
	}

	@Override
	public void initializeFromJson(JSONObject json) {
		super.initializeFromJson(json);
		JSON comArray = json.getProperty("comments");
		// Only a JSON array rebuilds the list. Any other value leaves the existing comments
		// untouched, including those from the field's initial empty list.
		if (comArray != null && (comArray instanceof JSONArray)) {
			this.comments = new ArrayList<CommunityEventCommentTO>();
			for (int i = 0; i < ((JSONArray) comArray).size(); i++) {
				// Entries that are not JSON objects become null placeholders, so the list keeps
				// the array's size and order. For example, a three-element array whose middle
				// entry is not an object gives [comment, null, comment].
				if (((JSONArray) comArray).getObject(i) instanceof JSONObject) {
					CommunityEventCommentTO c = new CommunityEventCommentTO();
					c.initializeFromJson((JSONObject) ((JSONArray) comArray).getObject(i));
					this.comments.add(c);
				} else {
					this.comments.add(null);
				}
			}
		}

		JSON memberArray = json.getProperty("following");
		if (memberArray instanceof JSONArray) {
			this.following = new ArrayList<MemberTO>();
			for (int i = 0; i < ((JSONArray) memberArray).size(); i++) {
				// Every element is passed to MemberTO.initializeFromJSON whatever its JSON type,
				// so that method decides what a non-object entry becomes.
				this.following
				    .add(MemberTO.initializeFromJSON(((JSONArray) memberArray).getObject(i)));
			}
		}
		JSON tInfo = json.getProperty("info");
		// Unlike the lists, a missing or non-object "info" clears the field to null instead of
		// keeping the old value.
		if (tInfo  instanceof JSONObject) {
			this.info = new CommunityEventInfoTO();
			this.info.initializeFromJson((JSONObject) tInfo );
		} else {
			this.info = null;
		}
		// The scalar keys are read unconditionally and written on every getJSONMap call, so JSON
		// from getJSONMap always supplies them.
		this.startTime = json.getProperty("startTime").getLong();
		this.endTime = json.getProperty("endTime").getLong();
		this.startText = json.getProperty("startText").getString();
		this.endText = json.getProperty("endText").getString();
		this.originalCommunityName = json.getProperty("originalCommunityName").getString();
	}

	public List<MemberTO> getFollowing() {
		return following;
	}

	public void setFollowing(List<MemberTO> following) {
		this.following = following;
	}

	public CommunityEventInfoTO getInfo() {
		return info;
	}

	public void setInfo(CommunityEventInfoTO info) {
		this.info = info;
	}

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public List<CommunityEventCommentTO> getComments() {
		return comments;
	}

	public void setComments(List<CommunityEventCommentTO> comments) {
		this.comments = comments;
	}

	public String getEndText() {
		return endText;
	}

	public void setEndText(String endText) {
		this.endText = endText;
	}

	public String getStartText() {
		return startText;
	}

	public void setStartText(String startText) {
		this.startText = startText;
	}

	@Override
	public String toString() {

		// With start text "10:00", end text "11:00" and no followers this gives "10:00 - 11:00".
		// With at least one follower it appends "(Followers: [...])" straight after, with no
		// space, using the list's own toString.
		return startText + " - " + endText
		    + ((this.following != null && !this.following.isEmpty()) ? "(Followers: "
		        + this.following + ")" : "");
	}

	/**
	 * Extends toString with each comment's description on its own <br>-separated line for HTML
	 * display. An empty comment list adds only "<br>Comments:".
	 */
	public String toDetailedString() {
		String ret = this.toString();
		ret += "<br>Comments:";
		for (CommunityEventCommentTO c : comments) {
			ret += "<br>" + c.getDescription();
		}

		return ret;
	}

	public String getOriginalCommunityName() {
		return originalCommunityName;
	}

	public void setOriginalCommunityName(String originalCommunityName) {
		this.originalCommunityName = originalCommunityName;
	}

}
