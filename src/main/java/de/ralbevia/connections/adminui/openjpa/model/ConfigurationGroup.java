/*
 * Persists a named group of configuration properties that belongs to an ApplicationView. This
 * class owns the view link, because ApplicationView.groups is mapped by applicationView here, so
 * setApplicationView is what makes membership persistent. Its own property list has no cascade, so
 * its properties must be persisted separately before the group is flushed.
 */
package de.ralbevia.connections.adminui.openjpa.model;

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

@Entity
@Table(name = "CONFIGGROUP")
public class ConfigurationGroup {
	
	@Id @GeneratedValue
	@Column(name="GROUP_UID")
	private Long uid;
	
	@Column(name="GROUP_NAME")
	private String name;
	
	/**
	 * Eager and without mappedBy, so JPA maps it through a join table by default. Saving or
	 * removing the group neither saves nor removes these properties.
	 */
	@OneToMany(fetch=FetchType.EAGER)
	private List<ConfigurationProperty> properties;
	
	/**
	 * The title is stored in the GROUP_PATH column, not in a column named after the field.
	 */
	@Column(name="GROUP_PATH")
	private String title;
		
	/**
	 * Cascade covers PERSIST, MERGE and REFRESH but not REMOVE. Removing a group therefore leaves
	 * its ApplicationView, and that view's other groups and properties, in place.
	 */
	@ManyToOne(cascade={CascadeType.PERSIST, CascadeType.MERGE, CascadeType.REFRESH})
	private ApplicationView applicationView;

	public Long getUid() {
		return uid;
	}

	public void setUid(Long uid) {
		this.uid = uid;
	}

	public List<ConfigurationProperty> getProperties() {
		return properties;
	}

	public void setProperties(List<ConfigurationProperty> properties) {
		this.properties = properties;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public ApplicationView getApplicationView() {
		return applicationView;
	}

	public void setApplicationView(ApplicationView applicationView) {
		this.applicationView = applicationView;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

}
