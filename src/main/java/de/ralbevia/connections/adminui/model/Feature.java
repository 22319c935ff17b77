/*
 * Entity for the FEATURE table: a generated numeric key, a feature name stored in FEATURE_NAME, a
 * label, and an eagerly loaded list of configuration properties.
 */
package de.ralbevia.connections.adminui.model;

import de.ralbevia.connections.adminui.openjpa.model.ConfigurationProperty;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.Table;

@Entity
@Table(name = ("FEATURE"))
public class Feature {

	/**
	 * A plain column, not the key, so nothing here keeps two features from sharing a name.
	 */
	@Column(name="FEATURE_NAME")
	private String featureID;

	@Id
	@GeneratedValue
    @Column(name="FEATURE_UID")
    private Long uid;

    @Column(name="LABEL")
    private String label;

    /**
     * No cascade is set, so the properties must already be persisted or be persisted separately.
     * With no mappedBy, a join table links them by default.
     */
    @OneToMany(fetch = FetchType.EAGER)
	private List<ConfigurationProperty> properties;

	public Long getUid()
	{
		return uid;
	}

	public void setUid(Long uid)
	{
		this.uid = uid;
	}

	public List<ConfigurationProperty> getProperties() {
        return properties;
	}

	public void setProperties(List<ConfigurationProperty> properties) {
        this.properties = properties;
	}

    public String getFeatureID()
    {
        return featureID;
    }

    public void setFeatureID(String featureID)
    {
        this.featureID = featureID;
    }

    public void setLabel( String label ) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
    
}
