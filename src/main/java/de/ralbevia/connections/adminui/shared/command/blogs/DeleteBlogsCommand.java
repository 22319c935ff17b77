/*
 * Carries a list of blogs to delete, together with an application log description, a user name and
 * a comment, and converts them to and from JSON. getJSONMap builds the object with the class-based
 * JSONObject constructor and adds the four values under fixed keys, and initializeFromJson reads
 * the same keys back. The blog list is serialized with the caller's includeChildren flag, while
 * the three strings always use false.
 */
package de.ralbevia.connections.adminui.shared.command.blogs;

import de.ralbevia.base.gwt.command.shared.Command;
import de.ralbevia.base.gwt.command.shared.CommandBean;
import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.JSONCommand;
import de.ralbevia.connections.adminui.shared.to.blogs.BlogTO;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSON;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONArray;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject;

import java.util.ArrayList;
import java.util.List;

@CommandBean(value = "deleteBlogsCommandImpl")
public class DeleteBlogsCommand implements JSONCommand<DeleteBlogsCommandReturnValue> 
{

	private static final long serialVersionUID = 4872088132908814335L;
	
	/**
	 * Starts as an empty list; setBlogs replaces it with the caller's list, which
	 * initializeFromJson then changes in place.
	 */
	private List<BlogTO> blogs = new ArrayList<BlogTO>();
	private String applicationLogDescription;
	private String userName;
	private String comment;

	
    public void merge(Command command) 
	{
	}

	@Override
	public DeleteBlogsCommandReturnValue getCommandReturnValueInstance()
    {
		return new DeleteBlogsCommandReturnValue();
	}

	public List<BlogTO> getBlogs() 
	{
		return this.blogs;
	}

	public void setBlogs(List<BlogTO> blogs) 
	{
		this.blogs = blogs;
	}

	public String getUserName() 
	{
	    return this.userName;
	}

    public void setUserName(String userName) 
    {
        this.userName = userName;
    }

    public String getComment() 
    {
        return this.comment;
    }

    public void setComment(String comment) 
    {
        this.comment = comment;
    }

    public void setApplicationLogDescription(String applicationLogDescription)
    {
        this.applicationLogDescription = applicationLogDescription;
    }

    public String getApplicationLogDescription() 
    {
        return this.applicationLogDescription;
    }

    @Override
    public void initializeFromJson(JSONObject json)
    {
        // Read unconditionally, using the key that getJSONMap writes.
        this.applicationLogDescription = json.getProperty("applicationLogDescription").getString();
        
        JSON jsonBlog = json.getProperty("blogs");
        if (jsonBlog instanceof JSONArray) 
        {
            // The existing list is cleared and refilled rather than replaced, so a list handed in
            // through setBlogs is emptied and refilled with the parsed blogs; when the property is
            // not an array, the list keeps its current contents.
            this.blogs.clear();
	        for (int i = 0; i < ((JSONArray) jsonBlog).size(); i++) 
	        {
	        	this.blogs.add(BlogTO.initializeFromJSON(((JSONArray) jsonBlog).getObject(i))); 
	        }
        }

        // comment and userName are read whether or not blogs was an array.
        this.comment    = json.getProperty("comment").getString();
        this.userName    = json.getProperty("userName").getString();
    }

    @Override
    public JSONObject getJSONMap(boolean includeChildren) throws SharedException 
    {
        JSONObject ret   = new JSONObject(this.getClass());
        
        ret.addProperty("applicationLogDescription",  JSONSerializer.parseObjectToJSON(applicationLogDescription, false));
        // The blog list follows includeChildren, unlike the strings around it.
        ret.addProperty("blogs",  JSONSerializer.parseObjectToJSON(this.blogs, includeChildren));
        ret.addProperty("comment", JSONSerializer.parseObjectToJSON(this.comment, false));
        ret.addProperty("userName", JSONSerializer.parseObjectToJSON(this.userName, false));
        return ret;
    }
}
