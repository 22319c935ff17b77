/*
 * JPA entity for ACTIVITIES.OA_TAG, a named tag with an owner and type that is attached to one
 * node.
 */
package de.ralbevia.connections.adminui.openjpa.connectionsmodel.activities;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

@Entity
@Table(name = "OA_TAG", schema = "ACTIVITIES")
public class OaTag implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * The key is assigned by the caller, since no generator is declared.
	 */
	@Id
	@Column(name = "TAGUUID", length = 36)
	private String taguuid;

	@Column(name = "NAME", length = 64)
	private String name;

	/**
	 * The owner is stored as a plain 36-character string, not as a relation to OaMemberprofile.
	 */
	@Column(name = "OWNER", length = 36)
	private String owner;

	/**
	 * A primitive short, so an unset type reads as 0.
	 */
	@Column(name = "TAGTYPE")
	private short tagtype;

	/**
	 * This side owns NODEUUID, so the node passed to setOaNode sets the foreign key that gets
	 * written; many tags can point at one node.
	 */
	@ManyToOne
	@JoinColumn(name = "NODEUUID")
	private OaNode oaNode;

	public String getTaguuid() {
		return this.taguuid;
	}

	public void setTaguuid(String taguuid) {
		this.taguuid = taguuid;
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

	public short getTagtype() {
		return this.tagtype;
	}

	public void setTagtype(short tagtype) {
		this.tagtype = tagtype;
	}

	public OaNode getOaNode() {
		return oaNode;
	}

	public void setOaNode(OaNode oaNode) {
		this.oaNode = oaNode;
	}
}
