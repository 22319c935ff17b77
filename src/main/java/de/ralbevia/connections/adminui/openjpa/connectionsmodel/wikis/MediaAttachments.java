/*
 * Holds one row linking an extra file to a wiki page in a wiki: its label, summary, file
 * reference, byte size and the user who last updated it. Values come either from the JPA provider
 * when a row is loaded or from the setters. No method checks or derives any value.
 */
package de.ralbevia.connections.adminui.openjpa.connectionsmodel.wikis;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * Maps WIKIS.MEDIA_ADDITIONAL_FILE. The attribute names differ from the columns: MEDIA_ID is
 * wikiPageUuid and LIBRARY_ID is wikiUuid. JPQL must use these attribute names.
 */
@Entity()
@Table(name="MEDIA_ADDITIONAL_FILE", schema="WIKIS")
public class MediaAttachments {

	/**
	 * No generator is declared for this key, so setUuid must give it a value before the entity is
	 * persisted.
	 */
	@Id
	@Column(name = "ID")
	private String uuid;
	
	@Column(name = "MEDIA_ID")
	private String wikiPageUuid;
	
	@Column(name = "LIBRARY_ID")
	private String wikiUuid;
	
	@Column(name="LABEL")
	private String label;
	
	@Column(name="FILE_ID")
	private String fileId;
	
	/**
	 * Loaded as a full User entity through a join on LAST_UPDATE_USER_ID, not kept as a plain id
	 * string. JPA fetches ManyToOne eagerly unless told otherwise.
	 */
	@ManyToOne
	@JoinColumn(name = "LAST_UPDATE_USER_ID")
	private User lastUpdateUser;
	
	/**
	 * A primitive long, so a new instance holds 0 until setSize is called.
	 */
	@Column(name = "FILE_SIZE")
	private long size;
	
	@Column(name="SUMMARY")
	private String summary;
	
	/**
	 * JPA needs a no-argument constructor to create instances when loading rows.
	 */
	public MediaAttachments() {
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getUuid() {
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

	public void setLabel(String label) {
		this.label = label;
	}

	public String getLabel() {
		return label;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getSummary() {
		return summary;
	}

	public void setLastUpdateUser(User lastUpdateUser) {
		this.lastUpdateUser = lastUpdateUser;
	}

	public User getLastUpdateUser() {
		return lastUpdateUser;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public long getSize() {
		return size;
	}
	
	public String getFileId(){
		return fileId;
	}
	
	public void setFileId(String fileId){
		this.fileId = fileId;
	}
}
