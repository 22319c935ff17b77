/*
 * Composite key named by UserToGroup's @IdClass; userId and groupId must match the names and types
 * of the entity's two @Id fields.
 */
package de.ralbevia.connections.adminui.openjpa.connectionsmodel.wikis;

import java.io.Serializable;
import java.util.Objects;

/**
 * The primary key class for the USER_TO_GROUP database table.
 */
public class UserToGroupPK implements Serializable {
	private static final long serialVersionUID = 1L;

	private String userId;
	private String groupId;

	public UserToGroupPK() {
	}

	@Override
	public int hashCode() {
		return Objects.hash(userId, groupId);
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}
		if (!(obj instanceof UserToGroupPK)) {
			return false;
		}
		UserToGroupPK pk = (UserToGroupPK) obj;
		// Objects.equals and Objects.hash accept null fields, so two all-null keys are equal and
		// hash alike.
		return Objects.equals(userId, pk.userId) && Objects.equals(groupId, pk.groupId);
	}
}
