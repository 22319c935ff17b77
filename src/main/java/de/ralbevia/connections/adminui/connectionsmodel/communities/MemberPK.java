/*
 * Composite key of a member UUID and a community UUID, with equals and hashCode over both fields
 * so it can serve as a map or set key.
 */
package de.ralbevia.connections.adminui.connectionsmodel.communities;

public class MemberPK {

	private String memberUuid;
	private String communityUuid;

	public String getMemberUuid() {
		return memberUuid;
	}

	public void setMemberUuid(String memberUuid) {
		this.memberUuid = memberUuid;
	}

	public String getCommunityUuid() {
		return communityUuid;
	}

	public void setCommunityUuid(String communityUuid) {
		this.communityUuid = communityUuid;
	}

	/**
	 * Sum of both string hashes, so keys that compare equal share a hash.
	 */
	public int hashCode() {
		return (memberUuid == null ? 0 : memberUuid.hashCode()) + (communityUuid == null ? 0 : communityUuid.hashCode());
	}

	/**
	 * Checks communityUuid, then memberUuid, and null matches only null. Member a with community b
	 * against member b with community a is unequal, though the two hash alike.
	 */
	public boolean equals(Object obj) {
		if (obj == this)
			return true;
		if (!(obj instanceof MemberPK))
			return false;

		MemberPK pk = (MemberPK) obj;
		if (((communityUuid == null) && (pk.communityUuid != null))
				|| ((communityUuid != null) && (!communityUuid.equals(pk.communityUuid))))
			return false;
		if (((memberUuid == null) && (pk.memberUuid != null))
				|| ((memberUuid != null) && (!memberUuid.equals(pk.memberUuid))))
			return false;
		return true;
	}

}
