/*
 * Maps one FORUM.DF_NODE row, a node identified by nodeuuid. The creator and last modifier are
 * member profiles fetched eagerly with the node. Tags and ACL entries are inverse lists that the
 * provider may load only on first access. Two optional one-to-one links reach content references
 * for the description and an attachment. parentuuid and forumuuid are plain strings, so moving up
 * the tree needs a separate lookup by id. Field access means the provider fills every mapped
 * field, including orgId, which has only a getter.
 */
package de.ralbevia.connections.adminui.connectionsmodel.forums;

import de.ralbevia.connections.adminui.openjpa.connectionsmodel.forums.DfContentRef;
import de.ralbevia.connections.adminui.openjpa.connectionsmodel.forums.DfTag;
import java.io.Serializable;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.Table;

@Entity
@Table( name="DF_NODE", schema="FORUM")

public class DfNode implements Serializable
{
    public DfNode() {
	}

    private static final long serialVersionUID = 1L;
    /**
     * Joined to by the OBJECTUUID column of DfAclentry; no length is set, unlike the 36-character
     * ids in the member tables.
     */
    @Id
    @Column(name = "NODEUUID")
    private String nodeuuid;
    @Column(name = "CREATED")
    private Timestamp created;
    /**
     * Kept as a byte rather than a boolean; the accessors pass the raw value through, so callers
     * decide which values count as set.
     */
    @Column(name = "ISLOCKED")
    private byte islocked;
    @Column(name = "ISSTICKY")
    private byte issticky;
    /**
     * EAGER loads the profile with every node; the field is exposed as getCreator and setCreator
     * rather than under its own name.
     */
    @ManyToOne( fetch=FetchType.EAGER)
    @JoinColumn(name="CREATEDBY")
    private DfMemberprofile createdby;
    @Column(name = "DELREASON")
    private String delreason;
    /**
     * Like the other byte fields here, this holds a raw code that no method interprets.
     */
    @Column(name = "DELSTATE")
    private byte delstate;
    @Column(name = "FIELDNAME")
    private String fieldName;
    @Column(name = "CONTENTMOD")
    private Timestamp contentMod;
    
    /**
     * Owning side of an optional one-to-one: DESCCREFUUID may be null, and the getter then returns
     * null.
     */
    @OneToOne
    @JoinColumn(name="DESCCREFUUID", nullable=true)
    private DfContentRef descriptionContent;
    
    /**
     * Same pattern through CCREFUUID for the attachment content reference.
     */
    @OneToOne
    @JoinColumn(name="CCREFUUID", nullable=true)
    private DfContentRef attachmentContent;
    
    @Column(name = "DESCMIMETYPE")
    private String descmimetype;
    /**
     * Separate from descriptionContent: this is a string column, while descriptionContent points
     * at a DfContentRef row, and nothing here keeps the two consistent.
     */
    @Column(name = "DESCRIPTION", nullable=true)
    private String description;
    /**
     * lastaccessed and objlastmod use java.sql.Date, an SQL DATE, while created, lastmod and
     * contentMod are Timestamps.
     */
    @Column(name = "LASTACCESSED")
    private Date lastaccessed;
    @Column(name = "LASTMOD")
    private Timestamp lastmod;
    /**
     * Same eager profile join as createdby, through LASTMODBY.
     */
    @ManyToOne( fetch=FetchType.EAGER)
    @JoinColumn(name = "LASTMODBY")
    private DfMemberprofile lastmodby;
    @Column(name = "NAME")
    private String name;
    /**
     * nlevel and nposition are bytes, so in Java each is limited to -128 through 127.
     */
    @Column(name = "NLEVEL")
    private byte nlevel;
    @Column(name = "NODEALIAS")
    private String nodealias;
    @Column(name = "NODEFAMILY")
    private byte nodefamily;
    @Column(name = "NODETYPE")
    private String nodetype;
    @Column(name = "NPOSITION")
    private byte nposition;
    @Column(name = "OBJLASTMOD")
    private Date objlastmod;
    @Column(name = "QUESTIONSTATE")
    private byte questionstate;
    @Column(name = "STATE")
    private byte state;
    @Column(name = "TOPICID")
    private String topicid;
    /**
     * Plain string ids, not relations: loading a node never loads its forum or parent, and setting
     * them does not check that the target exists.
     */
    @Column(name = "FORUMUUID")
    private String forumuuid;
    @Column(name = "PARENTUUID")
    private String parentuuid;
    /**
     * Inverse side, owned by a nodeuuid field on DfTag; assigning a list through setTags does not
     * write tag rows.
     */
    @OneToMany( mappedBy="nodeuuid", fetch=FetchType.LAZY)
    private List<DfTag> tags;
    
    /**
     * Inverse of DfAclentry.forum, listing the entries whose OBJECTUUID is this node; changes go
     * through the entries, not through this list.
     */
    @OneToMany(mappedBy="forum", fetch=FetchType.LAZY)
    private List<DfAclentry> ownerUsers;

    @Column(name="ORG_ID")
    private String orgId;
    
    public String getOrgId() {
        return orgId;
    }

	public String getParentuuid() {
	    return parentuuid;
	}

	public void setParentuuid(String parentuuid) {
	    this.parentuuid = parentuuid;
	}

    public String getNodeuuid() {
        return nodeuuid;
    }

    public void setNodeuuid(String nodeuuid) {
        this.nodeuuid = nodeuuid;
    }

    public Timestamp getCreated() {
        return created;
    }

    public void setCreated(Timestamp created) {
        this.created = created;
    }

    public String getDelreason() {
        return delreason;
    }

    public void setDelreason(String delreason) {
        this.delreason = delreason;
    }

    public byte getDelstate() {
        return delstate;
    }

    public void setDelstate(byte delstate) {
        this.delstate = delstate;
    }

    public String getDescmimetype() {
        return descmimetype;
    }

    public void setDescmimetype(String descmimetype) {
        this.descmimetype = descmimetype;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Date getLastaccessed() {
        return lastaccessed;
    }

    public void setLastaccessed(Date lastaccessed) {
        this.lastaccessed = lastaccessed;
    }

    public Timestamp getLastmod() {
        return lastmod;
    }

    public void setLastmod(Timestamp lastmod) {
        this.lastmod = lastmod;
    }

    public DfMemberprofile getLastmodby() {
        return lastmodby;
    }

    public void setLastmodby(DfMemberprofile lastmodby) {
        this.lastmodby = lastmodby;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public byte getNlevel() {
        return nlevel;
    }

    public void setNlevel(byte nlevel) {
        this.nlevel = nlevel;
    }

    public String getNodealias() {
        return nodealias;
    }

    public void setNodealias(String nodealias) {
        this.nodealias = nodealias;
    }

    public byte getNodefamily() {
        return nodefamily;
    }

    public void setNodefamily(byte nodefamily) {
        this.nodefamily = nodefamily;
    }

    public String getNodetype() {
        return nodetype;
    }

    public void setNodetype(String nodetype) {
        this.nodetype = nodetype;
    }

    public byte getNposition() {
        return nposition;
    }

    public void setNposition(byte nposition) {
        this.nposition = nposition;
    }

    public Date getObjlastmod() {
        return objlastmod;
    }

    public void setObjlastmod(Date objlastmod) {
        this.objlastmod = objlastmod;
    }

    public byte getQuestionstate() {
        return questionstate;
    }

    public void setQuestionstate(byte questionstate) {
        this.questionstate = questionstate;
    }

    public byte getState() {
        return state;
    }

    public void setState(byte state) {
        this.state = state;
    }

    public String getTopicid() {
        return topicid;
    }

    public void setTopicid(String topicid) {
        this.topicid = topicid;
    }

    public String getForumuuid() {
        return forumuuid;
    }

    public void setForumuuid(String forumuuid) {
        this.forumuuid = forumuuid;
    }
    
    /**
     * Named for the creator but backed by createdby, the CREATEDBY join.
     */
    public void setCreator(DfMemberprofile creator) {
        this.createdby = creator;
    }

    public DfMemberprofile getCreator() {
        return createdby;
    }

    public void setIslocked(byte islocked) {
        this.islocked = islocked;
    }

    public byte getIslocked() {
        return islocked;
    }

    public void setIssticky(byte issticky) {
        this.issticky = issticky;
    }

    public byte getIssticky() {
        return issticky;
    }

    public void setTags(List<DfTag> tags) {
        this.tags = tags;
    }

    public List<DfTag> getTags() {
        return tags;
    }

    public void setOwnerUsers(List<DfAclentry> ownerUsers) {
        this.ownerUsers = ownerUsers;
    }

    public List<DfAclentry> getOwnerUsers() {
        return ownerUsers;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setAttachmentContent(DfContentRef attachmentContent) {
        this.attachmentContent = attachmentContent;
    }

    public DfContentRef getAttachmentContent() {
        return attachmentContent;
    }

    public void setDescriptionContent(DfContentRef descriptionContent) {
        this.descriptionContent = descriptionContent;
    }

    public DfContentRef getDescriptionContent() {
        return descriptionContent;
    }

    public Timestamp getContentMod() {
        return contentMod;
    }

    public void setContentMod(Timestamp contentMod) {
        this.contentMod = contentMod;
    }
}
