/*
 * Maps one user of the bookmarks data with getters and setters for most columns; orgId and
 * isExternal have getters only, so they come from a loaded row. PERSON_ID is the key and no
 * generator is declared, so setPersonId must run before the entity is persisted. FIRSTLOGIN,
 * LASTLOGIN and LASTREFRESH are kept as full timestamps.
 */
package de.ralbevia.connections.adminui.openjpa.connectionsmodel.bookmarks;

import java.io.Serializable;
import java.sql.Timestamp;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * The persistent class for the PERSON database table.
 * 
 */
@Entity
@Table(schema = "DOGEAR", name = "PERSON")
public class Person implements Serializable {
	/**
	 * Caller-assigned key of at most 36 characters.
	 */
	@Id
	@Column(name = "PERSON_ID", length = 36)
	private String personId;

	@Column(name = "MEMBER_ID", length = 255)
	private String memberId;

	@Column(name = "EMAIL", length = 255)
	private String email;

	@Column(name = "DISPLAYNAME", length = 255)
	private String displayname;

	@Column(name = "FIRSTLOGIN")
	private Timestamp firstlogin;

	@Column(name = "LASTLOGIN")
	private Timestamp lastlogin;

	@Column(name = "LASTREFRESH")
	private Timestamp lastrefresh;

	/**
	 * Stored as a short rather than a boolean, so callers test the number.
	 */
	@Column(name = "HASLINKS")
	private short haslinks;

	/**
	 * Five characters fit a tag such as en_US (5), but not a longer form such as zh_Hans_CN (10).
	 */
	@Column(name = "LOCALE", length = 5)
	private String locale;

	/**
	 * Primitive int, so a new Person starts with state 0 until set.
	 */
	@Column(name = "STATE")
	private int state;

	@Column(name = "ORG_ID")
	private String orgId;

	@Column(name = "ISEXTERNAL")
	private boolean isExternal;

	/**
	 * Changing this value stops earlier serialized instances from being read.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Public no-argument constructor, which JPA needs to create instances when it loads rows.
	 */
	public Person() {
		super();
	}

	public String getOrgId() {
		return orgId;
	}

	public boolean isExternal() {
		return isExternal;
	}

	public String getPersonId() {
		return personId;
	}

	public void setPersonId(String personId) {
		this.personId = personId;
	}

	public String getMemberId() {
		return memberId;
	}

	public void setMemberId(String memberId) {
		this.memberId = memberId;
	}

	public String getEmail() {
		return this.email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getDisplayname() {
		return displayname;
	}

	public void setDisplayname(String displayname) {
		this.displayname = displayname;
	}

	public Timestamp getFirstlogin() {
		return firstlogin;
	}

	public void setFirstlogin(Timestamp firstlogin) {
		this.firstlogin = firstlogin;
	}

	public Timestamp getLastlogin() {
		return lastlogin;
	}

	public void setLastlogin(Timestamp lastlogin) {
		this.lastlogin = lastlogin;
	}

	public Timestamp getLastrefresh() {
		return lastrefresh;
	}

	public void setLastrefresh(Timestamp lastrefresh) {
		this.lastrefresh = lastrefresh;
	}

	public short getHaslinks() {
		return haslinks;
	}

	public void setHaslinks(short haslinks) {
		this.haslinks = haslinks;
	}

	public String getLocale() {
		return locale;
	}

	/**
	 * The value is not checked here; the five-character column limit applies only when the row is
	 * written.
	 */
	public void setLocale(String locale) {
		this.locale = locale;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

}
