/*
 * Maps one CALENDAR.CA_EVENT row, tying an event to its community, its creator and modifier
 * profiles, a default info record, an optional recurrence rule, and the tags, instances and follow
 * records that point back to it. EventInstance and EventFollowing own the event link for their
 * lists, so those lists reflect what those rows hold. The accessors store values as given, with no
 * checks.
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
@Table(schema = "CALENDAR", name = "CA_EVENT")
public class Event {

	@Id
	@Column(name = "EVENT_UUID")
	private String eventUuid;
	/**
	 * communityUuid and community both map CALENDAR_UUID: the String gives the key directly, while
	 * the relation resolves it to a Community entity.
	 */
	@Column(name = "CALENDAR_UUID")
	private String communityUuid;

	@ManyToOne
	@JoinColumn(name = "CALENDAR_UUID")
	private Community community;

	@ManyToOne
	@JoinColumn(name = "MODIFIEDBY")
	private Memberprofile modifier;
	@ManyToOne
	@JoinColumn(name = "CREATEDBY")
	private Memberprofile creator;
	@Column(name = "MODIFIEDON")
	private Timestamp modifiedDate;
	@Column(name = "CREATEDON")
	private Timestamp createDate;
	/**
	 * Declared non-nullable, so a persisted event must reference an EventInfo through
	 * DFLTEVENTINFO.
	 */
	@OneToOne
	@JoinColumn(name = "DFLTEVENTINFO", nullable = false)
	private EventInfo eventInfo;
	/**
	 * Read by isRecurrence. setRecurrence is overloaded: a boolean argument sets this flag, while
	 * an EventRecurrence argument sets the recurrence field.
	 */
	@Column(name = "ISRECURRENCE")
	private boolean isRecurrence;

	@OneToMany(mappedBy = "event")
	private List<EventTag> tags;

	@OneToMany(mappedBy = "event")
	private List<EventInstance> instances;

	/**
	 * Joins on the event's own key column, so the matching recurrence is the CA_RECURRENCE row
	 * whose EVENT_UUID key equals this event's id; it is nullable, so an event may have none and
	 * getRecurrence then returns null.
	 */
	@OneToOne
	@JoinColumn(name = "EVENT_UUID", nullable = true)
	private EventRecurrence recurrence;
	/**
	 * Owned by the event field of EventFollowing, which joins on EVENT_UUID.
	 */
	@OneToMany(mappedBy = "event")

	private List<EventFollowing> followers;

	public String getEventUuid() {
		return eventUuid;
	}

	public void setEventUuid(String eventUuid) {
		this.eventUuid = eventUuid;
	}

	public String getCommunityUuid() {
		return communityUuid;
	}

	public void setCommunityUuid(String communityUuid) {
		this.communityUuid = communityUuid;
	}

	public Memberprofile getModifier() {
		return modifier;
	}

	public void setModifier(Memberprofile modifier) {
		this.modifier = modifier;
	}

	public Memberprofile getCreator() {
		return creator;
	}

	public void setCreator(Memberprofile creator) {
		this.creator = creator;
	}

	public Timestamp getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Timestamp createDate) {
		this.createDate = createDate;
	}

	public Timestamp getModifiedDate() {
		return modifiedDate;
	}

	public void setModifiedDate(Timestamp modifiedDate) {
		this.modifiedDate = modifiedDate;
	}

	public boolean isRecurrence() {
		return isRecurrence;
	}

	public void setRecurrence(boolean isRecurrence) {
		this.isRecurrence = isRecurrence;
	}

	public List<EventTag> getTags() {
		return tags;
	}

	public void setTags(List<EventTag> tags) {
		this.tags = tags;
	}

	public EventInfo getEventInfo() {
		return eventInfo;
	}

	public void setEventInfo(EventInfo eventInfo) {
		this.eventInfo = eventInfo;
	}

	public List<EventInstance> getInstances() {
		return instances;
	}

	public void setInstances(List<EventInstance> instances) {
		this.instances = instances;
	}

	public List<EventFollowing> getFollowers() {
		return followers;
	}

	public void setFollowers(List<EventFollowing> followers) {
		this.followers = followers;
	}

	public EventRecurrence getRecurrence() {
		return recurrence;
	}

	public void setRecurrence(EventRecurrence recurrence) {
		this.recurrence = recurrence;
	}

	public Community getCommunity() {
		return community;
	}

	public void setCommunity(Community community) {
		this.community = community;
	}

}
