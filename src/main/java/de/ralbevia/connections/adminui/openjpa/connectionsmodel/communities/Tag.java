package de.ralbevia.connections.adminui.openjpa.connectionsmodel.communities;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * Maps SNCOMM.TAG, keyed by TAG_UUID. COMMUNITY_UUID, LASTMOD_BY, CREATED_BY and REF_UUID are
 * reached only through relations, with no separate string fields.
 */
@Entity
@Table(schema = "SNCOMM", name = "TAG")
public class Tag implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @Column(name="TAG_UUID")
    private String tagUuid;

    @Column(name= "CREATED" )
    private java.sql.Timestamp created;

    @Column(name="LASTMOD")
    private java.sql.Timestamp lastmod;

    @Column(name="NAME")
    private String name;

    @ManyToOne
    @JoinColumn(name="COMMUNITY_UUID")
    private Community community;

    /**
     * memberprofile1 is the last modifier, the inverse of Memberprofile.tags1. Ref numbers its
     * profiles the other way round, using memberprofile1 for the creator.
     */
    @ManyToOne
    @JoinColumn(name="LASTMOD_BY")
    private Memberprofile memberprofile1;

    /**
     * memberprofile2 is the creator, the inverse of Memberprofile.tags2.
     */
    @ManyToOne
    @JoinColumn(name="CREATED_BY")
    private Memberprofile memberprofile2;

    /**
     * Links the tag to a Ref through REF_UUID. Ref holds no tag collection of its own, so this
     * side alone carries the link.
     */
    @ManyToOne
    @JoinColumn(name="REF_UUID")
    private Ref ref;

    public Tag() {
        super();
    }

    /**
     * @return the tagUuid
     */
    public String getTagUuid() {
        return tagUuid;
    }

    /**
     * @param tagUuid the tagUuid to set
     */
    public void setTagUuid(String tagUuid) {
        this.tagUuid = tagUuid;
    }

    /**
     * @return the created
     */
    public java.sql.Timestamp getCreated() {
        return created;
    }

    /**
     * @param created the created to set
     */
    public void setCreated(java.sql.Timestamp created) {
        this.created = created;
    }

    /**
     * @return the lastmod
     */
    public java.sql.Timestamp getLastmod() {
        return lastmod;
    }

    /**
     * @param lastmod the lastmod to set
     */
    public void setLastmod(java.sql.Timestamp lastmod) {
        this.lastmod = lastmod;
    }

    /**
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * @param name the name to set
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return the community
     */
    public Community getCommunity() {
        return community;
    }

    /**
     * @param community the community to set
     */
    public void setCommunity(Community community) {
        this.community = community;
    }

    /**
     * @return the memberprofile1
     */
    public Memberprofile getMemberprofile1() {
        return memberprofile1;
    }

    /**
     * @param memberprofile1 the memberprofile1 to set
     */
    public void setMemberprofile1(Memberprofile memberprofile1) {
        this.memberprofile1 = memberprofile1;
    }

    /**
     * @return the memberprofile2
     */
    public Memberprofile getMemberprofile2() {
        return memberprofile2;
    }

    /**
     * @param memberprofile2 the memberprofile2 to set
     */
    public void setMemberprofile2(Memberprofile memberprofile2) {
        this.memberprofile2 = memberprofile2;
    }

    /**
     * @return the ref
     */
    public Ref getRef() {
        return ref;
    }

    /**
     * @param ref the ref to set
     */
    public void setRef(Ref ref) {
        this.ref = ref;
    }

}
