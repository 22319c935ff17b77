/*
 * JPA entity for a row of ACTIVITIES.OA_ACLENTRY, which links a member and a role to an object by
 * UUID and carries an integer mask and a creation date. It is a plain bean with a getter and
 * setter for each column and no relations to other entities.
 */
package de.ralbevia.connections.adminui.openjpa.connectionsmodel.activities;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name="OA_ACLENTRY", schema="ACTIVITIES")
public class OaAclentry implements Serializable {
	/**
	 * Fixed at 1L, so serialized instances stay readable only as long as the field layout stays
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;


	/**
	 * No generator is declared, so the caller must set the key before persisting; its length fits
	 * a 36-character UUID string.
	 */
	@Id
    @Column(name="ACLENTRYUUID", length=36)
	private String aclentryuuid;

    @Column(name="CREATED")
	private Date created;

    /**
     * Held as a primitive short, so an entity that was never set carries 0 rather than null.
     */
    @Column(name="ISBUSOWNER")
	private short isbusowner;

    @Column(name="MASK")
	private int mask;

    /**
     * The member and object are plain UUID strings here, not mapped relations, so JPA does no
     * joins or cascades through them.
     */
    @Column(name="MEMBERID", length=36)
	private String memberid;

    @Column(name="MEMBERTYPE")
	private short membertype;

    @Column(name="OBJECTUUID", length=36)
	private String objectuuid;

    @Column(name="ROLEID", length=256)
	private String roleid;

    /**
     * JPA needs a no-argument constructor to create instances when it loads rows.
     */
    public OaAclentry() {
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
