/*
 * JPA entity that maps one row of WIKIS.MEDIA_COMMENT to Java fields and exposes them through
 * plain getters and setters with no logic of their own. Several field names differ from their
 * columns: MEDIA_ID is held as wikiPageUuid and LIBRARY_ID as wikiUuid, so JPQL queries must use
 * the field names.
 */
package de.ralbevia.connections.adminui.openjpa.connectionsmodel.wikis;

import java.sql.Timestamp;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.Table;

@Entity
@Table(name = "MEDIA_COMMENT", schema = "WIKIS")
public class MediaComment {

	/**
	 * The mapping annotations sit on the fields, so the provider reads and writes the fields
	 * directly, and the attribute is named uuid even though its accessors are getId and setId.
	 */
	@Id
	@Column(name = "ID")
	private String uuid;
	
	@Column(name = "MEDIA_ID")
	private String wikiPageUuid;
	
	@Column(name = "CREATE_DATE")
	private Timestamp createDate;
	
	@Column(name = "LIBRARY_ID")
	private String wikiUuid;
	
	@Column(name = "OWNER_USER_ID")
	private String ownerUuid;
	
	@Lob
	@Column(name = "\"COMMENT\"")
	private String commentText;
	
	@Column(name = "TITLE")
	private String title;
	
	@Column(name = "IS_DELETED")
	private int isDeleted;
	
	public MediaComment() {
	}
	
	public void setId(String id) {
		uuid=id;
	}

	public String getId() {
		return uuid;
	}
	
	public void setWikiPageUuid(String wikiPageUuid) {
		this.wikiPageUuid = wikiPageUuid;
	}

	public String getWikiPageUuid() {
		return wikiPageUuid;
	}

	public void setWikiUuid(String wikiUuid) {
		this.wikiUuid = wikiUuid;
	}

	public String getWikiUuid() {
		return wikiUuid;
	}

	public void setOwnerUuid(String ownerUuid) {
		this.ownerUuid = ownerUuid;
	}

	public String getOwnerUuid() {
		return ownerUuid;
	}

	public void setCommentText(String commentText) {
		this.commentText = commentText;
	}

	public String getCommentText() {
		return commentText;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public void setIsDeleted(int isDeleted) {
		this.isDeleted = isDeleted;
	}

	public int getIsDeleted() {
		return isDeleted;
	}

	public void setCreateDate(Timestamp createDate) {
		this.createDate = createDate;
	}

	public Timestamp getCreateDate() {
		return createDate;
	}
	
}
