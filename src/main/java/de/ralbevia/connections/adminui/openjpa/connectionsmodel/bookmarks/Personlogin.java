/*
 * Maps one PERSONLOGIN row keyed by person id and login name together, so the key allows one
 * person id with several login names; PersonloginPK carries the same pair as the key object.
 */
package de.ralbevia.connections.adminui.openjpa.connectionsmodel.bookmarks;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.IdClass;
import javax.persistence.Table;

@IdClass(PersonloginPK.class)
@Entity
@Table(name = "PERSONLOGIN", schema = "DOGEAR")
public class Personlogin implements Serializable {

	private static final long serialVersionUID = 6224958318362554074L;

	@Id
	@Column(name = "PERSON_ID", length = 36)
	public String personId;

	@Id
	@Column(name = "LOGINNAME", length = 255)
	public String loginname;

	public String getPersonId() {
		return personId;
	}

	public void setPersonId(String personId) {
		this.personId = personId;
	}

	public String getLoginname() {
		return loginname;
	}

	public void setLoginname(String loginname) {
		this.loginname = loginname;
	}

}
