/*
 * Maps a blogs user row for reading: only getters exist, so every field is filled when the
 * provider loads the row.
 */
package de.ralbevia.connections.adminui.openjpa.connectionsmodel.blogs;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * A blogs user (BLOGS.rolleruser). extid is the directory id; state 1 means deleted.
 */
@Entity
@Table(name = "rolleruser", schema = "BLOGS")
public class Rolleruser {

	@Id
	@Column(name = "id", length = 48)
	private String id;

	@Column(name = "fullname")
	private String fullname;

	@Column(name = "emailaddress")
	private String emailaddress;

	@Column(name = "extid")
	private String extid;

	/**
	 * orgId has no getter, so it is reachable only through queries on the entity.
	 */
	@Column(name = "ORG_ID")
	private String orgId;

	@Column(name = "isexternal")
	private boolean isExternal;

	/**
	 * Held as a short, so callers compare state against numbers rather than a flag.
	 */
	@Column(name = "state")
	private short state;

	public String getId() {
		return id;
	}

	public String getFullname() {
		return fullname;
	}

	public String getEmailaddress() {
		return emailaddress;
	}

	public String getExtid() {
		return extid;
	}

	public boolean isExternal() {
		return isExternal;
	}

	public short getState() {
		return state;
	}
}
