/*
 * Maps rows of FILES.GROUP_TO_COLLECTION_ROLE, whose table name, unlike the quoted names beside
 * it, is unquoted, so the database applies its usual case rules to it. The two @Id fields form a
 * composite key that GroupToCollectionRolePK mirrors field for field, which is why both classes
 * use getLibraryId for COLLECTION_ID.
 */
package de.ralbevia.connections.adminui.openjpa.connectionsmodel.files;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.IdClass;
import javax.persistence.Table;

/**
 * One row gives a group's role on a collection, keyed by GROUP_ID and COLLECTION_ID. The accessors
 * for COLLECTION_ID are named getLibraryId and setLibraryId.
 */
@IdClass(GroupToCollectionRolePK.class)
@Entity
@Table(name = "GROUP_TO_COLLECTION_ROLE", schema = "FILES")
public class GroupToCollection implements Serializable {

    /**
     * A fixed value keeps earlier serialized forms readable after compatible edits to the class.
     */
    private static final long serialVersionUID = 2954349357188284593L;
    @Id
    @Column(name = "GROUP_ID")
    private String groupId;
    @Id
    @Column(name = "COLLECTION_ID")
    private String collectionId;
    @Column(name = "ROLE")
    private int role;

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupId() {
        return groupId;
    }

    /**
     * This writes half of the composite key, so it must be set before the row is persisted.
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
}
