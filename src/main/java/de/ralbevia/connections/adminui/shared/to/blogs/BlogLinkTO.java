/*
 * A link attached to a blog: its URL, image URL, feed URL, description, blog id and priority.
 * getJSONMap writes these next to the base fields and initializeFromJson reads them back. The
 * static initializeFromJSON checks the object's class-name key before building an instance.
 */
package de.ralbevia.connections.adminui.shared.to.blogs;

import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.to.generic.AbstractTO;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSON;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject;

public class BlogLinkTO extends AbstractTO {
    private static final long serialVersionUID = -7956647789828007625L;

    private String url;

    private String imageUrl;

    private String feedUrl;

    private String description;

    private String blogId;

    /**
     * Stored and transported only; nothing in this class compares or sorts by it.
     */
    private int priority;

    @Override
    public void initializeFromJson(JSONObject json) {
        super.initializeFromJson(json);
        // Every key is read without a null check, so the object should carry all six, as
        // getJSONMap writes them.
        url = json.getProperty("url").getString();
        imageUrl = json.getProperty("imageUrl").getString();
        feedUrl = json.getProperty("feedUrl").getString();
        description = json.getProperty("description").getString();
        blogId = json.getProperty("blogId").getString();
        priority = json.getProperty("priority").getInt();
    }

    @Override
    public JSONObject getJSONMap(boolean includeChildren)
            throws SharedException {
        // The base map is always requested without children, so includeChildren has no effect on
        // this map.
        JSONObject ret = super.getJSONMap(false);
        ret.addProperty("url", JSONSerializer.parseObjectToJSON(url, false));
        ret.addProperty("imageUrl", JSONSerializer.parseObjectToJSON(imageUrl, false));
        ret.addProperty("feedUrl", JSONSerializer.parseObjectToJSON(feedUrl, false));
        ret.addProperty("description", JSONSerializer.parseObjectToJSON(description,
                false));
        ret.addProperty("blogId", JSONSerializer.parseObjectToJSON(blogId, false));
        ret.addProperty("priority", JSONSerializer.parseObjectToJSON(priority, false));
        return ret;
    }

    /**
     * Returns null for anything that is not a JSONObject. It returns a new, fully read instance
     * when "___className" exactly equals this class's fully qualified name, and throws a
     * RuntimeException otherwise. A subclass name or another TO type is therefore rejected rather
     * than read as a link.
     */
    public static BlogLinkTO initializeFromJSON(JSON object) {
        if (object instanceof JSONObject) {
            String classname = ((JSONObject) object).getProperty(
                    "___className").getString();
            String targetClassname = BlogLinkTO.class.getName();
            if (targetClassname.equals(classname)) {
                BlogLinkTO ret = new BlogLinkTO();
                ret.initializeFromJson((JSONObject) object);
                return ret;
            }
            throw new RuntimeException(object + " ist kein BlogLinkTO objekt");
        }
        return null;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setFeedUrl(String feedUrl) {
        this.feedUrl = feedUrl;
    }

    public String getFeedUrl() {
        return feedUrl;
    }

    /**
     * Overrides the base accessors, so description reads and writes go to this class's own field.
     */
    @Override
    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public String getDescription() {
        return description;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public int getPriority() {
        return priority;
    }

    public void setBlogId(String blogId) {
        this.blogId = blogId;
    }

    public String getBlogId() {
        return blogId;
    }

}
