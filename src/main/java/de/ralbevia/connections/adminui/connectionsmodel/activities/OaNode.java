/*
 * JPA entity for ACTIVITIES.OA_NODE, one node of an activity: it holds the activity uuid, an
 * optional parent uuid, a type and position, text and content references, dates, byte-valued flags
 * and the members who created it, last modified it and are assigned to it. Member and content
 * columns load as OaMemberprofile and OaContentref objects, and tags come from OaTag rows that
 * point back through their oaNode field. ASSIGNEDTO and DESCCREFUUID are each mapped both as a
 * relation and as a raw id string, and NODEALIAS is mapped by two string fields.
 */
package de.ralbevia.connections.adminui.connectionsmodel.activities;

import de.ralbevia.connections.adminui.openjpa.connectionsmodel.activities.OaTag;
import java.io.Serializable;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.Table;

@Entity
@Table(name = "OA_NODE", schema = "ACTIVITIES")
public class OaNode implements Serializable {

  private static final long serialVersionUID = 1L;

  @Id
  @Column(name = "NODEUUID", length = 36, nullable = false)
  private String nodeuuid;

  /**
   * Declared non-nullable, so a node must have its activity uuid set before it is inserted.
   */
  @Column(name = "ACTIVITYUUID", nullable = false)
  private String activityUuid;

  /**
   * Optional parent id held as a plain string, so no parent OaNode is loaded with this node.
   */
  @Column(name = "PARENTUUID", nullable = true)
  private String parentUuid;

  /**
   * Maps the same NODEALIAS column as the nodealias field below; each field has its own getter and
   * setter, and the two are not kept in step with each other.
   */
  @Column(name = "NODEALIAS")
  private String nodeAlias;

  /**
   * Optional assignee, joined on ASSIGNEDTO to OaMemberprofile, and null when the column is null.
   */
  @ManyToOne
  @JoinColumn(name = "ASSIGNEDTO", nullable = true)
  private OaMemberprofile assignedto;

  /**
   * Reads the same ASSIGNEDTO column as a raw member id, so getAssignedToString gives the id
   * without loading the profile; setting it does not update assignedto.
   */
  @Column(name = "ASSIGNEDTO", nullable = true)
  private String assignedToString;

  @Column(name = "COMPLETESTAT")
  private byte completestat;

  @Column(name = "CREATED")
  private java.sql.Date created;

  @ManyToOne
  @JoinColumn(name = "CREATEDBY")
  private OaMemberprofile createdby;

  @Column(name = "CURI", length = 2048)
  private String curi;

  /**
   * Owning side of the one-to-one with OaContentref: CCREFUUID holds the content's CREFUUID, and
   * OaContentref.node reads this mapping back.
   */
  @OneToOne
  @JoinColumn(name = "CCREFUUID", nullable = true)
  private OaContentref oaContent;

  @Column(name = "DESCRIPTION", length = 2048)
  private String description;

  /**
   * Raw form of the DESCCREFUUID column that descCref also joins on; getDescCrefUuid returns the
   * id, while getDescCref returns the loaded OaContentref.
   */
  @Column(name = "DESCCREFUUID", nullable = true)
  private String descCrefUuid;

  /**
   * Read through getDescCref only, because no setter in this class takes an OaContentref for this
   * link.
   */
  @OneToOne
  @JoinColumn(name = "DESCCREFUUID", nullable = true)
  private OaContentref descCref;

  @Column(name = "DUEDATE")
  private java.sql.Date duedate;

  /**
   * Flag columns such as this one and the is-fields below are stored as bytes, and each starts at
   * 0 on a new instance.
   */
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
  private java.sql.Date lastaccessed;

  @Column(name = "LASTMOD")
  private java.sql.Date lastmod;

  @ManyToOne
  @JoinColumn(name = "LASTMODBY")
  private OaMemberprofile lastmodby;

  @Column(name = "NAME", length = 2048)
  private String name;

  /**
   * Limited to 64 characters, unlike the nodeAlias field, which maps the same column without a
   * length.
   */
  @Column(name = "NODEALIAS", length = 64)
  private String nodealias;

  @Column(name = "NODEFAMILY")
  private byte nodefamily;

  /**
   * Required and at most 64 characters, so a node must have a type before it is inserted.
   */
  @Column(name = "NODETYPE", length = 64, nullable = false)
  private String nodetype;

  @Column(name = "NPOSITION")
  private int nposition;

  @Column(name = "PATTERNALIAS", length = 64)
  private String patternalias;

  @Column(name = "STARTDATE")
  private java.sql.Date startdate;

  /**
   * Filled from the loaded row, since the class offers a getter for it but no setter.
   */
  @Column(name = "ORGID")
  private String orgId;

  /**
   * Inverse side of the tag relation: OaTag's oaNode field owns the foreign key, so adding to this
   * set alone does not link a tag. The set is null on a new node until it is assigned or loaded.
   */
  @OneToMany(mappedBy = "oaNode")
  private Set<OaTag> oaTags;

  public String getOrgId() {
    return orgId;
  }

  public OaNode() {
    super();
  }

  public String getNodeuuid() {
    return this.nodeuuid;
  }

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

  public java.sql.Date getCreated() {
    return this.created;
  }

  public void setCreated(java.sql.Date created) {
    this.created = created;
  }

  public OaMemberprofile getCreatedby() {
    return this.createdby;
  }

  public void setCreatedby(OaMemberprofile mp) {
    this.createdby = mp;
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

  public java.sql.Date getDuedate() {
    return this.duedate;
  }

  public void setDuedate(java.sql.Date duedate) {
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

  public java.sql.Date getLastaccessed() {
    return this.lastaccessed;
  }

  public void setLastaccessed(java.sql.Date lastaccessed) {
    this.lastaccessed = lastaccessed;
  }

  public java.sql.Date getLastmod() {
    return this.lastmod;
  }

  public void setLastmod(java.sql.Date lastmod) {
    this.lastmod = lastmod;
  }

  public OaMemberprofile getLastmodby() {
    return this.lastmodby;
  }

  public void setLastmodby(OaMemberprofile mp) {
    this.lastmodby = mp;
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

  public java.sql.Date getStartdate() {
    return this.startdate;
  }

  public void setStartdate(java.sql.Date startdate) {
    this.startdate = startdate;
  }

  /**
   * Returns the stored set itself, so changes the caller makes affect this node's in-memory tags.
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

  public void setNodeAlias(String nodeAlias) {
    this.nodeAlias = nodeAlias;
  }

  public String getNodeAlias() {
    return nodeAlias;
  }

  public void setDescCrefUuid(String descCrefUuid) {
    this.descCrefUuid = descCrefUuid;
  }

  public String getDescCrefUuid() {
    return descCrefUuid;
  }

  public OaContentref getOaContent() {
    return oaContent;
  }

  /**
   * Sets the owning side, so this is the call that changes CCREFUUID when the node is saved;
   * OaContentref.setNode alone does not.
   */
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

  public void setAssignedToString(String assignedToString) {
    this.assignedToString = assignedToString;
  }
}
