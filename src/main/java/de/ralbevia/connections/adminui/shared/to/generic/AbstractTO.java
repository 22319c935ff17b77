/*
 * Base transfer object holding identity (id, uid, name), audit data (creator, modifier, creation
 * and modification times) and status flags. Its JSON round trip is the centre of the class:
 * getJSONMap writes each field under a fixed key and initializeFromJson reads the same keys back.
 * Subclasses extend both and call super, and copy, equals and toJSON are all built on that map.
 * The static initializeFromJSON picks a per-area deserializer from the class name stored in a JSON
 * object. Matching CSV header and row lists are also provided.
 */
package de.ralbevia.connections.adminui.shared.to.generic;

import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.to.CommunityTO;
import de.ralbevia.connections.adminui.shared.to.MemberTO;
import de.ralbevia.connections.adminui.shared.to.PersistableTO;
import de.ralbevia.connections.adminui.shared.utils.DateParser;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializable;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSON;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractTO extends PersistableTO implements
		JSONSerializable, IAbstractTO {

	private static final long serialVersionUID = 3544564895405498079L;

	private String uid;
	private MemberTO creator;
	private String name;
	private long lastModifiedLong;
	private MemberTO modifier;
	private boolean deleted;
	private boolean external;
	private boolean community;
	private boolean belongsToDeletedCommunity = false;
	private String description;

	public static final String CSV_SEPARATOR = "\t";
	/**
	 * Starts at -1 rather than 0 until it is set or read from JSON.
	 */
	private long creationDateLong = -1;

	/**
	 * Serializes this object to a JSON map and fills emptyClone from it in place, then returns
	 * emptyClone. emptyClone should be the same concrete type, so that its initializeFromJson
	 * reads exactly the keys this object's getJSONMap writes. cloneChildren is passed on as
	 * includeChildren.
	 */
	public <T extends AbstractTO> T copy(T emptyClone, boolean cloneChildren)
			throws SharedException {
		JSONObject ret = getJSONMap(cloneChildren);
		emptyClone.initializeFromJson(ret);
		return emptyClone;
	}

	@Override
	public JSONObject getJSONMap(boolean includechildren) throws SharedException {
		// The map is created from the runtime class (getClass()), not from AbstractTO.
		JSONObject ret = new JSONObject(getClass());

		// The id comes from the PersistableTO superclass through getId.
		ret.addProperty("id", JSONSerializer.parseObjectToJSON(getId(), false));
		ret.addProperty("uid", JSONSerializer.parseObjectToJSON(uid, false));
		ret.addProperty("name", JSONSerializer.parseObjectToJSON(name, false));
		ret.addProperty("lastModifiedLong",
				JSONSerializer.parseObjectToJSON(lastModifiedLong, false));
		ret.addProperty("belongsToDeletedCommunity",
				JSONSerializer.parseObjectToJSON(belongsToDeletedCommunity,
						false));
		ret.addProperty("community",
				JSONSerializer.parseObjectToJSON(community, false));
		ret.addProperty("deleted",
				JSONSerializer.parseObjectToJSON(deleted, false));
		ret.addProperty("external",
				JSONSerializer.parseObjectToJSON(external, false));
		ret.addProperty("description",
				JSONSerializer.parseObjectToJSON(description, false));

		ret.addProperty("creationDateLong",
				JSONSerializer.parseObjectToJSON(creationDateLong, false));

		ret.addProperty("creator",
				JSONSerializer.parseObjectToJSON(creator, false));
		ret.addProperty("modifier",
				JSONSerializer.parseObjectToJSON(modifier, false));

		return ret;
	}

	@Override
	public void initializeFromJson(JSONObject json) {
		setId(json.getProperty("id").getLong());
		uid = json.getProperty("uid").getString();
		name = json.getProperty("name").getString();
		// Creator and modifier are rebuilt through MemberTO.initializeFromJSON.
		creator = MemberTO.initializeFromJSON(json.getProperty("creator"));
		lastModifiedLong = json.getProperty("lastModifiedLong").getLong();
		belongsToDeletedCommunity = json
				.getProperty("belongsToDeletedCommunity").getBoolean();
		community = json.getProperty("community").getBoolean();
		deleted = json.getProperty("deleted").getBoolean();
		external = json.getProperty("external").getBoolean();
		description = json.getProperty("description").getString();
		creationDateLong = json.getProperty("creationDateLong").getLong();
		modifier = MemberTO.initializeFromJSON(json.getProperty("modifier"));
	}

	public String toJSON(boolean includeChildren) throws SharedException {
		return getJSONMap(includeChildren).toString();
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		// Only this getter maps a null name to "". toString and getObjectAsCSV read the field
		// directly, so a null name prints as "null (uid)" in toString.
		if (name == null) {
			return "";
		}
		return name;
	}

	@Override
	public boolean equals(Object compare) {
		if (!(compare instanceof AbstractTO)) {
			return false;
		}
		AbstractTO c = (AbstractTO) compare;

		try {
			JSONObject jsonThis = getJSONMap(true);
			JSONObject jsonThat = c.getJSONMap(true);
			return jsonThis.equals(jsonThat);
		} catch (SharedException e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * The nine headers line up one-to-one with the columns of getObjectAsCSV, so a subclass that
	 * overrides one must override the other.
	 */
	public List<String> getHeaderForCSV() {
		List<String> ret = new ArrayList<String>();

		ret.add("Name");
		ret.add("UID");
		ret.add("Belongs to Community?");
		ret.add("Is deleted?");
		ret.add("Is external?");
		ret.add("Created");
		ret.add("Creator");
		ret.add("Modified");
		ret.add("Modifier");

		return ret;
	}

	public List<String> getObjectAsCSV() {
		List<String> ret = new ArrayList<String>();

		// Name and uid are added as they are and may be null; the booleans and members pass
		// through string concatenation, so a null member becomes "null".
		ret.add(name);
		ret.add(uid);
		ret.add(community + "");
		ret.add(deleted + "");
		ret.add(external + "");
		// Both times are formatted by DateParser.longTimeToTimestamp.
		ret.add(DateParser.longTimeToTimestamp(creationDateLong));
		ret.add(creator + "");
		ret.add(DateParser.longTimeToTimestamp(lastModifiedLong));
		ret.add(modifier + "");

		return ret;
	}

	@Override
	public String toString() {
		return name + " (" + uid + ")";
	}

	/**
	 * The deleted and external accessors are final, so subclasses cannot override them.
	 */
	public final boolean isDeleted() {
		return deleted;
	}

	public final void setDeleted(boolean deleted) {
		this.deleted = deleted;
	}

	public final boolean isExternal() {
		return external;
	}

	public final void setExternal(boolean external) {
		this.external = external;
	}

	public boolean isCommunity() {
		return community;
	}

	public void setCommunity(boolean community) {
		this.community = community;
	}

	public boolean isBelongsToDeletedCommunity() {
		return belongsToDeletedCommunity;
	}

	public void setBelongsToDeletedCommunity(boolean belongsToDeletedCommunity) {
		this.belongsToDeletedCommunity = belongsToDeletedCommunity;
	}

	@Override
	public String getDescription() {
		return description;
	}

	@Override
	public void setDescription(String description) {
		this.description = description;
	}

	@Override
	public long getCreationDateLong() {
		return creationDateLong;
	}

	public void setCreationDateLong(long creationDateLong) {
		this.creationDateLong = creationDateLong;
	}

	@Override
	public MemberTO getCreator() {
		return creator;
	}

	public void setCreator(MemberTO creator) {
		this.creator = creator;
	}

	public MemberTO getModifier() {
		return modifier;
	}

	public void setModifier(MemberTO modifier) {
		this.modifier = modifier;
	}

	public long getLastModifiedLong() {
		return lastModifiedLong;
	}

	public void setLastModifiedLong(long lastModifiedLong) {
		this.lastModifiedLong = lastModifiedLong;
	}
	
	/**
	 * Requires a JSONObject with a non-empty "___className" and throws a RuntimeException
	 * otherwise. The result is an unchecked cast to T, so asking for the wrong T fails with a
	 * ClassCastException where the caller uses the value.
	 */
	@SuppressWarnings("unchecked")  //Cast in if-block
	public static <T extends AbstractTO> T initializeFromJSON(
			JSON object) {

		if (!(object instanceof JSONObject)) {
			throw new RuntimeException("Object " + object
					+ " is not a JSONObject!");
		}

		// the serialized class name selects the concrete deserializer
		String classname = ((JSONObject) object).getProperty(
				"___className").getString();

		if (classname == null || classname.isEmpty()) {
			throw new RuntimeException(
					"Tried to deserialize JSON object -- no parameter KEY_CLASS_NAME set!");
		}

		// The first matching test wins, and the order matters. The exact CommunityTO name is
		// tested before ".to.Community", which it also contains, so plain CommunityTO goes to
		// CommunityTO.initializeFromJSON while other names containing ".to.Community" or
		// ".to.communities" go to initializeCommunityObjectFromJSON.
		if (classname.contains("shared.to.activities")) {
			return (T) de.ralbevia.connections.adminui.shared.to.activities.ActivityNodeTO
					.initializeFromJSON(object);
		} else if (classname.contains("to.blogs")) {
			return (T) de.ralbevia.connections.adminui.shared.to.blogs.BlogTO
					.initializeFromJSON(object);
		} else if (classname
				.equals("de.ralbevia.connections.adminui.shared.to.CommunityTO")) {
			return (T) de.ralbevia.connections.adminui.shared.to.CommunityTO
					.initializeFromJSON(object);
		} else if(classname.contains(".to.Community") || classname.contains(".to.communities")){
			return (T) CommunityTO.initializeCommunityObjectFromJSON(object);
		} else if (classname
				.equals("de.ralbevia.connections.adminui.shared.to.FileTO")) {
			return (T) de.ralbevia.connections.adminui.shared.to.FileTO
					.initializeFromJSON(object);
		} else if (classname.contains("to.forums")) {
			return (T) de.ralbevia.connections.adminui.shared.to.forums.ForumTO
					.initializeFromJSON(object);
		} else if (classname.contains("to.wikis")) {
			return (T) de.ralbevia.connections.adminui.shared.to.wikis.WikiTO
					.initializeFromJSON(object);
		} else {
			// A class name that matches none of the tests is rejected instead of yielding null.
			throw new RuntimeException(
					"No initializeFromJSON implementation for " + classname);
		}
	}
}
