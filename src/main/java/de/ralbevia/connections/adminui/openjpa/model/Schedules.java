/*
 * JPA entity for one SCHEDULES row: a name, a numeric type code, day, hour, minutes and frequency
 * as bytes, a next fire time and create date as plain longs, an error text, and enabled and locked
 * flags. There is no setter for the id, so only the provider assigns it.
 */
package de.ralbevia.connections.adminui.openjpa.model;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name="SCHEDULES")
public class Schedules {

	@Id @GeneratedValue
	@Column(name="ID")
	private long id;

	/**
	 * Sized to 128 characters when the schema is generated from this mapping.
	 */
	@Column(name="NAME", length=128)
	private String name;

	@Column(name="SCHEDULER_TYPE")
	private short type;

	/**
	 * The byte fields hold -128 to 127, so hour 0 to 23 and minutes 0 to 59 fit, but no setter
	 * checks the range.
	 */
	@Column(name="DAY")
	private byte day;

	@Column(name="HOUR")
	private byte hour;

	@Column(name="MINUTES")
	private byte minutes;

	@Column(name="FREQUENCY")
	private byte frequency;

	/**
	 * Kept as a raw long rather than a date type, so the number goes to the column unconverted and
	 * its unit is up to the callers.
	 */
	@Column(name="NEXT_FIRETIME")
	private long nextFireTime;

	@Column(name="CREATE_DATE")
	private long createDate;

	/**
	 * Sized to 2000 characters when the schema is generated from this mapping.
	 */
	@Column(name="ERROR", length=2000)
	private String error;

	/**
	 * Primitive flags default to false, so a new schedule starts disabled and unlocked until set.
	 */
	@Column(name="IS_ENABLED")
	private boolean enabled;

	@Column(name="IS_LOCKED")
	private boolean locked;

	public long getId() {
		return id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public short getType() {
		return type;
	}
	public void setType(short type) {
		this.type = type;
	}
	public byte getDay() {
		return day;
	}
	public void setDay(byte day) {
		this.day = day;
	}
	public byte getHour() {
		return hour;
	}
	public void setHour(byte hour) {
		this.hour = hour;
	}
	public byte getMinutes() {
		return minutes;
	}
	public void setMinutes(byte minutes) {
		this.minutes = minutes;
	}
	public byte getFrequency() {
		return frequency;
	}
	public void setFrequency(byte frequency) {
		this.frequency = frequency;
	}
	public long getNextFireTime() {
		return nextFireTime;
	}
	public void setNextFireTime(long nextFireTime) {
		this.nextFireTime = nextFireTime;
	}
	public long getCreateDate() {
		return createDate;
	}
	public void setCreateDate(long createDate) {
		this.createDate = createDate;
	}
	public String getError() {
		return error;
	}
	public void setError(String error) {
		this.error = error;
	}
	public boolean isEnabled() {
		return enabled;
	}
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	public boolean isLocked() {
		return locked;
	}
	public void setLocked(boolean locked) {
		this.locked = locked;
	}
}
