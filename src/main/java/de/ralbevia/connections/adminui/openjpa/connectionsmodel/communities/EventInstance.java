/*
 * Maps a CALENDAR.CA_EVENTINSTANCE row: one dated occurrence of an Event, with its own start and
 * end, optional info and modifier, an optional substitution and its comments. The event field owns
 * the link behind Event.instances, and comments are filled from the event field of EventComment.
 */
package de.ralbevia.connections.adminui.openjpa.connectionsmodel.communities;

import java.sql.Timestamp;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.Table;

@Entity
@Table(schema = "CALENDAR", name = "CA_EVENTINSTANCE")
public class EventInstance {

	@Id
	@Column(name = "EVENTINST_UUID")
	private String id;
	@Column(name = "CALENDAR_UUID")
	private String communityUuid;
	@ManyToOne
	@JoinColumn(name = "EVENT_UUID")
	private Event event;
	/**
	 * Nullable, unlike the default info on Event, so an instance may carry no info of its own and
	 * return null here.
	 */
	@OneToOne
	@JoinColumn(name = "EVENTINFO_UUID", nullable = true)
	private EventInfo eventInfo;
	@Column(name = "STARTDATE")
	private Timestamp startDate;
	@Column(name = "ENDDATE")
	private Timestamp endDate;
	/**
	 * Nullable, so an instance that was never modified returns null for its modifier.
	 */
	@ManyToOne
	@JoinColumn(name = "MODIFIEDBY", nullable = true)
	private Memberprofile modifier;
	/**
	 * Joins this instance's own EVENTINST_UUID to the substitution's SUBSTITUTION_UUID key, so a
	 * substitution applies only when it shares this instance's id. It is optional, so
	 * getSubstitution returns null when none exists.
	 */
	@OneToOne(optional=true)
	@JoinColumn(name="EVENTINST_UUID",  referencedColumnName="SUBSTITUTION_UUID")
	private EventSubstitution substitution;
	@Column(name = "MODIFIEDON")
	private Timestamp modifiedDate;
	/**
	 * Owned by a field named event in EventComment, which must refer to EventInstance rather than
	 * to Event for this mapping to hold.
	 */
	@OneToMany(mappedBy = "event")
	private List<EventComment> comments;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCommunityUuid() {
		return communityUuid;
	}

	public void setCommunityUuid(String communityUuid) {
		this.communityUuid = communityUuid;
	}

	public Timestamp getModifiedDate() {
		return modifiedDate;
	}

	public void setModifiedDate(Timestamp modifiedDate) {
		this.modifiedDate = modifiedDate;
	}

	public Event getEvent() {
		return event;
	}

	public void setEvent(Event event) {
		this.event = event;
	}

	public Timestamp getStartDate() {
		return startDate;
	}

	public void setStartDate(Timestamp startDate) {
		this.startDate = startDate;
	}

	public EventInfo getEventInfo() {
		return eventInfo;
	}

	public void setEventInfo(EventInfo eventInfo) {
		this.eventInfo = eventInfo;
	}

	public Memberprofile getModifier() {
		return modifier;
	}

	public void setModifier(Memberprofile modifier) {
		this.modifier = modifier;
	}

	public Timestamp getEndDate() {
		return endDate;
	}

	public void setEndDate(Timestamp endDate) {
		this.endDate = endDate;
	}

	public List<EventComment> getComments() {
		return comments;
	}

	public void setComments(List<EventComment> comments) {
		this.comments = comments;
	}

	public EventSubstitution getSubstitution() {
		return substitution;
	}

	public void setSubstitution(EventSubstitution substitution) {
		this.substitution = substitution;
	}

}
