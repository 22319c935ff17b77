package de.ralbevia.connections.adminui.openjpa.connectionsmodel.files;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * A revision of a file; MEDIA_ID is the file it belongs to.
 */
@Entity
@Table(name = "MEDIA_REVISION", schema = "FILES")
public class MediaRevisions {

    @Id
    @Column(name = "ID")
    private String id;

    @ManyToOne
    @JoinColumn(name = "MEDIA_ID")
    private Media media;
}
