/*
 * Maps one row of WIKIS.LIBRARY_TO_TAG, a link table pairing a library id with a tag id; both
 * columns form the composite key declared through LibraryTagsPK, so each pair appears at most once
 * while either side may repeat.
 */
package de.ralbevia.connections.adminui.openjpa.connectionsmodel.wikis;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.IdClass;
import javax.persistence.Table;

@Entity
@Table(name = "LIBRARY_TO_TAG", schema = "WIKIS")
@IdClass( value=LibraryTagsPK.class)
public class LibraryTags implements Serializable {
	private static final long serialVersionUID = -5928763373814846296L;

	/**
	 * Named wikiUuid, but it holds the LIBRARY_ID column.
	 */
	@Id
	@Column(name = "LIBRARY_ID")
	private String wikiUuid;

	@Id
	@Column(name = "TAG_ID")
	private String tagUuid;
	
	public void setWikiUuid(String wikiUuid) {
		this.wikiUuid = wikiUuid;
	}
	public String getWikiUuid() {
		return wikiUuid;
	}
	public void setTagUuid(String tagUuid) {
		this.tagUuid = tagUuid;
	}
	public String getTagUuid() {
		return tagUuid;
	}
}
