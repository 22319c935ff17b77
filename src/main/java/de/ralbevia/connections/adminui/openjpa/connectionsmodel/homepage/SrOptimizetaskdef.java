/*
 * Maps one optimize task definition to a row of HOMEPAGE.SR_OPTIMIZETASKDEF. It has only its own
 * id and the owning link to SrTaskdef through TASK_ID, which the parent's srOptimizetaskdefs set
 * mirrors through mappedBy.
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
 * The persistent class for the SR_OPTIMIZETASKDEF database table.
 * 
 */
@Entity
@Table( name = "SR_OPTIMIZETASKDEF", schema = "HOMEPAGE" )
public class SrOptimizetaskdef implements Serializable
{
    private static final long serialVersionUID = 1L;

    @Id
    @Column( name = "OPTIMIZE_TASK_ID" )
    private String optimizeTaskId;

    // bi-directional many-to-one association to SrTaskdef
    @ManyToOne
    @JoinColumn( name = "TASK_ID" )
    private SrTaskdef srTaskdef;

    /**
     * No-argument constructor used by JPA when it loads rows.
     */
    public SrOptimizetaskdef()
    {
    }

    /* --------------- getter / setter */

    public String getOptimizeTaskId()
    {
        return this.optimizeTaskId;
    }

    public void setOptimizeTaskId(String optimizeTaskId)
    {
        this.optimizeTaskId = optimizeTaskId;
    }

    public SrTaskdef getSrTaskdef()
    {
        return this.srTaskdef;
    }

    /**
     * Changes only the owning side. The parent's srOptimizetaskdefs set must be updated separately
     * if in-memory code relies on it.
     */
    public void setSrTaskdef(SrTaskdef srTaskdef)
    {
        this.srTaskdef = srTaskdef;
    }

}
