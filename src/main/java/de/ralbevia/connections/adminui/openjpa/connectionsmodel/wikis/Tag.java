/*
 * Maps one row of WIKIS.TAG, keyed by the ID column held in uuid, with no accessors for either
 * field.
 */
package de.ralbevia.connections.adminui.openjpa.connectionsmodel.wikis;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "TAG", schema = "WIKIS")
public class Tag {

    @Id
    @Column(name = "ID")
    private String uuid;

    @Column(name = "TAG")
    private String tag;
}
