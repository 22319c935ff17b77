/*
 * Holds one blog with its settings, members, tags, links, media and entries, and converts it to
 * and from a JSON tree, CSV rows and an HTML summary. getJSONMap writes the superclass properties
 * first and then each field through JSONSerializer, adding the entries only when includeChildren
 * is true. initializeFromJson reads the same keys back, and the static initializeFromJSON chooses
 * BlogTO or a subclass from the "___className" property before delegating to it. Entries added
 * through addBlogEntry, including those read from JSON, get a back-reference to this blog. The CSV
 * header and the CSV row both drop columns 8 and 3 after appending, so the two methods must change
 * together.
 */
package de.ralbevia.connections.adminui.shared.to.blogs;

import com.google.gwt.user.client.rpc.IsSerializable;

import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.to.AbstractChildrenTO;
import de.ralbevia.connections.adminui.shared.to.CommunityTO;
import de.ralbevia.connections.adminui.shared.to.FileTO;
import de.ralbevia.connections.adminui.shared.to.MemberTO;
import de.ralbevia.connections.adminui.shared.to.TagTO;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSON;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONArray;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BlogTO extends AbstractChildrenTO<BlogEntryTO> implements IsSerializable, Serializable {
	private static final long serialVersionUID = -5510177067160703955L;

	/**
	 * Role codes for blog members; toHtmlStringIncludingChildren compares member roles against the
	 * strings "7" and "15", which match these values.
	 */
	public static final short MEMBER_ROLE_OWNER = 15;
	public static final short MEMBER_ROLE_AUTHOR = 7;
	public static final short MEMBER_ROLE_DRAFT = 3;

	/**
	 * Each restricted type is its open counterpart plus 128 (1 becomes 129, 9 becomes 137), and
	 * getObjectAsCSV gives both members of a pair the same label.
	 */
	public static final short TYPE_BLOG = 0;
	public static final short TYPE_COMMUNITYBLOG = 1;
	public static final short TYPE_COMMUNITYBLOG_RESTRICTED = 129;
	public static final short TYPE_IDEATIONBLOG_RESTRICTED = 137;
	public static final short TYPE_IDEATIONBLOG = 9;

	/**
	 * Ideation status codes, which getObjectAsCSV only reports when the blog type is one of the
	 * two ideation types.
	 */
	public static final short IDEATIONBLOG_STATUS_FROZEN = 2;
	public static final short IDEATIONBLOG_STATUS_OPEN = 0;
	public static final short IDEATIONBLOG_STATUS_STOPIDEACREATION = 1;

	/**
	 * Starts as open, so an ideation blog with no status set reports "Open" in CSV.
	 */
	private short ideationblog_status = IDEATIONBLOG_STATUS_OPEN;

	private String orgId;
	private short type;
	private String text;
	private String handle = "";
	private FileTO contentImportFile;

	/**
	 * Each list is non-null at construction, and initializeFromJson replaces one only when the
	 * JSON holds an array under its key; otherwise the current list is kept.
	 */
	private List<BlogLinkTO> links = new ArrayList<BlogLinkTO>();
	private List<String> categories = new ArrayList<String>();
	private List<MemberTO> memberTO = new ArrayList<MemberTO>();
	private List<TagTO> tags = new ArrayList<TagTO>();
	/**
	 * The child list of this transfer object, exposed to the superclass through getChildren and
	 * setChildren.
	 */
	private List<BlogEntryTO> entries = new ArrayList<BlogEntryTO>();
	private List<BlogMediaTO> media = new ArrayList<BlogMediaTO>();
	private CommunityTO ownerCommunity;
	private String originalBlogHandle = "";
	private String originalBlogName = "";

	/**
	 * Sets uid and name to empty strings so that toString and the CSV output do not start with
	 * null values.
	 */
	public BlogTO() {
		super();
		setUid("");
		setName("");
	}

	/**
	 * If copy throws, the exception is printed and swallowed, and the caller receives the fresh,
	 * empty BlogTO created above.
	 */
	public BlogTO clone(boolean includeChildren) {
		BlogTO ret = new BlogTO();

		try {
			ret = copy(ret, includeChildren);
		} catch (SharedException e) {
			e.printStackTrace();
		}
		return ret;
	}

	@Override
	public JSONObject getJSONMap(boolean includeChildren) throws SharedException {
		// Nested objects and lists are written with includeChildren false; only the entries list
		// below is written with true.
		JSONObject ret = super.getJSONMap(includeChildren);

		ret.addProperty("categories", JSONSerializer.parseObjectToJSON(categories, false));
		ret.addProperty("handle", JSONSerializer.parseObjectToJSON(handle, false));
		ret.addProperty("links", JSONSerializer.parseObjectToJSON(links, false));
		ret.addProperty("memberTO", JSONSerializer.parseObjectToJSON(memberTO, false));
		ret.addProperty("media", JSONSerializer.parseObjectToJSON(media, false));
		ret.addProperty("tags", JSONSerializer.parseObjectToJSON(tags, false));
		ret.addProperty("type", JSONSerializer.parseObjectToJSON(type, false));
		ret.addProperty("originalBlogHandle", JSONSerializer.parseObjectToJSON(originalBlogHandle, false));
		ret.addProperty("originalBlogName", JSONSerializer.parseObjectToJSON(originalBlogName, false));
		ret.addProperty("ownerCommunity", JSONSerializer.parseObjectToJSON(ownerCommunity, false));
		ret.addProperty("text", JSONSerializer.parseObjectToJSON(text, false));
		ret.addProperty("contentImportFile", JSONSerializer.parseObjectToJSON(contentImportFile, false));
		ret.addProperty("ideationblog_status", JSONSerializer.parseObjectToJSON(ideationblog_status, false));
		ret.addProperty("orgId", JSONSerializer.parseObjectToJSON(orgId, false));

		// Entries are written with includeChildren true, so each entry's own children are
		// serialized along with it.
		if (includeChildren) {
			ret.addProperty("entries", JSONSerializer.parseObjectToJSON(entries, true));
		}
		return ret;
	}

	@Override
	public void initializeFromJson(JSONObject json) {
		// Reads the base properties before this class's fields.
		super.initializeFromJson(json);
		JSON cats = json.getProperty("categories");
		if ((cats instanceof JSONArray)) {
			categories = ((JSONArray) cats).getStringList();
		}
		contentImportFile = FileTO.initializeFromJSON(json.getProperty("contentImportFile"));
		// These scalar keys are read without the null check used for media and tags, so the JSON
		// must carry them, as getJSONMap always does.
		handle = json.getProperty("handle").getString();
		text = json.getProperty("text").getString();
		type = json.getProperty("type").getShort();
		orgId = json.getProperty("orgId").getString();

		JSON linkArray = json.getProperty("links");
		if (linkArray instanceof JSONArray) {
			links = new ArrayList<BlogLinkTO>();
			for (int i = 0; i < ((JSONArray) linkArray).size(); i++) {
				links.add(BlogLinkTO.initializeFromJSON(((JSONArray) linkArray).getObject(i)));
			}
		}
		ideationblog_status = json.getProperty("ideationblog_status").getShort();

		JSON memberArray = json.getProperty("memberTO");
		if (memberArray instanceof JSONArray) {
			memberTO = new ArrayList<MemberTO>();
			for (int i = 0; i < ((JSONArray) memberArray).size(); i++) {
				memberTO.add(MemberTO.initializeFromJSON(((JSONArray) memberArray).getObject(i)));
			}
		}

		JSON mediaArray = json.getProperty("media");
		if ((mediaArray != null) && (mediaArray instanceof JSONArray)) {
			media = new ArrayList<BlogMediaTO>();
			for (int i = 0; i < ((JSONArray) mediaArray).size(); i++) {
				media.add(BlogMediaTO.initializeFromJSON(((JSONArray) mediaArray).getObject(i)));
			}
		}

		// A missing or non-object value is passed through to CommunityTO.initializeFromJSON, which
		// decides what the owner becomes.
		ownerCommunity = CommunityTO.initializeFromJSON(json.getProperty("ownerCommunity"));
		originalBlogHandle = json.getProperty("originalBlogHandle").getString();
		originalBlogName = json.getProperty("originalBlogName").getString();
		JSON tagArray = json.getProperty("tags");
		if ((tagArray != null) && (tagArray instanceof JSONArray)) {
			tags = new ArrayList<TagTO>();
			for (int i = 0; i < ((JSONArray) tagArray).size(); i++) {
				tags.add(TagTO.initializeFromJSON(((JSONArray) tagArray).getObject(i)));
			}
		}

		// Entries are added through addBlogEntry rather than assigned directly, so each one gets
		// setBlog(this).
		JSON entries = json.getProperty("entries");
		if ((entries != null) && (entries instanceof JSONArray)) {
			this.entries = new ArrayList<BlogEntryTO>();

			for (int i = 0; i < ((JSONArray) entries).size(); i++) {
				this.addBlogEntry((BlogEntryTO) BlogEntryTO.initializeFromJSON(((JSONArray) entries).getObject(i)));
			}

		}
	}

	/**
	 * Returns null for a non-object, a missing class name or an unknown class. For example, a
	 * "___className" equal to BlogEntryTO's full name yields a BlogEntryTO, and its own
	 * initializeFromJson override runs through dynamic dispatch.
	 */
	public static BlogTO initializeFromJSON(JSON json) {
		if (json instanceof JSONObject) {
			String className = ((JSONObject) json).getProperty("___className").getString();
			if (className == null) {
				return null;
			}
			BlogTO ret = null;
			if (className.equals(BlogTO.class.getName())) {
				ret = new BlogTO();
			} else if (className.equals(BlogEntryTO.class.getName())) {
				ret = new BlogEntryTO();
			} else if (className.equals(BlogCommentTO.class.getName())) {
				ret = new BlogCommentTO();
			}

			if (ret == null) {
				return null;
			}
			ret.initializeFromJson((JSONObject) json);
			return ret;
		}
		return null;
	}

	/**
	 * Keyed by uid; if two entries share a uid, the later one in the list replaces the earlier
	 * one.
	 */
	public HashMap<String, BlogEntryTO> getEntriesHashmap() {
		HashMap<String, BlogEntryTO> ret = new HashMap<String, BlogEntryTO>();
		for (BlogEntryTO e : entries) {
			ret.put(e.getUid(), e);
		}
		return ret;
	}

	/**
	 * A null entry is still appended but gets no back-reference.
	 */
	public void addBlogEntry(BlogEntryTO entry) {
		entries.add(entry);
		if (entry != null) {
			entry.setBlog(this);
		}
	}

	public List<MemberTO> getMemberTO() {
		return memberTO;
	}

	public void setMemberTO(List<MemberTO> memberTO) {
		this.memberTO = memberTO;
	}

	public List<BlogLinkTO> getLinks() {
		return links;
	}

	public void setLinks(List<BlogLinkTO> links) {
		this.links = links;
	}

	public List<String> getCategories() {
		return categories;
	}

	public void setCategories(List<String> categories) {
		this.categories = categories;
	}

	@Override
	public String toString() {
		return getName() + " (" + getUid() + ")";
	}

	public List<TagTO> getTags() {
		return tags;
	}

	public void setTags(List<TagTO> tags) {
		this.tags = tags;
	}

	@Override
	public List<String> getHeaderForCSV() {
		// After four columns are appended, index 8 is removed before index 3, because removing 3
		// first would shift the column that was at 8 down to 7. getObjectAsCSV applies the same
		// removals so that header and row stay aligned.
		List<String> stringBuffer = super.getHeaderForCSV();
		stringBuffer.add("handle");
		stringBuffer.add("ideation_blog_status");
		stringBuffer.add("type");
		stringBuffer.add("URL");
		// less stuff
		stringBuffer.remove(8);
		stringBuffer.remove(3);
		return stringBuffer;
	}

	@Override
	public List<String> getObjectAsCSV() {
		List<String> stringBuffer = super.getObjectAsCSV();

		stringBuffer.add(getHandle());

		// This local variable shadows the type field. "Blog" covers TYPE_BLOG and any value the
		// switch does not list.
		String type = "Blog";
		boolean isIdeation = false;
		switch (getType()) {
		case BlogTO.TYPE_COMMUNITYBLOG:
		case BlogTO.TYPE_COMMUNITYBLOG_RESTRICTED:
			type = "Community Blog";
			break;
		case BlogTO.TYPE_IDEATIONBLOG:
		case BlogTO.TYPE_IDEATIONBLOG_RESTRICTED:
			type = "Ideation Blog";
			isIdeation = true;
			break;
		}
		// "-" is used for non-ideation blogs and for status values the switch does not list.
		String ideationStatus = "-";
		if (isIdeation) {
			switch (ideationblog_status) {
			case BlogTO.IDEATIONBLOG_STATUS_OPEN:
				ideationStatus = "Open";
				break;
			case BlogTO.IDEATIONBLOG_STATUS_STOPIDEACREATION:
				ideationStatus = "No new ideas";
				break;
			case BlogTO.IDEATIONBLOG_STATUS_FROZEN:
				ideationStatus = "Frozen";
				break;
			}
		}
		// Added in the same order as the header: handle, ideation status, type, URL.
		stringBuffer.add(ideationStatus);
		stringBuffer.add(type);
		stringBuffer.add(getConnectionsUrl());

		// less stuff
		stringBuffer.remove(8);
		// Mirrors the removals in getHeaderForCSV, index 8 before index 3.
		stringBuffer.remove(3);
		return stringBuffer;
	}

	/**
	 * Builds a relative path from the handle, so it depends on the handle being set.
	 */
	public String getConnectionsUrl() {
		return "/blogs/" + getHandle();

	}

	public void setEntries(List<BlogEntryTO> entries) {
		this.entries = entries;
	}

	public List<BlogEntryTO> getEntries() {
		return entries;
	}

	public void setHandle(String handle) {
		this.handle = handle;
	}

	public String getHandle() {
		return handle;
	}

	/**
	 * Builds an HTML fragment with the title, tags, media and members, followed by a list of the
	 * entries rendered recursively.
	 */
	public String toHtmlStringIncludingChildren(boolean copyAttachments) {
		StringBuffer ret = new StringBuffer();

		ret.append("<h3>" + this.toString() + "</h3>");

		if (tags.size() > 0) {
			ret.append("<b>Tags:</b> ");
			for (TagTO tag : tags) {
				ret.append(tag.getName() + ", ");
			}
			// Strips the trailing ", " left after the last tag; the media block below does the
			// same.
			ret.delete(ret.length() - 2, ret.length());
			ret.append("<br/>");
		}
		if (media.size() > 0) {
			ret.append("<b>Media:</b> ");
			for (BlogMediaTO m : media) {
				ret.append(m.getName() + ", ");
			}
			ret.delete(ret.length() - 2, ret.length());
			ret.append("<br/>");
		}
		if (memberTO.size() > 0) {
			ret.append("<b>Members:</b><br/>");
			for (MemberTO member : memberTO) {
				// Skips members that are communities, groups or deleted. Any role other than "7"
				// or "15" is labelled Draft; for example, "3" becomes "Draft".
				if (!member.isCommunity() && !member.isGroup() && !member.isDeleted()) {
					String role = member.getRole().equals("7") ? "Author" : member.getRole().equals("15") ? "Owner"
							: "Draft";
					ret.append(member + " -- " + role + "<br/>");
				}
			}
		}
		// A blog without entries gets no empty list element.
		if (entries.size() == 0) {
			return ret.toString();
		}

		ret.append("<ul>");
		for (BlogEntryTO entry : entries) {
			// Each entry renders its own children and passes the copyAttachments flag on
			// unchanged.
			ret.append("<li>" + entry.toHtmlStringIncludingChildren(copyAttachments) + "</li>");
		}
		ret.append("</ul>");
		return ret.toString();
	}

	/**
	 * Matching relies on MemberTO.equals, not on object identity.
	 */
	public boolean containsMember(MemberTO member) {
		for (MemberTO m : memberTO) {
			if (m.equals(member)) {
				return true;
			}
		}
		return false;
	}

	public void setMedia(List<BlogMediaTO> media) {
		this.media = media;
	}

	public List<BlogMediaTO> getMedia() {
		return media;
	}

	public void setType(short type) {
		this.type = type;
	}

	public short getType() {
		return type;
	}

	public void setIdeationblog_status(short ideationblog_status) {
		this.ideationblog_status = ideationblog_status;
	}

	public short getIdeationblog_status() {
		return ideationblog_status;
	}

	public String getOrgId() {
		return orgId;
	}

	public void setOrgId(String orgId) {
		this.orgId = orgId;
	}

	public CommunityTO getOwnerCommunity() {
		return ownerCommunity;
	}

	public void setOwnerCommunity(CommunityTO ownerCommunity) {
		this.ownerCommunity = ownerCommunity;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public FileTO getContentImportFile() {
		return contentImportFile;
	}

	public void setContentImportFile(FileTO contentImportFile) {
		this.contentImportFile = contentImportFile;
	}

	public String getOriginalBlogName() {
		return originalBlogName;
	}

	public void setOriginalBlogName(String originalBlogName) {
		this.originalBlogName = originalBlogName;
	}

	public String getOriginalBlogHandle() {
		return originalBlogHandle;
	}

	public void setOriginalBlogHandle(String originalBlogHandle) {
		this.originalBlogHandle = originalBlogHandle;
	}

	@Override
	public List<BlogEntryTO> getChildren() {
		return getEntries();
	}

	@Override
	public void setChildren(List<BlogEntryTO> children) {
		setEntries(children);
	}

}
