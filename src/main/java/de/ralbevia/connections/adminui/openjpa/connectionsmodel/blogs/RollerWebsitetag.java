/*
 * Holds a tag name with the id of its blog as a plain string, with no relation to Website and no
 * accessors.
 */
package de.ralbevia.connections.adminui.openjpa.connectionsmodel.blogs;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * A tag of a blog; read through JPQL only.
 */
@Entity
@Table(name = "roller_websitetag", schema = "BLOGS")
public class RollerWebsitetag {

	@Id
	@Column(name = "id", length = 48)
	private String id;

	@Column(name = "websiteid", length = 48)
	private String websiteid;

	@Column(name = "name")
	private String name;
}
