/*
 * Composite key pairing wikiUuid with tagUuid; with no setters or other constructor, its fields
 * are filled by the JPA provider.
 */
package de.ralbevia.connections.adminui.openjpa.connectionsmodel.wikis;

import java.io.Serializable;
import java.util.Objects;

/**
 * The primary key class for the LIBRARY_TO_TAG database table.
 */
public class LibraryTagsPK implements Serializable {
	private static final long serialVersionUID = 1L;

	private String wikiUuid;
	private String tagUuid;

	public LibraryTagsPK() {
	}

	@Override
	public int hashCode() {
		// Null parts are allowed: Objects.hash counts them as 0 and Objects.equals matches two
		// nulls.
		return Objects.hash(wikiUuid, tagUuid);
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}
		if (!(obj instanceof LibraryTagsPK)) {
			return false;
		}
		LibraryTagsPK pk = (LibraryTagsPK) obj;
		return Objects.equals(wikiUuid, pk.wikiUuid) && Objects.equals(tagUuid, pk.tagUuid);
	}
}
