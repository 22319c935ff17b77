/*
 * Maps one backup task definition, with its script and type, to a row of
 * HOMEPAGE.SR_BACKUPTASKDEF. It is the owning side of its link to SrTaskdef: the TASK_ID join
 * column is written from the srTaskdef field, while SrTaskdef's srBackuptaskdefs set only mirrors
 * it through mappedBy.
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
 * The persistent class for the SR_BACKUPTASKDEF database table.
 * 
 */
@Entity
@Table( name = "SR_BACKUPTASKDEF", schema = "HOMEPAGE" )
public class SrBackuptaskdef implements Serializable
{
    private static final long serialVersionUID = 1L;

    @Id
    @Column( name = "BACKUP_TASK_ID" )
    private String backupTaskId;

    @Column( name = "SCRIPT" )
    private String script;

    /**
     * The type is kept as free text, and no allowed values are enforced here.
     */
    @Column( name = "TYPE" )
    private String type;

    // bi-directional many-to-one association to SrTaskdef
    @ManyToOne
    @JoinColumn( name = "TASK_ID" )
    private SrTaskdef srTaskdef;

    /**
     * JPA needs this public no-argument constructor to build instances when loading rows.
     */
    public SrBackuptaskdef()
    {
    }

    /* --------------- getter / setter */

    public String getBackupTaskId()
    {
        return this.backupTaskId;
    }

    public void setBackupTaskId(String backupTaskId)
    {
        this.backupTaskId = backupTaskId;
    }

    public String getScript()
    {
        return this.script;
    }

    public void setScript(String script)
    {
        this.script = script;
    }

    public String getType()
    {
        return this.type;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    public SrTaskdef getSrTaskdef()
    {
        return this.srTaskdef;
    }

    /**
     * Changes only this side of the link, and TASK_ID follows this field on flush. The parent's
     * srBackuptaskdefs set is not updated, so in-memory code that reads that set must add the
     * child itself.
     */
    public void setSrTaskdef(SrTaskdef srTaskdef)
    {
        this.srTaskdef = srTaskdef;
    }

}
