/*
 * JPA entity for ACTIVITIES.OA_MEMBERLOGIN, which maps a member id to a login name; the pair forms
 * the primary key.
 */
package de.ralbevia.connections.adminui.openjpa.connectionsmodel.activities;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.IdClass;
import javax.persistence.Table;

@IdClass(OaMemberloginPK.class)
@Entity
@Table(name="OA_MEMBERLOGIN", schema="ACTIVITIES")
public class OaMemberlogin implements Serializable {

	private static final long serialVersionUID = 2322295028197974641L;

	@Id
    @Column(name="MEMBERID", length=36)
	private String memberid;
	
	@Id
    @Column(name="LLOGINNAME", length=255)
	private String loginname;

	public String getMemberid() {
		return memberid;
	}

	public void setMemberid(String memberid) {
		this.memberid = memberid;
	}

	public String getLoginname() {
		return loginname;
	}

	public void setLoginname(String loginname) {
		this.loginname = loginname;
	}

	/**
	 * Gives, for example, "m1 - alice"; unset fields print as "null".
	 */
	@Override
	public String toString() {
		return memberid + " - " + loginname;
	}
}
