/*
 * Composite key of a forum member login, joining a member id with a login name; equals and
 * hashCode use the same two fields, so equal keys hash alike.
 */
package de.ralbevia.connections.adminui.openjpa.connectionsmodel.forums;

import java.io.Serializable;
import java.util.Objects;

/**
 * The primary key class for the DF_MEMBERLOGIN database table.
 */
public class DfMemberloginPK implements Serializable {
	private static final long serialVersionUID = 1L;

	private String memberid;
	private String loginname;

	public DfMemberloginPK() {
	}

	public DfMemberloginPK(String memberid, String loginname) {
		this.memberid = memberid;
		this.loginname = loginname;
	}

	@Override
	public int hashCode() {
		// Null parts are allowed: Objects.hash counts a null as 0 and Objects.equals matches two
		// nulls.
		return Objects.hash(memberid, loginname);
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}
		if (!(obj instanceof DfMemberloginPK)) {
			return false;
		}
		DfMemberloginPK pk = (DfMemberloginPK) obj;
		return Objects.equals(memberid, pk.memberid) && Objects.equals(loginname, pk.loginname);
	}
}
