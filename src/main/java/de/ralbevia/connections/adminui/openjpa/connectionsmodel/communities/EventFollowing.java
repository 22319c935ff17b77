/*
 * Maps a CALENDAR.CA_EVENTFOLLOWING row linking a user profile to an event, together with the
 * community key, an item id, an end date and a follow code. It is the owning side of
 * Event.followers, so setting event here is what writes EVENT_UUID.
 */
package de.ralbevia.connections.adminui.openjpa.connectionsmodel.communities;

import java.sql.Timestamp;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

@Entity
@Table(schema = "CALENDAR", name = "CA_EVENTFOLLOWING")
public class EventFollowing {

	@Id
	@Column(name = "EVFLW_UUID")
	private String id;
	@Column(name = "CALENDAR_UUID")
	private String communityUuid;
	@ManyToOne
	@JoinColumn(name = "EVENT_UUID")
	private Event event;
	@Column(name = "EVENTITEM_UUID")
	private String eventItemUuid;
	/**
	 * Maps the EVENTITEM_TYPE column onto a boolean; nothing in this class relates it to
	 * eventItemUuid.
	 */
	@Column(name = "EVENTITEM_TYPE")
	private boolean instanceOnly;
	@Column(name = "ENDDATE")
	private Timestamp endDate;
	/**
	 * The FOLLOW code is kept as a raw byte; this class gives its values no meaning.
	 */
	@Column(name = "FOLLOW")
	private byte followType;
	/**
	 * Joined through USER_UUID to the following user's profile.
	 */
	@ManyToOne
	@JoinColumn(name = "USER_UUID")
	private Memberprofile user;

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

	public String getEventItemUuid() {
		return eventItemUuid;
	}

	public void setEventItemUuid(String eventItemUuid) {
		this.eventItemUuid = eventItemUuid;
	}

	public Event getEvent() {
		return event;
	}

	public void setEvent(Event event) {
		this.event = event;
	}

	public boolean isInstanceOnly() {
		return instanceOnly;
	}

	public void setInstanceOnly(boolean instanceOnly) {
		this.instanceOnly = instanceOnly;
	}

	public Memberprofile getUser() {
		return user;
	}

	public void setUser(Memberprofile user) {
		this.user = user;
	}

	public Timestamp getEndDate() {
		return endDate;
	}

	public void setEndDate(Timestamp endDate) {
		this.endDate = endDate;
	}

	public byte getFollowType() {
		return followType;
	}

	public void setFollowType(byte followType) {
		this.followType = followType;
	}
}
