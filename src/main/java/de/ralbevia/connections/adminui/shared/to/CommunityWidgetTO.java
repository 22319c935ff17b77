/*
 * Carries one community widget between client and server as a transfer object: its widget
 * definition id, a numeric type taken from the byte constants, a location, the target community's
 * uuid, a content zip path, a map of item ids to widget definition ids, and a list of
 * source-community records. getJSONMap and initializeFromJson write and read the same seven keys
 * on top of what the parent class handles, so the two must keep matching key names. Each
 * source-community record is a flat string joined by ";;;". addSourceCommunityInfo builds these
 * records, and getSourceCommunityUuidsParsed splits them back into arrays of at least three parts.
 */
package de.ralbevia.connections.adminui.shared.to;

import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.to.generic.AbstractTO;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSON;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class CommunityWidgetTO extends AbstractChildrenTO<AbstractTO>  {
	/**
	 * Passed to String.split as a regular expression; it holds no regex metacharacters, so it
	 * splits on the literal three semicolons.
	 */
	private static final String SEPARATOR_IMPORT_FILE = ";;;";

	/**
	 * Widget type ids for the type field; each id from 0 to 21 is also the index of that widget's
	 * name in CONNECTIONS_WIDGET_NAMES, e.g. CONNECTIONS_WIDGET_FILES = 6 maps to "Files".
	 */
	public static final byte CONNECTIONS_WIDGET_ACTIVITIES = 0;
	public static final byte CONNECTIONS_WIDGET_BLOGS = 1;
	public static final byte CONNECTIONS_WIDGET_IDEATION = 2;
	
	public static final byte CONNECTIONS_WIDGET_BOOKMARKS = 3;
	public static final byte CONNECTIONS_WIDGET_EVENTS = 4;
	
	public static final byte CONNECTIONS_WIDGET_FEEDS = 5;
	public static final byte CONNECTIONS_WIDGET_FILES = 6;
	public static final byte CONNECTIONS_WIDGET_FORUMS = 7;
	public static final byte CONNECTIONS_WIDGET_GALLERY = 8;
	public static final byte CONNECTIONS_WIDGET_LIBRARY = 9;
	public static final byte CONNECTIONS_WIDGET_MEDIA_GALLERY= 10;
	public static final byte CONNECTIONS_WIDGET_RECENT_UPDATES = 11;
	public static final byte CONNECTIONS_WIDGET_RELATED_COMMUNITIES = 12;
	public static final byte CONNECTIONS_WIDGET_STATUS_UPDATES = 13;
	public static final byte CONNECTIONS_WIDGET_SUBCOMMUNITIES = 14;
	public static final byte CONNECTIONS_WIDGET_WIKIS = 15;
	public static final byte CONNECTIONS_WIDGET_MEMBERSSUMMARY = 16;
	public static final byte CONNECTIONS_WIDGET_DESCRIPTION = 17;
	public static final byte CONNECTIONS_WIDGET_TAGS = 18;
	public static final byte CONNECTIONS_WIDGET_RICHCONTENT = 19;
	public static final byte CONNECTIONS_WIDGET_IMPORTANT_BOOKMARKS = 20;
	public static final byte CONNECTIONS_WIDGET_HIGHLIGHTS = 21;
	
	/** Spezialfall. Inoffizielles Widget für Ordner */
	public static final byte CONNECTIONS_WIDGET_FOLDERS = -5;
	
	/**
	 * Fixed-size list from Arrays.asList, indexed by the type constants, so a new constant needs
	 * its name appended at the matching position; CONNECTIONS_WIDGET_FOLDERS (-5) has no entry
	 * here.
	 */
	public static final List<String> CONNECTIONS_WIDGET_NAMES = Arrays.asList(
			"Activities", //ACTIVITIES
			"Blog", //BLOGS
			"IdeationBlog", //IDEATION
			"Bookmarks", //BOOKMARKS
			"Calendar", //EVENTS
			"Feeds", //FEEDS
			"Files", //FILES
			"Forum", //FORUMS
			"Gallery", //GALLERY
			"Library", //LIBRARY
			"MediaGallery", //MEDIA_GALLERY
			"RecentUpdates", //RECENT_UPDATES
			"RelatedCommunities", //RELATED_COMMUNITIES
			"StatusUpdates", //STATUS_UPDATES
			"SubcommunityNav", //SUBCOMMUNITIES
			"Wiki", // WIKIS
			"MembersSummary", // MEMBERSSUMMARY
			"description", // DESCRIPTION
			"Tags", // TAGS
			"RichContent", // RICHCONTENT
			"ImportantBookmarks", // IMPORTANT_BOOKMARKS
			"Highlights"//HIGHLIGHTS
	);
	private static final long serialVersionUID = 1L;
	private String defId = "";
	/**
	 * -1 matches none of the type constants, so a fresh object has no widget type until setType is
	 * called.
	 */
	private byte type = -1;
	private String location = "";
	/**
	 * Exposed through getCommunityUuidWithoutZipfile and its setter, but stored under the JSON key
	 * "communityUuid".
	 */
	private String communityUuid = "";
	private String communityZipfilePath = "";
	
	/** HashMap definition. key value pair of itemID and the corresponding widgetDefId */
	private HashMap<String,String> itemSet = new HashMap<>();
	
	/**
	 * Source-community records of the form "communityId;;;contentZipFileId;;;sourceWidgetId";
	 * getSourceCommunityUuids hands out this same list, so changes made through it show up here.
	 */
	private List<String> communityUuids = new ArrayList<>();
	
	public CommunityWidgetTO() {
	}
	
	public String getDefId() {
		return defId;
	}
	public void setDefId(String defId) {
		this.defId = defId;
	}
	public byte getType() {
		return type;
	}
	public void setType(byte type) {
		this.type = type;
	}
	public String getLocation() {
		return location;
	}
	public void setLocation(String location) {
		this.location = location;
	}
	public String getCommunityUuidWithoutZipfile() {
		return communityUuid;
	}
	public void setCommunityUuidWithoutZipfile(String communityUuid) {
		this.communityUuid = communityUuid;
	}
	
	@Override
	public String toString() {
		// E.g. defId "Files", name "Project files" and uid "42" give "Files (Project files) 42".
		return this.defId + " (" + this.getName() + ") " + this.getUid();
	}
	
	@Override
	public void initializeFromJson(JSONObject jsn) {
		// The parent's fields are filled first, then this class's keys, which must match the names
		// written in getJSONMap.
		super.initializeFromJson(jsn);
		
		communityUuid = jsn.getProperty("communityUuid").getString();
		communityUuids = jsn.getProperty("communityUuids").getStringList();
		communityZipfilePath = jsn.getProperty("communityZipfilePath").getString();
		defId = jsn.getProperty("defId").getString();
		type = jsn.getProperty("type").getByte();
		location = jsn.getProperty("location").getString();
		itemSet = jsn.getProperty("itemSet").getStringHashMap();
	}
	
	@Override
	public JSONObject getJSONMap(boolean includeChildren) throws SharedException {
		// The parent's map is requested with false for any includeChildren value; this class
		// reports no children anyway.
		JSONObject ret = super.getJSONMap(false);
		
		ret.addProperty("communityUuid", JSONSerializer.parseObjectToJSON(communityUuid, false));
		ret.addProperty("communityUuids", JSONSerializer.parseObjectToJSON(communityUuids, false));
		ret.addProperty("communityZipfilePath", JSONSerializer.parseObjectToJSON(communityZipfilePath, false));
		ret.addProperty("defId", JSONSerializer.parseObjectToJSON(defId, false));
		ret.addProperty("type", JSONSerializer.parseObjectToJSON(type, false));
		ret.addProperty("location", JSONSerializer.parseObjectToJSON(location, false));
		ret.addProperty("itemSet", JSONSerializer.parseObjectToJSON(itemSet, false));
		
		return ret;
	}
	
	/**
	 * Returns null for anything that is not a JSONObject, otherwise a new instance filled by
	 * initializeFromJson.
	 */
	public static CommunityWidgetTO initializeFromJSON(JSON json) {
		if (json instanceof JSONObject) {
			CommunityWidgetTO ret = new CommunityWidgetTO();
			ret.initializeFromJson((JSONObject) json);
			return ret;
		} else {
			return null;
		}
	}
	
	
	public HashMap<String, String> getItemSet() {
		return itemSet;
	}
	public void setItemSet(HashMap<String, String> itemSet) {
		this.itemSet = itemSet;
	}
	
	
	public List<String[]> getSourceCommunityUuidsParsed() {
		return getSourceCommunityUuidsParsed(communityUuids);
	}
	
	/**
	 * @param sourceCommunityUuids List of strings, separated by ";;;" into source community uuid, content zip file id and source widget id
	 * @return The source communities parsed into arrays
	 */
	public static List<String[]> getSourceCommunityUuidsParsed(List<String> sourceCommunityUuids) {
		List<String[]> ret = new ArrayList<>();
		
		// A null element makes id.split throw NullPointerException.
		for (String id : sourceCommunityUuids) {
			// String.split drops trailing empty parts, so "c1;;;;;;" gives just ["c1"], while
			// "c1;;;z1;;;w1" gives three parts.
			String[] split = id.split(SEPARATOR_IMPORT_FILE);
			
			// Shorter results are padded with "" to exactly three slots, so callers can always
			// read indexes 0 to 2; e.g. ["c1"] becomes ["c1", "", ""]. Results with three or more
			// parts are kept as split, including any parts beyond the third.
			if (split.length < 3) {
				//Das Array mit mindestens einer Länge von 3 anlegen!
				String[] actual = new String[3];
				
				//Dann übertragen!
				for (int i = 0; i < 3; i++) {
					//Fehlende Teile mit leerem String auffüllen
					actual[i] = i < split.length ? split[i] : "";
				}
				
				ret.add(actual);
			} else {
				//Sonst unverändert übernehmen
				ret.add(split);
			}
		}
		
		return ret;
	}
		
	public List<String> getSourceCommunityUuids() {
		return communityUuids;
	}
	
	/**
	 * Appends the record to this object's own communityUuids list.
	 */
	public void addSourceCommunityInfo(String communityId, String contentZipFileId, String sourceWidgetId) {
		addSourceCommunityInfo(communityId, contentZipFileId, sourceWidgetId, communityUuids);
	}
	
	public static void addSourceCommunityInfo(String communityId, String contentZipFileId, String sourceWidgetId, List<String> sourceCommunityList) {
		// A null contentZipFileId or sourceWidgetId leaves its slot empty, but both separators are
		// still written, so positions stay fixed: ("c1", null, "w2") gives "c1;;;;;;w2", which
		// parses back to ["c1", "", "w2"]. A null communityId is concatenated as the text "null".
		String info = communityId + SEPARATOR_IMPORT_FILE;
		
		if (contentZipFileId != null) {
			info += contentZipFileId;
		}
		
		info += SEPARATOR_IMPORT_FILE;
		
		if (sourceWidgetId != null) {
			info += sourceWidgetId;
		}
		
		sourceCommunityList.add(info);
	}

	/**
	 * This type has no children: getChildren returns null and setChildren ignores its argument, so
	 * callers walking a tree must handle null here.
	 */
	@Override
	public List<AbstractTO> getChildren() {
		return null;
	}

	@Override
	public void setChildren(List<AbstractTO> children) {
		
	}

	public String getCommunityZipfilePath() {
		return communityZipfilePath;
	}

	public void setCommunityZipfilePath(String communityZipfilePath) {
		this.communityZipfilePath = communityZipfilePath;
	}
	
}
