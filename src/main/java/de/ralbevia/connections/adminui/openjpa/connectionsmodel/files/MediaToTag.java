/*
 * Maps one row of the FILES.MEDIA_TO_TAG table, which links a media id to a tag id; the two
 * columns together form the composite key.
 */
package de.ralbevia.connections.adminui.openjpa.connectionsmodel.files;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.IdClass;
import javax.persistence.Table;

@IdClass(MediaToTagPK.class)
@Entity
@Table(name="MEDIA_TO_TAG", schema = "FILES")
public class MediaToTag implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @Column(name="MEDIA_ID")
    public String mediaUuid;

    @Id
    @Column(name="TAG_ID")
    public String tagId;

}
