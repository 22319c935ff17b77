/*
 * JPA entity for USERMANAGEMENTTIMESTAMP, one row per feature.
 */
package de.ralbevia.connections.adminui.openjpa.model;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * Time of the last member sync per feature.
 */
@Entity
@Table(name="USERMANAGEMENTTIMESTAMP")
public class TimeStamp {

	/**
	 * The primary key, with no setter, so it is fixed through the constructor.
	 */
	@Id
	private String feature;

	private long date;

	/**
	 * The no-argument constructor lets the provider create instances when loading rows.
	 */
	public TimeStamp() {
	}

	public TimeStamp(String feature, long date) {
		this.feature = feature;
		this.date = date;
	}

	public String getFeature() {
		return feature;
	}
	public long getDate() {
		return date;
	}
	public void setDate(long date) {
		this.date = date;
	}
}
