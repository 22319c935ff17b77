/*
 * Extends the file transfer object with a version number and a current-version flag. Both are
 * carried through the JSON round trip and appended as the last two columns of the CSV export.
 */
package de.ralbevia.connections.adminui.shared.to.files;

import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.to.FileTO;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject;

import java.util.List;

public class FileVersionTO extends FileTO {


	private static final long serialVersionUID = 2922188867903418197L;
	private boolean isCurrentVersion;

	private int versionNumber;

	public FileVersionTO() {
		super();
		// A new instance describes the first version, marked current, until a setter says
		// otherwise.
		isCurrentVersion = true;
		versionNumber = 1;
	}

	public int getVersionNumber() {
		return versionNumber;
	}

	public void setVersionNumber(int versionNumber) {
		this.versionNumber = versionNumber;
	}

	public void initializeFromJson(JSONObject json) {
		super.initializeFromJson(json);
		// Both values are read after the superclass fields, under the same keys that getJSONMap
		// writes.
		versionNumber = json.getProperty("versionNumber").getInt();
		isCurrentVersion = json.getProperty("isCurrentVersion").getBoolean();
	}

	public JSONObject getJSONMap(boolean includeChildren)
			throws SharedException {
		JSONObject ret = super.getJSONMap(includeChildren);
		ret.addProperty("versionNumber",
				JSONSerializer.parseObjectToJSON(versionNumber, false));
		ret.addProperty("isCurrentVersion",
				JSONSerializer.parseObjectToJSON(isCurrentVersion, false));

		return ret;
	}
	
	public List<String> getHeaderForCSV() {
		List<String> headers = super.getHeaderForCSV();
		// The header and the row append in the same order, so these two columns stay aligned after
		// whatever FileTO contributes.
		headers.add("Version Number");
		headers.add("Is Current Version");
		return headers;
	}

	public List<String> getObjectAsCSV() {
		List<String> headers = super.getObjectAsCSV();
		// Values are turned into plain strings; for example, version 3 that is not current gives
		// "3" and "false".
		headers.add(getVersionNumber()+"");
		headers.add(this.isCurrentVersion()+"");
		return headers;
	}

	public boolean isCurrentVersion() {
		return isCurrentVersion;
	}

	public void setCurrentVersion(boolean isCurrentVersion) {
		this.isCurrentVersion = isCurrentVersion;
	}

}
