/*
 * Holds one activity node as a JPA entity whose columns become fields with paired getters and
 * setters, while creator, last modifier and assignee load as member profile entities. Several
 * columns are mapped twice: ASSIGNEDTO and DESCCREFUUID as both a relation and a raw id string,
 * and NODEALIAS as two string fields, so either form can be read without touching the other. Only
 * nodealias writes NODEALIAS; setNodealias and setNodeAlias each copy their argument into both
 * alias fields so the two agree in memory. Tags are reached through the OaTag side, and orgId and
 * descCref are filled only by loading a row.
 */
package de.ralbevia.connections.adminui.openjpa.connectionsmodel.activities;

import java.io.Serializable;
import java.sql.Date;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.Table;

/**
 * Maps ACTIVITIES.OA_NODE. Dates here are java.sql.Date, unlike the java.util.Date in OaAclentry,
 * and flags are byte columns.
 */
@Entity
@Table(name = "OA_NODE", schema = "ACTIVITIES")
public class OaNode implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * The key is assigned by the caller, since no generator is declared, so setNodeuuid must run
	 * before the node is persisted.
	 */
	@Id
	@Column(name = "NODEUUID", length = 36, nullable = false)
	private String nodeuuid;

	/**
	 * Required, as is nodetype, so set both before persisting. The parent id is nullable, so a
	 * node may have no parent.
	 */
	@Column(name = "ACTIVITYUUID", nullable = false)
	private String activityUuid;
	
	@Column(name = "PARENTUUID", nullable = true)
	private String parentUuid;
	
	/**
	 * Read-only twin of nodealias: the provider never inserts or updates from this field, so a
	 * value set only here never reaches the database.
	 */
	@Column(name = "NODEALIAS", insertable = false, updatable = false)
	private String nodeAlias;
	
	/**
	 * Joined to the member profile through ASSIGNEDTO; may be null.
	 */
	@ManyToOne
	@JoinColumn(name = "ASSIGNEDTO", nullable = true)
	private OaMemberprofile assignedto;

	/**
	 * The same ASSIGNEDTO column as assignedto, read as the raw id string without loading the
	 * profile.
	 */
	@Column(name = "ASSIGNEDTO", nullable = true)
	private String assignedToString;
	
	@Column(name = "COMPLETESTAT")
	private byte completestat;

	@Column(name = "CREATED")
	private Date created;

	/**
	 * No nullable flag is given, so JPA's default allows a null CREATEDBY and this reference is
	 * then null.
	 */
	@ManyToOne
	@JoinColumn(name="CREATEDBY")
	private OaMemberprofile createdby;

	@Column(name = "CURI", length = 2048)
	private String curi;

	/**
	 * Owning side of the one-to-one. OaContentref.node is mapped by this field, so the link is
	 * written from here.
	 */
	@OneToOne
	@JoinColumn(name="CCREFUUID", nullable = true)
	private OaContentref oaContent;
	
	@Column(name = "DESCRIPTION", length = 2048)
	private String description;

	/**
	 * The same DESCCREFUUID column as descCref, read as the raw id string.
	 */
	@Column(name = "DESCCREFUUID", nullable = true)
	private String descCrefUuid;
	
	/**
	 * Has a getter only, so this reference is only filled from the database.
	 */
	@OneToOne
	@JoinColumn(name="DESCCREFUUID", nullable = true)
	private OaContentref descCref;
	

	
	@Column(name = "DUEDATE")
	private Date duedate;

	@Column(name = "HASCHILDREN")
	private byte haschildren;

	@Column(name = "ISDELETED")
	private byte isdeleted;

	@Column(name = "ISINTERNAL")
	private byte isinternal;

	@Column(name = "ISHIDDEN")
	private byte ishidden;

	@Column(name = "ISPATTERN")
	private byte ispattern;

	@Column(name = "ISPRIVATE")
	private byte isprivate;

	@Column(name = "LASTACCESSED")
	private Date lastaccessed;

	@Column(name = "LASTMOD")
	private Date lastmod;

	@ManyToOne
	@JoinColumn(name = "LASTMODBY")
	private OaMemberprofile lastmodby;

	@Column(name = "NAME", length = 2048)
	private String name;

	/**
	 * Writable mapping of NODEALIAS, limited to 64 characters, while nodeAlias above is the
	 * read-only one.
	 */
	@Column(name = "NODEALIAS", length = 64)
	private String nodealias;

	@Column(name = "NODEFAMILY")
	private byte nodefamily;

	@Column(name = "NODETYPE", nullable = false, length = 64)
	private String nodetype;

	/**
	 * Primitive int, so 0 until set.
	 */
	@Column(name = "NPOSITION")
	private int nposition;

	@Column(name = "PATTERNALIAS", length = 64)
	private String patternalias;

	@Column(name = "STARTDATE")
	private Date startdate;

	@Column(name = "ORGID")
	private String orgId;
	
	/**
	 * orgId has no setter and is only filled from the database.
	 */
	public String getOrgId() {
        return orgId;
    }

    /**
     * Inverse side: each OaTag owns NODEUUID, so changing this set alone writes nothing to the
     * database.
     */
    @OneToMany(mappedBy = "oaNode")
	private Set<OaTag> oaTags;
	
	
	public String getNodeuuid() {
		return this.nodeuuid;
	}

	/**
	 * No check is made here; a null or duplicate key only surfaces when the provider writes the
	 * row.
	 */
	public void setNodeuuid(String nodeuuid) {
		this.nodeuuid = nodeuuid;
	}


	public OaMemberprofile getAssignedto() {
		return this.assignedto;
	}

	public void setAssignedto(OaMemberprofile assignedto) {
		this.assignedto = assignedto;
	}

	public byte getCompletestat() {
		return this.completestat;
	}

	public void setCompletestat(byte completestat) {
		this.completestat = completestat;
	}

	public Date getCreated() {
		return this.created;
	}

	public void setCreated(Date created) {
		this.created = created;
	}

	public OaMemberprofile getCreatedby() {
		return this.createdby;
	}

	public void setCreatedby(OaMemberprofile createdby) {
		this.createdby = createdby;
	}

	public String getCuri() {
		return this.curi;
	}

	public void setCuri(String curi) {
		this.curi = curi;
	}

	public String getDescription() {
		return this.description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Date getDuedate() {
		return this.duedate;
	}

	public void setDuedate(Date duedate) {
		this.duedate = duedate;
	}

	public byte getHaschildren() {
		return this.haschildren;
	}

	public void setHaschildren(byte haschildren) {
		this.haschildren = haschildren;
	}

	public byte getIsdeleted() {
		return this.isdeleted;
	}

	public void setIsdeleted(byte isdeleted) {
		this.isdeleted = isdeleted;
	}

	public byte getIshidden() {
		return this.ishidden;
	}

	public void setIshidden(byte ishidden) {
		this.ishidden = ishidden;
	}

	public byte getIspattern() {
		return this.ispattern;
	}

	public void setIspattern(byte ispattern) {
		this.ispattern = ispattern;
	}

	public byte getIsprivate() {
		return this.isprivate;
	}

	public void setIsprivate(byte isprivate) {
		this.isprivate = isprivate;
	}

	public Date getLastaccessed() {
		return this.lastaccessed;
	}

	public void setLastaccessed(Date lastaccessed) {
		this.lastaccessed = lastaccessed;
	}

	public Date getLastmod() {
		return this.lastmod;
	}

	public void setLastmod(Date lastmod) {
		this.lastmod = lastmod;
	}

	public OaMemberprofile getLastmodby() {
		return this.lastmodby;
	}

	public void setLastmodby(OaMemberprofile lastmodby) {
		this.lastmodby = lastmodby;
	}

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNodealias() {
		return this.nodealias;
	}

	public void setNodealias(String nodealias) {
		// Copies into nodeAlias too, so getNodeAlias returns the new value before the row is
		// reloaded.
		this.nodealias = nodealias;
		this.nodeAlias = nodealias;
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

	public int getNposition() {
		return this.nposition;
	}

	public void setNposition(int nposition) {
		this.nposition = nposition;
	}

	public String getPatternalias() {
		return this.patternalias;
	}

	public void setPatternalias(String patternalias) {
		this.patternalias = patternalias;
	}

	public Date getStartdate() {
		return this.startdate;
	}

	public void setStartdate(Date startdate) {
		this.startdate = startdate;
	}

	/**
	 * Returns the field itself, so callers that add to it change this node's set, though not the
	 * database.
	 */
	public Set<OaTag> getOaTags() {
		return oaTags;
	}

	public void setOaTags(Set<OaTag> oaTags) {
		this.oaTags = oaTags;
	}

	public void setActivityUuid(String activityUuid) {
		this.activityUuid = activityUuid;
	}

	public String getActivityUuid() {
		return activityUuid;
	}

	public void setParentUuid(String parentUuid) {
		this.parentUuid = parentUuid;
	}

	public String getParentUuid() {
		return parentUuid;
	}

	/**
	 * Also sets nodealias, because nodeAlias alone is never written; without that line the new
	 * alias would be lost on save.
	 */
	public void setNodeAlias(String nodeAlias) {
		this.nodeAlias = nodeAlias;
		this.nodealias = nodeAlias;
	}

	public String getNodeAlias() {
		return nodeAlias;
	}
	
	/**
	 * Changes only the string mapping of DESCCREFUUID; the descCref field keeps its old reference
	 * until the node is reloaded.
	 */
	public void setDescCrefUuid(String descCrefUuid) {
		this.descCrefUuid = descCrefUuid;
	}

	public String getDescCrefUuid() {
		return descCrefUuid;
	}	

	public OaContentref getOaContent() {
		return oaContent;
	}

	public void setOaContent(OaContentref content) {
		this.oaContent = content;
	}

	public OaContentref getDescCref() {
		return descCref;
	}

	public byte getIsinternal() {
		return isinternal;
	}

	public void setIsinternal(byte isinternal) {
		this.isinternal = isinternal;
	}

	public String getAssignedToString() {
		return assignedToString;
	}

	/**
	 * Changes only the string form of ASSIGNEDTO; the assignedto profile field is left as it was.
	 */
	public void setAssignedToString(String assignedToString) {
		this.assignedToString = assignedToString;
	}
	
}
