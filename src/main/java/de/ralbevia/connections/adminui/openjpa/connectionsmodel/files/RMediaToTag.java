/*
 * JPA entity for rows of FILES.R_MEDIA_TO_TAG, each linking one media id to one tag id; together
 * the two columns form the composite key.
 */
package de.ralbevia.connections.adminui.openjpa.connectionsmodel.files;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.IdClass;
import javax.persistence.Table;

/**
 * MediaToTagPK must declare mediaUuid and tagId with matching types for JPA to build the key.
 */
@IdClass(MediaToTagPK.class)
@Entity
@Table(name="R_MEDIA_TO_TAG", schema = "FILES")
public class RMediaToTag implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @Column(name="MEDIA_ID")
    public String mediaUuid;

    @Id
    @Column(name="TAG_ID")
    public String tagId;

}
