package de.ralbevia.connections.adminui.openjpa.connectionsmodel.wikis;

/**
 * Composite primary key class for {@link GroupToLibraryRole}.
 *
 */
public class GroupToLibraryRolePK 
{
	private String groupId;
	public String getGroupId() {
		return groupId;
	}
	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}
	public String getLibraryId() {
		return libraryId;
	}
	public void setLibraryId(String libraryId) {
		this.libraryId = libraryId;
	}

	private String libraryId;
	
	@Override
	public int hashCode() {
		// The sum ignores order, so swapped ids hash alike. A null id adds 0, as equals treats
		// two nulls as equal.
		return (libraryId == null ? 0 : libraryId.hashCode()) + (groupId == null ? 0 : groupId.hashCode());
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}
		if (!(obj instanceof GroupToLibraryRolePK)) {
			return false;
		}
		
		GroupToLibraryRolePK pk = (GroupToLibraryRolePK) obj;
		
		
		// Null-safe: two null ids match, and a null never matches a non-null id.
		if ((groupId == null && pk.getGroupId() != null)
		|| (groupId != null && !groupId.equals(pk.getGroupId()))) {
		return false;
		}

		if ((libraryId == null && pk.libraryId!= null)
		|| (libraryId != null && !libraryId.equals(pk.libraryId))) {
		return false;
		}

		return true;
		}
	
	
}
