/*
 * Holds the descriptive text and place of an event for reading: every field has a getter and none
 * a setter, so values come only from a loaded row.
 */
package de.ralbevia.connections.adminui.openjpa.connectionsmodel.communities;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * Name, description and place of an event or of one of its instances.
 */
@Entity
@Table(schema = "CALENDAR", name = "CA_EVENTINFO")
public class EventInfo {

	@Id
	@Column(name = "EVENTINFO_UUID")
	private String id;

	@Column(name = "NAME")
	private String name;

	@Column(name = "DESCRIPTION")
	private String description;

	@Column(name = "LOCATION")
	private String location;

	@Column(name = "IMAGE_URL")
	private String imageUrl;

	/**
	 * Primitive boolean, so it reads false until a row is loaded.
	 */
	@Column(name = "ISALLDAY")
	private boolean alldayEvent;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public String getLocation() {
		return location;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public boolean isAlldayEvent() {
		return alldayEvent;
	}
}
