/*
 * Maps SNCOMM.MEMBERLOGIN rows, each pairing a member identifier with one login name; because both
 * columns form the key, one member can have several rows with different login names.
 */
package de.ralbevia.connections.adminui.connectionsmodel.communities;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.IdClass;
import javax.persistence.Table;

@IdClass(MemberloginPK.class)
@Entity
@Table(name = "MEMBERLOGIN", schema = "SNCOMM")
public class Memberlogin implements Serializable {
	private static final long serialVersionUID = 8981338012898126858L;

	@Id
	@Column(name = "MEMBER_UUID", length = 36)
	private String memberUuid;

	@Id
	@Column(name = "LOGINNAME", length = 256)
	private String loginname;

	public String getMemberUuid() {
		return memberUuid;
	}

	public void setMemberUuid(String memberUuid) {
		this.memberUuid = memberUuid;
	}

	public String getLoginname() {
		return loginname;
	}

	public void setLoginname(String loginname) {
		this.loginname = loginname;
	}

}
