/*
 * Key value for a group-to-library row, compared on groupId and libraryId with null matching only
 * null, so it can serve as the JPA id class and as a hash key.
 */
package de.ralbevia.connections.adminui.openjpa.connectionsmodel.files;

public class GroupToLibraryRolePK {
    
    private String groupId;
    private String libraryId;
    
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

    @Override
    public int hashCode() {
        // Adding the two hashes keeps equal keys hashing alike; swapped ids such as group "a" with
        // library "b" and group "b" with library "a" share a hash but still compare unequal.
        // Changing a field while the key is in a hash set makes it unfindable there.
        return (libraryId == null ? 0 : libraryId.hashCode()) + (groupId == null ? 0 : groupId.hashCode());
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        
        // instanceof is false for null, so equals(null) returns false without a null check.
        if (!(obj instanceof GroupToLibraryRolePK)) {
            return false;
        }
        
        GroupToLibraryRolePK pk = (GroupToLibraryRolePK) obj;
        
        if ((groupId == null && pk.getGroupId() != null) 
                || (groupId != null && !groupId.equals(pk.getGroupId()))) {
            return false;
        }
        
        if ((libraryId == null && pk.libraryId != null) 
                || (libraryId != null && !libraryId.equals(pk.libraryId))) {
            return false;
        }
        
        return true;
    }
    
}
