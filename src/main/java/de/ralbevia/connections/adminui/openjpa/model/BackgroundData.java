package de.ralbevia.connections.adminui.openjpa.model;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * One key/value row of a background process. PROCESS_ID is written through processID and read
 * through the process relation that the queries navigate.
 */
@Entity
@Table(name="BACKGROUND_DATA")
public class BackgroundData {

	@Id @GeneratedValue
	@Column(name="ID")
	private long id;

	@Column(name="BG_KEY", length=2000)
	private String key;

	@Column(name="BG_VALUE", length=2000)
	private String value;

	@Column(name="PROCESS_ID")
	private byte processID;

	@ManyToOne
	@JoinColumn(name="PROCESS_ID", insertable=false, updatable=false)
	private BackgroundProcesses process;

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
	public void setProcessID(byte processID) {
		this.processID = processID;
	}
}
