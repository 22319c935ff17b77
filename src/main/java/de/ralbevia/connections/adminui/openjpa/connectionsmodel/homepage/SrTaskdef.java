/*
 * Maps one row of HOMEPAGE.SR_TASKDEF, which holds a task's name, type, schedule fields and
 * enabled flag. It is the parent of five child task-definition entities, each of which names this
 * class in its own srTaskdef field. Every collection here is the inverse side (mappedBy), so the
 * child tables' TASK_ID columns alone hold the link. Adding or removing elements in these sets
 * does not change the database. A child must have its srTaskdef set, and that child is what gets
 * persisted.
 */
package de.ralbevia.connections.adminui.openjpa.connectionsmodel.homepage;

import java.io.Serializable;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.Table;

/**
 * The persistent class for the SR_TASKDEF database table.
 * 
 */
@Entity
@Table( name = "SR_TASKDEF", schema = "HOMEPAGE" )
public class SrTaskdef implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * Each child table's TASK_ID join column refers to this value. Changing it on a stored row
     * would orphan those references.
     */
    @Id
    @Column( name = "TASK_ID" )
    private String taskId;

    /**
     * A primitive short, so a new instance starts at 0. No range is enforced.
     */
    @Column( name = "ENABLED" )
    private short enabled;

    /**
     * The name is wrapped in escaped double quotes so the generated SQL uses a delimited
     * identifier, because INTERVAL is an SQL keyword. Removing the quotes would let the database
     * read the column name as that keyword.
     */
    @Column( name = "\"INTERVAL\"" )
    private String interval;

    /**
     * A plain string with no format check in this class.
     */
    @Column( name = "STARTBY" )
    private String startby;

    @Column( name = "TASK_NAME" )
    private String taskName;

    @Column( name = "TASK_TYPE" )
    private String taskType;

    // bi-directional many-to-one association to SrBackuptaskdef
    @OneToMany( mappedBy = "srTaskdef" )
    private Set<SrBackuptaskdef> srBackuptaskdefs;

    // bi-directional many-to-one association to SrFilecontenttaskdef
    @OneToMany( mappedBy = "srTaskdef" )
    private Set<SrFilecontenttaskdef> srFilecontenttaskdefs;

    // bi-directional many-to-one association to SrIndexingtaskdef
    @OneToMany( mappedBy = "srTaskdef" )
    private Set<SrIndexingtaskdef> srIndexingtaskdefs;

    // bi-directional many-to-one association to SrOptimizetaskdef
    @OneToMany( mappedBy = "srTaskdef" )
    private Set<SrOptimizetaskdef> srOptimizetaskdefs;

    // bi-directional many-to-one association to SrSandtaskdef
    @OneToMany( mappedBy = "srTaskdef" )
    private Set<SrSandtaskdef> srSandtaskdefs;

    /**
     * The five collections stay null until JPA loads the entity or a setter assigns them. Code
     * reading the getters on a new instance must handle null rather than an empty set.
     */
    public SrTaskdef()
    {
    }

    /* --------------- getter / setter */

    public String getTaskId()
    {
        return this.taskId;
    }

    public void setTaskId(String taskId)
    {
        this.taskId = taskId;
    }

    public short getEnabled()
    {
        return this.enabled;
    }

    public void setEnabled(short enabled)
    {
        this.enabled = enabled;
    }

    public String getInterval()
    {
        return this.interval;
    }

    public void setInterval(String interval)
    {
        this.interval = interval;
    }

    public String getStartby()
    {
        return this.startby;
    }

    public void setStartby(String startby)
    {
        this.startby = startby;
    }

    public String getTaskName()
    {
        return this.taskName;
    }

    public void setTaskName(String taskName)
    {
        this.taskName = taskName;
    }

    public String getTaskType()
    {
        return this.taskType;
    }

    public void setTaskType(String taskType)
    {
        this.taskType = taskType;
    }

    /**
     * Returns the field itself, not a copy. Changing the returned set changes this entity's set,
     * but no child row is linked or unlinked by doing so.
     */
    public Set<SrBackuptaskdef> getSrBackuptaskdefs()
    {
        return this.srBackuptaskdefs;
    }

    /**
     * Replaces the whole collection reference and leaves each child's srTaskdef field untouched.
     * Because this is the inverse side, no TASK_ID value changes as a result.
     */
    public void setSrBackuptaskdefs(Set<SrBackuptaskdef> srBackuptaskdefs)
    {
        this.srBackuptaskdefs = srBackuptaskdefs;
    }

    public Set<SrFilecontenttaskdef> getSrFilecontenttaskdefs()
    {
        return this.srFilecontenttaskdefs;
    }

    /**
     * Like the other collection setters, this only swaps the reference, and the children still
     * decide the link.
     */
    public void setSrFilecontenttaskdefs(Set<SrFilecontenttaskdef> srFilecontenttaskdefs)
    {
        this.srFilecontenttaskdefs = srFilecontenttaskdefs;
    }

    /**
     * The same set is shared with the caller. An unloaded or new entity may give null here.
     */
    public Set<SrIndexingtaskdef> getSrIndexingtaskdefs()
    {
        return this.srIndexingtaskdefs;
    }

    public void setSrIndexingtaskdefs(Set<SrIndexingtaskdef> srIndexingtaskdefs)
    {
        this.srIndexingtaskdefs = srIndexingtaskdefs;
    }

    public Set<SrOptimizetaskdef> getSrOptimizetaskdefs()
    {
        return this.srOptimizetaskdefs;
    }

    /**
     * Assigns the inverse collection only. Each optimize child still needs its own setSrTaskdef
     * call to be linked in the database.
     */
    public void setSrOptimizetaskdefs(Set<SrOptimizetaskdef> srOptimizetaskdefs)
    {
        this.srOptimizetaskdefs = srOptimizetaskdefs;
    }

    public Set<SrSandtaskdef> getSrSandtaskdefs()
    {
        return this.srSandtaskdefs;
    }

    /**
     * Swaps the inverse set reference only, and the sand children keep their current srTaskdef.
     */
    public void setSrSandtaskdefs(Set<SrSandtaskdef> srSandtaskdefs)
    {
        this.srSandtaskdefs = srSandtaskdefs;
    }

}
