/*
 * Extends the generic feature fetch result with BlogTO as its element type and adds a list of id
 * strings. initializeGenericClassFromJSON supplies the conversion of each JSON element into a
 * BlogTO, and the two JSON hooks carry ids under the key ids.
 */
package de.ralbevia.connections.adminui.shared.command.blogs;

import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.command.AbstractFetchFeaturesCommandReturnValue;
import de.ralbevia.connections.adminui.shared.to.blogs.BlogTO;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSON;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class FetchBlogsCommandReturnValue extends AbstractFetchFeaturesCommandReturnValue<BlogTO>
{
    private static final long serialVersionUID = -4677868377634160138L;
    /**
     * Starts as an empty list; initializeAdditionalJSONProperties replaces it with the list
     * returned by getStringList.
     */
    private List<String> ids = new ArrayList<String>();

    public List<String> getIds() {
        return ids;
    }

    public void setIds(List<String> ids) {
        this.ids = ids;
    }

    @Override
    protected BlogTO initializeGenericClassFromJSON(JSON object)
    {
        return BlogTO.initializeFromJSON(object);
    }
    
    @Override
    protected void initializeAdditionalJSONProperties(JSONObject json) 
    {
        this.ids = json.getProperty("ids").getStringList();
    }

    @Override
    protected void getAdditionalJSONProperties(JSONObject ret) throws SharedException
    {
        ret.addProperty("ids", JSONSerializer.parseObjectToJSON(this.ids, false));
    }
}
