/*
 * Maps one row of WIKIS.USER_TO_GROUP, keyed by user id and group id together; UserToGroupPK holds
 * the same two fields for lookups by key.
 */
package de.ralbevia.connections.adminui.openjpa.connectionsmodel.wikis;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.IdClass;
import javax.persistence.Table;

@Entity
@IdClass(UserToGroupPK.class)
@Table(name = "USER_TO_GROUP", schema = "WIKIS")
public class UserToGroup {

    @Id
    @Column(name = "USER_ID")
    private String userId;

    @Id
    @Column(name = "GROUP_ID")
    private String groupId;
}
