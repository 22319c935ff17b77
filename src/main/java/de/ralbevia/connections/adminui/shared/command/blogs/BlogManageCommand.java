/*
 * Carries the data for one blog management request and converts it to and from a JSON object, with
 * the inherited mode choosing among the MODE_ constants. It holds a single blog, a list of blogs,
 * a list of blog entries, a log date, a community, its UUID string and a community widget, each
 * behind a plain getter and setter pair. addAdditionalFieldsToJSONMap writes each of these under a
 * fixed key, and initializeAdditionalFields reads the same keys back, so the two must change
 * together. isCopyMode reports which modes count as copy operations.
 */
package de.ralbevia.connections.adminui.shared.command.blogs;

import de.ralbevia.base.gwt.command.shared.CommandBean;
import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.CopyCommand;
import de.ralbevia.connections.adminui.shared.to.CommunityTO;
import de.ralbevia.connections.adminui.shared.to.CommunityWidgetTO;
import de.ralbevia.connections.adminui.shared.to.blogs.BlogEntryTO;
import de.ralbevia.connections.adminui.shared.to.blogs.BlogTO;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONArray;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Loads, posts, updates or copies blogs depending on the mode
 */
@CommandBean(value = "blogManageCommandImpl")
public class BlogManageCommand extends CopyCommand<BlogManageCommandReturnValue>
{
    /**
     * These values are compared with the inherited mode: isCopyMode returns true for 1, 4, 5 and
     * 7, and false for 0, 2, 3 and 6.
     */
    public static final byte MODE_LOAD_BLOGDETAILS = 0;
    public static final byte MODE_POST_BLOG = 1;
    public static final byte MODE_LOAD_MULTIPLE_BLOGDETAILS = 2;
    public static final byte MODE_DELETE_ALL_ENTRIES = 3;
    public static final byte MODE_POST_BLOGENTRIES = 4;
    public static final byte MODE_UPDATE_BLOG_TAGSANDMEMBERS = 5;
    public static final byte MODE_LOAD_BLOGDETAILS_INCLUDING_BYTE_CONTENT = 6;
    public static final byte MODE_COPY_IDEATIONBLOG_TO_COMMUNITY = 7;

	private static final long serialVersionUID = -7702564935229849339L;

	/**
	 * blog, blogs and entries start non-null, so getters work before any setter or JSON load,
	 * while community, communityUuid and communityWidget start null.
	 */
	private BlogTO blog = new BlogTO();
	private List<BlogTO> blogs = new ArrayList<BlogTO>();
	private List<BlogEntryTO> entries = new ArrayList<BlogEntryTO>();

	/**
	 * Defaults to the moment of construction and crosses JSON as epoch milliseconds.
	 */
	private Date logDate = new Date();
	private CommunityWidgetTO communityWidget;
	
	private CommunityTO community;
	private String communityUuid;
	
	public void setBlog(BlogTO blog)
    {
        this.blog = blog;
    }

    public BlogTO getBlog()
    {
        return blog;
    }

    public void setBlogs(List<BlogTO> blogs)
    {
        this.blogs = blogs;
    }

    public List<BlogTO> getBlogs()
    {
        return blogs;
    }

    public void setLogDate(Date logDate)
    {
        this.logDate = logDate;
    }

    public Date getLogDate()
    {
        return logDate;
    }
    
    public void setEntries(List<BlogEntryTO> entries)
    {
        this.entries = entries;
    }

    public List<BlogEntryTO> getEntries()
    {
        return entries;
    }

    public CommunityWidgetTO getCommunityWidget()
    {
        return communityWidget;
    }

    public void setCommunityWidget(CommunityWidgetTO communityWidget)
    {
        this.communityWidget = communityWidget;
    }

    public String getCommunityUuid()
    {
        return communityUuid;
    }

    public void setCommunityUuid(String communityUuid)
    {
        this.communityUuid = communityUuid;
    }

    public CommunityTO getCommunity()
    {
        return community;
    }

    public void setCommunity(CommunityTO community)
    {
        this.community = community;
    }

    @Override
    public BlogManageCommandReturnValue getCommandReturnValueInstance()
    {
        return new BlogManageCommandReturnValue();
    }

    @Override
    protected void initializeAdditionalFields(JSONObject json)
    {
        this.blog                   = BlogTO.initializeFromJSON(json.getProperty("blog"));

        JSONArray entriesArray      = json.getProperty("entries").getArray();
        // A new list is built on each load, so entries from an earlier load or from setEntries are
        // dropped rather than appended to, and a list passed to setEntries is not modified.
        this.entries                = new ArrayList<BlogEntryTO>();
        
        for (int i = 0; i < entriesArray.size(); i++)
            this.entries.add((BlogEntryTO)BlogEntryTO.initializeFromJSON(entriesArray.getObject(i)));

        JSONArray blogsArray        = json.getProperty("blogs").getArray();
        this.blogs                  = new ArrayList<BlogTO>();

        for (int i = 0; i < blogsArray.size(); i++)
            this.blogs.add(BlogTO.initializeFromJSON(blogsArray.getObject(i)));

        this.community              = CommunityTO.initializeFromJSON(json.getProperty("community"));
        this.communityUuid          = json.getProperty("communityUuid").getString();

        this.communityWidget         = CommunityWidgetTO.initializeFromJSON(json.getProperty("communityWidget"));

        // Rebuilt from the millisecond value that addAdditionalFieldsToJSONMap writes, so a
        // written 1500 becomes new Date(1500).
        this.logDate                 = new Date(json.getProperty("logDate").getLong());
    }
    
    @Override
    protected void addAdditionalFieldsToJSONMap(JSONObject ret, boolean includeChildren) throws SharedException
    {
        ret.addProperty("blog", JSONSerializer.parseObjectToJSON(blog, includeChildren));
        ret.addProperty("blogs", JSONSerializer.parseObjectToJSON(blogs, includeChildren));
        ret.addProperty("community", JSONSerializer.parseObjectToJSON(community, includeChildren));
        // communityUuid and entries are always written with includeChildren true, while blog,
        // blogs, community and communityWidget follow the caller's flag.
        ret.addProperty("communityUuid", JSONSerializer.parseObjectToJSON(communityUuid, true));
        ret.addProperty("communityWidget", JSONSerializer.parseObjectToJSON(communityWidget, includeChildren));
        ret.addProperty("entries", JSONSerializer.parseObjectToJSON(entries, true));
        // A null logDate is written as a JSON null, so getTime is never called on it.
        ret.addProperty("logDate", JSONSerializer.parseObjectToJSON(logDate != null ? logDate.getTime() : null, true));
    }

    /* (non-Javadoc)
     * @see de.ralbevia.connections.adminui.shared.CopyCommand#isCopyMode()
     */
    @Override
    public boolean isCopyMode()
    {
        // For example, mode 1 (MODE_POST_BLOG) yields true, while mode 3 (MODE_DELETE_ALL_ENTRIES)
        // yields false because it is not listed here.
        return (mode == MODE_COPY_IDEATIONBLOG_TO_COMMUNITY ||
                mode == MODE_POST_BLOG ||
                mode == MODE_POST_BLOGENTRIES ||
                mode == MODE_UPDATE_BLOG_TAGSANDMEMBERS );
    }
    
}
