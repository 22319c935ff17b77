/*
 * Carries one file's metadata, its tags, the members it is shared with and optionally its raw
 * bytes, on top of the shared fields of AbstractTO, and can travel over GWT RPC and Java
 * serialization as well as JSON. getJSONMap and initializeFromJson both call the base class first
 * and then write or read the same set of keys, and initializeFromJSON wraps the reading side as a
 * factory. getHeaderForCSV and getObjectAsCSV each append ten entries to the base lists and must
 * stay in the same order. The short constants give the codes held in libraryType, visibility and
 * related fields.
 */
package de.ralbevia.connections.adminui.shared.to;

import com.google.gwt.user.client.rpc.IsSerializable;

import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.to.generic.AbstractTO;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FileTO extends AbstractTO implements IsSerializable,Serializable {

    /**
     * Codes meant for libraryType. This class stores and serializes the value as given and never
     * checks it against these constants.
     */
    public final static short LIBRARY_TYPE_ALL = 0;
    public final static short LIBRARY_TYPE_PERSONAL = 1;
    public final static short LIBRARY_TYPE_COMMUNITY = 2;
    public final static short LIBRARY_TYPE_SYSTEM = 4;
    
    public final static short TYPE_EXTERNAL = 6;
    public final static short TYPE_INTERNAL = 7;

    /**
     * Codes for the visibility field. It is read from JSON as a short and stored without a range
     * check.
     */
    public final static short VISIBILITY_ALL = 0;
    public final static short VISIBILITY_PUBLIC = 1;
    public final static short VISIBILITY_PRIVATE = 2;
    public final static short VISIBILITY_SHARED = 3;
    
    public final static short SHARED_ROLE_READER = 1;
    public final static short SHARED_ROLE_EDITOR = 2;
    public final static short SHARED_ROLE_OWNER = 4;

    public final static short CONTENTTRANSFER_TYPE_WIKIS  = 1;
    public final static short CONTENTTRANSFER_TYPE_BLOGS = 2; 
    public final static short CONTENTTRANSFER_TYPE_ACTIVITIES = 3;
    public final static short CONTENTTRANSFER_TYPE_FORUMS = 4;
    public final static short CONTENTTRANSFER_TYPE_COMMUNITIES = 5;
    
    private static final long serialVersionUID = -2392122420183571875L;

    public final static short STATUS_ACTIVE = 1;
    public final static short STATUS_ALL = 0;
    public final static short STATUS_DELETED = 2;
    
    /**
     * Adds the file fields to the JSON object built by AbstractTO. Each key written here is read
     * back by initializeFromJson, so a new field needs the same key in both methods. Lists and the
     * byte array go to parseObjectToJSON as they are, with includeChildren fixed to false.
     */
    public JSONSerializer.JSONObject getJSONMap(boolean includeChildren) throws SharedException {
        JSONSerializer.JSONObject ret = super.getJSONMap(includeChildren);
        
        ret.addProperty("fileId", JSONSerializer.parseObjectToJSON(this.fileId, false));
        ret.addProperty("byteContent", JSONSerializer.parseObjectToJSON(this.byteContent, false));
        ret.addProperty("locked", JSONSerializer.parseObjectToJSON(this.locked, false));
        
        ret.addProperty("fileSize", JSONSerializer.parseObjectToJSON(this.fileSize, false));
        ret.addProperty("orgId", JSONSerializer.parseObjectToJSON(this.orgId, false));
        ret.addProperty("label", JSONSerializer.parseObjectToJSON(this.label, false));
        ret.addProperty("visibility", JSONSerializer.parseObjectToJSON(this.visibility, false));
        ret.addProperty("fileSystemId", JSONSerializer.parseObjectToJSON(this.fileSystemId, false));
        ret.addProperty("totalSize", JSONSerializer.parseObjectToJSON(this.totalSize, false));
        ret.addProperty("libraryType", JSONSerializer.parseObjectToJSON(this.libraryType, false));
        ret.addProperty("libraryUuid", JSONSerializer.parseObjectToJSON(this.libraryUuid, false));
        ret.addProperty("libraryName", JSONSerializer.parseObjectToJSON(this.libraryName, false));
        ret.addProperty("summary", JSONSerializer.parseObjectToJSON(this.summary, false));
        ret.addProperty("fileSystemUrl", JSONSerializer.parseObjectToJSON(this.fileSystemUrl, false));
        ret.addProperty("sharedWith", JSONSerializer.parseObjectToJSON(this.sharedWith, false));
        ret.addProperty("numberVersions", JSONSerializer.parseObjectToJSON(this.numberVersions, false));
        ret.addProperty("mimeType", JSONSerializer.parseObjectToJSON(this.mimeType, false));
        ret.addProperty("tags", JSONSerializer.parseObjectToJSON(this.tags, false));
      
        
        return ret;
    }

    /**
     * Fills the fields from a JSON object of the shape getJSONMap produces, after the base class
     * has read its own keys. Scalar fields are overwritten unconditionally. Tags, sharedWith and
     * byteContent change only when their property is a JSON array, so a missing or non-array value
     * keeps the current list or array.
     */
    public void initializeFromJson(JSONSerializer.JSONObject json) {
        super.initializeFromJson(json);
        this.mimeType = json.getProperty("mimeType").getString();
        this.locked = json.getProperty("locked").getBoolean();
        this.fileId = json.getProperty("fileId").getString();
        
        this.fileSize = json.getProperty("fileSize").getInt();
        this.numberVersions = json.getProperty("numberVersions").getInt();
        this.orgId = json.getProperty("orgId").getString();
        this.label = json.getProperty("label").getString();
        this.visibility = json.getProperty("visibility").getShort();
        this.fileSystemId = json.getProperty("fileSystemId").getString();
        this.totalSize = json.getProperty("totalSize").getLong();
        this.libraryType = json.getProperty("libraryType").getShort();
        this.libraryUuid = json.getProperty("libraryUuid").getString();
        this.libraryName = json.getProperty("libraryName").getString();
        this.summary = json.getProperty("summary").getString();
        this.fileSystemUrl = json.getProperty("fileSystemUrl").getString();
        
        {
            JSONSerializer.JSON tagArray = json.getProperty("tags");
            // A fresh list replaces the current one, so no earlier tags survive. Each element is
            // built by TagTO.initializeFromJSON in array order.
            if ( tagArray instanceof JSONSerializer.JSONArray ) {
                this.tags = new ArrayList<TagTO>();
                
                for ( int i = 0; i < ((JSONSerializer.JSONArray) tagArray).size(); i++ ) {
                    this.tags.add(TagTO.initializeFromJSON(((JSONSerializer.JSONArray) tagArray).getObject(i)));
                }
            }
        }
        
        {
            JSONSerializer.JSON memberArray = json.getProperty("sharedWith");
            if ( memberArray instanceof JSONSerializer.JSONArray ) {
                this.sharedWith = new ArrayList<MemberTO>();
                
                for ( int i = 0; i < ((JSONSerializer.JSONArray) memberArray).size(); i++ ) {
                    this.sharedWith.add(MemberTO.initializeFromJSON(((JSONSerializer.JSONArray) memberArray).getObject(i)));
                }
            }
        }

        {
            JSONSerializer.JSON contentArrayJSON = json.getProperty("byteContent");
            if ( contentArrayJSON instanceof JSONSerializer.JSONArray ) {
                int size = ((JSONSerializer.JSONArray) contentArrayJSON).size();
                // The array is sized from the JSON array up front. A null entry leaves its slot at
                // 0, so three entries with a null in the middle give {b0, 0, b2}.
                this.byteContent = new byte[size];
                
                for ( int i = 0; i < ((JSONSerializer.JSONArray) contentArrayJSON).size(); i++ ) {
                    JSONSerializer.JSON byteObject = ((JSONSerializer.JSONArray) contentArrayJSON).getObject(i);
                    if ( byteObject != null ) this.byteContent[i] = byteObject.getByte();
                }
            }
        }
    }

    public void setName(String name) {
        super.setName(name);
    }
    
    /**
     * Title is an alias for the name held by AbstractTO. setTitle goes through setName, so an
     * override of setName also applies here.
     */
    public void setTitle(String title) {
        setName(title);
    }
    
    public String getTitle() {
        return getName();
    }
    
    public void setLabel(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
    
    public void setVisibility(short visibility) {
        this.visibility = visibility;
    }

    public short getVisibility() {
        return visibility;
    }

    public void setFileSystemId(String fileSystemId) {
        this.fileSystemId = fileSystemId;
    }

    public String getFileSystemId() {
        return fileSystemId;
    }

    public void setFileSize(int fileSize) {
        this.fileSize = fileSize;
    }

    public int getFileSize() {
        return fileSize;
    }
    
    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }
    
    public long getTotalSize() {
        return totalSize;
    }

    public void setLibraryUuid(String libraryUuid) {
        this.libraryUuid = libraryUuid;
    }

    public String getLibraryUuid() {
        return libraryUuid;
    }

    public void setLibraryType(short libraryType) {
        this.libraryType = libraryType;
    }

    public short getLibraryType() {
        return libraryType;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getSummary() {
        return summary;
    }
    
    /**
     * Appends the file-system URL in parentheses only when it is set. With toString() giving
     * "report" and the URL "u", the result is "report (u)".
     */
    public String toExtendedString(){
        String ret = toString();
        if(this.fileSystemUrl != null){
            ret += " (" + this.fileSystemUrl + ")";
        }
        return ret;
    }

    public void setLibraryName(String libraryName) {
        this.libraryName = libraryName;
    }

    public String getLibraryName() {
        return libraryName;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileSystemUrl(String fileSystemUrl) {
        this.fileSystemUrl = fileSystemUrl;
    }

    public String getFileSystemUrl() {
        return fileSystemUrl;
    }
    
    public String getOrgId(){
        return this.orgId;
    }
    
    public void setOrgId(String value){
        this.orgId = value;
    }
    
    /**
     * Does not check ___className, so any JSON object is read as a file. Non-object input gives
     * null.
     */
    public static FileTO initializeFromJSON(JSONSerializer.JSON property) {
        if ( property instanceof JSONSerializer.JSONObject ) {
            FileTO ret = new FileTO();
            ret.initializeFromJson((JSONSerializer.JSONObject) property);
            return ret;
        }
        return null;
    }
    
    public List<MemberTO> getSharedWith(){
        return sharedWith;
    }
    
    public void setSharedWith(List<MemberTO> members){
        this.sharedWith = members;
    }
    
    /**
     * Column names in the same order as the values appended by getObjectAsCSV. Both add exactly
     * ten entries after the base class's columns.
     */
    public List<String> getHeaderForCSV(){
        List<String> headers = super.getHeaderForCSV();
        headers.add("File Size (bytes)");
        headers.add("File Size (MB)");
        headers.add("Total Size (bytes)");
        headers.add("Total Size (MB)");
        headers.add("Library Name");
        headers.add("Visibility");
        headers.add("Number Versions");
        headers.add("URL");
        headers.add("System URL");
        headers.add("Version ID");
        return headers;
    }
    
    /**
     * Builds one CSV row that matches getHeaderForCSV column for column. Each size is written as a
     * decimal string and again through PolicyTO.convertToMB, and the Version ID column holds
     * fileId.
     */
    public List<String> getObjectAsCSV(){
        List<String> headers = super.getObjectAsCSV();
        headers.add(getFileSize() + "");
        headers.add(PolicyTO.convertToMB(getFileSize() + ""));
        headers.add(getTotalSize() + "");
        headers.add(PolicyTO.convertToMB(getTotalSize() + ""));
        headers.add(getLibraryName());
        // Only 2 maps to private and only 1 to public. Every other code, including 0 and 3, is
        // written as shared.
        headers.add(getVisibility() == FileTO.VISIBILITY_PRIVATE ? "private" : getVisibility() == FileTO.VISIBILITY_PUBLIC ? "public" : "shared");
        headers.add(getNumberVersions() + "");
        headers.add(getConnectionsUrl());
        headers.add(getFileSystemUrl());
        headers.add(getFileId());
        return headers;
    }
    
    /**
     * Relative path built from the base uid, so uid "abc" gives "/files/app/file/abc". A null uid
     * gives "/files/app/file/null" by string concatenation.
     */
    public String getConnectionsUrl(){
        return "/files/app/file/" + getUid();
    }

    public int getNumberVersions() {
        return numberVersions;
    }

    public void setNumberVersions(int numberVersions) {
        this.numberVersions = numberVersions;
    }

    public byte[] getByteContent() {
        return byteContent;
    }

    /**
     * Stores the given array itself, so later changes by the caller show up in this object and in
     * its JSON.
     */
    public void setByteContent(byte[] byteContent) {
        this.byteContent = byteContent;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public List<TagTO> getTags() {
        return tags;
    }

    public void setTags(List<TagTO> tags) {
        this.tags = tags;
    }
    
    private String orgId;
    private String label;
    private short visibility;
    /**
     * Tags and sharedWith start as empty lists, so callers can add to them before any JSON is
     * read. The setters and initializeFromJson replace the list object rather than adding to it.
     */
    private List<TagTO> tags = new ArrayList<TagTO>();
    private List<MemberTO> sharedWith = new ArrayList<MemberTO>();
    private String fileSystemId;
    private int fileSize;
    private int numberVersions;
    private long totalSize;
    private short libraryType;
    private String libraryUuid;
    private boolean locked;
    private String libraryName;
    private String summary;
    private String fileId;
    private String fileSystemUrl;
    private byte[] byteContent;
    /**
     * Starts as an empty string rather than null until it is set or read from JSON.
     */
    private String mimeType = "";

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

}
