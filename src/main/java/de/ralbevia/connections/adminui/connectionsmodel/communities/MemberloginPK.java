/*
 * Serializable composite key of a member UUID and a login name, with equals and a matching
 * hashCode over both fields. The no-argument constructor leaves both null, to be filled through
 * the setters.
 */
package de.ralbevia.connections.adminui.connectionsmodel.communities;

import java.io.Serializable;

public class MemberloginPK implements Serializable {
	private static final long serialVersionUID = -8125368768785124095L;

	private String memberUuid;

	private String loginname;

	public MemberloginPK() {

	}

	public MemberloginPK(String memberUuid, String loginname) {
		this.memberUuid = memberUuid;
		this.loginname = loginname;
	}

	public String getMemberUuid() {
		return memberUuid;
	}

	public void setMemberUuid(String memberUuid) {
		this.memberUuid = memberUuid;
	}

	public String getLoginname() {
		return loginname;
	}

	public void setLoginname(String loginname) {
		this.loginname = loginname;
	}

	/**
	 * Adds both string hashes, so two keys that compare equal always hash alike.
	 */
	public int hashCode() {
		return loginname.hashCode() + (memberUuid == null ? 0 : memberUuid.hashCode());
	}

	public boolean equals(Object obj) {
		if (obj == this)
			return true;
		if (!(obj instanceof MemberloginPK))
			return false;

		MemberloginPK pk = (MemberloginPK) obj;
		// memberUuid matches when both sides are null or equal. loginname is matched by calling
		// equals on the other key's value.
		return (pk.memberUuid == memberUuid || (pk.memberUuid != null && pk.memberUuid.equals(memberUuid)))
				&& pk.loginname.equals(loginname);
	}

}
