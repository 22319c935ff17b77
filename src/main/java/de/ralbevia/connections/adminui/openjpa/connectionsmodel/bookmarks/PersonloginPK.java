package de.ralbevia.connections.adminui.openjpa.connectionsmodel.bookmarks;

import java.io.Serializable;
import java.util.Objects;

public class PersonloginPK implements Serializable {

	private static final long serialVersionUID = -4025804361736768902L;

	public String personId;
	public String loginname;

	public PersonloginPK() {
	}

	public PersonloginPK(String personId, String loginname) {
		this.personId = personId;
		this.loginname = loginname;
	}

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

	@Override
	public int hashCode() {
		// A null personId adds 0, as equals accepts it. The sum does not depend on order: ("a","b") and ("b","a")
		// both give 97 + 98 = 195, and equals still tells them apart. Overflow wraps, which is
		// harmless for hashing.
		return loginname.hashCode() + Objects.hashCode(personId);
	}

	@Override
	public boolean equals(Object obj) {

		if (obj == this)
			return true;
		if (!(obj instanceof PersonloginPK)) {
			return false;
		}

		final PersonloginPK pk = (PersonloginPK) obj;
		// personId may be null here, but pk.loginname must not be.
		return (Objects.equals(pk.personId, personId) && pk.loginname.equals(loginname));

	}

}
