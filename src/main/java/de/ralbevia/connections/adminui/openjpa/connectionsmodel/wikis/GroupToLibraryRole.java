/*
 * Maps the role a group holds in one wiki library. Both @Id fields carry the same names as the
 * fields of GroupToLibraryRolePK, which JPA needs to match them; find calls take that key class
 * with both ids set.
 */
package de.ralbevia.connections.adminui.openjpa.connectionsmodel.wikis;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.IdClass;
import javax.persistence.Table;

/**
 * The key is GROUP_ID plus LIBRARY_ID through GroupToLibraryRolePK. Each group and library pair
 * can hold at most one ROLE value.
 */
@Entity
@Table(name = "GROUP_TO_LIBRARY_ROLE", schema = "WIKIS")
@IdClass( value=GroupToLibraryRolePK.class)
public class GroupToLibraryRole implements Serializable {
	private static final long serialVersionUID = 2954349357188284593L;

	@Id
	@Column(name = "GROUP_ID")
	private String groupId;
	@Id
	@Column(name = "LIBRARY_ID")
	private String libraryId;
	/**
	 * A primitive int, so a new row writes 0 unless setRole is called first.
	 */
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
