/*
 * Maps one row of CLOUD_INSTANCE holding a name, host name, user name, password and ORGID, with
 * getters and setters for all but the key, which only has a getter.
 */
package de.ralbevia.connections.adminui.openjpa.model;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name="CLOUD_INSTANCE")
public class CloudInstance {

	/**
	 * A primitive long, so getId returns 0 until the provider assigns a value on persist.
	 */
	@Id @GeneratedValue
	@Column(name="ID")
	private long id;

	@Column(name="NAME")
	private String name;

	@Column(name="HOST_NAME")
	private String hostname;

	@Column(name="USERNAME")
	private String username;

	/** Stored encoded. */
	@Column(name="PASSWORD")
	private String password;

	@Column(name="ORGID")
	private String orgID;

	public long getId() {
		return id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getHostname() {
		return hostname;
	}
	public void setHostname(String hostname) {
		this.hostname = hostname;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	/**
	 * Returns the field as stored; no decoding or encoding happens in this class.
	 */
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public String getOrgID() {
		return orgID;
	}
	public void setOrgID(String orgID) {
		this.orgID = orgID;
	}
}
