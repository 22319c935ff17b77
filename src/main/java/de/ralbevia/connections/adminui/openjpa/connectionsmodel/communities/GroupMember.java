/*
 * Maps a SNCOMM.GROUPMEMBER row keyed by group and community ids through GroupMemberPK, with a
 * role number. The group and community relations reuse the key columns with insert and update
 * turned off, so the stored key comes from the String id fields, and setGroup or setCommunity
 * change only the loaded objects, not the row's key.
 */
package de.ralbevia.connections.adminui.openjpa.connectionsmodel.communities;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.IdClass;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToOne;
import javax.persistence.Table;

@IdClass(GroupMemberPK.class)
@Entity
@Table(name = "GROUPMEMBER", schema = "SNCOMM")
public class GroupMember {

	@OneToOne
	@JoinColumn(name = "GROUP_UUID", updatable = false, insertable = false)
	private GroupProfile group;

	@Id
	@Column(name = "GROUP_UUID")
	private String groupUuid;

	@Id
	@Column(name = "COMMUNITY_UUID")
	private String communityUuid;

	@ManyToOne
	@JoinColumn(name = "COMMUNITY_UUID", updatable = false, insertable = false)
	private Community community;

	/**
	 * Role is a raw short; this class gives its values no meaning.
	 */
	@Column(name = "ROLE")
	private short role;

	public void setRole(short role) {
		this.role = role;
	}

	public short getRole() {
		return role;
	}

	public void setCommunity(Community community) {
		this.community = community;
	}

	public Community getCommunity() {
		return community;
	}

	public void setGroup(GroupProfile group) {
		this.group = group;
	}

	public GroupProfile getGroup() {
		return group;
	}

}
