/*
 * Maps a tag name set on a calendar event; the event is joined through EVENT_UUID as an Event, but
 * has no getter, so callers see only id and name.
 */
package de.ralbevia.connections.adminui.openjpa.connectionsmodel.communities;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

@Entity
@Table(schema = "CALENDAR", name = "CA_EVENTTAG")
public class EventTag {

	@Id
	@Column(name = "TAG_UUID")
	private String id;

	@ManyToOne
	@JoinColumn(name = "EVENT_UUID")
	private Event event;

	@Column(name = "NAME")
	private String name;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
