/*
 * Carries a forum attachment's metadata and raw bytes, and converts them to and from the shared
 * JSON form. getJSONMap adds four properties to the map built by ForumTO. initializeFromJson lets
 * the parent restore its fields first, then reads the same four keys back. The key names in the
 * two methods must therefore stay matched.
 */
package de.ralbevia.connections.adminui.shared.to.forums;

import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSON;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONArray;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject;

public class ForumAttachmentTO extends ForumTO {

	private static final long serialVersionUID = 7204397907064235650L;
	
	private String downloadLink;
	
	private String mimeType;
	
	private byte[] byteContent;
	
	private String fileSystemUrl;

	public void setDownloadLink(String downloadLink) {
		this.downloadLink = downloadLink;
	}

	public String getDownloadLink() {
		return downloadLink;
	}

	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}

	public String getMimeType() {
		return mimeType;
	}
	
	@Override
	public JSONObject getJSONMap(boolean includeChildren) throws SharedException {
		JSONObject ret = super.getJSONMap(includeChildren);
		
		ret.addProperty("mimeType", JSONSerializer.parseObjectToJSON(mimeType, false));
		// The byte array goes to the serializer as it is. initializeFromJson expects it back as a
		// JSONArray with one entry per byte.
		ret.addProperty("byteContent", JSONSerializer.parseObjectToJSON(byteContent, false));
		ret.addProperty("downloadLink", JSONSerializer.parseObjectToJSON(downloadLink, false));
		ret.addProperty("fileSystemUrl", JSONSerializer.parseObjectToJSON(fileSystemUrl, false));
		
		return ret;
	}
	
	@Override
	public void initializeFromJson(JSONObject json) {
		super.initializeFromJson(json);
		// getString is called straight on each property with no check, so the incoming map is
		// expected to hold every key that getJSONMap writes.
		mimeType = json.getProperty("mimeType").getString();

		downloadLink = json.getProperty("downloadLink").getString();
		
		fileSystemUrl = json.getProperty("fileSystemUrl").getString();
		
		JSON contentArrayJSON = json
				.getProperty("byteContent");
		// If byteContent is not an array, for example when it was serialized from null, the field
		// keeps its current value. An array of three entries yields a new byte[3].
		if (contentArrayJSON instanceof JSONArray) {
			int size = ((JSONArray) contentArrayJSON).size();
			byteContent = new byte[size];
			for (int i = 0; i < ((JSONArray)contentArrayJSON).size(); i++) {
				JSON byteObject = ((JSONArray)contentArrayJSON).getObject(i);
				// Null entries are skipped, which leaves that slot at 0 because a new byte array
				// starts zeroed.
				if (byteObject != null) {
					byteContent[i] = byteObject
							.getByte();
				}
			}
		}
	}

	/**
	 * @param byteContent the byteContent to set
	 */
	public void setByteContent(byte[] byteContent) {
		// Only the reference is stored. Both the caller and this object share the array, so later
		// changes to it show up here.
		this.byteContent = byteContent;
	}

	/**
	 * @return the byteContent
	 */
	public byte[] getByteContent() {
		return byteContent;
	}

	public String getFileSystemUrl() {
		return fileSystemUrl;
	}

	public void setFileSystemUrl(String fileSystemUrl) {
		this.fileSystemUrl = fileSystemUrl;
	}
	
}
