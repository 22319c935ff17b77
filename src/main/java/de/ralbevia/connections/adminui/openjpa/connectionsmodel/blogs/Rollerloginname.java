package de.ralbevia.connections.adminui.openjpa.connectionsmodel.blogs;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.IdClass;
import javax.persistence.Table;

/**
 * A login name of a blogs user, keyed by user id and login name.
 */
@Entity
@IdClass(RollerloginnamePK.class)
@Table(name = "rollerloginname", schema = "BLOGS")
public class Rollerloginname {

	@Id
	@Column(name = "userid", length = 48)
	private String userid;

	@Id
	@Column(name = "username")
	private String username;
}
