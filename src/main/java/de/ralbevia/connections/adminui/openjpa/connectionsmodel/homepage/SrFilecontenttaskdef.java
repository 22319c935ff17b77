/*
 * Maps one file-content task definition to a row of HOMEPAGE.SR_FILECONTENTTASKDEF. It holds a
 * short flag and a services string, and points to its parent SrTaskdef through the TASK_ID join
 * column. This class owns that column, so the parent's srFilecontenttaskdefs collection follows it
 * through mappedBy and never writes the link.
 */
package de.ralbevia.connections.adminui.openjpa.connectionsmodel.homepage;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * The persistent class for the SR_FILECONTENTTASKDEF database table.
 * 
 */
@Entity
@Table( name = "SR_FILECONTENTTASKDEF", schema = "HOMEPAGE" )
public class SrFilecontenttaskdef implements Serializable
{
    private static final long serialVersionUID = 1L;

    @Id
    @Column( name = "FILECONTENT_TASK_ID" )
    private String filecontentTaskId;

    /**
     * A primitive short, so a new instance starts at 0. The code does not limit which values may
     * be stored.
     */
    @Column( name = "CONTENT_FAILURES_ONLY" )
    private short contentFailuresOnly;

    /**
     * Stored as a single string exactly as given. Nothing here splits or checks it.
     */
    @Column( name = "FILE_CONTENT_TASK_SERVICES" )
    private String fileContentTaskServices;

    // bi-directional many-to-one association to SrTaskdef
    @ManyToOne
    @JoinColumn( name = "TASK_ID" )
    private SrTaskdef srTaskdef;

    /**
     * No-argument constructor used by JPA when it loads rows.
     */
    public SrFilecontenttaskdef()
    {
    }

    /* --------------- getter / setter */

    public String getFilecontentTaskId()
    {
        return this.filecontentTaskId;
    }

    public void setFilecontentTaskId(String filecontentTaskId)
    {
        this.filecontentTaskId = filecontentTaskId;
    }

    public short getContentFailuresOnly()
    {
        return this.contentFailuresOnly;
    }

    public void setContentFailuresOnly(short contentFailuresOnly)
    {
        this.contentFailuresOnly = contentFailuresOnly;
    }

    public String getFileContentTaskServices()
    {
        return this.fileContentTaskServices;
    }

    public void setFileContentTaskServices(String fileContentTaskServices)
    {
        this.fileContentTaskServices = fileContentTaskServices;
    }

    public SrTaskdef getSrTaskdef()
    {
        return this.srTaskdef;
    }

    /**
     * Sets only the owning reference, and that reference decides the TASK_ID value written. The
     * parent's srFilecontenttaskdefs set stays unchanged in memory until it is reloaded or updated
     * by hand.
     */
    public void setSrTaskdef(SrTaskdef srTaskdef)
    {
        this.srTaskdef = srTaskdef;
    }

}
