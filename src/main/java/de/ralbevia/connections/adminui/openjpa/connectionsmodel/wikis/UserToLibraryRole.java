/*
 * JPA entity for WIKIS.USER_TO_LIBRARY_ROLE that assigns a user an int role in a library. Its key
 * is the pair libraryId and userId, described by UserToLibraryRolePk, whose fields must match
 * these @Id fields in name and type.
 */
package de.ralbevia.connections.adminui.openjpa.connectionsmodel.wikis;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.IdClass;
import javax.persistence.Table;

@IdClass(UserToLibraryRolePk.class)
@Entity
@Table(name = "USER_TO_LIBRARY_ROLE", schema = "WIKIS")
public class UserToLibraryRole implements Serializable {
	private static final long serialVersionUID = -7304525579158044616L;
	@Id
    @Column(name = "LIBRARY_ID")
	private String libraryId;
	/**
	 * Not part of the key, so each user and library pair carries exactly one role value.
	 */
	@Column(name = "ROLE")
	private int                      role;	

	@Id
	@Column(name = "USER_ID")
	private String                   userId;	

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

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserId() {
		return userId;
	}
}
