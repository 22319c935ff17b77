/*
 * Maps a FILES GROUP row to an entity whose id and directoryId are public fields with no
 * accessors, while name, type and visibility are read and written through getters and setters.
 * GROUP is an SQL keyword, so the table name is quoted to be taken as an identifier.
 */
package de.ralbevia.connections.adminui.openjpa.connectionsmodel.files;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "\"GROUP\"", schema = "FILES")
public class Group implements Serializable {

    private static final long serialVersionUID = 5432748607115049785L;
    /**
     * No generator is declared, so the id has to be assigned before the row is persisted.
     */
    @Id
    @Column(name = "ID")
    public String id;
    @Column(name = "DIRECTORY_ID")
    public String directoryId;
    @Column(name = "NAME")
    private String name;
    @Column(name = "TYPE")
    private short type;
    @Column(name = "VISIBILITY")
    private short visibility;

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setType(short type) {
        this.type = type;
    }

    public short getType() {
        return type;
    }

    public short getVisibility() {
        return visibility;
    }

    public void setVisibility(short visibility) {
        this.visibility = visibility;
    }
}
