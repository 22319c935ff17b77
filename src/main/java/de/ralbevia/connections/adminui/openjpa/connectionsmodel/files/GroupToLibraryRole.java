/*
 * Maps a FILES GROUP_TO_LIBRARY_ROLE row, which gives one group a numeric role on one library. The
 * key is the pair of group id and library id, described by GroupToLibraryRolePK, so a group holds
 * at most one role row per library.
 */
package de.ralbevia.connections.adminui.openjpa.connectionsmodel.files;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.IdClass;
import javax.persistence.Table;

@IdClass(GroupToLibraryRolePK.class)
@Entity
@Table(name = "GROUP_TO_LIBRARY_ROLE", schema = "FILES")
public class GroupToLibraryRole implements Serializable {

    private static final long serialVersionUID = 2954349357188284593L;
    @Id
    @Column(name = "GROUP_ID")
    private String groupId;
    @Id
    @Column(name = "LIBRARY_ID")
    private String libraryId;
    @Column(name = "ROLE")
    private int role;

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setLibraryId(String libraryId) {
        this.libraryId = libraryId;
    }

    public String getLibraryId() {
        return libraryId;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public int getRole() {
        return role;
    }
}
