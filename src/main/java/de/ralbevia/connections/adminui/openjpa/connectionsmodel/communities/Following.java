/*
 * Maps a SNCOMM.FOLLOWING row keyed by the pair of member and community ids through FollowingPK,
 * whose fields must match these two id names for JPA to build the key. The declared lengths
 * describe the columns for schema generation; the setters do not enforce them.
 */
package de.ralbevia.connections.adminui.openjpa.connectionsmodel.communities;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.IdClass;
import javax.persistence.Table;

@IdClass(FollowingPK.class)
@Entity
@Table(name="FOLLOWING",schema="SNCOMM")
public class Following {
		
	@Id
	@Column(name = "MEMBER_UUID", length = 36)
	private String memberUuid;
	
	@Id
	@Column(name = "COMMUNITY_UUID", length = 256)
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

	
	
}
