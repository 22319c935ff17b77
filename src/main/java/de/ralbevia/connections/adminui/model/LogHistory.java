/*
 * Deprecated entity for the CATLOGHISTORY table. It has the same property-access layout as
 * LogEntry, with mappings on the getters, but narrower columns: LOG_INFO allows 256 characters,
 * and the description and comment use the provider's default length.
 */
package de.ralbevia.connections.adminui.model;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

@Entity
@Table( name = "CATLOGHISTORY" )
@Deprecated
public class LogHistory
{
    /**
     * Unannotated backing fields; persistence goes through the getters and setters.
     */
    private Long uid;

    private String applicationUser;

    private Date date;

    private String description;

    private String comment;

    private String information;

    /**
     * 256 characters, compared with 2048 for LogEntry's information column.
     */
    @Column( name = "LOG_INFO", length = 256 )
    public String getInformation()
    {
        return information;
    }

    public void setInformation(String information)
    {
        this.information = information;
    }

    @Id
    @GeneratedValue
    @Column( name = "HIST_UID" )
    public Long getUid()
    {
        return uid;
    }

    public void setUid(Long uid)
    {
        this.uid = uid;
    }

    /**
     * The column name defaults to the property name.
     */
    public String getApplicationUser()
    {
        return applicationUser;
    }

    public void setApplicationUser(String applicationUser)
    {
        this.applicationUser = applicationUser;
    }

    /**
     * Stores both date and time.
     */
    @Temporal( TemporalType.TIMESTAMP )
    @Column( name = "LOG_DATE" )
    public Date getDate()
    {
        return date;
    }

    public void setDate(Date date)
    {
        this.date = date;
    }

    /**
     * No length is given, so the provider default applies (255 under JPA).
     */
    @Column( name = "LOG_DESC" )
    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    @Column( name = "LOG_COMMENT" )
    public String getComment()
    {
        return comment;
    }

    public void setComment(String comment)
    {
        this.comment = comment;
    }
}
