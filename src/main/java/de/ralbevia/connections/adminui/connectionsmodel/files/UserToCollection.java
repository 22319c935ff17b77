/*
 * Maps FILES.USER_TO_COLLECTION_ROLE, one row per user and collection pair with an integer role.
 * userId and collectionId together form the key, mirrored by UserToCollectionPK, whose field names
 * and types must match these two.
 */
package de.ralbevia.connections.adminui.connectionsmodel.files;

import de.ralbevia.connections.adminui.openjpa.connectionsmodel.files.UserToCollectionPK;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.IdClass;
import javax.persistence.Table;

@Entity
@Table(name = "USER_TO_COLLECTION_ROLE", schema = "FILES")
@IdClass(UserToCollectionPK.class)
public class UserToCollection {
    @Id
    @Column(name = "USER_ID")
    private String userId;
    @Id
    @Column(name = "COLLECTION_ID")
    private String collectionId;
    @Column(name = "ROLE")
    private int role;

    public UserToCollection() {
    }

    /**
     * Reads and writes collectionId under a library name; the key field itself keeps the
     * collection name.
     */
    public void setLibraryId(String libraryId) {
        this.collectionId = libraryId;
    }

    public String getLibraryId() {
        return collectionId;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public int getRole() {
        return role;
    }

    /*
     * PK Attributes
     */
    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

}
