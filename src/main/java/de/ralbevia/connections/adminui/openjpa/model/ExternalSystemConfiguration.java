/*
 * JPA entity for one row of EXTERNAL_SYS_CONFIG: a named external system with its server name,
 * context root and a login user and password, held as plain fields behind getters and setters that
 * check nothing.
 */
package de.ralbevia.connections.adminui.openjpa.model;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name="EXTERNAL_SYS_CONFIG")
public class ExternalSystemConfiguration {

	/**
	 * The provider assigns the key when the row is persisted, and as a Java short it can count at
	 * most 32767 positive ids.
	 */
	@Id @GeneratedValue
	@Column(name="ID")
	private short id;

	@Column(name="NAME")
	private String name;

	@Column(name="DESCRIPTION")
	private String description;

	@Column(name="SERVER_NAME")
	private String serverName;

	@Column(name="CONTEXT_ROOT")
	private String contextRoot;

	@Column(name="USER_NAME")
	private String userName;

	/** Stored encoded. */
	@Column(name="USER_PASSWORD")
	private String userPassword;

	public short getId() {
		return id;
	}
	public void setId(short id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getServerName() {
		return serverName;
	}
	public void setServerName(String serverName) {
		this.serverName = serverName;
	}
	public String getContextRoot() {
		return contextRoot;
	}
	public void setContextRoot(String contextRoot) {
		this.contextRoot = contextRoot;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getUserPassword() {
		return userPassword;
	}
	/**
	 * The value is stored exactly as passed, with no encoding done here, so callers must hand over
	 * the already encoded form.
	 */
	public void setUserPassword(String userPassword) {
		this.userPassword = userPassword;
	}
}
