/*
 * Maps one row of SNCOMM.MEMBER, which links a member to a community and records who created and
 * last changed that link and when. Each UUID column is mapped twice: JPA writes the column from a
 * String field, and a read-only ManyToOne loads the matching Community or Memberprofile.
 * Memberprofile's members1 to members3 sets are the inverse sides of memberprofile1 to
 * memberprofile3 here. To change a link, set the String field, because the association setters
 * only change the loaded object.
 */
package de.ralbevia.connections.adminui.connectionsmodel.communities;

import de.ralbevia.connections.adminui.openjpa.connectionsmodel.communities.Community;
import java.io.Serializable;
import java.sql.Timestamp;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.IdClass;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * The identity is the pair communityUuid and memberUuid, so under JPA rules MemberPK needs fields
 * with those same names and types.
 */
@IdClass(MemberPK.class)
@Entity
@Table(name ="MEMBER", schema = "SNCOMM")
public class Member implements Serializable {
	private static final long serialVersionUID = 1L;

	@Column(name = "CREATED")
	private Timestamp created;

	@Column(name = "LASTMOD")
	private Timestamp lastmod;

	@Column(name = "ROLE")
	private short role;

	/**
	 * Read-only view of COMMUNITY_UUID. Because insertable and updatable are false, only
	 * communityUuid writes the column, so set that string to change the key.
	 */
	@ManyToOne
	@JoinColumn(name = "COMMUNITY_UUID", updatable = false, insertable = false)
	private Community community;

	@Id
	@Column(name="COMMUNITY_UUID", length = 36)
	private String communityUuid;

	/**
	 * Same pattern for MEMBER_UUID: memberUuid writes the column, and this association only loads
	 * the profile.
	 */
	@ManyToOne
	@JoinColumn(name = "MEMBER_UUID", updatable = false, insertable = false)
	private Memberprofile memberprofile1;

	@Id
	@Column(name = "MEMBER_UUID", length = 36)
	private String memberUuid;

	/**
	 * Profile of the member named in CREATED_BY, resolved by the join.
	 */
	@ManyToOne
	@JoinColumn(name = "CREATED_BY", updatable = false, insertable = false)
	private Memberprofile memberprofile2;

	/**
	 * CREATED_BY is written from this string, and memberprofile2 only reads through the same
	 * column.
	 */
	@Column(name = "CREATED_BY", length = 36)
	private String createdBy;

	/**
	 * Profile of the member named in LASTMOD_BY, resolved by the join.
	 */
	@ManyToOne
	@JoinColumn(name = "LASTMOD_BY", updatable = false, insertable = false)
	private Memberprofile memberprofile3;

	/**
	 * LASTMOD_BY is likewise written only from this string, with memberprofile3 as its read-only
	 * profile.
	 */
	@Column(name = "LASTMOD_BY", length = 36)
	private String lastmodBy;

	public Timestamp getCreated() {
		return created;
	}

	public void setCreated(Timestamp created) {
		this.created = created;
	}

	public Timestamp getLastmod() {
		return lastmod;
	}

	public void setLastmod(Timestamp lastmod) {
		this.lastmod = lastmod;
	}

	public short getRole() {
		return role;
	}

	public void setRole(short role) {
		this.role = role;
	}

	public Community getCommunity() {
		return community;
	}

	public void setCommunity(Community community) {
		this.community = community;
	}

	public Memberprofile getMemberprofile1() {
		return memberprofile1;
	}

	public void setMemberprofile1(Memberprofile memberprofile1) {
		this.memberprofile1 = memberprofile1;
	}

	public Memberprofile getMemberprofile2() {
		return memberprofile2;
	}

	/**
	 * Assigning a profile here stores nothing, and setCreatedBy is what changes CREATED_BY.
	 */
	public void setMemberprofile2(Memberprofile memberprofile2) {
		this.memberprofile2 = memberprofile2;
	}

	public Memberprofile getMemberprofile3() {
		return memberprofile3;
	}

	public void setMemberprofile3(Memberprofile memberprofile3) {
		this.memberprofile3 = memberprofile3;
	}

	public String getCommunityUuid() {
		return communityUuid;
	}

	/**
	 * This is half the primary key, so changing it gives the row a new identity, while community
	 * keeps the old object until the entity is loaded again.
	 */
	public void setCommunityUuid(String communityUuid) {
		this.communityUuid = communityUuid;
	}

	public String getMemberUuid() {
		return memberUuid;
	}

	public void setMemberUuid(String memberUuid) {
		this.memberUuid = memberUuid;
	}

	public String getCreatedBy() {
		return createdBy;
	}

	public void setCreatedBy(String createdBy) {
		this.createdBy = createdBy;
	}

	public String getLastmodBy() {
		return lastmodBy;
	}

	/**
	 * This call does not update memberprofile3, which still holds the earlier profile in memory.
	 */
	public void setLastmodBy(String lastmodBy) {
		this.lastmodBy = lastmodBy;
	}
}
