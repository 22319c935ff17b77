/*
 * Maps DOGEAR.LINK rows, each a bookmark with its title, description, tag text, dates, flags,
 * owning Person and URL. Annotations sit on the fields, so the provider uses field access and the
 * accessors play no part in persistence. The URL column is mapped twice: as the url_id string and
 * as the URL relation.
 */
package de.ralbevia.connections.adminui.openjpa.connectionsmodel.bookmarks;

import java.sql.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * The persistent class for the LINK database table.
 * 
 */
@Entity
@Table(name = "LINK", schema = "DOGEAR")
public class Link {

	@Id
	@Column(name = "LINK_ID", length = 36)
	private String linkId;

	@Column(name = "TITLE", length = 2048)
	private String title;

	/**
	 * Same URL column as the url relation below; both write it, so the two should be set to match.
	 */
	@Column(name = "URL", length = 36)
	private String url_id;

	@ManyToOne
	@JoinColumn(name = "PERSON")
	private Person owner;

	@Column(name = "VERBIAGE")
	private String description;

	/**
	 * DATE is an SQL reserved word, so the name is written in double quotes to make it a delimited
	 * identifier.
	 */
	@Column(name = "\"DATE\"")
	private Date createdDate;

	@Column(name = "MODIFIED")
	private Date modifiedDate;

	/**
	 * Has a getter but no setter, so only the provider fills it, from loaded rows.
	 */
	@Column(name = "ORG_ID")
	private String orgId;

	/**
	 * A primitive short, so the column must not be NULL when the row is read; privateLink below is
	 * a wrapper Short and can hold null.
	 */
	@Column(name = "DELETED")
	private short deleted;

	@Column(name = "PRIVATELINK", length = 2)
	private Short privateLink;

	/**
	 * Relation over the same URL column as url_id above.
	 */
	@ManyToOne
	@JoinColumn(name = "URL")
	private URL url;

	@Column(name = "TAGTEXT", length = 1024)
	private String tagtext;

	public Link() {
	}

	public String getOrgId() {
		return orgId;
	}

	public String getLinkId() {
		return linkId;
	}

	public void setLinkId(String linkId) {
		this.linkId = linkId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTagtext() {
		return tagtext;
	}

	public void setTagtext(String tagtext) {
		this.tagtext = tagtext;
	}

	public void setUrl_id(String url_id) {
		this.url_id = url_id;
	}

	public String getUrl_id() {
		return url_id;
	}

	public void setUrl(URL url) {
		this.url = url;
	}

	public URL getUrl() {
		return url;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDescription() {
		return description;
	}

	public void setPrivateLink(Short privateLink) {
		this.privateLink = privateLink;
	}

	public Short getPrivateLink() {
		return privateLink;
	}

	public void setCreatedDate(Date createdDate) {
		this.createdDate = createdDate;
	}

	public Date getCreatedDate() {
		return createdDate;
	}

	public void setModifiedDate(Date modifiedDate) {
		this.modifiedDate = modifiedDate;
	}

	public Date getModifiedDate() {
		return modifiedDate;
	}

	public void setDeleted(short deleted) {
		this.deleted = deleted;
	}

	public short getDeleted() {
		return deleted;
	}

	public void setOwner(Person owner) {
		this.owner = owner;
	}

	public Person getOwner() {
		return owner;
	}

}
