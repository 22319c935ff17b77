/*
 * JPA entity for SYSTEM_CONTROL2 rows, exposing only a setter for the key and get and set for the
 * value.
 */
package de.ralbevia.connections.adminui.openjpa.model;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * One setting of the program as a key/value row.
 */
@Entity
@Table(name="SYSTEM_CONTROL2")
public class SystemControl2 {

	/**
	 * Null until the provider generates the key on persist.
	 */
	@Id @GeneratedValue
	@Column(name="systemControlUID")
	private Long systemControlUID;

	@Column(name="sysKey")
	private String sysKey;

	@Column(name="SYSVALUE")
	private String sysValue;

	public void setSysKey(String sysKey) {
		this.sysKey = sysKey;
	}
	public String getSysValue() {
		return sysValue;
	}
	public void setSysValue(String sysValue) {
		this.sysValue = sysValue;
	}
}
