/*
 * Maps one blog row with getters for id, name, description and handle only. The owner id, active
 * flag, timestamps, type, status, org id and editor theme are filled on load but not exposed by
 * any method.
 */
package de.ralbevia.connections.adminui.openjpa.connectionsmodel.blogs;

import java.sql.Timestamp;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * A blog (BLOGS.website).
 */
@Entity
@Table(name = "website", schema = "BLOGS")
public class Website {

	@Id
	@Column(name = "id", length = 48)
	private String id;

	@Column(name = "name")
	private String name;

	@Column(name = "description")
	private String description;

	@Column(name = "handle")
	private String handle;

	@Column(name = "userid", length = 48)
	private String userid;

	/**
	 * A short column rather than a boolean, so the active state is a number.
	 */
	@Column(name = "isactive")
	private short isactive;

	@Column(name = "datecreated")
	private Timestamp datecreated;

	@Column(name = "lastmodified")
	private Timestamp lastmodified;

	@Column(name = "site_type")
	private short blogType;

	@Column(name = "status")
	private short ideationblogStatus;

	@Column(name = "ORG_ID")
	private String orgId;

	@Column(name = "editortheme")
	private String editorTheme;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public String getHandle() {
		return handle;
	}
}
