/*
 * Maps rows of EMPINST.SURNAME, each pairing a PROF_KEY with one PROF_SURNAME; both columns
 * together form the identity, given for lookups as a SurnamePK with the same two field names and
 * types. One profile key may therefore own several rows that differ only in surname, each with its
 * own name-source and user-state integers.
 */
package de.ralbevia.connections.adminui.openjpa.connectionsmodel.profiles;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.IdClass;
import javax.persistence.Table;

@Entity
@Table(name = "SURNAME", schema = "EMPINST")
@IdClass( value=SurnamePK.class)
public class Surname implements Serializable {
	private static final long serialVersionUID = 1L;
	@Id
	@Column(name = "PROF_KEY", length = 36)
	private String profKey;

	public String getProfSurname() {
		return profSurname;
	}

	/**
	 * Since profSurname is part of the id, changing it on a managed instance changes its identity,
	 * which JPA does not permit.
	 */
	public void setProfSurname(String profSurname) {
		this.profSurname = profSurname;
	}

	@Id
	@Column(name = "PROF_SURNAME", length = 128)
	private String profSurname;
	
	@Column(name = "PROF_NAME_SOURCE")
	private int profNameSource;
	
	@Column(name = "PROF_USRSTATE")
	private int profUsrstate;

	public String getProfKey() {
		return profKey;
	}

	public void setProfKey(String profKey) {
		this.profKey = profKey;
	}

	public int getProfNameSource() {
		return profNameSource;
	}

	public void setProfNameSource(int profNameSource) {
		this.profNameSource = profNameSource;
	}

	public int getProfUsrstate() {
		return profUsrstate;
	}

	public void setProfUsrstate(int profUsrstate) {
		this.profUsrstate = profUsrstate;
	}
	

	
	
	
	
}
