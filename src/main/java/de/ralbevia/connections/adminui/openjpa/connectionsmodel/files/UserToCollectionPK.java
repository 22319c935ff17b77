/*
 * A value key for the user-to-collection role entity. equals and hashCode use userId and
 * collectionId through Objects, so equal pairs, nulls included, hash alike.
 */
package de.ralbevia.connections.adminui.openjpa.connectionsmodel.files;

import java.io.Serializable;
import java.util.Objects;

/**
 * The primary key class for the USER_TO_COLLECTION_ROLE database table.
 */
public class UserToCollectionPK implements Serializable {
	private static final long serialVersionUID = 1L;

	private String userId;
	private String collectionId;

	/**
	 * The no-argument constructor lets the provider create a key and set its fields reflectively.
	 */
	public UserToCollectionPK() {
	}

	@Override
	public int hashCode() {
		return Objects.hash(userId, collectionId);
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}
		if (!(obj instanceof UserToCollectionPK)) {
			return false;
		}
		UserToCollectionPK pk = (UserToCollectionPK) obj;
		return Objects.equals(userId, pk.userId) && Objects.equals(collectionId, pk.collectionId);
	}
}
