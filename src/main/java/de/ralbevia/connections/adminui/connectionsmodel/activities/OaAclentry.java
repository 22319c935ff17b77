/*
 * JPA entity for one row of ACTIVITIES.OA_ACLENTRY, which links a member id to an object uuid
 * together with a mask, a role id, a member type and a business-owner flag. Every field is a plain
 * column read and written through a getter and setter pair. Unlike OaAssignee, the member is kept
 * as a raw 36-character id string rather than as a join to OaMemberprofile.
 */
package de.ralbevia.connections.adminui.connectionsmodel.activities;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name="OA_ACLENTRY", schema="ACTIVITIES")
public class OaAclentry implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Primary key of up to 36 characters, the same limit as MEMBERID and OBJECTUUID; JPA identity
	 * and lookups by id use this value.
	 */
	@Id
	@Column(name="ACLENTRYUUID", length=36)
	private String aclentryuuid;
	@Column(name="CREATED")
	private java.util.Date created;
	/**
	 * Stored as a short rather than a boolean, and it starts at 0 on a new instance until it is
	 * set or loaded.
	 */
	@Column(name="ISBUSOWNER")
	private short isbusowner;
	@Column(name="MASK")
	private int mask;
	@Column(name="MEMBERID", length = 36)
	private String memberid;
	@Column(name="MEMBERTYPE")
	private short membertype;
	@Column(name="OBJECTUUID", length = 36)
	private String objectuuid;
	@Column(name="ROLEID", length = 256)
	private String roleid;

	public String getAclentryuuid() {
		return this.aclentryuuid;
	}

	public void setAclentryuuid(String aclentryuuid) {
		this.aclentryuuid = aclentryuuid;
	}

	public java.util.Date getCreated() {
		return this.created;
	}

	public void setCreated(java.util.Date created) {
		this.created = created;
	}

	public short getIsbusowner() {
		return this.isbusowner;
	}

	public void setIsbusowner(short isbusowner) {
		this.isbusowner = isbusowner;
	}

	public int getMask() {
		return this.mask;
	}

	public void setMask(int mask) {
		this.mask = mask;
	}

	public String getMemberid() {
		return this.memberid;
	}

	public void setMemberid(String memberid) {
		this.memberid = memberid;
	}

	public short getMembertype() {
		return this.membertype;
	}

	public void setMembertype(short membertype) {
		this.membertype = membertype;
	}


	public String getObjectuuid() {
		return this.objectuuid;
	}

	public void setObjectuuid(String objectuuid) {
		this.objectuuid = objectuuid;
	}

	public String getRoleid() {
		return this.roleid;
	}

	public void setRoleid(String roleid) {
		this.roleid = roleid;
	}

}
