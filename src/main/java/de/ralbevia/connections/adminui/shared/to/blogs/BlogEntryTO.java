/*
 * A blog entry with its settings (comment permission, comment window in days, emoticons, media
 * URL, votes, likers, draft and graduated flags, original owner and date) and its top-level
 * comments. getJSONMap adds these to the base map and writes comments only when children are
 * requested. initializeFromJson reads them back and relinks each comment through addComment. The
 * owning blog reference is neither written nor read, so initializeFromJson leaves it as it was and
 * only setBlog changes it.
 */
package de.ralbevia.connections.adminui.shared.to.blogs;

import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.NoSerialization;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSON;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONArray;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class BlogEntryTO extends BlogTO {
  
    private static final long serialVersionUID = -929810460340152339L;

    /**
     * Holds only the entry's direct comments; replies hang under each BlogCommentTO.
     */
    private List<BlogCommentTO> comments = new ArrayList<BlogCommentTO>();

    /**
     * originalOwner, originalDate and mediaUrl start as empty strings rather than null.
     */
    private String originalOwner = "";

    private String originalDate = "";

    private boolean commentsEnabled = true;

    /**
     * Starts at 0. The class only stores and transports this value and never checks it against a
     * date.
     */
    private int numberDaysCanBeCommented = 0;

    private boolean emoticonsAvailable = false;

    private String mediaUrl = "";

    private int numberVotes = 0;
    private List<String> likers = new ArrayList<String>();

    @NoSerialization
    private BlogTO blog;
    
    private boolean isDraft = false;

    private boolean graduated = false;

    @Override
    public BlogEntryTO clone(boolean includeChildren) {
        BlogEntryTO clone = new BlogEntryTO();
        try {
            // As in BlogCommentTO, a SharedException from copy is printed and the bare new
            // instance is returned.
            return copy(clone, includeChildren);
        } catch (SharedException e) {
            e.printStackTrace();
        }
        return clone;
    }

    @Override
    public JSONObject getJSONMap(boolean includeChildren)
            throws SharedException {
        // Unlike BlogCommentTO, includeChildren is passed on to the base class, and likers are
        // written in every case.
        JSONObject ret = super.getJSONMap(includeChildren);
        ret.addProperty("commentsEnabled", JSONSerializer.parseObjectToJSON(commentsEnabled, false));
        ret.addProperty("emoticonsAvailable", JSONSerializer.parseObjectToJSON(emoticonsAvailable, false));
        ret.addProperty("graduated", JSONSerializer.parseObjectToJSON(graduated, false));
        ret.addProperty("likers", JSONSerializer.parseObjectToJSON(likers, false));
        ret.addProperty("mediaUrl", JSONSerializer.parseObjectToJSON(mediaUrl, false));
        ret.addProperty("numberDaysCanBeCommented", JSONSerializer.parseObjectToJSON(numberDaysCanBeCommented,
                false));
        ret.addProperty("numberVotes", JSONSerializer.parseObjectToJSON(numberVotes, false));
        ret.addProperty("originalDate", JSONSerializer.parseObjectToJSON(originalDate, false));
        ret.addProperty("originalOwner", JSONSerializer.parseObjectToJSON(originalOwner, false));
        ret.addProperty("isDraft", JSONSerializer.parseObjectToJSON(isDraft, false));
        if (includeChildren) {
            // Comments are the only children written here; with includeChildren false the map has
            // no comments key at all.
            ret.addProperty("comments", JSONSerializer.parseObjectToJSON(comments, true));
        }
        return ret;
    }

    @Override
    public void initializeFromJson(JSONObject json) {
        super.initializeFromJson(json);
        // These keys are read without a null check, whereas comments below is optional. The input
        // is therefore expected to carry each value that getJSONMap writes.
        this.commentsEnabled = json.getProperty("commentsEnabled").getBoolean();
        this.emoticonsAvailable = json.getProperty("emoticonsAvailable")
                .getBoolean();
        this.isDraft = json.getProperty("isDraft").getBoolean();
        this.graduated = json.getProperty("graduated").getBoolean();
        this.likers = json.getProperty("likers").getStringList();

        this.mediaUrl = json.getProperty("mediaUrl").getString();
        this.numberDaysCanBeCommented = json.getProperty(
                "numberDaysCanBeCommented").getInt();
        this.numberVotes = json.getProperty("numberVotes").getInt();
        this.originalDate = json.getProperty("originalDate").getString();
        this.originalOwner = json.getProperty("originalOwner").getString();
        // Parsed after super.initializeFromJson, so addComment stamps each comment with whatever
        // uid that call left on this entry.
        JSON commentjson = json.getProperty("comments");
        if (commentjson != null)
            if (commentjson instanceof JSONArray) {
                // A missing or non-array value keeps the existing list; an array replaces it with
                // a new list.
                this.comments = new ArrayList<BlogCommentTO>();
                for (int i = 0; i < ((JSONArray) commentjson).size(); i++) {
                    addComment((BlogCommentTO) BlogCommentTO
                            .initializeFromJSON(((JSONArray) commentjson)
                                    .getObject(i)));
                }
            }
    }

    /**
     * Each comment gets this entry's uid as its blogEntryUuid and a null parent, which marks it as
     * top-level. This differs from BlogCommentTO.addComment, which copies its own blogEntryUuid
     * instead. A null comment is added without linking.
     */
    public void addComment(BlogCommentTO comment) {
        this.comments.add(comment);
        if (comment != null) {
            comment.setBlogEntryUuid(this.getUid());
            comment.setParent(null);
        }
    }

    public void setOriginalOwner(String originalOwner) {
        this.originalOwner = originalOwner;
    }

    public String getOriginalOwner() {
        return originalOwner;
    }

    public void setOriginalDate(String originalDate) {
        this.originalDate = originalDate;
    }

    public String getOriginalDate() {
        return originalDate;
    }

    @Override
    public String toString() {
        return getName() + " (" + getUid() + ")";
    }

    /**
     * Unlike addComment, this leaves the uuid and parent of the given comments as they are.
     */
    public void setComments(List<BlogCommentTO> comments) {
        this.comments = comments;
    }

    public List<BlogCommentTO> getComments() {
        return comments;
    }

    /**
     * Each comment's part comes from BlogCommentTO.toHtmlStringIncludingChildren, so replies nest
     * as further <ul> blocks. For example, entry E with comment C holding reply R gives "E
     * (uidE)<ul>C (uidC)<ul>R (uidR)</ul></ul>".
     */
    @Override
    public String toHtmlStringIncludingChildren(boolean copyAttachments) {
        String ret = toString();
        if (comments.size() == 0)
            return ret;
        ret += "<ul>";
        for (BlogCommentTO comment : comments) {
            ret += comment.toHtmlStringIncludingChildren();
        }
        ret += "</ul>";
        return ret;
    }

    public void setCommentsEnabled(boolean commentsEnabled) {
        this.commentsEnabled = commentsEnabled;
    }

    public boolean isCommentsEnabled() {
        return commentsEnabled;
    }

    public void setNumberDaysCanBeCommented(int numberDaysCanBeCommented) {
        this.numberDaysCanBeCommented = numberDaysCanBeCommented;
    }

    public int getNumberDaysCanBeCommented() {
        return numberDaysCanBeCommented;
    }

    public void setEmoticonsAvailable(boolean emoticonsAvailable) {
        this.emoticonsAvailable = emoticonsAvailable;
    }

    public boolean isEmoticonsAvailable() {
        return emoticonsAvailable;
    }

    public void setMediaUrl(String mediaUrl) {
        this.mediaUrl = mediaUrl;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    public void setNumberVotes(int numberVotes) {
        this.numberVotes = numberVotes;
    }

    public int getNumberVotes() {
        return numberVotes;
    }

    public BlogTO getBlog() {
        return blog;
    }

    public void setBlog(BlogTO blog) {
        this.blog = blog;
    }

    public boolean isDraft() {
        return isDraft;
    }

    public void setDraft(boolean isDraft) {
        this.isDraft = isDraft;
    }

    public boolean isGraduated() {
        return graduated;
    }

    public void setGraduated(boolean graduated) {
        this.graduated = graduated;
    }

	public List<String> getLikers() {
		return likers;
	}

	public void setLikers(List<String> likers) {
		this.likers = likers;
	}
}
