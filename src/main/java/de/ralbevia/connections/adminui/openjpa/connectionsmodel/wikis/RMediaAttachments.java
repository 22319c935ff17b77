/*
 * JPA entity that maps each row of WIKIS.R_MEDIA_ADDITIONAL_FILE to a plain bean with one field
 * per column. The LAST_UPDATE_USER_ID foreign key is resolved into a User entity rather than kept
 * as a raw id. Getters and setters only store and return values, with no checks.
 */
package de.ralbevia.connections.adminui.openjpa.connectionsmodel.wikis;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

@Entity
@Table(name = "R_MEDIA_ADDITIONAL_FILE", schema = "WIKIS")
public class RMediaAttachments {
	@Id
	@Column(name = "ID")
	private String            uuid;
	/**
	 * The page id is read from the MEDIA_ID column, while LIBRARY_ID below supplies the wiki id.
	 */
	@Column(name = "MEDIA_ID")
	private String            wikiPageUuid;
	@Column(name = "LIBRARY_ID")
	private String            wikiUuid;
	@Column(name = "LABEL")
	private String            label;
	/**
	 * Many-to-one, so several attachment rows may share the same User; the provider joins on
	 * LAST_UPDATE_USER_ID to load it.
	 */
	@ManyToOne
	@JoinColumn(name = "LAST_UPDATE_USER_ID")
	private User              lastUpdateUser;
	/**
	 * Primitive long, so a freshly constructed instance reports a size of 0 until one is set.
	 */
	@Column(name = "FILE_SIZE")
	private long                size;
	@Column(name = "SUMMARY")
	private String            summary;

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
}
