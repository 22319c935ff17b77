/*
 * JPA entity for FORUM.DF_TAG rows: a named, typed tag attached to one DfNode, with creation and
 * change data. Its nodeuuid field is the owning side of DfNode's tags list.
 */
package de.ralbevia.connections.adminui.openjpa.connectionsmodel.forums;

import java.io.Serializable;
import java.sql.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

@Entity
@Table(name = "DF_TAG", schema = "FORUM")
public class DfTag implements Serializable {
	private static final long serialVersionUID = 1L;
	@Id
	@Column(name = "TAGUUID")
	private String taguuid;
	/**
	 * created and lastmod are java.sql.Date values, an SQL DATE, unlike DfNode's Timestamp
	 * columns.
	 */
	@Column(name = "CREATED")
	private Date created;
	/**
	 * createdby and lastmodby are plain strings here, not DfMemberprofile links as in DfNode, so
	 * nothing checks that they name an existing member.
	 */
	@Column(name = "CREATEDBY", length = 256)
	private String createdby;
	@Column(name = "LASTMOD")
	private Date lastmod;
	@Column(name = "LASTMODBY")
	private String lastmodby;
	@Column(name = "NAME", length = 256)
	private String name;
	@Column(name = "OWNER", length = 256)
	private String owner;
	@Column(name = "TAGTYPE")
	private byte tagtype;
	
	/**
	 * Holds the DfNode itself, joined through the NODEUUID column. Setting it is what stores the
	 * tag's link, and ManyToOne loads the node eagerly by JPA default.
	 */
	@ManyToOne
	@JoinColumn(name = "NODEUUID")
	private DfNode nodeuuid;

	public DfTag() {
		super();
	}
	
	public String getTaguuid() {
		return this.taguuid;
	}

	public void setTaguuid(String taguuid) {
		this.taguuid = taguuid;
	}

	public Date getCreated() {
		return this.created;
	}

	public void setCreated(Date created) {
		this.created = created;
	}

	public String getCreatedby() {
		return this.createdby;
	}

	public void setCreatedby(String createdby) {
		this.createdby = createdby;
	}

	public Date getLastmod() {
		return this.lastmod;
	}

	public void setLastmod(Date lastmod) {
		this.lastmod = lastmod;
	}

	public String getLastmodby() {
		return this.lastmodby;
	}

	public void setLastmodby(String lastmodby) {
		this.lastmodby = lastmodby;
	}

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getOwner() {
		return this.owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public byte getTagtype() {
		return this.tagtype;
	}

	public void setTagtype(byte tagtype) {
		this.tagtype = tagtype;
	}

    public DfNode getNodeuuid() {
        return nodeuuid;
    }

    public void setNodeuuid(DfNode nodeuuid) {
        this.nodeuuid = nodeuuid;
    }
}
