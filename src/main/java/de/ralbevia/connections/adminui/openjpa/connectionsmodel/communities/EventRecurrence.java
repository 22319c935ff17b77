/*
 * Maps a CALENDAR.CA_RECURRENCE row holding the repeat rule of one event: frequency, interval, day
 * selection, an until limit, and start and end dates. Its key is the event's EVENT_UUID, which is
 * how Event.recurrence finds it; this class holds no link back.
 */
package de.ralbevia.connections.adminui.openjpa.connectionsmodel.communities;

import java.sql.Timestamp;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(schema = "CALENDAR", name = "CA_RECURRENCE")
public class EventRecurrence {

	@Id
	@Column(name = "EVENT_UUID")
	private String eventUuid;
	@Column(name = "CALENDAR_UUID")
	private String communityUuid;
	/**
	 * Frequency, interval and day selection are kept as raw numbers; this class does no decoding
	 * or range checking.
	 */
	@Column(name = "FREQUENCYCODE")
	private byte frequency;
	/**
	 * INTERVAL is a reserved word in SQL, so the column name is quoted to make it a delimited
	 * identifier the database accepts.
	 */
	@Column(name = "\"INTERVAL\"")
	private byte interval;
	@Column(name = "BYDAY")
	private short byDay;
	@Column(name = "UNTILRULE")
	private Timestamp untilRule;
	@Column(name = "STARTDATE")
	private Timestamp startDate;

	@Column(name = "ENDDATE")
	private Timestamp endDate;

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

	public byte getFrequency() {
		return frequency;
	}

	public void setFrequency(byte frequency) {
		this.frequency = frequency;
	}

	public byte getInterval() {
		return interval;
	}

	public void setInterval(byte interval) {
		this.interval = interval;
	}

	public Timestamp getUntilRule() {
		return untilRule;
	}

	public void setUntilRule(Timestamp untilRule) {
		this.untilRule = untilRule;
	}

	public Timestamp getStartDate() {
		return startDate;
	}

	public void setStartDate(Timestamp startDate) {
		this.startDate = startDate;
	}

	public Timestamp getEndDate() {
		return endDate;
	}

	public void setEndDate(Timestamp endDate) {
		this.endDate = endDate;
	}

	public short getByDay() {
		return byDay;
	}

	public void setByDay(short byDay) {
		this.byDay = byDay;
	}

}
