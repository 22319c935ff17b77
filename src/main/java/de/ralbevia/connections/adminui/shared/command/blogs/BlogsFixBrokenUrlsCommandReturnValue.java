/*
 * Holds the answer to the broken URL command and converts it to and from JSON: an error message,
 * the modified count as a string, and a list of preview blogs. getJSONMap writes a ___className
 * entry and the three fields. initializeFromJson reads them back, rebuilding preview one blog at a
 * time through BlogTO.initializeFromJSON.
 */
package de.ralbevia.connections.adminui.shared.command.blogs;

import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.JSONCommandReturnValue;
import de.ralbevia.connections.adminui.shared.to.blogs.BlogTO;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSON;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONArray;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class BlogsFixBrokenUrlsCommandReturnValue implements JSONCommandReturnValue
{
    private static final long serialVersionUID = -2383214971216643295L;

    /**
     * errorMessage and numberModified start as empty strings and preview as an empty list, so
     * getters return non-null values on a fresh instance.
     */
    private String errorMessage = "";
    /**
     * The count is kept as text, so a count of 3 travels as the string "3".
     */
    private String numberModified = "";
    private List<BlogTO> preview = new ArrayList<BlogTO>();

    @Override
    public void initializeFromJson(JSONObject json)
    {
        this.errorMessage           = json.getProperty("errorMessage").getString();
        this.numberModified         = json.getProperty("numberModified").getString();

        JSON previewArray    = json.getProperty("preview");
        // Only a JSON array replaces preview; any other value leaves the current list in place,
        // which by default is the empty one.
        if (previewArray instanceof JSONArray) {
            this.preview                = new ArrayList<BlogTO>();
            for (int i = 0; i < ((JSONArray)previewArray).size(); i++) {
                this.preview.add(BlogTO.initializeFromJSON(((JSONArray)previewArray).getObject(i)));
            }
        }
    }


    @Override
    public JSONObject getJSONMap(boolean includeChildren) throws SharedException
    {
        JSONObject object   = new JSONObject();
        object.addProperty("___className",  JSONSerializer.parseObjectToJSON(this.getClass().getName(), false));
        object.addProperty("errorMessage", JSONSerializer.parseObjectToJSON(this.errorMessage, false));
        object.addProperty("numberModified", JSONSerializer.parseObjectToJSON(this.numberModified, false));
        // All three fields are written with includeChildren false, regardless of the caller's
        // flag.
        object.addProperty("preview", JSONSerializer.parseObjectToJSON(this.preview, false));

        return object;
    }


    public void setErrorMessage(String errorMessage)
    {
        this.errorMessage = errorMessage;
    }


    public String getErrorMessage()
    {
        return this.errorMessage;
    }


    public void setNumberModified(String numberModified) {
        this.numberModified = numberModified;
    }


    public String getNumberModified() {
        return this.numberModified;
    }


    public void setPreview(List<BlogTO> preview) {
        this.preview = preview;
    }


    public List<BlogTO> getPreview() {
        return this.preview;
    }

}
