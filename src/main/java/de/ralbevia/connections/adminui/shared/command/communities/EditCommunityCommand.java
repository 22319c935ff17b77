/*
 * Carries one edit request for a community between client and server: the target community, an
 * optional new name and description, tags to add and remove, bookmark references with a mode, and
 * log and posting texts. getJSONMap writes every field to a JSONObject under its own name, and
 * initializeFromJson reads the same names back into a fresh instance, so the two methods must stay
 * in step. getCommandReturnValueInstance pairs the command with EditCommunityCommandReturnValue.
 * merge ignores its argument.
 */
package de.ralbevia.connections.adminui.shared.command.communities;

import de.ralbevia.base.gwt.command.shared.Command;
import de.ralbevia.base.gwt.command.shared.CommandBean;
import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.JSONCommand;
import de.ralbevia.connections.adminui.shared.to.CommunityBookmarkTO;
import de.ralbevia.connections.adminui.shared.to.CommunityTO;
import de.ralbevia.connections.adminui.shared.to.TagTO;
import de.ralbevia.connections.adminui.shared.to.generic.AbstractTO;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSON;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONArray;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Command to edit a community: name, description, tags and bookmarks
 */
@CommandBean("editCommunityCommandImpl")
public class EditCommunityCommand implements
        JSONCommand<EditCommunityCommandReturnValue> {

    private static final long serialVersionUID = 1587988530148975124L;
    
    /**
     * Community the edit applies to; it is serialized with includechildren passed through, unlike
     * most other fields.
     */
    private CommunityTO community;
    /**
     * Both text fields start as null and stay null unless set or read from JSON; they are still
     * written to JSON while null.
     */
    private String newName = null;
    private String newDescription = null;
    /**
     * The default -1 matches none of the MODE_ constants below, so a command built without setMode
     * carries a mode that none of them names.
     */
    private byte mode = -1;
    
    /**
     * Values 0, 1 and 2 for setMode, sent as a byte under the key "mode".
     */
    public static final byte MODE_ADD_BOOKMARKS = 0;
    public static final byte MODE_REMOVE_BOOKMARKS = 1;
    public static final byte MODE_ADD_EVENTS = 2;
    
    /**
     * Starts as an empty list, so getReferences returns a non-null list unless setReferences was
     * given null or JSON supplied one.
     */
    private List<CommunityBookmarkTO> references = new ArrayList<CommunityBookmarkTO>();
    
    /**
     * Both tag lists start empty and are replaced only by their setters or by a JSON array of the
     * same key.
     */
    private List<TagTO> tagsToRemove = new ArrayList<TagTO>();
    private List<TagTO> tagsToAdd = new ArrayList<TagTO>();
    private String applicationLogUser;
    /**
     * Read and written only through getCloudViewId and setCloudViewId, but serialized under the
     * key "viewId".
     */
    private String viewId;
    private String applicationLogDescription;
    /**
     * Unlike the log texts, these default to the empty string rather than null.
     */
    private String originallyPostedByHtml = "";
    private String originallyPostedByText = "";
    
    private String comment;
    /**
     * Default -1 until set or read from JSON; it is serialized as an int under "waitMsAfterRest".
     */
    private int waitMsAfterRest = -1 ;
            
    public EditCommunityCommand() {
    }

    public void merge(Command target) {
    }
    
    
    /**
     * @return the community
     */
    public CommunityTO getCommunity() {
        return community;
    }



    /**
     * @param community the community to set
     */
    public void setCommunity(CommunityTO community) {
        this.community = community;
    }



    /**
     * @return the newName
     */
    public String getNewName() {
        return newName;
    }



    /**
     * @param newName the newName to set
     */
    public void setNewName(String newName) {
        this.newName = newName;
    }



    /**
     * @return the newDescription
     */
    public String getNewDescription() {
        return newDescription;
    }



    /**
     * @param newDescription the newDescription to set
     */
    public void setNewDescription(String newDescription) {
        this.newDescription = newDescription;
    }



    /**
     * @return the applicationLogUser
     */
    public String getApplicationLogUser() {
        return applicationLogUser;
    }



    /**
     * @param applicationLogUser the applicationLogUser to set
     */
    public void setApplicationLogUser(String applicationLogUser) {
        this.applicationLogUser = applicationLogUser;
    }



    /**
     * @return the tagsToRemove
     */
    public List<TagTO> getTagsToRemove() {
        return tagsToRemove;
    }



    /**
     * @param tagsToRemove the tagsToRemove to set
     */
    public void setTagsToRemove(List<TagTO> tagsToRemove) {
        // Stores the caller's list itself, so later changes to that list show up in this command
        // and in its JSON.
        this.tagsToRemove = tagsToRemove;
    }



    /**
     * @return the tagsToAdd
     */
    public List<TagTO> getTagsToAdd() {
        return tagsToAdd;
    }



    /**
     * @param tagToAdd the tagsToAdd to set
     */
    public void setTagsToAdd(List<TagTO> tagToAdd) {
        this.tagsToAdd = tagToAdd;
    }



    /**
     * @return the comment
     */
    public String getComment() {
        return comment;
    }



    /**
     * @param comment the comment to set
     */
    public void setComment(String comment) {
        this.comment = comment;
    }



    /**
     * @return the references
     */
    public List<CommunityBookmarkTO> getReferences() {
        return references;
    }



    /**
     * @param references the references to set
     */
    public void setReferences(List<CommunityBookmarkTO> references) {
        this.references = references;
    }



    /**
     * @return the mode
     */
    public byte getMode() {
        return mode;
    }



    /**
     * @param mode the mode to set
     */
    public void setMode(byte mode) {
        this.mode = mode;
    }



    /**
     * @return the applicationLogDescription
     */
    public String getApplicationLogDescription() {
        return applicationLogDescription;
    }



    /**
     * @param applicationLogDescription the applicationLogDescription to set
     */
    public void setApplicationLogDescription(String applicationLogDescription) {
        this.applicationLogDescription = applicationLogDescription;
    }
    
    
    
    /**
     * @return the waitMsAfterRest
     */
    public int getWaitMsAfterRest() {
        return waitMsAfterRest;
    }



    /**
     * @param waitMsAfterRest the waitMsAfterRest to set
     */
    public void setWaitMsAfterRest(int waitMsAfterRest) {
        this.waitMsAfterRest = waitMsAfterRest;
    }

    
    /** optional html text about who originally posted
     * @return the originallyPostedByHtml */
    public String getOriginallyPostedByHtml() {
        return originallyPostedByHtml;
    }

    /**
     * @param originallyPostedByHtml the originallyPostedByHtml to set
     * @see #getOriginallyPostedByHtml()
     */
    public void setOriginallyPostedByHtml(String originallyPostedByHtml) {
        this.originallyPostedByHtml = originallyPostedByHtml;
    }

    /**
     * optional text without Html Tags.
     * @return the originallyPostedByText
     */
    public String getOriginallyPostedByText() {
        return originallyPostedByText;
    }

    /**
     * @param originallyPostedByText the originallyPostedByText to set
     * @see #getOriginallyPostedByText()
     */
    public void setOriginallyPostedByText(String originallyPostedByText) {
        this.originallyPostedByText = originallyPostedByText;
    }

    /** {@inheritDoc} */
    @Override
    public void initializeFromJson(JSONObject json) {
		// These plain values are read unconditionally under the same keys getJSONMap writes, so a
		// key renamed in one method must be renamed in the other.
		this.applicationLogDescription=json.getProperty("applicationLogDescription").getString();
		this.applicationLogUser=json.getProperty("applicationLogUser").getString();
		this.comment=json.getProperty("comment").getString();
		this.newDescription=json.getProperty("newDescription").getString();
		this.newName=json.getProperty("newName").getString();
		this.originallyPostedByHtml=json.getProperty("originallyPostedByHtml").getString();
		this.originallyPostedByText=json.getProperty("originallyPostedByText").getString();
		/* references  List<CommunityBookmarkTO> */
		JSON references = json.getProperty("references");
		// The list is replaced only when the property is a JSONArray; for any other JSON kind the
		// list already held is kept, for example the empty list from construction.
		if (references instanceof JSONArray) {
			this.references = new ArrayList<CommunityBookmarkTO>();
			for (int i=0;i<((JSONArray)references).size();i++) {
				// Each element goes to CommunityBookmarkTO.initializeFromJSON whatever its JSON
				// kind, and the result is added as returned. An array of 3 entries therefore
				// yields a list of 3.
				this.references.add(CommunityBookmarkTO.initializeFromJSON(((JSONArray)references).getObject(i)));
			}
		}
		/* tagsToAdd  List<TagTO>  */
		JSON tagsToAdd = json.getProperty("tagsToAdd");
		if (tagsToAdd instanceof JSONArray) {
			this.tagsToAdd = new ArrayList<TagTO>();
			for (int i=0;i<((JSONArray)tagsToAdd).size();i++) {
				// Same pattern as references: one TagTO per array element, in array order.
				this.tagsToAdd.add(TagTO.initializeFromJSON(((JSONArray)tagsToAdd).getObject(i)));
			}
		}
		/* tagsToRemove  List<TagTO>  */
		JSON tagsToRemove = json.getProperty("tagsToRemove");
		if (tagsToRemove instanceof JSONArray) {
			this.tagsToRemove = new ArrayList<TagTO>();
			for (int i=0;i<((JSONArray)tagsToRemove).size();i++) {
				this.tagsToRemove.add(TagTO.initializeFromJSON(((JSONArray)tagsToRemove).getObject(i)));
			}
		}
		// The generic AbstractTO factory picks the type from the JSON; the cast throws
		// ClassCastException if that JSON describes a TO other than a CommunityTO.
		this.community=(CommunityTO)AbstractTO.initializeFromJSON(json.getProperty("community"));
		// The byte is taken as it comes; a value outside the MODE_ constants is not rejected here.
		this.mode=json.getProperty("mode").getByte();
		/* viewId  java.lang.String */
		this.viewId=json.getProperty("viewId").getString();
		
		/*waitMsAfterRest*/
		this.waitMsAfterRest = json.getProperty("waitMsAfterRest").getInt();
    }

    /** {@inheritDoc} */
    @Override
    public JSONObject getJSONMap(boolean includechildren) throws SharedException {
        // The runtime class goes to the JSONObject constructor here, rather than being added as a
        // "___className" property.
        JSONObject ret = new JSONObject(this.getClass());
        // Only applicationLogDescription, applicationLogUser, community and references get
        // includechildren; every other property is written with false.
        ret.addProperty("applicationLogDescription",JSONSerializer.parseObjectToJSON(applicationLogDescription,includechildren));
        ret.addProperty("applicationLogUser",JSONSerializer.parseObjectToJSON(applicationLogUser,includechildren));
        ret.addProperty("comment",JSONSerializer.parseObjectToJSON(comment,false));
        ret.addProperty("community",JSONSerializer.parseObjectToJSON(community,includechildren));
        ret.addProperty("mode",JSONSerializer.parseObjectToJSON(mode,false));
        ret.addProperty("newDescription",JSONSerializer.parseObjectToJSON(newDescription,false));
        ret.addProperty("newName",JSONSerializer.parseObjectToJSON(newName,false));
        ret.addProperty("originallyPostedByHtml",JSONSerializer.parseObjectToJSON(originallyPostedByHtml,false));
        ret.addProperty("originallyPostedByText",JSONSerializer.parseObjectToJSON(originallyPostedByText,false));
        // Bookmarks are serialized with includechildren passed through, while both tag lists below
        // are written with false.
        ret.addProperty("references",JSONSerializer.parseObjectToJSON(references,includechildren));
        ret.addProperty("tagsToAdd",JSONSerializer.parseObjectToJSON(tagsToAdd,false));
        ret.addProperty("tagsToRemove",JSONSerializer.parseObjectToJSON(tagsToRemove,false));
        ret.addProperty("viewId",JSONSerializer.parseObjectToJSON(viewId,false));
        ret.addProperty("waitMsAfterRest",JSONSerializer.parseObjectToJSON(waitMsAfterRest,false));
        return ret;
    }
    
    
    
    
    /** {@inheritDoc} */
    @Override
    public EditCommunityCommandReturnValue getCommandReturnValueInstance() {
        // Returns a new, empty return value each time, which the caller fills with the result of
        // this edit.
        return new EditCommunityCommandReturnValue();
    }

    /**
     * @return the view id
     */
    public String getCloudViewId() {
        // Returns the value held in viewId, the field sent and read under the JSON key "viewId".
        return viewId;
    }

    /**
     * @param viewId the view id to set
     */
    public void setCloudViewId(String viewId) {
        this.viewId = viewId;
    }

}
