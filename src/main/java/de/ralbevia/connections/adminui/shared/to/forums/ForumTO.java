/*
 * The base node of a forum tree: forums, topics, replies, attachments and images all extend it,
 * and it holds their children, tags, load flags and the original-source fields. getJSONMap writes
 * these fields into a JSONObject, and the static initializeFromJSON reads "___className", builds
 * the matching subclass and calls its initializeFromJson, which rebuilds children through
 * addChild. clone round-trips through both. getObjectAsCSV and getConnectionsUrl use instanceof
 * checks to resolve the enclosing forum or topic, so their output depends on the concrete
 * subclass.
 */
package de.ralbevia.connections.adminui.shared.to.forums;

import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.to.AbstractChildrenTO;
import de.ralbevia.connections.adminui.shared.to.MemberTO;
import de.ralbevia.connections.adminui.shared.to.TagTO;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSON;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONArray;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject;

import java.util.ArrayList;
import java.util.List;

//Base class
public class ForumTO extends AbstractChildrenTO<ForumTO> {

	public static final String TYPE_FORUM = "application/forum";
	public static final String TYPE_COMMUNITY_OR_FORUM = "communityOrForum";
	public static final String TYPE_ALL = "all";
	public static final String TYPE_TOPIC = "forum/topic";
	public static final String TYPE_REPLY = "forum/reply";
	public static final String TYPE_COMMUNITY = "community";
	public static final String TYPE_ATTACHMENT = "application/field";
	public static final String TYPE_IMAGE = "application/image";
	
	public static final byte STATE_ACTIVE = 0;
	public static final byte STATE_DELETED = 1;
	
	public static final String ROLE_CREATOR = "createdby";
	public static final String ROLE_LASTMODIFIED = "lastmodby";
	public static final String ROLE_OWNER = "owner";
	public static final String ROLE_READER = "reader";
	public static final String ROLE_COMMUNITY_OWNER = "community_owner";
	public static final String ROLE_COMMUNITY_MEMBER = "community_member";

	private static final long serialVersionUID = -3345485043463404361L;

	/**
	 * Defaults to true, while containsFurtherInfoToBeLoaded defaults to false; both flags
	 * round-trip through JSON and are changed only by their setters or by initializeFromJson.
	 */
	private boolean hasBeenLoaded = true;

	private List<TagTO> tags = new ArrayList<TagTO>();

	private String delReason = "";

	private String orgId;

	/**
	 * Starts at -1 and is not derived from the children list; it changes only through
	 * setNumberChildren or the "numberChildren" JSON property.
	 */
	private int numberChildren = -1;

	private String descriptionMimeType = "";

	private boolean containsFurtherInfoToBeLoaded = false;

	/**
	 * setChildren stores the given list itself and getChildren returns it, so callers that change
	 * the returned list change this node's children.
	 */
	private List<ForumTO> children = new ArrayList<ForumTO>();

	/**
	 * All six default to the empty string. getObjectAsCSV checks originalForumName and
	 * originalForumUuid against "" to choose its forum column, and the reply subclass uses
	 * originalForumUuid and originalTopic as uids for its placeholder forum and topic when it has
	 * no parent.
	 */
	private String originalForumName = "";
	private String originalForumUuid = "";
	private String originalCreateDate = "";
	private String originalOwner = "";
	private String originalTopic = "";
	private String originalParent = "";

	public void setHasBeenLoaded(boolean hasBeenLoaded) {
		this.hasBeenLoaded = hasBeenLoaded;
	}

	public boolean isHasBeenLoaded() {
		return hasBeenLoaded;
	}

	public void setContainsFurtherInfoToBeLoaded(
			boolean containsFurtherInfoToBeLoaded) {
		this.containsFurtherInfoToBeLoaded = containsFurtherInfoToBeLoaded;
	}

	public boolean isContainsFurtherInfoToBeLoaded() {
		return containsFurtherInfoToBeLoaded;
	}

	public void setModifierUser(MemberTO modifierUser) {
		setModifier(modifierUser);
	}

	public MemberTO getModifierUser() {
		return getModifier();
	}

	public void setDescriptionMimeType(String descriptionMimeType) {
		this.descriptionMimeType = descriptionMimeType;
	}

	public String getDescriptionMimeType() {
		return descriptionMimeType;
	}

	@Override
	public void setChildren(List<ForumTO> children) {
		this.children = children;
	}

	@Override
	public List<ForumTO> getChildren() {
		return children;
	}

	/**
	 * Clones by serializing to JSON and rebuilding through initializeFromJSON. On SharedException
	 * it returns an empty base ForumTO, not the subclass.
	 */
	public ForumTO clone(boolean includeChildren) {
		try {
			JSONObject map = getJSONMap(includeChildren);
			
			// If the map has no class name or an unlisted one, initializeFromJSON returns null,
			// and clone then returns null rather than the empty ForumTO of the catch branch.
			return initializeFromJSON(map);
		} catch (SharedException e) {
			e.printStackTrace();
			return new ForumTO();
		}
	}

	@Override
	public JSONObject getJSONMap(boolean includeChildren) throws SharedException {
		// The superclass map is filled first, and this class adds its own keys to it; subclasses
		// such as the reply call this and then add theirs.
		JSONObject debugMap = super.getJSONMap(includeChildren);

		// Children are written only when requested; a clone without them keeps an empty children
		// list.
		if (includeChildren) {
			debugMap.addProperty("children", JSONSerializer.parseObjectToJSON(children, true));
		}

		debugMap.addProperty("containsFurtherInfoToBeLoaded",
				JSONSerializer.parseObjectToJSON(containsFurtherInfoToBeLoaded, false));
		debugMap.addProperty("delReason", JSONSerializer.parseObjectToJSON(delReason, false));
		debugMap.addProperty("descriptionMimeType", JSONSerializer.parseObjectToJSON(descriptionMimeType, false));
		debugMap.addProperty("hasBeenLoaded", JSONSerializer.parseObjectToJSON(hasBeenLoaded, false));
		// The modifier goes out under "modifierUser"; initializeFromJson reads it back through
		// setModifierUser, which delegates to setModifier.
		debugMap.addProperty("modifierUser", JSONSerializer.parseObjectToJSON(getModifier(), false));
		debugMap.addProperty("numberChildren", JSONSerializer.parseObjectToJSON(numberChildren, false));
		debugMap.addProperty("orgId", JSONSerializer.parseObjectToJSON(orgId, false));
		debugMap.addProperty("tags", JSONSerializer.parseObjectToJSON(tags, false));
		
		debugMap.addProperty("originalCreateDate", JSONSerializer.parseObjectToJSON(originalCreateDate, false));
		// The key "originalForum" maps to originalForumName; initializeFromJson must read the same
		// key.
		debugMap.addProperty("originalForum", JSONSerializer.parseObjectToJSON(originalForumName, false));
		debugMap.addProperty("originalForumUuid", JSONSerializer.parseObjectToJSON(originalForumUuid, false));
		debugMap.addProperty("originalOwner", JSONSerializer.parseObjectToJSON(originalOwner, false));
		debugMap.addProperty("originalParent", JSONSerializer.parseObjectToJSON(originalParent, false));
		debugMap.addProperty("originalTopic", JSONSerializer.parseObjectToJSON(originalTopic, false));
		
		return debugMap;
	}

	@Override
	public void initializeFromJson(JSONObject json) {
		// The superclass fields are restored before the original-source fields and the children,
		// so the subclass override that calls this method sees them all set before it reads its
		// own keys.
		super.initializeFromJson(json);

		originalCreateDate = json.getProperty("originalCreateDate").getString();
		originalForumName = json.getProperty("originalForum").getString();
		originalForumUuid = json.getProperty("originalForumUuid").getString();
		originalOwner = json.getProperty("originalOwner").getString();
		originalParent = json.getProperty("originalParent").getString();
		originalTopic = json.getProperty("originalTopic").getString();

		// The list is reset and refilled through the overridable addChild. Subclasses therefore
		// filter by type, drop uid duplicates and restore parent links. This runs before the
		// subclass reads its own fields.
		JSON children = json.getProperty("children");
		if (children instanceof JSONArray) {
			this.children = new ArrayList<ForumTO>();
			for (int i = 0; i < ((JSONArray)children).size(); i++) {
				// The factory can return null for an entry without a known class name. Base
				// addChild then stores the null, while the reply override drops it because null
				// fails its instanceof check.
				addChild(initializeFromJSON(((JSONArray)children).getObject(i)));
			}
		}

		containsFurtherInfoToBeLoaded = json.getProperty("containsFurtherInfoToBeLoaded").getBoolean();
		delReason = json.getProperty("delReason").getString();

		descriptionMimeType = json.getProperty("descriptionMimeType").getString();
		hasBeenLoaded = json.getProperty("hasBeenLoaded").getBoolean();

		JSON mod = json.getProperty("modifierUser");
		if (mod instanceof JSONObject) {
			// When "modifierUser" is not a JSON object, the current modifier is left unchanged
			// rather than cleared.
			setModifierUser(MemberTO.initializeFromJSON(mod));
		}
		
		// The stored count is taken as it was written, even if the children array was omitted
		// because the map was built without children.
		numberChildren = json.getProperty("numberChildren").getInt();

		orgId = json.getProperty("orgId").getString();

		JSON tagArray = json.getProperty("tags");
		// Tags are replaced only when the property is an array; otherwise the existing list stays.
		if (tagArray != null && tagArray instanceof JSONArray) {
			tags = new ArrayList<TagTO>();
			for (int i = 0; i < ((JSONArray)tagArray).size(); i++) {
				tags.add(TagTO.initializeFromJSON(((JSONArray)tagArray).getObject(i)));
			}
		}
	}

	/**
	 * The base version appends without a type check, uid deduplication or parent link; a duplicate
	 * or null child is stored as given.
	 */
	public void addChild(ForumTO child) {
		children.add(child);
	}

	/**
	 * Picks the concrete type from "___className". A non-object, a null name or a class not listed
	 * here returns null, so every new subclass must be added to this chain.
	 */
	public static ForumTO initializeFromJSON(JSON json) {
		if (json instanceof JSONObject) {
			String className = ((JSONObject)json)
					.getProperty("___className").getString();

			if (className == null) {
				return null;
			}

			ForumTO ret = null;
			// Matching uses Class.getName, so renaming or moving any of these classes changes the
			// name this chain expects in stored JSON.
			if (className.equals(ForumTO.class.getName())) {
				ret = new ForumTO();
			} else if (className.equals(ForumGeneralTO.class.getName())) {
				ret = new ForumGeneralTO();
			} else if (className.equals(ForumReplyTO.class.getName())) {
				ret = new ForumReplyTO();
			} else if (className.equals(ForumTopicTO.class.getName())) {
				ret = new ForumTopicTO();
			} else if (className.equals(ForumAttachmentTO.class.getName())) {
				ret = new ForumAttachmentTO();
			} else if (className.equals(ForumImageTO.class.getName())) {
				ret = new ForumImageTO();
			}

			if (ret == null) {
				return null;
			}

			// initializeFromJson is overridden, so this runs the subclass version, which calls
			// this class's version first and then reads its own keys.
			ret.initializeFromJson((JSONObject)json);

			return ret;
		}
		return null;
	}

	public String toHtmlString() {
		// Each child renders itself inside an li element, so a nested tree becomes nested ul lists
		// whose depth matches the tree.
		StringBuilder build = new StringBuilder();
		build.append(toString());

		if (children.size() > 0) {
			build.append("<ul>");
			for (ForumTO child : children) {
				build.append("<li>" + child.toHtmlString() + "</li>");
			}
			build.append("</ul>");
		}

		return build.toString();
	}

	/**
	 * A null argument and children without a uid never match; otherwise children are compared by
	 * uid equality.
	 */
	protected boolean childrenContain(ForumTO topic) {
		if (topic == null) {
			return false;
		}

		for (ForumTO f : getChildren()) {
			// Only the stored child's uid is null-checked; when the argument's uid is null, equals
			// returns false and no child matches.
			if (f.getUid() != null && f.getUid().equals(topic.getUid())) {
				return true;
			}
		}

		return false;
	}

	// Tags
	public void setTags(List<TagTO> tags) {
		this.tags = tags;
	}

	public List<TagTO> getTags() {
		return tags;
	}

	/**
	 * These three columns must stay in the same order as the values appended in getObjectAsCSV.
	 */
	@Override
	public List<String> getHeaderForCSV() {
		List<String> params = super.getHeaderForCSV();
		
		params.add("Forum");
		params.add("Type");
		params.add("URL");
		
		return params;
	}
	
	@Override
	public List<String> getObjectAsCSV() {
		// The superclass columns come first and the three columns below follow in the order of
		// getHeaderForCSV.
		List<String> params = super.getObjectAsCSV();
		
		// A plain ForumTO, an attachment or an image leaves forum null here, so such an entry
		// always takes the else branch and prints its own original-forum fields.
		ForumGeneralTO forum = null;
		if (this instanceof ForumGeneralTO) {
			forum = (ForumGeneralTO)this;
		} else if (this instanceof ForumTopicTO) {
			forum = ((ForumTopicTO)this).getForum();
		} else if (this instanceof ForumReplyTO) {
			forum = ((ForumReplyTO)this).getForum();
		}
		
		// For example, a forum name "Name" with uuid "id" gives "Name (id)". Entries whose
		// original-forum fields are empty show the forum resolved above.
		if (forum != null && "".equals(originalForumName) && "".equals(originalForumUuid)) {
			params.add(forum.getName() + " (" + forum.getUid() + ")");
		} else {
			params.add(originalForumName + " (" + originalForumUuid + ")");
		}
		// Anything that is neither a forum nor a topic, attachments included, is labelled "Reply".
		params.add((this instanceof ForumGeneralTO) ? "Forum" : ((this instanceof ForumTopicTO) ? "Topic" : "Reply" ));
	
		// The last column is the relative path built by getConnectionsUrl, e.g.
		// "/forums/html/topic?id=t1" for a topic with uid "t1".
		params.add(getConnectionsUrl());
		
		return params;
	}
	
	/**
	 * Forum uid "f1" gives "/forums/html/forum?id=f1". A reply with topic uid "t1" gives
	 * "/forums/html/topic?id=t1". Any other node uses its own uid after "topic?id=".
	 */
	public String getConnectionsUrl() {
		String ret = "/forums/html/";
		if (this instanceof ForumGeneralTO) {
			ret += "forum";
		} else {
			ret += "topic";
		}
		ret += "?id=";
		if (this instanceof ForumReplyTO) {
			// A reply without a parent resolves to a placeholder topic whose uid is originalTopic,
			// so originalTopic "t9" gives "/forums/html/topic?id=t9".
			ret += ((ForumReplyTO)this).getTopic().getUid();
		} else {
			ret += getUid();
		}
		return ret;
	}

	public void setDelReason(String delReason) {
		this.delReason = delReason;
	}

	public String getDelReason() {
		return delReason;
	}

	public void setNumberChildren(int numberChildren) {
		this.numberChildren = numberChildren;
	}

	public int getNumberChildren() {
		return numberChildren;
	}

	public String getOrgId() {
		return orgId;
	}

	public void setOrgId(String orgId) {
		this.orgId = orgId;
	}

	public String getOriginalForumName() {
		return originalForumName;
	}

	/**
	 * The value is stored in originalForumName, which is the field behind the "originalForum" JSON
	 * key.
	 */
	public void setOriginalForumName(String originalForum) {
		this.originalForumName = originalForum;
	}

	public String getOriginalCreateDate() {
		return originalCreateDate;
	}

	public void setOriginalCreateDate(String originalCreateDate) {
		this.originalCreateDate = originalCreateDate;
	}

	public String getOriginalOwner() {
		return originalOwner;
	}

	public void setOriginalOwner(String originalOwner) {
		this.originalOwner = originalOwner;
	}

	public String getOriginalTopic() {
		return originalTopic;
	}

	public void setOriginalTopic(String originalTopic) {
		this.originalTopic = originalTopic;
	}

	public String getOriginalParent() {
		return originalParent;
	}

	public void setOriginalParent(String originalParent) {
		this.originalParent = originalParent;
	}

	public String getOriginalForumUuid() {
		return originalForumUuid;
	}

	public void setOriginalForumUuid(String originalForumUuid) {
		this.originalForumUuid = originalForumUuid;
	}
}
