/*
 * Maps a CALENDAR.CA_SUBSTITUTION row describing a change to one event instance: a cancel flag,
 * replacement start and end dates, optional replacement info and a modification time.
 * EventInstance reaches it by matching its own id against SUBSTITUTION_UUID, so a substitution's
 * id must equal the id of the instance it belongs to.
 */
package de.ralbevia.connections.adminui.openjpa.connectionsmodel.communities;

import java.sql.Timestamp;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToOne;
import javax.persistence.Table;

@Entity
@Table(schema = "CALENDAR", name = "CA_SUBSTITUTION")
public class EventSubstitution {

	@Id
	@Column(name = "SUBSTITUTION_UUID")
	private String id;
	@Column(name = "CALENDAR_UUID")
	private String communityUuid;
	/**
	 * Nullable join to the parent event. This link is separate from the lookup by id that
	 * EventInstance uses.
	 */
	@ManyToOne
	@JoinColumn(name = "EVENT_UUID", nullable = true)
	private Event event;
	/**
	 * Stored flag; the new dates are kept alongside it as given, and nothing here clears them when
	 * it is set.
	 */
	@Column(name = "ISCANCELLED")
	private boolean cancelled;
	/**
	 * Optional replacement info, null when the substitution has none.
	 */
	@OneToOne
	@JoinColumn(name = "EVENTINFO_UUID", nullable = true)
	private EventInfo info;
	@Column(name = "NEWSTARTDATE")
	private Timestamp newStartDate;
	@Column(name = "NEWENDDATE")
	private Timestamp newEndDate;
	@Column(name = "MODIFIEDON")
	private Timestamp lastModified;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public Timestamp getNewEndDate() {
		return newEndDate;
	}

	public void setNewEndDate(Timestamp newEndDate) {
		this.newEndDate = newEndDate;
	}

	public String getCommunityUuid() {
		return communityUuid;
	}

	public void setCommunityUuid(String communityUuid) {
		this.communityUuid = communityUuid;
	}

	public Event getEvent() {
		return event;
	}

	public void setEvent(Event event) {
		this.event = event;
	}

	public Timestamp getNewStartDate() {
		return newStartDate;
	}

	public void setNewStartDate(Timestamp newStartDate) {
		this.newStartDate = newStartDate;
	}

	public EventInfo getInfo() {
		return info;
	}

	public void setInfo(EventInfo info) {
		this.info = info;
	}

	public Timestamp getLastModified() {
		return lastModified;
	}

	public void setLastModified(Timestamp lastModified) {
		this.lastModified = lastModified;
	}

	public boolean isCancelled() {
		return cancelled;
	}

	public void setCancelled(boolean cancelled) {
		this.cancelled = cancelled;
	}

}
