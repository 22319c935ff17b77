/*
 * Holds a group id and a collection id as a two-part key with value-based equals and hashCode; the
 * collection id is read and written through getLibraryId and setLibraryId.
 */
package de.ralbevia.connections.adminui.openjpa.connectionsmodel.files;

public class GroupToCollectionRolePK {
    
    private String groupId;
    private String collectionId;
    
    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getLibraryId() {
        return collectionId;
    }

    public void setLibraryId(String libraryId) {
        this.collectionId = libraryId;
    }

    @Override
    public int hashCode() {
        // Null parts count as 0 and the two hashes are summed, so a key with both parts null
        // hashes to 0.
        return (collectionId == null ? 0 : collectionId.hashCode()) + (groupId == null ? 0 : groupId.hashCode());
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        
        // instanceof rejects null and accepts subclasses, so equals(null) returns false.
        if (!(obj instanceof GroupToCollectionRolePK)) {
            return false;
        }
        
        GroupToCollectionRolePK pk = (GroupToCollectionRolePK) obj;
        
        if ((groupId == null && pk.getGroupId() != null) 
                || (groupId != null && !groupId.equals(pk.getGroupId()))) {
            return false;
        }
        
        // Compares collectionId directly on the other instance's field, treating two nulls as
        // equal and null against non-null as different.
        if ((collectionId == null && pk.collectionId != null) 
                || (collectionId != null && !collectionId.equals(pk.collectionId))) {
            return false;
        }
        
        return true;
    }
    
}
