/*
 * Maps one indexing task definition to a row of HOMEPAGE.SR_INDEXINGTASKDEF. It holds a short
 * optimize flag and a services string, and is linked to its parent SrTaskdef through the TASK_ID
 * join column. This class owns the column, and the parent's srIndexingtaskdefs set is the inverse
 * side, filled through mappedBy.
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
 * The persistent class for the SR_INDEXINGTASKDEF database table.
 * 
 */
@Entity
@Table( name = "SR_INDEXINGTASKDEF", schema = "HOMEPAGE" )
public class SrIndexingtaskdef implements Serializable
{
    private static final long serialVersionUID = 1L;

    @Id
    @Column( name = "INDEXING_TASK_ID" )
    private String indexingTaskId;

    /**
     * A primitive short that defaults to 0 on new instances. Its values are stored unchecked.
     */
    @Column( name = "INDEXING_TASK_OPTIMIZE" )
    private short indexingTaskOptimize;

    /**
     * Kept as one string. Any parsing is left to callers.
     */
    @Column( name = "INDEXING_TASK_SERVICES" )
    private String indexingTaskServices;

    // bi-directional many-to-one association to SrTaskdef
    @ManyToOne
    @JoinColumn( name = "TASK_ID" )
    private SrTaskdef srTaskdef;

    /**
     * No-argument constructor required by JPA to create instances when loading rows.
     */
    public SrIndexingtaskdef()
    {
    }

    /* --------------- getter / setter */

    public String getIndexingTaskId()
    {
        return this.indexingTaskId;
    }

    public void setIndexingTaskId(String indexingTaskId)
    {
        this.indexingTaskId = indexingTaskId;
    }

    public short getIndexingTaskOptimize()
    {
        return this.indexingTaskOptimize;
    }

    public void setIndexingTaskOptimize(short indexingTaskOptimize)
    {
        this.indexingTaskOptimize = indexingTaskOptimize;
    }

    public String getIndexingTaskServices()
    {
        return this.indexingTaskServices;
    }

    public void setIndexingTaskServices(String indexingTaskServices)
    {
        this.indexingTaskServices = indexingTaskServices;
    }

    public SrTaskdef getSrTaskdef()
    {
        return this.srTaskdef;
    }

    /**
     * Only this reference sets TASK_ID on flush. The parent's srIndexingtaskdefs set is not
     * touched here.
     */
    public void setSrTaskdef(SrTaskdef srTaskdef)
    {
        this.srTaskdef = srTaskdef;
    }

}
