/*
 * Maps one user's tag on a blog entry for reading, with the entry loaded as a Weblogentry through
 * entryid and the user kept as a plain id string.
 */
package de.ralbevia.connections.adminui.openjpa.connectionsmodel.blogs;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * A tag a user set on a blog entry.
 */
@Entity
@Table(name = "roller_weblogentrytag", schema = "BLOGS")
public class RollerWeblogentrytag {

	@Id
	@Column(name = "id", length = 48)
	private String id;

	/**
	 * Many tags can point at one entry; no inverse collection is mapped on this side.
	 */
	@ManyToOne
	@JoinColumn(name = "entryid")
	private Weblogentry entry;

	@Column(name = "userid", length = 48)
	private String userid;

	@Column(name = "name")
	private String name;

	public String getId() {
		return id;
	}

	public Weblogentry getEntry() {
		return entry;
	}

	public String getUserid() {
		return userid;
	}

	public String getName() {
		return name;
	}
}
