/*
 * Holds the descriptive details of a community event (location, all-day flag, image URL and source
 * community name) and converts them to and from the project's JSON object form. Each field maps to
 * a JSON key of the same name. The write side in getJSONMap and the read side in
 * initializeFromJson must stay in step, because a key added to only one of them would be lost on a
 * round trip.
 */
package de.ralbevia.connections.adminui.shared.to.communities;

import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.to.generic.AbstractTO;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject;

public class CommunityEventInfoTO extends AbstractTO {
	private static final long serialVersionUID = 2269426302576963357L;
	private String location;
	private boolean isAllDay;
	private String imageUrl;
	/**
	 * Only this field has a default; location and imageUrl stay null until they are set or read.
	 */
	private String originalCommunityName = "";

	@Override
	public JSONObject getJSONMap(boolean includechildren) throws SharedException {
		JSONObject ret = super.getJSONMap(includechildren);
		ret.addProperty("location", JSONSerializer.parseObjectToJSON(this.location,  false));
		ret.addProperty("isAllDay", JSONSerializer.parseObjectToJSON(this.isAllDay,  false));
		ret.addProperty("imageUrl", JSONSerializer.parseObjectToJSON(this.imageUrl  , false));
		ret.addProperty("originalCommunityName", JSONSerializer.parseObjectToJSON(this.originalCommunityName, false));
		return ret;
	}

	@Override
	public void initializeFromJson(JSONObject json) {
		// The superclass fills its shared fields first. The four reads below each touch their own
		// key, so their order among themselves does not matter.
		super.initializeFromJson(json);
		this.originalCommunityName = json.getProperty("originalCommunityName").getString();
		this.location = json.getProperty("location").getString();
		// Read back as a boolean to match the boolean written by getJSONMap, while the other three
		// keys are read as strings.
		this.isAllDay = json.getProperty("isAllDay").getBoolean();
		this.imageUrl =  json.getProperty("imageUrl").getString();
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public boolean isAllDay() {
		return isAllDay;
	}

	public void setAllDay(boolean isAllDay) {
		this.isAllDay = isAllDay;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getOriginalCommunityName() {
		return originalCommunityName;
	}

	public void setOriginalCommunityName(String originalCommunityName) {
		this.originalCommunityName = originalCommunityName;
	}

}
