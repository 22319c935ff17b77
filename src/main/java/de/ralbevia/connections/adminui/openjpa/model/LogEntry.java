/*
 * Persists one audit log entry in CATLOGENTRY with the acting user, timestamp, description,
 * comment and extra information. The mapping annotations sit on the getters, so JPA uses property
 * access. It reads and writes state through each getter and setter pair, and every such pair
 * becomes a column, whether or not it is annotated.
 */
package de.ralbevia.connections.adminui.openjpa.model;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

@Entity
@Table(name="CATLOGENTRY")
public class LogEntry {

	private Long uid;
	private String applicationUser;
	private Date date;
	private String description;
	private String comment;
	private String information;
	

	
	/**
	 * Declared 2048 characters long, the same as LOG_DESC and LOG_COMMENT.
	 */
	@Column(name="LOG_INFO",length=2048)
	public String getInformation() {
		return information;
	}
	public void setInformation(String information) {
		this.information = information;
	}

	@Id @GeneratedValue
	@Column(name="HIST_UID")
	public Long getUid() {
		return uid;
	}
	public void setUid(Long uid) {
		this.uid = uid;
	}
	
	/**
	 * Has no annotation, so it maps to a default column named after the property.
	 */
	public String getApplicationUser() {
		return applicationUser;
	}
	public void setApplicationUser(String applicationUser) {
		this.applicationUser = applicationUser;
	}
	
	/**
	 * Stored with both the date and the time of day.
	 */
	@Temporal(TemporalType.TIMESTAMP)
	@Column(name="LOG_DATE")
	public Date getDate() {
		return date;
	}
	public void setDate(Date date) {
		this.date = date;
	}
	
	@Column(name="LOG_DESC", length=2048)
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	
	@Column(name="LOG_COMMENT", length=2048)
	public String getComment() {
		return comment;
	}
	public void setComment(String comment) {
		this.comment = comment;
	}
}
