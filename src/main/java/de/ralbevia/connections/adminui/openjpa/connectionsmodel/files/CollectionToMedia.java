/*
 * Maps one row of the quoted FILES."COLLECTION_TO_MEDIA" table, linking a collection to a media
 * item with an access level and a creation time. Because @Id sits on fields, JPA uses field
 * access, so the key fields load and store without accessors.
 */
package de.ralbevia.connections.adminui.openjpa.connectionsmodel.files;

import java.sql.Timestamp;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.IdClass;
import javax.persistence.Table;

/**
 * The IdClass must declare collectionId and mediaId with these names and types, or key lookups
 * fail.
 */
@IdClass(CollectionToMediaPK.class)
@Entity
@Table(name = "\"COLLECTION_TO_MEDIA\"", schema = "FILES")
public class CollectionToMedia {

    @Id
    @Column(name = "COLLECTION_ID")
    private String collectionId;
    @Id
    @Column(name = "MEDIA_ID")
    private String mediaId;
    @Column(name = "ACCESS_LEVEL")
    private byte accessLevel;
    @Column(name = "CREATE_DATE")
    private Timestamp createDate;

    public byte getAccessLevel() {
        return accessLevel;
    }

    public void setAccessLevel(byte accessLevel) {
        this.accessLevel = accessLevel;
    }

    public Timestamp getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Timestamp createDate) {
        this.createDate = createDate;
    }
}
