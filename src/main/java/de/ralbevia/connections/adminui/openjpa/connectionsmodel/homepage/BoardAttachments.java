/*
 * Maps an object attached to a homepage board entry, with its names, links, external file id and
 * author, read through getters only. This side owns ITEM_ID, and BoardEntry.attachment follows it
 * through mappedBy.
 */
package de.ralbevia.connections.adminui.openjpa.connectionsmodel.homepage;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToOne;
import javax.persistence.Table;

/**
 * The object (e.g. a file) attached to a board entry; ITEM_ID is the entry.
 */
@Entity
@Table( schema = "HOMEPAGE", name = "BOARD_OBJECT_REFERENCE" )
public class BoardAttachments {

    @Id
    @Column( name = "OBJECT_ID", length = 36 )
    private String id;

    /**
     * One-to-one fetches eagerly by default, so loading an attachment also loads its entry.
     */
    @OneToOne
    @JoinColumn( name = "ITEM_ID" )
    private BoardEntry entry;

    @Column( name = "OBJECT_EXTERNAL_ID" )
    private String fileUuid;

    @Column( name = "DISPLAY_NAME" )
    private String name;

    @Column( name = "IMAGE_URL" )
    private String imageUrl;

    @Column( name = "URL" )
    private String url;

    /**
     * Many attachments may share one author; AUTHOR_ID holds that Person's PERSON_ID.
     */
    @ManyToOne
    @JoinColumn( name = "AUTHOR_ID" )
    private Person creator;

    public String getFileUuid() {
        return fileUuid;
    }

    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getUrl() {
        return url;
    }

    public Person getCreator() {
        return creator;
    }
}
