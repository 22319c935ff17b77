/*
 * Two-string composite key whose equals and hashCode both use libraryId and userId, so separate
 * instances with the same pair match in hash-based lookups.
 */
package de.ralbevia.connections.adminui.openjpa.connectionsmodel.wikis;

import java.io.Serializable;
import java.util.Objects;

/**
 * The primary key class for the USER_TO_LIBRARY_ROLE database table.
 */
public class UserToLibraryRolePk implements Serializable {
	private static final long serialVersionUID = 1L;

	private String libraryId;
	private String userId;

	public UserToLibraryRolePk() {
	}

	@Override
	public int hashCode() {
		return Objects.hash(libraryId, userId);
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}
		// The instanceof test also makes equals(null) return false.
		if (!(obj instanceof UserToLibraryRolePk)) {
			return false;
		}
		UserToLibraryRolePk pk = (UserToLibraryRolePk) obj;
		return Objects.equals(libraryId, pk.libraryId) && Objects.equals(userId, pk.userId);
	}
}
