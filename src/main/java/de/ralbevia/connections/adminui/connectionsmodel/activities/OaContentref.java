/*
 * JPA entity for ACTIVITIES.OA_CONTENTREF, describing stored content by its size, store URI, MIME
 * type and last modifier. OaNode owns the one-to-one link through its CCREFUUID column, and this
 * side only reflects that link.
 */
package de.ralbevia.connections.adminui.connectionsmodel.activities;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToOne;
import javax.persistence.Table;

@Entity
@Table(name = "OA_CONTENTREF", schema = "ACTIVITIES")
public class OaContentref {

  @Id
  @Column(name = "CREFUUID")
  private String id;

  /**
   * Inverse side of OaNode.oaContent, loaded lazily, so setting node here alone does not change
   * CCREFUUID; the link is persisted through OaNode.setOaContent.
   */
  @OneToOne(fetch = FetchType.LAZY, mappedBy = "oaContent")
  private OaNode node;

  @Column(name = "CSIZE")
  private long size;

  @Column(name = "STOREURI")
  private String storeUri;

  @Column(name = "MIMETYPE")
  private String mimeType;

  /**
   * Joined on LASTMODBY to the MEMBERID key of the member profile.
   */
  @ManyToOne
  @JoinColumn(name = "LASTMODBY")
  private OaMemberprofile lastModBy;

  public void setId(String id) {
    this.id = id;
  }

  public String getId() {
    return id;
  }

  public void setNode(OaNode node) {
    this.node = node;
  }

  public OaNode getNode() {
    return node;
  }

  public void setSize(long size) {
    this.size = size;
  }

  public long getSize() {
    return size;
  }

  public void setLastModBy(OaMemberprofile lastModBy) {
    this.lastModBy = lastModBy;
  }

  public OaMemberprofile getLastModBy() {
    return lastModBy;
  }

  public String getStoreUri() {
    return storeUri;
  }

  public String getMimeType() {
    return mimeType;
  }

}
