/*
 * Represents a bookmark: its link target, tags, private flag and org id, on top of the AbstractTO
 * fields. getJSONMap and initializeFromJson write and read these four fields next to the
 * superclass JSON. The CSV methods drop four inherited columns and append the private flag.
 * getOwner and getUuid return the inherited creator and uid.
 */
package de.ralbevia.connections.adminui.shared.to;

import com.google.gwt.user.client.rpc.IsSerializable;

import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.to.generic.AbstractTO;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSON;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONArray;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Eine Repräsentation eines Lesezeichens
 */
public class BookmarkTO extends AbstractTO implements IsSerializable, Serializable {

    private static final long serialVersionUID = 9065255503305541534L;

    public static final String TYPE_PUBLIC = "public";
    public static final String TYPE_PRIVATE = "private";

    private String href;

    /**
     * Null until setTags is called or the JSON carries a "tags" array.
     */
    private List<TagTO> tags;

    private boolean isPrivate;

    private String orgId;

    public BookmarkTO() {
    }

    public void setHref(String href) {
        this.href = href;
    }

    public String getHref() {
        return this.href;
    }

    public void setTags(List<TagTO> tags) {
        this.tags = tags;
    }


    public List<TagTO> getTags() {
        return this.tags;
    }

    public void setPrivate(boolean isPrivate) {
        this.isPrivate = isPrivate;
    }

    public boolean isPrivate() {
        return this.isPrivate;
    }

    public String toString(){
        // For name "Docs", uid "b1" and href "/wiki" this gives "Docs (b1) -- '/wiki'".
        return getName() + " (" + getUid() + ") -- '" + this.href + "'";
    }


    public String getOrgId() {
        return orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    @Override
    public List<String> getHeaderForCSV() {
        // The base header needs at least nine columns, or remove(8) throws
        // IndexOutOfBoundsException. With columns c0 to c8 the result is c0, c1, c5, c6, c7,
        // private.
        List<String> ret = super.getHeaderForCSV();
        // Spalten 8, 4, 3 und 2 entfernen (von hinten, damit die Indizes stimmen)
        ret.remove(8);
        ret.remove(4);
        ret.remove(3);
        ret.remove(2);
        ret.add("private");
        return ret;
    }

    @Override
    public List<String> getObjectAsCSV() {
        // Must remove the same indices as getHeaderForCSV so each value stays under its column
        // header. isPrivate is appended as "true" or "false".
        List<String> ret = super.getObjectAsCSV();

        ret.remove(8);
        ret.remove(4);
        ret.remove(3);
        ret.remove(2);
        ret.add(isPrivate+"");
        return ret;
    }

    /**
     * Unlike the other factories, this one does not check "___className": any JSONObject is read
     * as a bookmark, and anything else yields null.
     */
    public static BookmarkTO initializeFromJSON(JSON object) {
        if (object instanceof JSONObject) {
            BookmarkTO ret = new BookmarkTO();
            ret.initializeFromJson((JSONObject) object);
            return ret;
        }
        return null;
    }

    @Override
    // @see de.ralbevia.connections.adminui.shared.to.generic.AbstractTO.getJSONMap
    public JSONObject getJSONMap(boolean includeChildren) throws SharedException {
        JSONObject ret = super.getJSONMap(includeChildren);

        ret.addProperty("isPrivate", JSONSerializer.parseObjectToJSON(isPrivate, false));
        ret.addProperty("tags", JSONSerializer.parseObjectToJSON(tags, false));
        ret.addProperty("href", JSONSerializer.parseObjectToJSON(href, false));
        ret.addProperty("orgId", JSONSerializer.parseObjectToJSON(orgId, false));

        return ret;
    }

    @Override
    // @see de.ralbevia.connections.adminui.shared.to.generic.AbstractTO.initializeFromJson
    public void initializeFromJson(JSONObject json) {
        super.initializeFromJson(json);

        this.isPrivate = json.getProperty("isPrivate").getBoolean();
        this.href = json.getProperty("href").getString();
        this.orgId = json.getProperty("orgId").getString();

        // Tags are rebuilt only when the value is an array; otherwise the current list stays. Each
        // element goes through TagTO.initializeFromJSON.
        JSON tagArray = json.getProperty("tags");
        if ((tagArray != null) && (tagArray instanceof JSONArray)) {
            this.tags = new ArrayList<TagTO>();
            for (int i = 0; i < ((JSONArray) tagArray).size(); i++) {
                tags.add(TagTO.initializeFromJSON(((JSONArray) tagArray).getObject(i)));
            }
        }
    }

    /**
     * The owner is the inherited creator.
     */
    public MemberTO getOwner() {
        return getCreator();
    }

    /**
     * The uuid is the inherited uid.
     */
    public String getUuid() {
        return this.getUid();
    }

}
