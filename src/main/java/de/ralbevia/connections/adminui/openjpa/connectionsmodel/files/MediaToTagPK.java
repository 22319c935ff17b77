/*
 * A value-based composite key of a media id and a tag id. equals and hashCode both use the two
 * fields through Objects, so two keys holding the same pair, nulls included, are equal and hash
 * alike.
 */
package de.ralbevia.connections.adminui.openjpa.connectionsmodel.files;

import java.io.Serializable;
import java.util.Objects;

/**
 * The primary key class for the MEDIA_TO_TAG and R_MEDIA_TO_TAG database table.
 */
public class MediaToTagPK implements Serializable {
	private static final long serialVersionUID = 1L;

	private String mediaUuid;
	private String tagId;

	public MediaToTagPK() {
	}

	@Override
	public int hashCode() {
		return Objects.hash(mediaUuid, tagId);
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}
		if (!(obj instanceof MediaToTagPK)) {
			return false;
		}
		MediaToTagPK pk = (MediaToTagPK) obj;
		return Objects.equals(mediaUuid, pk.mediaUuid) && Objects.equals(tagId, pk.tagId);
	}
}
