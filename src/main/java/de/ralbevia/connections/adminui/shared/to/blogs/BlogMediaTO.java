/*
 * A media item of a blog: content type, href, owning blog uuid, an optional zip content file and
 * the raw bytes, with the file path kept in the base uid. getJSONMap writes all of these, bytes
 * included. initializeFromJson rebuilds them, reading the bytes from a JSON array one element at a
 * time.
 */
package de.ralbevia.connections.adminui.shared.to.blogs;

import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.to.FileTO;
import de.ralbevia.connections.adminui.shared.to.generic.AbstractTO;
import de.ralbevia.connections.adminui.shared.utils.IsNotJsonSerializableField;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSON;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONArray;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject;

public class BlogMediaTO extends AbstractTO
{
    private static final long serialVersionUID = -6119421340046716051L;
    private String contentType;
    private String href;
    
    /**
     * getJSONMap and initializeFromJson write and read this field explicitly by key.
     */
    @IsNotJsonSerializableField
    private byte[] byteContent;
    
    private String blogUuid;
    
    private FileTO zipContentFile;

    @Override
    public void initializeFromJson(JSONObject json) {
        super.initializeFromJson(json);
        contentType = json.getProperty("contentType").getString();
        href = json.getProperty("href").getString();
        blogUuid = json.getProperty("blogUuid").getString();
        // The raw property is handed to FileTO.initializeFromJSON whatever its JSON type.
        zipContentFile = FileTO.initializeFromJSON(json.getProperty("zipContentFile"));
        
        JSON contentArrayJSON = json.getProperty("byteContent");
        // If the key is missing or is not an array, byteContent keeps its current value. Otherwise
        // the array length sets the byte count, and a null element leaves its slot at 0; for
        // example, elements [5, null, 7] give bytes {5, 0, 7}.
        if (contentArrayJSON instanceof JSONArray) {
            int size = ((JSONArray) contentArrayJSON).size();
            byteContent = new byte[size];
            for (int i=0; i<((JSONArray) contentArrayJSON).size(); i++) {
                JSON byteObject = ((JSONArray)contentArrayJSON).getObject(i);
                if (byteObject != null) {
                    byteContent[i] = byteObject.getByte();
                }
            }
        }
    }

    @Override
    public JSONObject getJSONMap(boolean includeChildren) throws SharedException {
        // As in BlogLinkTO, the base map is always built without children.
        JSONObject ret = super.getJSONMap(false);
        ret.addProperty("contentType", JSONSerializer.parseObjectToJSON(contentType, false));
        ret.addProperty("byteContent", JSONSerializer.parseObjectToJSON(byteContent, false));
        ret.addProperty("href", JSONSerializer.parseObjectToJSON(href, false));
        ret.addProperty("blogUuid", JSONSerializer.parseObjectToJSON(blogUuid, false));
        ret.addProperty("zipContentFile", JSONSerializer.parseObjectToJSON(zipContentFile, false));
        
        return ret;
    }
    
    public void setContentType(String contentType)
    {
        this.contentType = contentType;
    }

    public String getContentType()
    {
        return contentType;
    }

    /**
     * The path and the uid share one field, so setFilePath and setUid overwrite each other, and
     * getFilePath returns whatever uid is set.
     */
    public void setFilePath(String filePath)
    {
        //hack: setze den Pfad als uuid
        setUid(filePath);
    }

    public String getFilePath()
    {
        return getUid();
    }

    public byte[] getByteContent()
    {
        return byteContent;
    }

    public void setByteContent(byte[] byteContent)
    {
        this.byteContent = byteContent;
    }

    public String getHref()
    {
        return href;
    }

    public void setHref(String href)
    {
        this.href = href;
    }

    /**
     * Unlike BlogLinkTO, no class-name check is made: any JSONObject is read as a BlogMediaTO, and
     * anything else gives null.
     */
    public static BlogMediaTO initializeFromJSON(JSON object) {
        if (object instanceof JSONObject){
            BlogMediaTO ret = new BlogMediaTO();
            ret.initializeFromJson((JSONObject) object);
            return ret;
        }
        return null;
    }
    
    public String getBlogUuid()
    {
        return blogUuid;
    }

    public void setBlogUuid(String blogUuid)
    {
        this.blogUuid = blogUuid;
    }

	public FileTO getZipContentFile() {
		return zipContentFile;
	}

	public void setZipContentFile(FileTO zipContentFile) {
		this.zipContentFile = zipContentFile;
	}

}
