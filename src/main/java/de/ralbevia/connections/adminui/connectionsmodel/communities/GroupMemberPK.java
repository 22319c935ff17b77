/*
 * Holds a group identifier and a community identifier as one composite key value, with equality
 * and hashing that depend on both strings together.
 */
package de.ralbevia.connections.adminui.connectionsmodel.communities;

public class GroupMemberPK {

	private String groupUuid;
	private String communityUuid;

	public String getGroupUuid() {
		return groupUuid;
	}

	public void setGroupUuid(String groupUuid) {
		this.groupUuid = groupUuid;
	}

	public String getCommunityUuid() {
		return communityUuid;
	}

	public void setCommunityUuid(String communityUuid) {
		this.communityUuid = communityUuid;
	}

	/**
	 * Adds the two string hashes, with a null field counting as 0, so two keys that are equal
	 * under equals always get the same hash; swapping the two values gives the same hash too.
	 */
	public int hashCode() {
		return (groupUuid == null ? 0 : groupUuid.hashCode())
				+ (communityUuid == null ? 0 : communityUuid.hashCode());
	}

	/**
	 * Keys match only when both fields match, and a null field matches only another null; an
	 * argument that is not a GroupMemberPK, including null, returns false.
	 */
	public boolean equals(Object obj) {
		if (obj == this)
			return true;
		if (!(obj instanceof GroupMemberPK))
			return false;

		GroupMemberPK pk = (GroupMemberPK) obj;
		if (((communityUuid == null) && (pk.communityUuid != null))
				|| ((communityUuid != null) && (!communityUuid.equals(pk.communityUuid))))
			return false;
		if (((groupUuid == null) && (pk.groupUuid != null))
				|| ((groupUuid != null) && (!groupUuid.equals(pk.groupUuid))))
			return false;
		return true;
	}

}
