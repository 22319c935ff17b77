/*
 * JPA entity for FILES.USER_TO_COLLECTION_ROLE: each row gives a role string for one user and
 * collection pair, whose two IDs together form the key declared through UserToCollectionPK.
 */
package de.ralbevia.connections.adminui.openjpa.connectionsmodel.files;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.IdClass;
import javax.persistence.Table;

@Entity
@IdClass(UserToCollectionPK.class)
@Table(name = "USER_TO_COLLECTION_ROLE", schema = "FILES")
public class UserToCollection {
	
    @Id
    @Column(name = "USER_ID")
	public String userId;
    @Id
    @Column(name = "COLLECTION_ID")
	public String collectionId;
	@Column(name = "ROLE")
	public String role;
}
