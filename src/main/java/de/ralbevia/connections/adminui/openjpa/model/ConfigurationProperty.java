/*
 * Maps one configuration property: name, value, label, description, a type string, default values,
 * a version string and two flags, all with plain getters and setters. JOINED inheritance keeps
 * these columns in CONFIGPROP and gives each subclass its own table joined to it by key, so
 * loading a subclass instance reads both tables.
 */
package de.ralbevia.connections.adminui.openjpa.model;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.Table;

@Entity
@Table(name="CONFIGPROP")
@Inheritance(strategy=InheritanceType.JOINED)
public class ConfigurationProperty {

	/**
	 * A Long, so getUid returns null until the provider assigns the key on persist.
	 */
	@Id @GeneratedValue
	@Column(name="PROP_UID")
	private Long uid;

	@Column(name="PROP_NAME")
	private String name;

	@Column(name="PROP_VALUE")
	private String value;

	@Column(name="PROP_LABEL")
	private String label;

	@Column(name="PROP_DESC")
	private String description;

	private String type;

	private String defaultValue;

	private String defaultValues;

	/**
	 * JPQL uses the field name connectionsVersion; only the table column is named
	 * CONNECTIONS_VERION.
	 */
	@Column(name="CONNECTIONS_VERION")
	private String connectionsVersion;

	/**
	 * Primitive booleans default to false on a new instance and cannot load a NULL column.
	 */
	@Column(name="ADD_NECESSARY")
	private boolean addWhenNecessary;

	@Column(name="REMOVE_DEFAULT")
	private boolean removeWhenDefault;

	public Long getUid() {
		return uid;
	}
	public void setUid(Long uid) {
		this.uid = uid;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}
	public String getLabel() {
		return label;
	}
	public void setLabel(String label) {
		this.label = label;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getDefaultValue() {
		return defaultValue;
	}
	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}
	public String getDefaultValues() {
		return defaultValues;
	}
	public void setDefaultValues(String defaultValues) {
		this.defaultValues = defaultValues;
	}
	public String getConnectionsVersion() {
		return connectionsVersion;
	}
	public void setConnectionsVersion(String connectionsVersion) {
		this.connectionsVersion = connectionsVersion;
	}
	public boolean isAddWhenNecessary() {
		return addWhenNecessary;
	}
	public void setAddWhenNecessary(boolean addWhenNecessary) {
		this.addWhenNecessary = addWhenNecessary;
	}
	public boolean isRemoveWhenDefault() {
		return removeWhenDefault;
	}
	public void setRemoveWhenDefault(boolean removeWhenDefault) {
		this.removeWhenDefault = removeWhenDefault;
	}
}
