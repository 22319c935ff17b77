/*
 * Serializable composite key of member id and login name. equals and hashCode use the Objects
 * helpers, so null fields compare and hash without error.
 */
package de.ralbevia.connections.adminui.openjpa.connectionsmodel.activities;

import java.io.Serializable;
import java.util.Objects;

/**
 * The primary key class for the OA_MEMBERLOGIN database table.
 */
public class OaMemberloginPK implements Serializable {
	private static final long serialVersionUID = 1L;

	private String memberid;
	private String loginname;

	public OaMemberloginPK() {
	}

	public OaMemberloginPK(String memberid, String loginname) {
		this.memberid = memberid;
		this.loginname = loginname;
	}

	@Override
	public int hashCode() {
		// Objects.hash combines both fields in order, so swapped values usually give different
		// hashes.
		return Objects.hash(memberid, loginname);
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}
		if (!(obj instanceof OaMemberloginPK)) {
			return false;
		}
		OaMemberloginPK pk = (OaMemberloginPK) obj;
		return Objects.equals(memberid, pk.memberid) && Objects.equals(loginname, pk.loginname);
	}
}
