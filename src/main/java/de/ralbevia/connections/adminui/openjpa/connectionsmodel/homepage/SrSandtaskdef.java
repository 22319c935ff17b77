/*
 * Maps one task definition row of HOMEPAGE.SR_SANDTASKDEF, holding a services string. It is linked
 * to its parent SrTaskdef through the TASK_ID join column, which this class owns, while the
 * parent's srSandtaskdefs set is the mappedBy inverse.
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
 * The persistent class for the SR_SANDTASKDEF database table.
 * 
 */
@Entity
@Table( name = "SR_SANDTASKDEF", schema = "HOMEPAGE" )
public class SrSandtaskdef implements Serializable
{
    private static final long serialVersionUID = 1L;

    @Id
    @Column( name = "SAND_TASK_ID" )
    private String sandTaskId;

    /**
     * Stored as one string exactly as given. Nothing here splits or checks it.
     */
    @Column( name = "SAND_TASK_SERVICES" )
    private String sandTaskServices;

    // bi-directional many-to-one association to SrTaskdef
    @ManyToOne
    @JoinColumn( name = "TASK_ID" )
    private SrTaskdef srTaskdef;

    /**
     * No-argument constructor required by JPA to build instances from rows.
     */
    public SrSandtaskdef()
    {
    }

    /* --------------- getter / setter */

    public String getSandTaskId()
    {
        return this.sandTaskId;
    }

    public void setSandTaskId(String sandTaskId)
    {
        this.sandTaskId = sandTaskId;
    }

    public String getSandTaskServices()
    {
        return this.sandTaskServices;
    }

    public void setSandTaskServices(String sandTaskServices)
    {
        this.sandTaskServices = sandTaskServices;
    }

    public SrTaskdef getSrTaskdef()
    {
        return this.srTaskdef;
    }

    /**
     * TASK_ID follows this reference on flush. The parent's srSandtaskdefs set is left as it is in
     * memory.
     */
    public void setSrTaskdef(SrTaskdef srTaskdef)
    {
        this.srTaskdef = srTaskdef;
    }

}
