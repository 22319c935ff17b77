/*
 * Entity with one row per background process, recording its state code, progress percentage, start
 * and finish timestamps and an error message. The key is not generated, so the caller picks it and
 * must set it before persisting. It is a primitive byte, so it defaults to 0 and covers -128 to
 * 127.
 */
package de.ralbevia.connections.adminui.model;

import java.sql.Timestamp;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * This is a class to store state information in the context of a background process.
 *
 */
@Entity
@Table( name = "BACKGROUND_PROCESSES")
public class BackgroundProcesses {

    @Id
    @Column( name = "ID")
    private byte id;

    /**
     * A small numeric code whose meanings are not defined in this class.
     */
    @Column( name = "STATE")
    private byte state;

    @Column( name = "LAST_STARTED")
    private Timestamp lastStarted;

    /**
     * A byte holds at most 127, which is enough for 0 to 100 percent.
     */
    @Column( name = "PERCENTAGE")
    private byte percentage;
    
    /**
     * Null until the process records completion.
     */
    @Column( name = "DONE_DATE", nullable = true)
    private Timestamp doneDate;
    
    /**
     * Messages longer than 256 characters do not fit the column.
     */
    @Column( name = "ERROR_MESSAGE", length = 256)
    private String errorMessage;
    

    public void setId( byte id )
    {
        this.id = id;
    }

    public byte getId()
    {
        return id;
    }

    public void setLastStarted( Timestamp lastStarted )
    {
        this.lastStarted = lastStarted;
    }

    public Timestamp getLastStarted()
    {
        return lastStarted;
    }

    public void setPercentage( byte percentage )
    {
        this.percentage = percentage;
    }

    public byte getPercentage()
    {
        return percentage;
    }

    public void setState( byte state )
    {
        this.state = state;
    }

    public byte getState()
    {
        return state;
    }

    public void setDoneDate( Timestamp doneDate )
    {
        this.doneDate = doneDate;
    }

    public Timestamp getDoneDate()
    {
        return doneDate;
    }

    public String getErrorMessage()
    {
        return errorMessage;
    }

    public void setErrorMessage( String errorMessage )
    {
        this.errorMessage = errorMessage;
    }

}
