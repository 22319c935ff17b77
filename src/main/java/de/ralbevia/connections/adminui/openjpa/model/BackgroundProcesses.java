/*
 * Stores one row per background process in BACKGROUND_PROCESSES, recording its state, last start
 * time, progress percentage, completion time and error message. The key is a byte that the caller
 * sets rather than one that is generated, so the table can hold at most 256 distinct rows.
 */
package de.ralbevia.connections.adminui.openjpa.model;

import java.sql.Timestamp;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name="BACKGROUND_PROCESSES")
public class BackgroundProcesses {
	
	@Id
	@Column(name="ID")
	private byte id;	
	
	@Column(name="STATE")
	private byte state;
	
	@Column(name="LAST_STARTED")
	private Timestamp lastStarted;
	
	/**
	 * A byte holds -128 to 127, so percentages 0 to 100 fit but no value above 127 does.
	 */
	@Column(name="PERCENTAGE")
	private byte percentage;
	
	/**
	 * Null until the process records a completion time.
	 */
	@Column(name="DONE_DATE", nullable=true)
	private Timestamp doneDate;
	
	/**
	 * The column is declared 256 characters long, so longer error messages do not fit it.
	 */
	@Column(name="ERROR_MESSAGE",length=256)
	private String errorMessage;

	public void setId(byte id) {
		this.id = id;
	}

	public byte getId() {
		return id;
	}

	public void setLastStarted(Timestamp lastStarted) {
		this.lastStarted = lastStarted;
	}

	public Timestamp getLastStarted() {
		return lastStarted;
	}

	public void setPercentage(byte percentage) {
		this.percentage = percentage;
	}

	public byte getPercentage() {
		return percentage;
	}

	public void setState(byte state) {
		this.state = state;
	}

	public byte getState() {
		return state;
	}

	public void setDoneDate(Timestamp doneDate) {
		this.doneDate = doneDate;
	}

	public Timestamp getDoneDate() {
		return doneDate;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}
	

}
