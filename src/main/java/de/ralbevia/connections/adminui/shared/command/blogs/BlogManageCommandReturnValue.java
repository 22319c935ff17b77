/*
 * Carries the result of a blog management command (one blog, a list of blogs, an info text and a
 * media-posting flag) on top of what CopyCommandReturnValue holds. It crosses to and from JSON
 * through two hook methods. getJsonMapAddAditionalProperties writes four keys and
 * initializeAdditionalJson reads the same four back, so renaming a key in one means renaming it in
 * the other.
 */
package de.ralbevia.connections.adminui.shared.command.blogs;

import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.CopyCommandReturnValue;
import de.ralbevia.connections.adminui.shared.to.blogs.BlogTO;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONArray;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class BlogManageCommandReturnValue extends CopyCommandReturnValue
{
    private static final long serialVersionUID = -3072982525669054038L;
    /**
     * Empty rather than null by default.
     */
    private String info = "";

	/**
	 * Defaults to true, so a result whose handler never sets it reports successful media posting.
	 */
	private boolean postedMediaSuccessfully = true;

	/**
	 * Both start non-null, so a result whose handler never sets them holds an empty BlogTO and an
	 * empty list.
	 */
	private BlogTO blog = new BlogTO();
	private List<BlogTO> blogs = new ArrayList<BlogTO>();
	
	
	
	public void setBlog(BlogTO blog)
    {
        this.blog = blog;
    }

    public BlogTO getBlog()
    {
        return blog;
    }

    /**
     * Stores the caller's list itself, so later changes to that list show in this result.
     */
    public void setBlogs(List<BlogTO> blogs)
    {
        this.blogs = blogs;
    }

    public List<BlogTO> getBlogs()
    {
        return blogs;
    }
    
    public void setPostedMediaSuccessfully(boolean postedMediaSuccessfully)
    {
        this.postedMediaSuccessfully = postedMediaSuccessfully;
    }

    public boolean isPostedMediaSuccessfully()
    {
        return postedMediaSuccessfully;
    }

    public String getInfo()
    {
        return info;
    }

    public void setInfo(String info)
    {
        this.info = info;
    }

    @Override
    protected void initializeAdditionalJson(JSONObject json)
    {
        // Reads the keys written in getJsonMapAddAditionalProperties. blogs is replaced by a fresh
        // list rather than appended to.
        this.blog           = BlogTO.initializeFromJSON(json.getProperty("blog"));
        JSONArray blogArray = json.getProperty("blogs").getArray();
        this.blogs          = new ArrayList<BlogTO>();
        // Walking indexes from zero keeps the blogs in the order they were serialized.
        for (int i = 0; i < blogArray.size(); i++)
            this.blogs.add(BlogTO.initializeFromJSON(blogArray.getObject(i)));
        
        this.info           = json.getProperty("info").getString();

        // The decoded value replaces the true default, so a false written by the sender survives
        // the round trip.
        this.postedMediaSuccessfully = json.getProperty("postedMediaSuccessfully").getBoolean();
    }

    @Override
    protected void getJsonMapAddAditionalProperties(JSONObject ret, boolean includeChildren) throws SharedException
    {
        // All four fields are written with includeChildren true. The parameter is ignored.
        ret.addProperty("blog", JSONSerializer.parseObjectToJSON(this.blog, true));
        // The list is written whole, and each element is rebuilt on the reading side by
        // BlogTO.initializeFromJSON.
        ret.addProperty("blogs", JSONSerializer.parseObjectToJSON(this.blogs, true));
        ret.addProperty("info", JSONSerializer.parseObjectToJSON(this.info, true));
        ret.addProperty("postedMediaSuccessfully", JSONSerializer.parseObjectToJSON(this.postedMediaSuccessfully, true));

    }
}
