/*
 * JPA entity for the APPVIEW table that describes one view: its title, required view id, version
 * strings, role, style, and two eagerly loaded collections of configuration properties and
 * configuration groups. The mapping annotations sit on the fields, so the persistence provider
 * reads and writes the fields directly, and the accessors only copy references in and out. A
 * group's link to its view is stored on the group side in ConfigurationGroup.applicationView.
 * Adding a group to this list alone does not set that foreign key.
 */
package de.ralbevia.connections.adminui.model;

import de.ralbevia.connections.adminui.openjpa.model.ConfigurationProperty;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.Table;

@Entity
@Table( name = "APPVIEW" )
public class ApplicationView
{

	/**
	 * Assigned by the provider on persist, so it stays null on a new, unsaved instance.
	 */
	@Id
    @GeneratedValue
    @Column(name="cat_app_uid")
    private Long uid;

    @Column(name="catTitle")
    private String title;

	/**
	 * With no mappedBy and no join column, JPA maps this one-way relation through a join table.
	 * Every operation cascades, so removing the view also removes its properties.
	 */
	@OneToMany( cascade = CascadeType.ALL, fetch = FetchType.EAGER)
	private List<ConfigurationProperty> properties;

	/**
	 * This is the inverse side. To keep both sides consistent, call group.setApplicationView(view)
	 * as well as adding the group here.
	 */
	@OneToMany( cascade = CascadeType.ALL, fetch = FetchType.EAGER, mappedBy = "applicationView")
	private List<ConfigurationGroup> groups;

	/**
	 * A view id is required. Persisting with it null fails the column constraint.
	 */
	@Column(name="catViewId", nullable=false)
    private String viewId;

    private String sysVersion;

    private String appVersion;

    /**
     * The length of 250 only affects the generated schema and is not checked in these setters.
     */
    @Column(name = "CAT_ROLE", length = 250)
    private String role;
    
    @Column(name = "VIEW_STYLE", length = 250)
    private String viewStyle;

	public Long getUid()
    {
        return uid;
    }

    public void setUid(Long uid)
    {
        this.uid = uid;
    }

    public String getViewId() {
        return viewId;
    }

    public void setViewId(String viewId) {
        this.viewId = viewId;
    }

    public String getSysVersion() {
        return sysVersion;
    }

    public void setSysVersion(String sysVersion) {
        this.sysVersion = sysVersion;
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

	public List<ConfigurationProperty> getProperties()
	{
        return properties;
	}

	public void setProperties(List<ConfigurationProperty> properties)
	{
        this.properties = properties;
	}

    public List<ConfigurationGroup> getGroups()
    {
        return groups;
    }

    public void setGroups(List<ConfigurationGroup> groups)
    {
        this.groups = groups;
    }

    public void setRole( String role ) {
        this.role = role;
    }

    public String getRole() {
        return role;
    }

    public String getViewStyle()
    {
        return viewStyle;
    }

    public void setViewStyle(String viewStyle)
    {
        this.viewStyle = viewStyle;
    }
    
}
