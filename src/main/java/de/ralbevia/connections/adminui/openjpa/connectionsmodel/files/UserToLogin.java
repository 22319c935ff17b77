/*
 * Maps a Files login name, as key, to its user; userId writes USER_ID and the user relation only
 * reads it.
 */
package de.ralbevia.connections.adminui.openjpa.connectionsmodel.files;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * A login name of a Files user.
 */
@Entity
@Table(name = "\"USER_TO_LOGIN\"", schema = "FILES")
public class UserToLogin {

    /**
     * The login name itself is the key; no generator is declared.
     */
    @Id
    @Column(name = "LOGIN_ID")
    private String loginId;

    @Column(name = "USER_ID", length = 16)
    private String userId;

    @ManyToOne
    @JoinColumn(name = "USER_ID", insertable = false, updatable = false)
    private User user;
}
