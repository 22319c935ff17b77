/*
 * JPA entity for FORUM.DF_ACLENTRY rows, each tying a member profile to a forum node with a role
 * ID and a member type. It owns both foreign keys, MEMBERID and OBJECTUUID, and is the side that
 * DfNode.getOwnerUsers reads back.
 */
package de.ralbevia.connections.adminui.openjpa.connectionsmodel.forums;

import java.io.Serializable;
import java.sql.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

@Entity
@Table(name = "DF_ACLENTRY", schema = "FORUM")
public class DfAclentry implements Serializable {
	private static final long serialVersionUID = 1L;
	@Id
	@Column(name = "ACLENTRYUUID", length = 36)
	private String aclentryuuid;
	/**
	 * java.sql.Date maps to an SQL DATE, unlike the Timestamp columns of DfNode.
	 */
	@Column(name = "CREATED")
	private Date created;
	/**
	 * A plain string ID, not a DfMemberprofile relation like member.
	 */
	@Column(name = "CREATEDBY", length = 36)
	private String createdby;
	@Column(name = "MEMBERTYPE")
	private byte membertype;
	@Column(name = "ROLEID", length = 256)
	private String roleid;
	
	/**
	 * Joins on MEMBERID to the profile's key. ManyToOne fetches eagerly by JPA default, so loading
	 * an entry also loads its profile.
	 */
	@ManyToOne
	@JoinColumn(name = "MEMBERID")
	private DfMemberprofile member;
	/**
	 * Joins on OBJECTUUID to a DfNode key. DfNode.ownerUsers is mapped by this field, so a link is
	 * stored only by setting it here.
	 */
	@ManyToOne
	@JoinColumn(name = "OBJECTUUID")
	private DfNode forum;

	public DfAclentry() {
		super();
	}

	public String getAclentryuuid() {
		return this.aclentryuuid;
	}

	public void setAclentryuuid(String aclentryuuid) {
		this.aclentryuuid = aclentryuuid;
	}

	public Date getCreated() {
		return this.created;
	}

	public void setCreated(Date created) {
		this.created = created;
	}

	public String getCreatedby() {
		return this.createdby;
	}

	public void setCreatedby(String createdby) {
		this.createdby = createdby;
	}

	public byte getMembertype() {
		return this.membertype;
	}

	public void setMembertype(byte membertype) {
		this.membertype = membertype;
	}

    public String getRoleid() {
        return roleid;
    }

    public void setRoleid(String roleid) {
        this.roleid = roleid;
    }

    public void setMember(DfMemberprofile member) {
        this.member = member;
    }

    public DfMemberprofile getMember() {
        return member;
    }

    public void setForum(DfNode forum) {
        this.forum = forum;
    }

    public DfNode getForum() {
        return forum;
    }

}
