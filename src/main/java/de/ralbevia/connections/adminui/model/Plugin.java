/*
 * Entity for the PLUGIN table that records a name, a GWT name, a last update time, CSS file names,
 * a requirements-met flag and a version. The mapping sits on the fields, so the provider accesses
 * them directly.
 */
package de.ralbevia.connections.adminui.model;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table( name = "PLUGIN" )
public class Plugin {

    @Id
    @GeneratedValue
    private int id;
    
    /**
     * Names longer than 64 characters do not fit the column.
     */
    @Column( name = "NAME", length = 64)
    private String name;

    @Column( name = "GWT_NAME" )
    private String gwtName;

    /**
     * Stored as a raw long; the unit is not stated here.
     */
    @Column( name = "LAST_UPDATE")
    private long lastUpdateTime;

    /**
     * Starts as an empty string so that a new plugin satisfies the non-null column. Calling
     * setCssFileNames(null) would fail that constraint on persist.
     */
    @Column( name = "CSS_FILE_NAMES", nullable = false )
    private String cssFileNames = "";

    /**
     * A primitive boolean, so false unless set.
     */
    @Column( name = "REQUIREMENTS_MET")
    private boolean requirementsMet;

    /**
     * Also starts as an empty string, but this column allows null.
     */
    @Column( name = "VERSION")
    private String version = "";

    public void setName( String name )
    {
        this.name = name;
    }

    public String getName()
    {
        return name;
    }

    public void setId( int id )
    {
        this.id = id;
    }

    public int getId()
    {
        return id;
    }

    public void setLastUpdateTime( long lastUpdateTime )
    {
        this.lastUpdateTime = lastUpdateTime;
    }

    public long getLastUpdateTime()
    {
        return lastUpdateTime;
    }

    public void setCssFileNames( String cssFileNames )
    {
        this.cssFileNames = cssFileNames;
    }

    public String getCssFileNames()
    {
        return cssFileNames;
    }

    public void setGwtName( String gwtName )
    {
        this.gwtName = gwtName;
    }

    public String getGwtName()
    {
        return gwtName;
    }

    public void setRequirementsMet( boolean requirementsMet )
    {
        this.requirementsMet = requirementsMet;
    }

    public boolean isRequirementsMet()
    {
        return requirementsMet;
    }

    public void setVersion( String version )
    {
        this.version = version;
    }

    public String getVersion()
    {
        return version;
    }
    
}
