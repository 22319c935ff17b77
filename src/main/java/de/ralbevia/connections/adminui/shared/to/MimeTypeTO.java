/*
 * Describes one MIME type entry, a media type, a MIME type and two string lists of extensions, as
 * a transfer object serialized over JSON. getJSONMap adds four keys to the base object from
 * AbstractTO, and initializeFromJson reads the base keys through super before reading those four.
 * The static factory checks the ___className tag for exact equality before filling a new instance.
 * Getters return the stored lists themselves, so a caller that edits a returned list changes this
 * object.
 */
package de.ralbevia.connections.adminui.shared.to;

import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.to.generic.AbstractTO;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSON;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONArray;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One mapping of a MIME type configuration file: media type, MIME type (also the uid), its file
 * extensions and the extensions that may be opened from the web.
 */
public class MimeTypeTO extends AbstractTO {

	private static final long serialVersionUID = 1L;

	private String mediaType;
	private String mimeType;
	/**
	 * Both lists start empty, so the getters return a list before any JSON was read.
	 */
	private List<String> extensions = new ArrayList<String>();
	private List<String> openFromWeb = new ArrayList<String>();

	@Override
	public JSONObject getJSONMap(boolean includeChildren) throws SharedException {
		JSONObject ret = super.getJSONMap(includeChildren);

		ret.addProperty("mediaType", JSONSerializer.parseObjectToJSON(mediaType, false));
		ret.addProperty("mimeType", JSONSerializer.parseObjectToJSON(mimeType, false));
		ret.addProperty("extensions", JSONSerializer.parseObjectToJSON(extensions, false));
		ret.addProperty("openFromWeb", JSONSerializer.parseObjectToJSON(openFromWeb, false));

		return ret;
	}

	@Override
	public void initializeFromJson(JSONObject json) {
		// super must run first: it sets id, uid and the other base fields, which this subclass
		// does not read itself.
		super.initializeFromJson(json);

		mediaType = json.getProperty("mediaType").getString();
		mimeType = json.getProperty("mimeType").getString();
		JSON ext = json.getProperty("extensions");
		// A value that is not an array leaves the list as it was, so reading JSON into a used
		// object can keep its old extensions.
		if (ext instanceof JSONArray) {
			extensions = ((JSONArray) ext).getStringList();
		}
		JSON web = json.getProperty("openFromWeb");
		if (web instanceof JSONArray) {
			// The same rule applies to openFromWeb: only a JSON array replaces the current list.
			openFromWeb = ((JSONArray) web).getStringList();
		}
	}

	/**
	 * For example, JSON tagged with another transfer object's class name throws here, while a
	 * JSONArray or null argument returns null.
	 */
	public static MimeTypeTO initializeFromJSON(JSON object) {
		if (object instanceof JSONObject) {
			String classname = ((JSONObject) object).getProperty("___className").getString();
			if (MimeTypeTO.class.getName().equals(classname)) {
				MimeTypeTO ret = new MimeTypeTO();
				ret.initializeFromJson((JSONObject) object);
				return ret;
			} else {
				throw new RuntimeException(object + " ist kein MimeTypeTO objekt");
			}
		}
		return null;
	}

	public String getMediaType() {
		return mediaType;
	}

	public void setMediaType(String mediaType) {
		this.mediaType = mediaType;
	}

	public String getMimeType() {
		return mimeType;
	}

	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}

	public List<String> getExtensions() {
		return extensions;
	}

	public void setExtensions(List<String> extensions) {
		this.extensions = extensions;
	}

	public List<String> getOpenFromWeb() {
		return openFromWeb;
	}

	public void setOpenFromWeb(List<String> openFromWeb) {
		this.openFromWeb = openFromWeb;
	}
}
