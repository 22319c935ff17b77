/*
 * Maps one FORUM.DF_ACLENTRY row, which links a member profile to a forum node with a role string.
 * This side owns both joins, so setting member or forum and saving writes the MEMBERID and
 * OBJECTUUID columns. DfNode.ownerUsers only reads the entries back by forum.
 */
package de.ralbevia.connections.adminui.connectionsmodel.forums;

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
     * java.sql.Date maps to an SQL DATE, unlike the Timestamp fields on DfNode.
     */
    @Column(name = "CREATED")
    private Date created;
    @Column(name = "CREATEDBY", length = 36)
    private String createdby;
    /**
     * Joins MEMBERID to the DfMemberprofile key; a many-to-one loads eagerly by JPA default, so
     * loading an entry also loads its profile.
     */
    @ManyToOne
    @JoinColumn(name = "MEMBERID")
    private DfMemberprofile member;
    /**
     * Raw byte code, separate from the profile's own membertype short; nothing here reconciles the
     * two.
     */
    @Column(name = "MEMBERTYPE")
    private byte membertype;
    /**
     * OBJECTUUID joins to DfNode.nodeuuid, also eager by the same default.
     */
    @ManyToOne()
    @JoinColumn(name = "OBJECTUUID")
    private DfNode forum;
    @Column(name = "ROLEID", length = 256)
    private String roleid;

    public DfAclentry() {
    }

    public String getAclentryuuid() {
        return aclentryuuid;
    }

    public void setAclentryuuid(String aclentryuuid) {
        this.aclentryuuid = aclentryuuid;
    }

    public Date getCreated() {
        return created;
    }

    public void setCreated(Date created) {
        this.created = created;
    }

    public String getCreatedby() {
        return createdby;
    }

    public void setCreatedby(String createdby) {
        this.createdby = createdby;
    }

    public byte getMembertype() {
        return membertype;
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
