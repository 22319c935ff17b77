/*
 * Maps one page-to-tag link row, keyed by both ids together through MediaTagsPK.
 */
package de.ralbevia.connections.adminui.openjpa.connectionsmodel.wikis;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.IdClass;
import javax.persistence.Table;

@Entity
@Table(name="MEDIA_TO_TAG", schema="WIKIS")
@IdClass(MediaTagsPK.class)
public class MediaTags implements Serializable{
	private static final long serialVersionUID = -3145061582952828338L;

	/**
	 * The IdClass mapping needs these key fields to match MediaTagsPK's field names and types.
	 */
	@Id
	@Column(name = "MEDIA_ID")
	String wikiPageUuid;

	@Id
	@Column(name = "TAG_ID")
	String tagUuid;
}
