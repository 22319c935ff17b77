/*
 * JPA entity for key/value rows in SCHEDULES_DATA attached to a schedule by its number.
 */
package de.ralbevia.connections.adminui.openjpa.model;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name="SCHEDULES_DATA")
public class SchedulesData {

	@Id @GeneratedValue
	@Column(name="ID")
	private long id;

	@Column(name="SD_KEY")
	private String key;

	@Column(name="SD_VALUE")
	private String value;

	/**
	 * A plain long column rather than a relation, so the mapping neither loads nor enforces the
	 * matching Schedules row.
	 */
	@Column(name="SCHEDULE_ID")
	private long scheduleId;

	public String getKey() {
		return key;
	}
	public void setKey(String key) {
		this.key = key;
	}
	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}
	public void setScheduleId(long scheduleId) {
		this.scheduleId = scheduleId;
	}
}
