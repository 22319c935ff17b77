/*
 * Describes a community event as a whole: its community UUID, followers, shared info, tags,
 * recurrence settings and the list of its individual occurrences as CommunityEventInstanceTO
 * objects. getJSONMap flattens all of this into one JSON object, writing instances only when
 * children are requested. initializeFromJson rebuilds the event, handing nested parts to MemberTO,
 * CommunityEventInfoTO, CommunityEventInstanceTO and TagTO. The static initializeFromJSON turns an
 * untyped JSON value into an event, and toDetailedString gathers everything, including each
 * instance's detailed text, into an HTML fragment.
 */
package de.ralbevia.connections.adminui.shared.to.communities;

import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.to.MemberTO;
import de.ralbevia.connections.adminui.shared.to.TagTO;
import de.ralbevia.connections.adminui.shared.to.generic.AbstractTO;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSON;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONArray;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class CommunityEventTO extends AbstractTO implements ICommunityTO {
	private static final long serialVersionUID = -6127064836911765485L;
	/**
	 * Values meant for recurrenceType. The field is a plain byte, so nothing in this class limits
	 * it to these three.
	 */
	public static final byte RECURRENCE_TYPE_DAILY = 1;
	public static final byte RECURRENCE_TYPE_WEEKLY = 2;
	public static final byte RECURRENCE_TYPE_MONTHLY = 3;

	public static final byte ROLE_FOLLOWER = 17;
	public static final byte ROLE_ATTENDEE = 18;
	public static final byte ROLE_FOLLOW_AND_ATTEND = 19;

	/**
	 * Indexes 0 and 7 both give "SU".
	 */
	public static final String[] WEEKDAYS = { "SU", "MO", "TU", "WE", "TH", "FR", "SA", "SU" };

	private List<MemberTO> following = new ArrayList<MemberTO>();

	private List<CommunityEventInstanceTO> instances = new ArrayList<CommunityEventInstanceTO>();

	/**
	 * Starts as an empty CommunityEventInfoTO, but initializeFromJson sets it to null when the
	 * JSON holds no info object.
	 */
	private CommunityEventInfoTO info = new CommunityEventInfoTO();

	private List<TagTO> tags = new ArrayList<TagTO>();

	private String originalCommunityName = "";
	private boolean recurring;

	/**
	 * UUID of the community this event belongs to
	 */
	private String communityUuid = "";

	/**
	 * See recurrence type settings above
	 */
	private byte recurrenceType;

	/**
	 * Stored, written and read as a byte, so only values from -128 to 127 can be held.
	 */
	private byte recurrenceInterval;

	private long recurrenceUntil;

	private long recurrenceStart;

	private long recurrenceEnd;

	private short recurrenceSettings;

	private String recurrenceSettingsString;

	@Override
	public JSONObject getJSONMap(boolean includechildren) throws SharedException {
		JSONObject ret = super.getJSONMap(includechildren);
		ret.addProperty("communityUuid", JSONSerializer.parseObjectToJSON(this.communityUuid, false));

		ret.addProperty("following", JSONSerializer.parseObjectToJSON(this.following, false));
		ret.addProperty("info", JSONSerializer.parseObjectToJSON(this.info, false));

		// Instances are children and are serialized with their own children, so each instance then
		// carries its comments too.
		if (includechildren) {
			ret.addProperty("instances", JSONSerializer.parseObjectToJSON(this.instances, true));
		}

		ret.addProperty("originalCommunityName",
		    JSONSerializer.parseObjectToJSON(this.originalCommunityName, false));
		// Every recurrence field is written whether or not recurring is true, so a round trip
		// keeps them all.
		ret.addProperty("recurring", JSONSerializer.parseObjectToJSON(this.recurring, false));
		ret.addProperty("recurrenceEnd", JSONSerializer.parseObjectToJSON(this.recurrenceEnd, false));
		ret.addProperty("recurrenceType", JSONSerializer.parseObjectToJSON(this.recurrenceType, false));
		ret.addProperty("recurrenceInterval",
		    JSONSerializer.parseObjectToJSON(this.recurrenceInterval, false));
		ret.addProperty("recurrenceUntil", JSONSerializer.parseObjectToJSON(this.recurrenceUntil, false));
		ret.addProperty("recurrenceStart", JSONSerializer.parseObjectToJSON(this.recurrenceStart, false));
		ret.addProperty("recurrenceSettings",
		    JSONSerializer.parseObjectToJSON(this.recurrenceSettings, false));
		ret.addProperty("recurrenceSettingsString",
		    JSONSerializer.parseObjectToJSON(this.recurrenceSettingsString, false));
		ret.addProperty("tags", JSONSerializer.parseObjectToJSON(this.tags, false));

		return ret;
	}

	@Override
	public void initializeFromJson(JSONObject json) {
		super.initializeFromJson(json);
		// Read before any nested part. Like the other scalar keys, it is read without a presence
		// check.
		this.communityUuid = json.getProperty("communityUuid").getString();

		JSON followArray = json.getProperty("following");
		// The list is rebuilt only for a JSON array. Otherwise the current followers, initially an
		// empty list, stay as they are.
		if (followArray instanceof JSONArray) {
			this.following = new ArrayList<MemberTO>();
			for (int i = 0; i < ((JSONArray) followArray).size(); i++) {
				this.following
				    .add(MemberTO.initializeFromJSON(((JSONArray) followArray).getObject(i)));
			}
		}

		JSON tInfo = json.getProperty("info");
		// A missing or non-object "info" leaves the field null, replacing the default empty info
		// object.
		if (tInfo instanceof JSONObject) {
			this.info = new CommunityEventInfoTO();
			this.info.initializeFromJson((JSONObject) tInfo);
		} else {
			this.info = null;
		}

		JSON instancArray = json.getProperty("instances");
		if (instancArray instanceof JSONArray) {
			this.instances = new ArrayList<CommunityEventInstanceTO>();
			for (int i = 0; i < ((JSONArray) instancArray).size(); i++) {

				// Each element goes through the static initializeFromJSON reached via
				// CommunityEventInstanceTO, and the result is cast. A null result passes the cast,
				// but any object of another type would throw ClassCastException.
				this.instances.add((CommunityEventInstanceTO) CommunityEventInstanceTO
				    .initializeFromJSON(((JSONArray) instancArray).getObject(i)));
			}
		}

		this.originalCommunityName = json.getProperty("originalCommunityName").getString();
		this.recurring = json.getProperty("recurring").getBoolean();
		this.recurrenceEnd = json.getProperty("recurrenceEnd").getLong();
		// Read with getByte and getShort to match the field widths that getJSONMap wrote.
		this.recurrenceType = json.getProperty("recurrenceType").getByte();
		this.recurrenceInterval = json.getProperty("recurrenceInterval").getByte();
		this.recurrenceUntil = json.getProperty("recurrenceUntil").getLong();
		this.recurrenceStart = json.getProperty("recurrenceStart").getLong();
		this.recurrenceSettings = json.getProperty("recurrenceSettings").getShort();
		this.recurrenceSettingsString = json.getProperty("recurrenceSettingsString").getString();

		JSON tagArray = json.getProperty("tags");
		// Same rule as the other lists: tags are replaced only when the key holds a JSON array.
		if (tagArray != null && (tagArray instanceof JSONArray)) {
			this.tags = new ArrayList<TagTO>();

			for (int i = 0; i < ((JSONArray) tagArray).size(); i++) {
				this.tags.add(TagTO.initializeFromJSON(((JSONArray) tagArray).getObject(i)));
			}
		}
	}

	/**
	 * Returns null for null or any non-object value, so callers can pass a property read straight
	 * from a parent object and test the result.
	 */
	public static CommunityEventTO initializeFromJSON(JSON property) {
		if (property instanceof JSONObject) {
			CommunityEventTO ret = new CommunityEventTO();
			ret.initializeFromJson((JSONObject) property);
			return ret;
		} else {
			return null;
		}
	}

	public List<MemberTO> getFollowing() {
		return following;
	}

	public void setFollowing(List<MemberTO> following) {
		this.following = following;
	}

	public List<CommunityEventInstanceTO> getInstances() {
		return instances;
	}

	public void setInstances(List<CommunityEventInstanceTO> instances) {
		this.instances = instances;
	}

	public CommunityEventInfoTO getInfo() {
		return info;
	}

	public void setInfo(CommunityEventInfoTO info) {
		this.info = info;
	}

	public boolean isRecurring() {
		return recurring;
	}

	public void setRecurring(boolean recurring) {
		this.recurring = recurring;
	}

	public String getCommunityUuid() {
		return communityUuid;
	}

	public void setCommunityUuid(String communityUuid) {
		this.communityUuid = communityUuid;
	}

	public List<TagTO> getTags() {
		return tags;
	}

	public void setTags(List<TagTO> tags) {
		this.tags = tags;
	}

	public String toDetailedString() {
		// Starts from the superclass toString plus the recurring flag, then adds the description
		// and the info and tags through their own toString.
		String ret = this.toString() + " ( recurring: " + this.recurring + ")<br>";

		ret += "Description: " + this.getDescription() + "<br>";

		ret += "<p>Info:<br> " + this.info + "</p>";

		ret += "<p> Tags:<br> " + this.tags + "</p>";

		ret += "<p> Instances:<br> ";
		// Each instance contributes its time range and its comment lines, so the text grows with
		// the number of instances times the number of comments.
		for (CommunityEventInstanceTO inst : instances) {
			ret += inst.toDetailedString() + "<br>";
		}
		ret += "</p>";

		// Followers are printed through the list's toString, so each entry's own toString decides
		// how a member looks.
		ret += "<p> Followers:<br> " + this.following + "</p>";
		return ret;
	}

	public byte getRecurrenceType() {
		return recurrenceType;
	}

	public void setRecurrenceType(byte recurrenceType) {
		this.recurrenceType = recurrenceType;
	}

	public byte getRecurrenceInterval() {
		return recurrenceInterval;
	}

	public void setRecurrenceInterval(byte recurrenceInterval) {
		this.recurrenceInterval = recurrenceInterval;
	}

	public long getRecurrenceUntil() {
		return recurrenceUntil;
	}

	public void setRecurrenceUntil(long recurrenceUntil) {
		this.recurrenceUntil = recurrenceUntil;
	}

	public short getRecurrenceSettings() {
		return recurrenceSettings;
	}

	public void setRecurrenceSettings(short recurrenceSettings) {
		this.recurrenceSettings = recurrenceSettings;
	}

	public long getRecurrenceStart() {
		return recurrenceStart;
	}

	public void setRecurrenceStart(long recurrenceStart) {
		this.recurrenceStart = recurrenceStart;
	}

	public long getRecurrenceEnd() {
		return recurrenceEnd;
	}

	public void setRecurrenceEnd(long recurrenceEnd) {
		this.recurrenceEnd = recurrenceEnd;
	}

	public String getRecurrenceSettingsString() {
		return recurrenceSettingsString;
	}

	public void setRecurrenceSettingsString(String recurrenceSettingsString) {
		this.recurrenceSettingsString = recurrenceSettingsString;
	}

	@Override
	public String getOriginalCommunityName() {
		return originalCommunityName;
	}

	public void setOriginalCommunityName(String originalCommunityName) {
		this.originalCommunityName = originalCommunityName;
	}

}
