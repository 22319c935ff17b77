/*
 * Extends the generic feature fetch command with BlogTO as its element type and
 * FetchBlogsCommandReturnValue as its result. On top of the inherited fetch fields it carries one
 * optional detailsBlog, which starts null. The two hook methods write detailsBlog to JSON and read
 * it back under the key detailsBlog. Two public string constants name the filter keys editorTheme
 * and handle.
 */
package de.ralbevia.connections.adminui.shared.command.blogs;

import de.ralbevia.base.gwt.command.shared.CommandBean;
import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.command.AbstractFetchFeaturesCommand;
import de.ralbevia.connections.adminui.shared.to.blogs.BlogTO;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject;

/**
 * Fetches a list of {@link BlogTO}
 *
 */
@CommandBean(value = "fetchBlogsCommandImpl")
public class FetchBlogsCommand extends AbstractFetchFeaturesCommand<BlogTO, FetchBlogsCommandReturnValue> {

	
    public static final String FILTER_EDITORTHEME = "editorTheme";
    public static final String FILTER_HANDLE = "handle";
	private static final long serialVersionUID = -6540210953302894225L;

	
	
	private BlogTO detailsBlog = null;
	
	public BlogTO getDetailsBlog() {
        return detailsBlog;
    }

    public void setDetailsBlog(BlogTO detailsBlog) {
        this.detailsBlog = detailsBlog;
    }

    /* (non-Javadoc)
	 * @see de.ralbevia.connections.adminui.shared.command.AbstractFetchFeaturesCommand#initializeAdditionalJSONProperties(de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject)
	 */
	@Override
    protected void initializeAdditionalJSONProperties(JSONObject json) 
	{
		// Reads detailsBlog by the same key that getAdditionalJSONProperties writes.
		this.detailsBlog                = BlogTO.initializeFromJSON(json.getProperty("detailsBlog"));
	}

	/* (non-Javadoc)
	 * @see de.ralbevia.connections.adminui.shared.command.AbstractFetchFeaturesCommand#getAdditionalJSONProperties(de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject)
	 */
	@Override
    protected void getAdditionalJSONProperties(JSONObject ret) throws SharedException 
	{
		// Always serialized with includeChildren true rather than with a caller-supplied flag.
		ret.addProperty("detailsBlog", JSONSerializer.parseObjectToJSON(this.detailsBlog, true));
	}
    
	/* (non-Javadoc)
     * @see de.ralbevia.connections.adminui.shared.command.AbstractFetchFeaturesCommand#getCommandReturnValueInstance()
     */
    @Override
    public FetchBlogsCommandReturnValue getCommandReturnValueInstance() 
    {
        // Supplies a FetchBlogsCommandReturnValue, whose element type matches this command's
        // BlogTO.
        return new FetchBlogsCommandReturnValue();
    }
}
