/*
 * Maps a comment on a homepage board entry with its author, text, creation time and position, read
 * through getters only. It owns ENTRY_ID, which BoardEntry.comments follows through mappedBy.
 */
package de.ralbevia.connections.adminui.openjpa.connectionsmodel.homepage;

import java.sql.Timestamp;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * A comment on a board entry; publishOrder is its position among the entry's comments.
 */
@Entity
@Table( schema = "HOMEPAGE", name = "BOARD_COMMENTS" )
public class BoardComment {

    @Id
    @Column( name = "COMMENT_ID", length = 36 )
    private String id;

    /**
     * No getter exposes the entry here; the link is read from the entry side through getComments.
     */
    @ManyToOne
    @JoinColumn( name = "ENTRY_ID" )
    private BoardEntry entry;

    @ManyToOne
    @JoinColumn( name = "ACTOR_UUID" )
    private Person creator;

    @Column( name = "CONTENT" )
    private String content;

    @Column( name = "CREATION_DATE" )
    private Timestamp createDate;

    /**
     * A primitive int, so a new instance holds 0 and a NULL column cannot be represented.
     */
    @Column( name = "PUBLISHED_ORDER" )
    private int publishOrder;

    public String getId() {
        return id;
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

    public int getPublishOrder() {
        return publishOrder;
    }
}
