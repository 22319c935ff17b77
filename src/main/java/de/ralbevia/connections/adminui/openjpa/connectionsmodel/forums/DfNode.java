/*
 * JPA entity for FORUM.DF_NODE rows. Links to other nodes such as parentuuid and forumuuid are
 * kept as plain key strings and are not resolved to DfNode objects here. The creator and the last
 * modifier are eagerly loaded DfMemberprofile references. Tags and ACL entries are lazy inverse
 * lists whose foreign keys live in DfTag and DfAclentry. Two optional one-to-one links point to
 * DfContentRef rows for the attachment and the description content.
 */
package de.ralbevia.connections.adminui.openjpa.connectionsmodel.forums;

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
@Table(name = "DF_NODE", schema = "FORUM")
public class DfNode implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Primary key with no length given, so the column length follows the provider default when the
	 * schema is generated from this mapping.
	 */
	@Id
	@Column(name = "NODEUUID")
	private String nodeuuid;
	@Column(name = "CREATED")
	private Timestamp created;
	@Column(name = "DELREASON")
	private String delreason;
	/**
	 * The byte columns such as delstate, nlevel, state, islocked and issticky are primitives, so
	 * they read 0 on a new instance and cannot hold null.
	 */
	@Column(name = "DELSTATE")
	private byte delstate;
	@Column(name = "DESCMIMETYPE")
	private String descmimetype;
	@Column(name = "DESCRIPTION", nullable = true)
	private String description;
	/**
	 * Uses java.sql.Date, an SQL DATE, as objlastmod does, while created, lastmod and contentMod
	 * use Timestamp.
	 */
	@Column(name = "LASTACCESSED")
	private Date lastaccessed;
	@Column(name = "LASTMOD")
	private Timestamp lastmod;
	@Column(name = "NAME")
	private String name;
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
	@Column(name = "ISLOCKED")
	private byte islocked;
    @Column(name = "ISSTICKY")
    private byte issticky;
	@Column(name = "TOPICID")
	private String topicid;
	/**
	 * Holds the forum's key as a string, so setting it neither loads nor checks any DfNode;
	 * parentuuid works the same way.
	 */
	@Column(name = "FORUMUUID")
	private String forumuuid;
	@Column(name = "PARENTUUID")
	private String parentuuid;
	@Column(name = "FIELDNAME")
	private String fieldName;
	@Column(name = "CONTENTMOD")
	private Timestamp contentMod;
	@Column(name = "ORG_ID")
	private String orgId;
	
	/**
	 * Owning one-to-one link through CCREFUUID. The join column allows null, so a node may have no
	 * attachment content, and getAttachmentContent then returns null.
	 */
	@OneToOne
	@JoinColumn(name = "CCREFUUID", nullable=true)
	private DfContentRef attachmentContent;
	/**
	 * Same pattern through DESCCREFUUID for the description content, separate from the plain
	 * DESCRIPTION text column.
	 */
	@OneToOne
	@JoinColumn(name = "DESCCREFUUID", nullable=true)
	private DfContentRef descriptionContent;
		
	/**
	 * Fetched eagerly, so loading a node also loads the creator's profile. The field is read and
	 * written through getCreator and setCreator.
	 */
	@ManyToOne(fetch=FetchType.EAGER)
	@JoinColumn(name = "CREATEDBY")
	private DfMemberprofile createdby;

	@ManyToOne(fetch=FetchType.EAGER)
	@JoinColumn(name = "LASTMODBY")
	private DfMemberprofile lastmodby;

	/**
	 * mappedBy names the DfNode-typed field nodeuuid in DfTag, which owns the NODEUUID key. Lazy
	 * fetching lets the provider delay loading tags until the list is used.
	 */
	@OneToMany(mappedBy = "nodeuuid", fetch=FetchType.LAZY)
	private List<DfTag> tags;

	/**
	 * Lists the DfAclentry rows whose OBJECTUUID holds this node's key. The list is owned by
	 * DfAclentry.forum and loaded lazily.
	 */
	@OneToMany(mappedBy = "forum", fetch = FetchType.LAZY)
	private List<DfAclentry> ownerUsers;
	
	public DfNode() {
		super();
	}	

	public String getOrgId() {
		return orgId;
	}

	public String getParentuuid() {
		return this.parentuuid;
	}

	public void setParentuuid(String parentuuid) {
		this.parentuuid = parentuuid;
	}

	public String getNodeuuid() {
		return this.nodeuuid;
	}

	public void setNodeuuid(String nodeuuid) {
		this.nodeuuid = nodeuuid;
	}

	public Timestamp getCreated() {
		return this.created;
	}

	public void setCreated(Timestamp created) {
		this.created = created;
	}
    
	public String getDelreason() {
		return this.delreason;
	}

	public void setDelreason(String delreason) {
		this.delreason = delreason;
	}

	public byte getDelstate() {
		return this.delstate;
	}

	public void setDelstate(byte delstate) {
		this.delstate = delstate;
	}

	public String getDescmimetype() {
		return this.descmimetype;
	}

	public void setDescmimetype(String descmimetype) {
		this.descmimetype = descmimetype;
	}

	public String getDescription() {
		return this.description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Date getLastaccessed() {
		return this.lastaccessed;
	}

	public void setLastaccessed(Date lastaccessed) {
		this.lastaccessed = lastaccessed;
	}

	public Timestamp getLastmod() {
		return this.lastmod;
	}

	public void setLastmod(Timestamp lastmod) {
		this.lastmod = lastmod;
	}

	public DfMemberprofile getLastmodby() {
		return this.lastmodby;
	}

	public void setLastmodby(DfMemberprofile lastmodby) {
		this.lastmodby = lastmodby;
	}

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public byte getNlevel() {
		return this.nlevel;
	}

	public void setNlevel(byte nlevel) {
		this.nlevel = nlevel;
	}

	public String getNodealias() {
		return this.nodealias;
	}

	public void setNodealias(String nodealias) {
		this.nodealias = nodealias;
	}

	public byte getNodefamily() {
		return this.nodefamily;
	}

	public void setNodefamily(byte nodefamily) {
		this.nodefamily = nodefamily;
	}

	public String getNodetype() {
		return this.nodetype;
	}

	public void setNodetype(String nodetype) {
		this.nodetype = nodetype;
	}

	public byte getNposition() {
		return this.nposition;
	}

	public void setNposition(byte nposition) {
		this.nposition = nposition;
	}

	public Date getObjlastmod() {
		return this.objlastmod;
	}

	public void setObjlastmod(Date objlastmod) {
		this.objlastmod = objlastmod;
	}

	public byte getQuestionstate() {
		return this.questionstate;
	}

	public void setQuestionstate(byte questionstate) {
		this.questionstate = questionstate;
	}

	public byte getState() {
		return this.state;
	}

	public void setState(byte state) {
		this.state = state;
	}

	public String getTopicid() {
		return this.topicid;
	}

	public void setTopicid(String topicid) {
		this.topicid = topicid;
	}

	public String getForumuuid() {
		return this.forumuuid;
	}

	public void setForumuuid(String forumuuid) {
		this.forumuuid = forumuuid;
	}

	/**
	 * Writes the createdby field, so the CREATEDBY join column changes when the entity is next
	 * flushed.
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
    
	/**
	 * Replaces only the in-memory list; a tag's link is stored only when that DfTag's setNodeuuid
	 * is called.
	 */
	public void setTags(List<DfTag> tags) {
		this.tags = tags;
	}

	public List<DfTag> getTags() {
		return tags;
	}

	/**
	 * Likewise, a link is stored only by calling each entry's setForum.
	 */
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
        return this.contentMod;
    }

    public void setContentMod(Timestamp contentMod) {
        this.contentMod = contentMod;
    }

}
