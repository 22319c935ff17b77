/*
 * JPA entity for one row of SNCOMM.MEMBER, identified through MemberPK by the pair COMMUNITY_UUID
 * and MEMBER_UUID. Each key column is mapped twice: once as a plain @Id string and once as a
 * @ManyToOne link to Community or Memberprofile. The link is marked insertable=false and
 * updatable=false, so only the string writes the column. To change a member's key, callers set the
 * UUID strings; setting only the linked object is not written.
 */
package de.ralbevia.connections.adminui.openjpa.connectionsmodel.communities;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.IdClass;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

@Entity
@IdClass(value=MemberPK.class)
@Table(schema = "SNCOMM", name="MEMBER")
public class Member implements Serializable {

    private static final long serialVersionUID = 1L;

    @Column(name = "CREATED")
    private java.sql.Timestamp created;

    @Column(name = "LASTMOD")
    private java.sql.Timestamp lastmod;

    @Column(name = "ROLE")
    private short role;

    /**
     * This is a read-only view of COMMUNITY_UUID, because its flags keep the provider from writing
     * the column through this link; communityUuid supplies the stored value.
     */
    @ManyToOne
    @JoinColumn(name = "COMMUNITY_UUID", updatable=false, insertable=false)
    private Community community;

    /**
     * This is half of the composite key, and its name and type must match the matching field in
     * MemberPK for the id class to line up.
     */
    @Id
    @Column(name="COMMUNITY_UUID", length=36)
    private String communityUuid;

    /**
     * This is a read-only view of MEMBER_UUID, for the same reason as community; memberUuid
     * supplies the stored value.
     */
    @ManyToOne
    @JoinColumn(name = "MEMBER_UUID", updatable=false, insertable=false)
    private Memberprofile memberprofile1;

    @Id
    @Column(name="MEMBER_UUID", length=36)
    private String memberUuid;

    @ManyToOne
    @JoinColumn(name = "CREATED_BY")
    private Memberprofile memberprofile2;

    @Column(name="CREATED_BY", length=36)
    private String createdBy;

    @ManyToOne
    @JoinColumn(name="LASTMOD_BY")
    private Memberprofile memberprofile3;

    @Column(name="LASTMOD_BY", length=36)
    private String lastmodBy;

    public Member() {
        super();
    }

    public java.sql.Timestamp getCreated() {
        return this.created;
    }

    public void setCreated(java.sql.Timestamp created) {
        this.created = created;
    }

    public java.sql.Timestamp getLastmod() {
        return this.lastmod;
    }

    public void setLastmod(java.sql.Timestamp lastmod) {
        this.lastmod = lastmod;
    }

    public short getRole() {
        return this.role;
    }

    public void setRole(short role) {
        this.role = role;
    }

    public Community getCommunity() {
        return this.community;
    }

    /**
     * This changes only the in-memory link; the column is written from setCommunityUuid, so set
     * both to keep them consistent.
     */
    public void setCommunity(Community community) {
        this.community = community;
    }

    public Memberprofile getMemberprofile1() {
        return this.memberprofile1;
    }

    /**
     * Like setCommunity, this does not write MEMBER_UUID; pair it with setMemberUuid.
     */
    public void setMemberprofile1(Memberprofile memberprofile1) {
        this.memberprofile1 = memberprofile1;
    }

    public Memberprofile getMemberprofile2() {
        return this.memberprofile2;
    }

    public void setMemberprofile2(Memberprofile memberprofile2) {
        this.memberprofile2 = memberprofile2;
    }

    public Memberprofile getMemberprofile3() {
        return this.memberprofile3;
    }

    public void setMemberprofile3(Memberprofile memberprofile3) {
        this.memberprofile3 = memberprofile3;
    }

    /**
     * @param communityUuid the communityUuid to set
     */
    public void setCommunityUuid(String communityUuid) {
        this.communityUuid = communityUuid;
    }

    /**
     * @return the communityUuid
     */
    public String getCommunityUuid() {
        return communityUuid;
    }

    /**
     * @param memberUuid the memberUuid to set
     */
    public void setMemberUuid(String memberUuid) {
        this.memberUuid = memberUuid;
    }

    /**
     * @return the memberUuid
     */
    public String getMemberUuid() {
        return memberUuid;
    }

    /**
     * @param createdBy the createdBy to set
     */
    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    /**
     * @return the createdBy
     */
    public String getCreatedBy() {
        return createdBy;
    }

    /**
     * @param lastmodBy the lastmodBy to set
     */
    public void setLastmodBy(String lastmodBy) {
        this.lastmodBy = lastmodBy;
    }

    /**
     * @return the lastmodBy
     */
    public String getLastmodBy() {
        return lastmodBy;
    }

}
