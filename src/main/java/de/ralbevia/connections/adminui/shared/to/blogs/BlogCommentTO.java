/*
 * A blog comment that can hold nested replies, forming a tree. getJSONMap and initializeFromJson
 * move the entry uuid, the replies and the likers to and from JSON. addComment is the linking
 * step: it gives each reply this comment's entry uuid and sets this comment as its parent. The
 * parent reference is neither written nor read, so only addComment or setParent set it.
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

public class BlogCommentTO extends BlogTO {
     
    private static final long serialVersionUID = -7757832849596480848L;
    
    private String blogEntryUuid;
    
    private List<BlogCommentTO> comments = new ArrayList<BlogCommentTO>();
    
    @NoSerialization
    private BlogTO parent;
    private List<String> likers = new ArrayList<String>();

    @Override
    public BlogCommentTO clone(boolean includeChildren)
    {
        BlogCommentTO emptyClone = new BlogCommentTO();
        try {
            // If copy throws a SharedException, the trace is printed and the bare new instance is
            // returned instead.
            return copy(emptyClone, includeChildren);
        } catch (SharedException e) {
            e.printStackTrace();
        }
        return emptyClone;
    }

	@Override
	public JSONObject getJSONMap(boolean includeChildren) throws SharedException
	{
		// Base fields are always written without children. includeChildren here only decides
		// whether replies and likers are written, so a map built with false carries neither.
		JSONObject ret = super.getJSONMap(false);
		ret.addProperty("blogEntryUuid", JSONSerializer.parseObjectToJSON(blogEntryUuid, false));
		if (includeChildren)
		{
			ret.addProperty("comments", JSONSerializer.parseObjectToJSON(comments, true));
			ret.addProperty("likers", JSONSerializer.parseObjectToJSON(likers, true));
		}
		return ret;
	}

	@Override
	public void initializeFromJson(JSONObject json) {
		super.initializeFromJson(json);
		// Read before the replies so that addComment passes this freshly read uuid down to each of
		// them.
		blogEntryUuid = json.getProperty("blogEntryUuid").getString();
		
		JSON comments = json.getProperty("comments");
		if (comments != null)
			if (comments instanceof JSONArray)
			{
				// A fresh list replaces the old one, so replies are never appended to earlier
				// content. Each element is built by initializeFromJSON, cast to BlogCommentTO and
				// linked through addComment.
				this.comments = new ArrayList<BlogCommentTO>();
				for (int i =0; i<((JSONArray)comments).size(); i++)
				  addComment((BlogCommentTO)initializeFromJSON(((JSONArray)comments).getObject(i)));
			}
		
		
        JSON likers = json.getProperty("likers");
        if (likers instanceof JSONArray) {
            this.likers = likers.getStringList();
        }

        JSON parent = json.getProperty("blog");
	}
    
    public String getBlogEntryUuid()
    {
        return blogEntryUuid;
    }

    
    public void setBlogEntryUuid(String uuid)
    {
        this.blogEntryUuid = uuid;
    }

    
    /**
     * A null entry is still added to the list; only the linking is skipped.
     */
    public void addComment(BlogCommentTO comment)
    {
        this.comments.add(comment);
        if (comment != null)
        {
        	comment.blogEntryUuid = this.blogEntryUuid;
        	comment.parent = this;
        }
    }


	@Override
	public String toString() {
		return getName() + " ("+getUid()+")";
	}
    

    public List<BlogCommentTO> getComments()
    {
        return comments;
    }

    
    public void setComments(List<BlogCommentTO> comments)
    {
        this.comments = comments;
    }
    
    /**
     * Works recursively: a comment A with two reply-less replies B and C yields "A (uidA)<ul>B
     * (uidB)C (uidC)</ul>", and a comment without replies yields just its toString text.
     */
    public String toHtmlStringIncludingChildren()
    {
        String ret = toString();
        if (comments.size() == 0)
            return ret;
        ret += "<ul>";
        for (BlogCommentTO comment : comments)
        {
            ret += comment.toHtmlStringIncludingChildren();
        }
        ret += "</ul>";
        return ret;
    }

	public BlogTO getParent() {
		return parent;
	}

	public void setParent(BlogTO parent) {
		this.parent = parent;
	}

    public List<String> getLikers() {
        return likers;
    }

    public void setLikers(List<String> likers) {
        this.likers = likers;
    }
}
