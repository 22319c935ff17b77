/*
 * Returns one member's content split into seven typed lists, plus an error message. getJSONMap
 * writes each list under a fixed property name, and initializeFromJson reads the same names back.
 * A list is rebuilt only when its property is a JSONArray; otherwise the current list stays. Lists
 * are always written with includechildren false, whatever the caller passes.
 */
package de.ralbevia.connections.adminui.shared.command.contentManage;

import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.JSONCommandReturnValue;
import de.ralbevia.connections.adminui.shared.to.BookmarkTO;
import de.ralbevia.connections.adminui.shared.to.CommunityTO;
import de.ralbevia.connections.adminui.shared.to.FileTO;
import de.ralbevia.connections.adminui.shared.to.activities.ActivityTO;
import de.ralbevia.connections.adminui.shared.to.blogs.BlogTO;
import de.ralbevia.connections.adminui.shared.to.forums.ForumTO;
import de.ralbevia.connections.adminui.shared.to.wikis.WikiTO;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSON;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONArray;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class UserContentCommandReturnValue implements JSONCommandReturnValue {

    private static final long serialVersionUID = -1048203645748221650L;
    /**
     * Empty by default, so a result with no error serializes an empty string.
     */
    private String errorMessage="";
    /**
     * Every list starts empty, so getters return a list rather than null unless a setter was given
     * null.
     */
    private List<ActivityTO> activities = new ArrayList<ActivityTO>();
    private List<BlogTO> blogs = new ArrayList<BlogTO>();
    private List<CommunityTO> communities = new ArrayList<CommunityTO>();
    private List<BookmarkTO> bookmarks = new ArrayList<BookmarkTO>();
    private List<FileTO> files = new ArrayList<FileTO>();
    private List<ForumTO> forums = new ArrayList<ForumTO>();
    private List<WikiTO> wikis = new ArrayList<WikiTO>();


    /**
     * errorMessage is read without a check on the getProperty result, before any list.
     */
    @Override
    public void initializeFromJson(JSONObject json) {
        errorMessage = json.getProperty("errorMessage").getString();
        
        JSON activityArray = json.getProperty("activities");
        if (activityArray instanceof JSONArray)
        {
            // The list is replaced, not appended to, so reading the same JSON twice does not
            // duplicate entries. Example: an "activities" array of three objects leaves exactly
            // three ActivityTO entries, and any earlier entries are discarded.
            activities = new ArrayList<ActivityTO>();
            
            for(int i=0; i<((JSONArray) activityArray).size();i++)
                activities.add((ActivityTO) ActivityTO.initializeFromJSON(((JSONArray) activityArray).getObject(i)));
        }
            
        // Blogs, communities, bookmarks, files, forums and wikis follow the same rule: replace
        // when the property is an array, otherwise keep.
        JSON blogArray = json.getProperty("blogs");
        if (blogArray instanceof JSONArray)
        {
            blogs = new ArrayList<BlogTO>();
            
            for(int i=0; i<((JSONArray) blogArray).size();i++)
                blogs.add(BlogTO.initializeFromJSON(((JSONArray) blogArray).getObject(i)));
        }
            
        JSON comArray = json.getProperty("communities");
        if (comArray instanceof JSONArray)
        {
            communities = new ArrayList<CommunityTO>();
            
            for(int i=0; i<((JSONArray) comArray).size();i++)
                communities.add(CommunityTO.initializeFromJSON(((JSONArray) comArray).getObject(i)));
        }
            
        // Bookmarks are read here and written by getJSONMap under "bookmarks", though this class
        // is not in the import result's class-name dispatch.
        JSON bookArray = json.getProperty("bookmarks");
        if (bookArray instanceof JSONArray)
        {
            bookmarks = new ArrayList<BookmarkTO>();
            
            for(int i=0; i<((JSONArray) bookArray).size();i++)
                bookmarks.add(BookmarkTO.initializeFromJSON(((JSONArray) bookArray).getObject(i)));
        }
            
        JSON fileArray = json.getProperty("files");
        if (fileArray instanceof JSONArray)
        {
            files = new ArrayList<FileTO>();
            
            for(int i=0; i<((JSONArray) fileArray).size();i++)
                files.add(FileTO.initializeFromJSON(((JSONArray) fileArray).getObject(i)));
        }
            
        // Each forum element goes straight to ForumTO.initializeFromJSON; no "___className" check
        // is made here, unlike the import result.
        JSON forumArray = json.getProperty("forums");
        if (forumArray instanceof JSONArray)
        {
            forums = new ArrayList<ForumTO>();
            
            for(int i=0; i<((JSONArray) forumArray).size();i++)
                forums.add(ForumTO.initializeFromJSON(((JSONArray) forumArray).getObject(i)));
        }
        
        JSON wikiArray = json.getProperty("wikis");
        if (wikiArray instanceof JSONArray)
        {
            wikis = new ArrayList<WikiTO>();
            
            for(int i=0; i<((JSONArray) wikiArray).size();i++)
                wikis.add(WikiTO.initializeFromJSON(((JSONArray) wikiArray).getObject(i)));
        }
            
    }

    /**
     * includechildren is ignored; each list is written with false.
     */
    @Override
    public JSONObject getJSONMap(boolean includechildren) throws SharedException {
        final JSONObject object = new JSONObject();
        object.addProperty("___className", JSONSerializer.parseObjectToJSON(getClass().getName(), false));
        object.addProperty("errorMessage", JSONSerializer.parseObjectToJSON(errorMessage, false));
        
        // These names must match those read in initializeFromJson, or that list is left unchanged
        // on the receiving side.
        object.addProperty("activities", JSONSerializer.parseObjectToJSON(activities, false));
        object.addProperty("blogs", JSONSerializer.parseObjectToJSON(blogs, false));
        object.addProperty("communities", JSONSerializer.parseObjectToJSON(communities, false));
        object.addProperty("bookmarks", JSONSerializer.parseObjectToJSON(bookmarks, false));
        object.addProperty("files", JSONSerializer.parseObjectToJSON(files, false));
        object.addProperty("forums", JSONSerializer.parseObjectToJSON(forums, false));
        object.addProperty("wikis", JSONSerializer.parseObjectToJSON(wikis, false));
        
        return object;
    }
    
    public void setErrorMessage(String errorMessage){
    	this.errorMessage=errorMessage;
    }
    
    public String getErrorMessage(){
    	return errorMessage;
    }


    /**
     * Each setter replaces the list reference, and each getter returns the live list, so changes
     * to it appear in the next serialization.
     */
    public void setActivities(List<ActivityTO> activities)
    {
        this.activities = activities;
    }


    public List<ActivityTO> getActivities()
    {
        return activities;
    }


    public void setBlogs(List<BlogTO> blogs)
    {
        this.blogs = blogs;
    }


    public List<BlogTO> getBlogs()
    {
        return blogs;
    }


    public void setBookmarks(List<BookmarkTO> bookmarks)
    {
        this.bookmarks = bookmarks;
    }


    public List<BookmarkTO> getBookmarks()
    {
        return bookmarks;
    }


    public void setCommunities(List<CommunityTO> communities)
    {
        this.communities = communities;
    }


    public List<CommunityTO> getCommunities()
    {
        return communities;
    }


    public void setFiles(List<FileTO> files)
    {
        this.files = files;
    }


    public List<FileTO> getFiles()
    {
        return files;
    }


    public void setWikis(List<WikiTO> wikis)
    {
        this.wikis = wikis;
    }


    public List<WikiTO> getWikis()
    {
        return wikis;
    }


    public void setForums(List<ForumTO> forums)
    {
        this.forums = forums;
    }


    /**
     * Returns the live forum list, whose elements were built by ForumTO.initializeFromJSON when
     * the result was read from JSON.
     */
    public List<ForumTO> getForums()
    {
        return forums;
    }

    
}
