/*
 * Maps a FILES.TAG row that pairs an id with its TAG string. No accessors are declared, so the
 * provider fills both fields.
 */
package de.ralbevia.connections.adminui.openjpa.connectionsmodel.files;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "TAG", schema = "FILES")
public class Tag {

    @Id
    @Column(name = "ID")
    private String id;

    @Column(name = "TAG")
    private String tag;
}
