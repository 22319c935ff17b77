package de.ralbevia.connections.adminui.model;

import de.ralbevia.connections.adminui.openjpa.model.ConfigurationProperty;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;

/**
 * Represents the group of configuration properties on a view.
 *
 */
@Entity
@Table(name = "CONFIGGROUP")
public class ConfigurationGroup
{
    @Id
    @GeneratedValue
    @Column(name = "GROUP_UID")
    private Long uid;

    @Column(name = "GROUP_NAME")
    private String name;

    /**
     * There is no cascade here, so the properties must be persisted on their own. The link is
     * unidirectional, so JPA keeps it in a join table.
     */
    @OneToMany(fetch = FetchType.EAGER)
    private List<ConfigurationProperty> properties;

    /**
     * The title is stored in the GROUP_PATH column.
     */
    @Column( name="GROUP_PATH")
    private String title;
    
    /**
     * This is the owning side of ApplicationView.groups, and it decides the foreign key. Persist,
     * merge and refresh cascade to the view; removing a group leaves its view in place.
     */
    @ManyToOne(cascade={CascadeType.PERSIST, CascadeType.MERGE, CascadeType.REFRESH})
    private ApplicationView applicationView;
    
    public Long getUid()
    {
        return uid;
    }

    public void setUid(Long uid)
    {
        this.uid = uid;
    }

    public List<ConfigurationProperty> getProperties()
    {
        return properties;
    }

    public void setProperties(List<ConfigurationProperty> properties)
    {
        this.properties = properties;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public ApplicationView getApplicationView()
    {
        return applicationView;
    }

    public void setApplicationView(ApplicationView applicationView)
    {
        this.applicationView = applicationView;
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }
}
