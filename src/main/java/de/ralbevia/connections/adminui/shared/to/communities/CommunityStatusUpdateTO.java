/*
 * Carries a community status update between the admin UI's shared layers: its attachment details,
 * its list of comments and a community uuid, converted to and from the JSONSerializer object
 * model. The static factory reads a "___className" property and builds an instance only when that
 * property names exactly this class. It then hands the object to initializeFromJson, which lets
 * AbstractTO read its own fields before reading the attachment fields, the uuid and, if present,
 * the comments array. getJSONMap mirrors this: it extends the superclass map, always writes the
 * string fields and adds the comments only when children are requested.
 */
package de.ralbevia.connections.adminui.shared.to.communities;

import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.to.generic.AbstractTO;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSON;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONArray;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class CommunityStatusUpdateTO extends AbstractTO {

    private static final long serialVersionUID = -1954453016028748654L;

    public static CommunityStatusUpdateTO initializeFromJSON(JSON json) {
        if (json instanceof JSONObject) {
            String className = ((JSONObject) json).getProperty("___className").getString();
            // A class name that is present but null yields null rather than an instance.
            if (className == null) {
                return null;
            }
            CommunityStatusUpdateTO ret = null;
            // The match is on the exact fully qualified name, so JSON tagged with any other class
            // name, a subclass included, yields null.
            if (className.equals(CommunityStatusUpdateTO.class.getName())) {
                ret = new CommunityStatusUpdateTO();
            }
            if (ret == null) {
                return null;
            }
            // Fields are read only after the type check has passed, so unrecognised JSON is never
            // partly read into an object.
            ret.initializeFromJson((JSONObject) json);
            return ret;
        }
        // Arrays, primitives and null input all fall through to null.
        return null;
    }

    /**
     * The list starts empty and the strings start as empty strings, so a fresh instance has no
     * null fields until a setter or initializeFromJson assigns one.
     */
    private List<CommunityStatusUpdateCommentTO> comments         = new ArrayList<CommunityStatusUpdateCommentTO>();
    private String                               attachmentId        = "";
    private String                               attachmentName      = "";
    private String                               attachmentAuthorGUID= "";
    private String                               attachmentUrl       = "";
    private String                               attachmentImageUrl  = "";
    
    private String                               originalCommunityUuid="";
    public JSONObject getJSONMap(boolean includechildren) throws SharedException  {
        // Starts from the superclass map, so the inherited fields and the fields added here end up
        // in one JSON object.
        JSONObject ret = super.getJSONMap(includechildren);
        ret.addProperty("attachmentAuthorGUID",JSONSerializer.parseObjectToJSON(attachmentAuthorGUID,false));
        ret.addProperty("attachmentId",JSONSerializer.parseObjectToJSON(attachmentId,false));
        ret.addProperty("attachmentImageUrl",JSONSerializer.parseObjectToJSON(attachmentImageUrl,false));
        // Comments are written as nested objects only when children are requested. Without them
        // the key is absent, and initializeFromJson then leaves the receiver's existing list
        // untouched.
        if (includechildren) {
            ret.addProperty("comments",JSONSerializer.parseObjectToJSON(comments, true));
        }
        ret.addProperty("attachmentName", JSONSerializer.parseObjectToJSON(attachmentName, false));
        ret.addProperty("attachmentUrl", JSONSerializer.parseObjectToJSON(attachmentUrl, false));
        ret.addProperty("originalCommunityUuid", JSONSerializer.parseObjectToJSON(originalCommunityUuid, false));
        
        return ret;
    }
    
    public void initializeFromJson(JSONObject json) {
        // The superclass reads its fields first. Every property below is read by name, so these
        // keys must match the ones written by getJSONMap.
        super.initializeFromJson(json);
        this.attachmentAuthorGUID = json.getProperty("attachmentAuthorGUID").getString();
        JSON instArray = json.getProperty("comments");
        // The list is replaced only when the comments key holds an array; a missing key keeps the
        // current list, which is empty on a fresh instance.
        if (instArray != null && instArray instanceof JSONArray) {
            this.comments = new ArrayList<CommunityStatusUpdateCommentTO>();
            for (int i = 0; i < ((JSONArray)instArray).size(); ++i) {
                if (((JSONArray) instArray).getObject(i) instanceof  JSONObject) {
                    CommunityStatusUpdateCommentTO c = new CommunityStatusUpdateCommentTO();
                    c.initializeFromJson((JSONObject) ((JSONArray) instArray).getObject(i));
                    this.comments.add(c);
                } else {
                    this.comments.add(null);
                }
                
            }
        }
        this.attachmentId = json.getProperty("attachmentId").getString();
        this.attachmentImageUrl = json.getProperty("attachmentImageUrl").getString();
        this.attachmentName = json.getProperty("attachmentName").getString();
        this.attachmentUrl = json.getProperty("attachmentUrl").getString();
        this.originalCommunityUuid = json.getProperty("originalCommunityUuid").getString();
    }

    /**
     * @return the attachmentId
     */
    public String getAttachmentId() {
        return attachmentId;
    }
    /**
     * @param attachmentId the attachmentId to set
     */
    public void setAttachmentId(String attachmentId) {
        this.attachmentId = attachmentId;
    }
    /**
     * @return the attachmentName
     */
    public String getAttachmentName() {
        return attachmentName;
    }
    /**
     * @param attachmentName the attachmentName to set
     */
    public void setAttachmentName(String attachmentName) {
        this.attachmentName = attachmentName;
    }
    /**
     * @return the attachmentAuthorGUID
     */
    public String getAttachmentAuthorGUID() {
        return attachmentAuthorGUID;
    }
    /**
     * @param attachmentAuthorGUID the attachmentAuthorGUID to set
     */
    public void setAttachmentAuthorGUID(String attachmentAuthorGUID) {
        this.attachmentAuthorGUID = attachmentAuthorGUID;
    }
    /**
     * @return the attachmentUrl
     */
    public String getAttachmentUrl() {
        return attachmentUrl;
    }
    /**
     * @param attachmentUrl the attachmentUrl to set
     */
    public void setAttachmentUrl(String attachmentUrl) {
        this.attachmentUrl = attachmentUrl;
    }
    /**
     * @return the attachmentImageUrl
     */
    public String getAttachmentImageUrl() {
        return attachmentImageUrl;
    }
    /**
     * @param attachmentImageUrl the attachmentImageUrl to set
     */
    public void setAttachmentImageUrl(String attachmentImageUrl) {
        this.attachmentImageUrl = attachmentImageUrl;
    }
    /**
     * @return the comments
     */
    public List<CommunityStatusUpdateCommentTO> getComments() {
        return comments;
    }
    /**
     * @param comments the comments to set
     */
    public void setComments(List<CommunityStatusUpdateCommentTO> comments) {
        this.comments = comments;
    }


	public String getOriginalCommunityUuid() {
		return originalCommunityUuid;
	}


	public void setOriginalCommunityUuid(String originalCommunityUuid) {
		this.originalCommunityUuid = originalCommunityUuid;
	}

    
    
}
