package de.ralbevia.connections.adminui.openjpa.connectionsmodel.blogs;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * A name/value setting of the blogs server; read through JPQL only.
 */
@Entity
@Table(name = "roller_properties", schema = "BLOGS")
public class RollerProperties {

	@Id
	@Column(name = "name")
	private String name;

	@Column(name = "\"VALUE\"")
	private String value;
}
