package de.ralbevia.connections.adminui.openjpa.connectionsmodel.wikis;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * A directory group or community known to Wikis; directoryId is its id in the directory.
 */
@Entity
@Table(name = "\"GROUP\"", schema = "WIKIS")
public class Group {

    @Id
    @Column(name = "ID")
    private String id;

    @Column(name = "DIRECTORY_ID")
    private String directoryId;

    @Column(name = "NAME")
    private String name;

    @Column(name = "TYPE")
    private short type;
}
