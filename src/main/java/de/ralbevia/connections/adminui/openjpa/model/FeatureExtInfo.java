/*
 * JPA entity for FEATUREEXTINFO rows holding one value per feature and property; it has setters
 * and no getters, so any reading of the rows happens outside this class.
 */
package de.ralbevia.connections.adminui.openjpa.model;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * A cached value of a feature property; updatedDate holds the day it was read.
 */
@Entity
@Table(name="FEATUREEXTINFO")
public class FeatureExtInfo {

	/**
	 * Null until the provider generates the key on persist.
	 */
	@Id @GeneratedValue
	private Long id;

	private String feature;

	private String property;

	private String value;

	/**
	 * TemporalType.DATE keeps only the calendar day, so a time of 14:30 is lost and the day alone
	 * is stored.
	 */
	@Temporal(TemporalType.DATE)
	private Date updatedDate;

	public void setFeature(String feature) {
		this.feature = feature;
	}
	public void setProperty(String property) {
		this.property = property;
	}
	public void setValue(String value) {
		this.value = value;
	}
	public void setUpdatedDate(Date updatedDate) {
		this.updatedDate = updatedDate;
	}
}
