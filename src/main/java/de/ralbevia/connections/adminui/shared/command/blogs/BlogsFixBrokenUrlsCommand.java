/*
 * Carries a broken URL, a replacement URL, a preview flag and three application log strings, and
 * converts them to and from a flat JSON object. Callers fill the fields through setters.
 * getJSONMap writes a ___className entry holding the runtime class name and then each field under
 * a fixed key, and initializeFromJson reads the same keys back. preview starts true, so a request
 * counts as a preview unless setPreview(false) is called.
 */
package de.ralbevia.connections.adminui.shared.command.blogs;

import de.ralbevia.base.gwt.command.shared.Command;
import de.ralbevia.base.gwt.command.shared.CommandBean;
import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.JSONCommand;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject;

@CommandBean(value = "blogsFixBrokenUrlsCommandImpl")
public class BlogsFixBrokenUrlsCommand implements JSONCommand<BlogsFixBrokenUrlsCommandReturnValue>
{
    private static final long serialVersionUID = -5600316400407268594L;

    /**
     * The two URL fields start as empty strings, while the three log fields start null.
     */
    private String brokenUrl = "";
    private String replacementUrl = "";
    /**
     * Defaults to true and is written to and read from JSON as a boolean.
     */
    private boolean preview = true;
    private String applicationLogUser;
    private String applicationLogDescrption;
    private String applicationLogComment;


    @Override
    public BlogsFixBrokenUrlsCommandReturnValue getCommandReturnValueInstance()
    {
        return new BlogsFixBrokenUrlsCommandReturnValue();
    }


    public void merge(Command command) {
    }


    public void setBrokenUrl(String brokenUrl) {
        this.brokenUrl = brokenUrl;
    }


    public String getBrokenUrl() {
        return this.brokenUrl;
    }


    public void setReplacementUrl(String replacementUrl) {
        this.replacementUrl = replacementUrl;
    }


    public String getReplacementUrl() {
        return this.replacementUrl;
    }


    public void setPreview(boolean preview) {
        this.preview = preview;
    }


    public boolean isPreview() {
        return this.preview;
    }


    public void setApplicationLogUser(String applicationLogUser) {
        this.applicationLogUser = applicationLogUser;
    }


    public String getApplicationLogUser() {
        return this.applicationLogUser;
    }


    public void setApplicationLogComment(String applicationLogComment) {
        this.applicationLogComment = applicationLogComment;
    }


    public String getApplicationLogComment() {
        return this.applicationLogComment;
    }


    public void setApplicationLogDescrption(String applicationLogDescrption) {
        this.applicationLogDescrption = applicationLogDescrption;
    }


    public String getApplicationLogDescrption() {
        return this.applicationLogDescrption;
    }


    @Override
    public void initializeFromJson(JSONObject json)
    {
        // Each property is read unconditionally, using the same key that getJSONMap writes. The
        // key applicationLogDescrption keeps that exact spelling on both sides, so renaming it on
        // only one side breaks the round trip.
        this.brokenUrl              = json.getProperty("brokenUrl").getString();
        this.replacementUrl         = json.getProperty("replacementUrl").getString();
        this.preview                = json.getProperty("preview").getBoolean();
        this.applicationLogUser     = json.getProperty("applicationLogUser").getString();
        this.applicationLogDescrption     = json.getProperty("applicationLogDescrption").getString();
        this.applicationLogComment     = json.getProperty("applicationLogComment").getString();
    }


    @Override
    public JSONObject getJSONMap(boolean includeChildren) throws SharedException
    {
        JSONObject object   = new JSONObject();
        // Every value is written with includeChildren false, whatever flag the caller passes.
        object.addProperty("___className",  JSONSerializer.parseObjectToJSON(this.getClass().getName(), false));

        object.addProperty("brokenUrl", JSONSerializer.parseObjectToJSON(this.brokenUrl, false));
        object.addProperty("replacementUrl", JSONSerializer.parseObjectToJSON(this.replacementUrl, false));
        object.addProperty("preview", JSONSerializer.parseObjectToJSON(this.preview, false));
        object.addProperty("applicationLogUser", JSONSerializer.parseObjectToJSON(this.applicationLogUser, false));
        object.addProperty("applicationLogDescrption", JSONSerializer.parseObjectToJSON(this.applicationLogDescrption, false));
        object.addProperty("applicationLogComment", JSONSerializer.parseObjectToJSON(this.applicationLogComment, false));

        return object;
    }
}
