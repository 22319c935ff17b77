/*
 * Maps one row of CONFIGURATIONFILE: a name, a validators string and a namespace flag, keyed by a
 * generated uid that has no setter.
 */
package de.ralbevia.connections.adminui.openjpa.model;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name="CONFIGURATIONFILE")
public class ConfigurationFile {

	@Id @GeneratedValue
	private Long uid;

	private String name;

	/** Comma-separated list, split by the readers. */
	private String validators;

	private boolean nameSpaceAware;

	public Long getUid() {
		return uid;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getValidators() {
		return validators;
	}
	public void setValidators(String validators) {
		this.validators = validators;
	}
	public boolean isNameSpaceAware() {
		return nameSpaceAware;
	}
	public void setNameSpaceAware(boolean nameSpaceAware) {
		this.nameSpaceAware = nameSpaceAware;
	}
}
