/*
 * Maps one row of WIKIS.USER_TO_LOGIN, keyed by login id, with USER_ID kept as a plain string
 * rather than a relation and no accessors.
 */
package de.ralbevia.connections.adminui.openjpa.connectionsmodel.wikis;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * A login name of a Wikis user.
 */
@Entity
@Table(name = "\"USER_TO_LOGIN\"", schema = "WIKIS")
public class UserToLogin {

    @Id
    @Column(name = "LOGIN_ID")
    private String loginId;

    @Column(name = "USER_ID", length = 16)
    private String userId;
}
