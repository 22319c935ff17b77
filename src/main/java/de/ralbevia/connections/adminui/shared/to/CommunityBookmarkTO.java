/*
 * Bookmark or feed reference attached to a community, holding a URL, a tags string and a short
 * type code, and converting itself to and from the shared JSON format beside AbstractTO's fields.
 * getJSONMap and initializeFromJson use the same three keys. The static initializeFromJSON accepts
 * any JSONObject without checking a class marker.
 */
package de.ralbevia.connections.adminui.shared.to;

import com.google.gwt.user.client.rpc.IsSerializable;

import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.to.generic.AbstractTO;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSON;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject;

import java.io.Serializable;

/**
 * A community bookmark is the bookmark object belonging to 
 * a community that can be followed or an URL that links
 * to something useful for community members
 */
public class CommunityBookmarkTO extends AbstractTO implements IsSerializable, Serializable 
{
	private static final long serialVersionUID = 7394368893122379135L;
	
	private String url;
	/**
	 * tagsList defaults to "", while url has no default and stays null after the no-argument
	 * constructor.
	 */
	private String tagsList = "";
	private short type;
	
	/**
	 * Codes for the type field. A new instance has type 0, which is TYPE_BOOKMARK, because a short
	 * field starts at zero.
	 */
	public static final short TYPE_IMPORTANT_BOOKMARK = 0x0002;
	public static final short TYPE_BOOKMARK = 0x0000;
	public static final short TYPE_FEED = 0x0001;
		
	public CommunityBookmarkTO(){
	}
	
	/**
	 * Creates a new Object with minimum required fields.
	 */
	public CommunityBookmarkTO(String uid, String name, String url) {
		this.setUid(uid);
		this.setName(name);
		this.setUrl(url);
	}

	@Override
	public JSONObject getJSONMap(boolean includeChildren) throws SharedException {
		JSONObject ret = super.getJSONMap(includeChildren);
		ret.addProperty("url", JSONSerializer.parseObjectToJSON(url, false));
		ret.addProperty("tagsList", JSONSerializer.parseObjectToJSON(tagsList, false));
		// type is written as a short and read back with getShort, so a value such as
		// TYPE_IMPORTANT_BOOKMARK (2) survives a round trip unchanged.
		ret.addProperty("type", JSONSerializer.parseObjectToJSON(type, false));

		return ret;
	}

	@Override
	public void initializeFromJson(JSONObject json) {
		super.initializeFromJson(json);

		url = json.getProperty("url").getString();
		tagsList = json.getProperty("tagsList").getString();
		type = json.getProperty("type").getShort();
	}

	public String getUrl() {
		return url;
	}
	
	public void setUrl(String url) {
		this.url = url;
	}
	
	/**
	 * Any JSONObject is accepted, whatever its "___className" says; input that is not a
	 * JSONObject, including null, gives null.
	 */
	public static CommunityBookmarkTO initializeFromJSON(JSON object){
		if (object instanceof JSONObject){

			CommunityBookmarkTO ret = new CommunityBookmarkTO();
			ret.initializeFromJson((JSONObject)object);

			return ret;
		}
		return null;
	}

	public String getTagsList() {
		return tagsList;
	}

	public void setTagsList(String tagsList) {
		this.tagsList = tagsList;
	}

	public short getType() {
		return type;
	}

	public void setType(short type) {
		this.type = type;
	}

}
