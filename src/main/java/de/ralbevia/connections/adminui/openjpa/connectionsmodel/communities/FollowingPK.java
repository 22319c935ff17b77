/*
 * Composite key of a member UUID and a community UUID; keys are equal only when both match through
 * Objects.equals, with null matching null, and Objects.hash over the same two fields gives equal
 * keys equal hashes.
 */
package de.ralbevia.connections.adminui.openjpa.connectionsmodel.communities;

import java.io.Serializable;
import java.util.Objects;

/**
 * The primary key class for the FOLLOWING database table.
 */
public class FollowingPK implements Serializable {
	private static final long serialVersionUID = 1L;

	private String memberUuid;
	private String communityUuid;

	public FollowingPK() {
	}

	@Override
	public int hashCode() {
		return Objects.hash(memberUuid, communityUuid);
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}
		if (!(obj instanceof FollowingPK)) {
			return false;
		}
		FollowingPK pk = (FollowingPK) obj;
		return Objects.equals(memberUuid, pk.memberUuid) && Objects.equals(communityUuid, pk.communityUuid);
	}
}
