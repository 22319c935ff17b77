package de.ralbevia.connections.adminui.openjpa.connectionsmodel.communities;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * Maps SNCOMM.REF, keyed by REF_UUID. Text columns allow up to 2048 characters and UUID columns
 * 36.
 */
@Entity
@Table(schema = "SNCOMM", name="REF")
public class Ref implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @Column(name="REF_UUID", length=36)
    private String refUuid;

    @Column(name = "CREATED")
    private java.sql.Timestamp created;

    @Column(name = "DESCRIPTION", length=2048)
    private String description;

    @Column(name = "LASTACCESSED")
    private java.sql.Timestamp lastaccessed;

    @Column(name = "LASTMOD")
    private java.sql.Timestamp lastmod;

    @Column(name = "NAME", length=2048)
    private String name;

    /**
     * REF_TYPE is a primitive short, so a new Ref holds 0 until it is set.
     */
    @Column(name = "REF_TYPE")
    private short refType;

    /**
     * TAGS_LIST is a single string of up to 2048 characters. It is kept apart from the Tag rows
     * that point at this entry through REF_UUID.
     */
    @Column(name = "TAGS_LIST", length=2048)
    private String tagsList;

    @Column(name = "URI", length=2048)
    private String uri;

    /**
     * COMMUNITY_UUID is mapped both by this relation and by communityUuid, and neither mapping is
     * read-only. setCommunity and setCommunityUuid must name the same community.
     */
    @ManyToOne
    @JoinColumn(name = "COMMUNITY_UUID")
    private Community community;

    @Column(name = "COMMUNITY_UUID", length = 36)
    private String communityUuid;

    /**
     * memberprofile1 is the creator here, on CREATED_BY, while in Tag memberprofile1 is the last
     * modifier. Memberprofile has no inverse set for these profiles, so they are reached only from
     * Ref.
     */
    @ManyToOne
    @JoinColumn(name="CREATED_BY")
    private Memberprofile memberprofile1;

    @Column(name = "CREATED_BY", length = 36)
    private String createdBy;

    /**
     * memberprofile2 is the last modifier, on LASTMOD_BY. Keep lastmodBy below in step with it.
     */
    @ManyToOne
    @JoinColumn(name="LASTMOD_BY")
    private Memberprofile memberprofile2;

    @Column(name="LASTMOD_BY", length=36)
    private String lastmodBy;

    public Ref() {
        super();
    }

    /**
     * @return the refUuid
     */
    public String getRefUuid() {
        return refUuid;
    }

    /**
     * @param refUuid the refUuid to set
     */
    public void setRefUuid(String refUuid) {
        this.refUuid = refUuid;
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
     * @return the description
     */
    public String getDescription() {
        return description;
    }

    /**
     * @param description the description to set
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * @return the lastaccessed
     */
    public java.sql.Timestamp getLastaccessed() {
        return lastaccessed;
    }

    /**
     * @param lastaccessed the lastaccessed to set
     */
    public void setLastaccessed(java.sql.Timestamp lastaccessed) {
        this.lastaccessed = lastaccessed;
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
     * @return the refType
     */
    public short getRefType() {
        return refType;
    }

    /**
     * @param refType the refType to set
     */
    public void setRefType(short refType) {
        this.refType = refType;
    }

    /**
     * @return the tagsList
     */
    public String getTagsList() {
        return tagsList;
    }

    /**
     * @param tagsList the tagsList to set
     */
    public void setTagsList(String tagsList) {
        this.tagsList = tagsList;
    }

    /**
     * @return the uri
     */
    public String getUri() {
        return uri;
    }

    /**
     * @param uri the uri to set
     */
    public void setUri(String uri) {
        this.uri = uri;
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
