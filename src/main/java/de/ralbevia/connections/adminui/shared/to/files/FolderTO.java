/*
 * Describes a file folder for the admin UI: its type, file count, visibility, community, parent
 * and library references, its files, the members it is shared with and its child folders.
 * getJSONMap and initializeFromJson carry these through the JSONSerializer model, recursing into
 * child folders, files and members through their static factories. The parent link is marked
 * @NoSerialization and is set only by addChild and setChildren, so folders parsed from JSON have
 * null parents. getHeaderForCSV and getObjectAsCSV append five columns after the superclass ones
 * and turn the type code into a label.
 */
package de.ralbevia.connections.adminui.shared.to.files;

import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.NoSerialization;
import de.ralbevia.connections.adminui.shared.to.FileTO;
import de.ralbevia.connections.adminui.shared.to.MemberTO;
import de.ralbevia.connections.adminui.shared.to.generic.AbstractTO;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSON;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONArray;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class FolderTO extends AbstractTO {

	private static final long serialVersionUID = 4940937654899336782L;

	/**
	 * Files and sharing members start as empty lists. When the matching JSON array is read they
	 * are replaced, not merged.
	 */
	private List<FileTO> files = new ArrayList<FileTO>();

	private List<MemberTO> sharedWith = new ArrayList<MemberTO>();

	/**
	 * Type identifying a standalone folder without any link to a community
	 * or parent folder.
	 */
	public static final byte TYPE_STANDALONE_FOLDER = 1;

	/**
	 * A folder which references a Community
	 */
	public static final byte TYPE_COMMUNITY_FOLDER = 3;

	/**
	 * A nested folder with a parent folder
	 */
	public static final byte TYPE_SUBFOLDER = 4;
	
	/**
	 * This collection points to a community
	 */
	public static final byte TYPE_COMMUNITY_COLLECTION = 2;

	public static final short SHARED_ROLE_READER = 1;
	public static final short SHARED_ROLE_EDITOR = 3;
	public static final short SHARED_ROLE_OWNER = 4;

	/**
	 * Holds one of the TYPE_ codes 1 to 4. Any other value is kept as it is and shown as an
	 * unknown type in the CSV export.
	 */
	private byte type;

	private int fileCount;

	private short visibility;

	private String parentUuid = "";
	private String communityUuid = "";
	/**
	 * Unlike the two uuids above, the library fields start as null.
	 */
	private String libraryUuid;
	private String libraryTitle;

	@NoSerialization
	private FolderTO parent = null;

	/**
	 * getChildrens returns this live list, so adding to it directly skips the parent link that
	 * addChild sets.
	 */
	private List<FolderTO> children = new ArrayList<FolderTO>();

	public FolderTO() {
		super();
	}




	public List<FileTO> getFiles() {
		return files;
	}

	public void setFiles(List<FileTO> files) {
		this.files = files;
	}

	@Override
	public JSONObject getJSONMap(boolean includeChildren)
			throws SharedException {
		JSONObject ret = super.getJSONMap(includeChildren);
		// Files and members are always written, with the children flag passed on to their own
		// serialisation. Child folders are written only when includeChildren is true.
		ret.addProperty("files",
				JSONSerializer.parseObjectToJSON(this.files, includeChildren));
		ret.addProperty("sharedWith",
				JSONSerializer.parseObjectToJSON(this.sharedWith, includeChildren));
		ret.addProperty("type",
				JSONSerializer.parseObjectToJSON(this.getType(), false));
		ret.addProperty("fileCount",
				JSONSerializer.parseObjectToJSON(this.fileCount, false));
		ret.addProperty("visibility",
				JSONSerializer.parseObjectToJSON(this.visibility, false));
		// This recursion follows the children lists down the whole subtree. The parent field is
		// not added here, so the output has no back-references.
		if (includeChildren) {
			ret.addProperty("children",
					JSONSerializer.parseObjectToJSON(this.children, includeChildren));
		}
		ret.addProperty("parentUuid",
				JSONSerializer.parseObjectToJSON(this.parentUuid, false));
		ret.addProperty("communityUuid",
				JSONSerializer.parseObjectToJSON(this.communityUuid, false));
		ret.addProperty("libraryTitle",
				JSONSerializer.parseObjectToJSON(this.libraryTitle, false));
		ret.addProperty("libraryUuid",
				JSONSerializer.parseObjectToJSON(this.libraryUuid, false));
		return ret;
	}

	public void initializeFromJson(JSONObject json) {
		super.initializeFromJson(json);
		// Keys must match those written by getJSONMap. Type and visibility are narrowed through
		// getByte and getShort to the width of their fields.
		this.type = json.getProperty("type").getByte();
		this.parentUuid = json.getProperty("parentUuid").getString();
		this.communityUuid = json.getProperty("communityUuid").getString();

		JSON folderArray = json.getProperty("children");

		// Each array is read only when it is present. A missing children key, as in output written
		// without includeChildren, keeps the current list.
		if (folderArray instanceof JSONArray) {
			this.children = new ArrayList<FolderTO>();
			for (int i = 0; i < (((JSONArray) folderArray).size()); ++i) {

				// Entries go through the static factory, so a non-object entry becomes a null
				// child. Children parsed here get no parent link.
				this.children.add(initializeFromJSON(((JSONArray) folderArray)
						.getObject(i)));

			}
		}

		JSON memberArray = json.getProperty("sharedWith");
		if (memberArray instanceof JSONArray) {
			this.sharedWith = new ArrayList<MemberTO>();
			for (int i = 0; i < (((JSONArray) memberArray).size()); ++i) {

				this.sharedWith.add(MemberTO
						.initializeFromJSON(((JSONArray) memberArray)
								.getObject(i)));

			}
		}
		
		JSON filesArray = json.getProperty("files");
		if (filesArray instanceof JSONArray) {
			this.files = new ArrayList<FileTO>();
			for (int i = 0; i < (((JSONArray) filesArray).size()); ++i) {

				this.files.add(FileTO.initializeFromJSON(((JSONArray) filesArray).getObject(i)));

			}
		}

		this.fileCount = json.getProperty("fileCount").getInt();
		this.visibility = json.getProperty("visibility").getShort();
		this.libraryTitle = json.getProperty("libraryTitle").getString();
		this.libraryUuid =  json.getProperty("libraryUuid").getString();

	}

	public List<MemberTO> getSharedWith() {
		return sharedWith;
	}

	public void setSharedWith(List<MemberTO> sharedWith) {
		this.sharedWith = sharedWith;
	}

	public byte getType() {
		return type;
	}

	public void setType(byte type) {
		this.type = type;
	}

	public int getFileCount() {
		return fileCount;
	}

	public void setFileCount(int fileCount) {
		this.fileCount = fileCount;
	}

	public short getVisibility() {
		return visibility;
	}

	public void setVisibility(short visibility) {
		this.visibility = visibility;
	}

	/**
	 * Returns null for anything that is not a JSON object; the list-reading loops above store that
	 * null as an entry.
	 */
	public static FolderTO initializeFromJSON(JSON object) {
		if (object instanceof JSONObject) {
			FolderTO ret = new FolderTO();
			ret.initializeFromJson((JSONObject) object);
			return ret;
		} else {
			return null;
		}
	}

	public List<FolderTO> getChildrens() {
		return this.children;
	}

	public void addChild(FolderTO f) {
		// Links both ways: the child is appended to this folder's list and its parent is set to
		// this folder.
		this.children.add(f);
		f.setParent(this);
	}

	public void setChildren(List<FolderTO> children) {
		this.children = children;
		// The given list becomes the children list itself, and each entry gets this folder as its
		// parent. A null list or a null entry throws NullPointerException.
		for (FolderTO child : children) {
			child.setParent(this);
		}
	}

	public String getParentUuid() {
		return parentUuid;
	}

	public void setParentUuid(String parentUuid) {
		this.parentUuid = parentUuid;
	}

	public String getCommunityUuid() {
		return communityUuid;
	}

	public void setCommunityUuid(String communityUuid) {
		this.communityUuid = communityUuid;
	}


	public String getLibraryUuid() {
		return libraryUuid;
	}

	public void setLibraryUuid(String libraryUuid) {
		this.libraryUuid = libraryUuid;
	}

	public String getLibraryTitle() {
		return libraryTitle;
	}

	public void setLibraryTitle(String libraryTitle) {
		this.libraryTitle = libraryTitle;
	}

	public FolderTO getParent() {
		return parent;
	}

	private void setParent(FolderTO parent) {
		this.parent = parent;
	}

	/**
	 * This function is used to get the headline for a CSV export. 
	 * It can overwritten by each Transfer object.
	 *  
	 * @return a list of string values containing the headline
	 */
	public List<String> getHeaderForCSV() {
		// Appends after the superclass headers, in the same order in which getObjectAsCSV appends
		// its values.
		List<String> ret = super.getHeaderForCSV();
		ret.add("Type");
		ret.add("Communtiy Uuid");
		ret.add("Parent Uuid");
		ret.add("File Count");
		ret.add("Visibility");
		return ret;
	}
	
	/**
	 *  This function is used to get the current object as CSV line. 
	 *  It can overwritten by each Transfer object. 
	 *  
	 * @return A list of all attributes as strings
	 */
	public List<String> getObjectAsCSV() {
		List<String> ret = super.getObjectAsCSV();
		// Maps the type code to a label; for example, 2 gives "Community collection" and 7 gives
		// "Unknown type 7".
		switch(this.type) {
		case TYPE_STANDALONE_FOLDER: ret.add("Standalone Folder"); break;
		case TYPE_COMMUNITY_COLLECTION: ret.add("Community collection"); break;
		case TYPE_COMMUNITY_FOLDER: ret.add("Community folder"); break;
		case TYPE_SUBFOLDER: ret.add("Subfolder"); break;
		default : ret.add("Unknown type " + type); break;
		}
		// The remaining values follow the header order from getHeaderForCSV, so the columns line
		// up.
		ret.add(this.communityUuid);
		ret.add(this.parentUuid);
		ret.add(fileCount+"");
		ret.add(visibility+"");
		return ret;
	}

}
