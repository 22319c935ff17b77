/*
 * JPA entity for ACTIVITIES.OA_CONTENTREF, which describes stored content: its size, store URI,
 * MIME type, last modifier and the node that owns it.
 */
package de.ralbevia.connections.adminui.openjpa.connectionsmodel.activities;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToOne;
import javax.persistence.Table;

@Entity
@Table(name="OA_CONTENTREF", schema="ACTIVITIES")
public class OaContentref {

    @Id
    @Column(name="CREFUUID")
	private java.lang.String id;
	
    /**
     * OaNode's oaContent field owns this link, so setNode here does not change the stored foreign
     * key, and the node loads lazily on first access.
     */
    @OneToOne(fetch = FetchType.LAZY, mappedBy="oaContent")
	private OaNode node;	
	
    /**
     * The size is a primitive long, so a never-set value reads as 0.
     */
    @Column(name="CSIZE")
	private long size;

    @Column(name="STOREURI")
	private java.lang.String storeUri;

    @Column(name="MIMETYPE")
	private java.lang.String mimeType;
	
    /**
     * Joins LASTMODBY to the key of OaMemberprofile.
     */
    @ManyToOne
    @JoinColumn(name="LASTMODBY")
	private OaMemberprofile lastModBy;

	public void setId(java.lang.String id) {
		this.id = id;
	}

	public java.lang.String getId() {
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

	/**
	 * The store URI and MIME type have getters only, so they get values just from rows loaded from
	 * the database.
	 */
	public java.lang.String getStoreUri() {
		return storeUri;
	}

	public java.lang.String getMimeType() {
		return mimeType;
	}
	
}
