/*
 * Composite key of a user id and a login name, matched by field name to the two @Id fields of
 * Rollerloginname. Equal keys need both strings equal, null matching only null, and Objects.hash
 * over the same fields keeps their hashes equal.
 */
package de.ralbevia.connections.adminui.openjpa.connectionsmodel.blogs;

import java.io.Serializable;
import java.util.Objects;

/**
 * The primary key class for the rollerloginname database table.
 */
public class RollerloginnamePK implements Serializable {
	private static final long serialVersionUID = 1L;

	private String userid;
	private String username;

	public RollerloginnamePK() {
	}

	/**
	 * Builds a key for lookups in one step; the no-argument constructor remains for the provider.
	 */
	public RollerloginnamePK(String userid, String username) {
		this.userid = userid;
		this.username = username;
	}

	@Override
	public int hashCode() {
		return Objects.hash(userid, username);
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}
		if (!(obj instanceof RollerloginnamePK)) {
			return false;
		}
		RollerloginnamePK pk = (RollerloginnamePK) obj;
		return Objects.equals(userid, pk.userid) && Objects.equals(username, pk.username);
	}
}
