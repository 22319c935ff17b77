/*
 * Maps a homepage board entry with its author, text, dates, deleted flag, comments and optional
 * attachment, all read through getters. Comments and attachment are inverse sides:
 * BoardComment.entry and BoardAttachments.entry own the ENTRY_ID and ITEM_ID columns this class
 * follows.
 */
package de.ralbevia.connections.adminui.openjpa.connectionsmodel.homepage;

import java.sql.Timestamp;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.Table;

/**
 * A status update posted to a board; containerUuid is the board (e.g. a community's status
 * updates widget).
 */
@Entity
@Table( schema = "HOMEPAGE", name = "BOARD_ENTRIES" )
public class BoardEntry {

    @Id
    @Column( name = "ENTRY_ID", length = 36 )
    private String entryUuid;

    @Column( name = "CONTAINER_ID" )
    private String containerUuid;

    @ManyToOne
    @JoinColumn( name = "ACTOR_UUID" )
    private Person creator;

    @Column( name = "CONTENT" )
    private String content;

    @Column( name = "CREATION_DATE" )
    private Timestamp createDate;

    @Column( name = "UPDATE_DATE" )
    private Timestamp updateDate;

    /**
     * Marking an entry deleted keeps its row, so getters still return its data; isDeleted reports
     * the flag.
     */
    @Column( name = "SL_IS_DELETED" )
    private boolean deleted;

    @OneToMany( mappedBy = "entry" )
    private List<BoardComment> comments;

    /**
     * Null when no attachment row points at this entry.
     */
    @OneToOne( mappedBy = "entry" )
    private BoardAttachments attachment;

    public String getEntryUuid() {
        return entryUuid;
    }

    public Person getCreator() {
        return creator;
    }

    public String getContent() {
        return content;
    }

    public Timestamp getCreateDate() {
        return createDate;
    }

    public Timestamp getUpdateDate() {
        return updateDate;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public List<BoardComment> getComments() {
        return comments;
    }

    public BoardAttachments getAttachment() {
        return attachment;
    }
}
