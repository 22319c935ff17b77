/*
 * Holds the last login time of one profile in EMPINST.PROFILE_LAST_LOGIN, read and written through
 * plain getters and setters.
 */
package de.ralbevia.connections.adminui.openjpa.connectionsmodel.profiles;

import java.io.Serializable;
import java.sql.Timestamp;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * One row per profile, keyed by the same 36-character PROF_KEY as Employee. Employee.lastLogin
 * joins on that key.
 */
@Entity
@Table(name = "PROFILE_LAST_LOGIN", schema = "EMPINST")
public class ProfileLastLogin implements Serializable {
	private static final long serialVersionUID = 3921918929037944329L;

	@Id
	@Column(name = "PROF_KEY", length = 36)
	private String profKey;
	
	@Column(name = "PROF_LAST_LOGIN")
	private Timestamp profLastLogin;

	public String getProfKey() {
		return profKey;
	}

	public void setProfKey(String profKey) {
		this.profKey = profKey;
	}

	/**
	 * Returns the stored Timestamp itself, not a copy, so a caller that modifies it changes this
	 * entity's value.
	 */
	public Timestamp getProfLastLogin() {
		return profLastLogin;
	}

	/**
	 * Keeps the given Timestamp reference as it is, so later changes to that object also change
	 * this field.
	 */
	public void setProfLastLogin(Timestamp profLastLogin) {
		this.profLastLogin = profLastLogin;
	}
	
	
}
