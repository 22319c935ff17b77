/*
 * Persists a feature with a name held in FEATURE_NAME, a label, a generated key and an eagerly
 * loaded list of configuration properties. The list has no cascade, so the properties it refers to
 * must be persisted on their own before the feature is flushed.
 */
package de.ralbevia.connections.adminui.openjpa.model;

import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.Table;

@Entity
@Table(name="FEATURE")
public class Feature {

	/**
	 * Not the key, and no unique constraint is declared, so two features may share this name.
	 */
	@Column(name="FEATURE_NAME")
	private String featureID;
	@Id @GeneratedValue
	@Column(name="FEATURE_UID")
	private Long uid;

	@Column(name="LABEL")
	private String label;
	
	@OneToMany(fetch=FetchType.EAGER)
	private List<ConfigurationProperty> properties;
	
	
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

	public String getFeatureID() {
		return featureID;
	}

	public void setFeatureID(String featureID) {
		this.featureID = featureID;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getLabel() {
		return label;
	}
}
