/*
 * Maps SNCOMM.MEMBERPROFILE rows, one per member identifier, holding the directory id, display
 * name, email, last login time, locale, state, organization and an external flag. Five one-to-many
 * sets give the inverse sides of relations owned by Member and Tag, each named after the field on
 * the other side that points back here. orgId and isExternal can be read here but not set.
 */
package de.ralbevia.connections.adminui.connectionsmodel.communities;

import de.ralbevia.connections.adminui.openjpa.connectionsmodel.communities.Tag;
import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.Table;

@Entity
@Table(name ="MEMBERPROFILE", schema = "SNCOMM")
public class Memberprofile  implements Serializable  {
	private static final long serialVersionUID = 1L;

	@Id
	@Column(name = "MEMBER_UUID", length = 36)
	private String memberUuid;

	@Column(name = "DIRECTORY_UUID", length = 256)
	private String directoryUuid;

	@Column(name = "DISPLAY", length = 256)
	private String display;

	@Column(name = "EMAIL", length = 256)
	private String email;

	/**
	 * May be null, for example when the row has no login time recorded.
	 */
	@Column(name = "LASTLOGIN")
	private Timestamp lastlogin;

	@Column(name = "LOCALE", length = 32)
	private String locale;

	/**
	 * Stored as a primitive int, so a new instance that has not been loaded starts at 0.
	 */
	@Column(name="STATE")
	private int state;

	/**
	 * Each of the three Member sets is mapped by a different back-reference, so one profile can
	 * appear separately in each role; all three are inverse sides, and JPA does not write changes
	 * made to them.
	 */
	@OneToMany(mappedBy ="memberprofile1")
	private Set<Member> members1;

	@OneToMany(mappedBy ="memberprofile2")
	private Set<Member> members2;

	@OneToMany(mappedBy ="memberprofile3")
	private Set<Member> members3;

	/**
	 * Like the Member sets, the two Tag sets follow two distinct back-references and are read-only
	 * for persistence purposes.
	 */
	@OneToMany(mappedBy ="memberprofile1")
	private Set<Tag> tags1;

	@OneToMany(mappedBy ="memberprofile2")
	private Set<Tag> tags2;
	
	@Column(name="ORG_ID")
	private String orgId;
	
	/**
	 * A primitive boolean, so it starts as false until a row is loaded.
	 */
	@Column(name="ISEXTERNAL")
	private boolean isExternal;
	
	public String getOrgId() {
		return orgId;
	}

	public boolean isExternal() {
		return isExternal;
	}

	public String getMemberUuid() {
		return memberUuid;
	}

	public void setMemberUuid(String memberUuid) {
		this.memberUuid = memberUuid;
	}

	public String getDirectoryUuid() {
		return directoryUuid;
	}

	public void setDirectoryUuid(String directoryUuid) {
		this.directoryUuid = directoryUuid;
	}

	public String getDisplay() {
		return display;
	}

	public void setDisplay(String display) {
		this.display = display;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public Timestamp getLastlogin() {
		return lastlogin;
	}

	public void setLastlogin(Timestamp lastlogin) {
		this.lastlogin = lastlogin;
	}

	public String getLocale() {
		return locale;
	}

	public void setLocale(String locale) {
		this.locale = locale;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	

	public Set<Member> getMembers1() {
		return members1;
	}

	public void setMembers1(Set<Member> members1) {
		this.members1 = members1;
	}

	public Set<Member> getMembers2() {
		return members2;
	}

	public void setMembers2(Set<Member> members2) {
		this.members2 = members2;
	}

	public Set<Member> getMembers3() {
		return members3;
	}

	public void setMembers3(Set<Member> members3) {
		this.members3 = members3;
	}

	public Set<Tag> getTags1() {
		return tags1;
	}

	public void setTags1(Set<Tag> tags1) {
		this.tags1 = tags1;
	}

	public Set<Tag> getTags2() {
		return tags2;
	}

	public void setTags2(Set<Tag> tags2) {
		this.tags2 = tags2;
	}
}
