/*
 * JPA entity for FORUM.DF_MEMBERLOGIN, holding the login names recorded for each member.
 */
package de.ralbevia.connections.adminui.openjpa.connectionsmodel.forums;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.IdClass;
import javax.persistence.Table;

@Entity
@Table(name = "DF_MEMBERLOGIN", schema = "FORUM")
@IdClass(DfMemberloginPK.class)
public class DfMemberlogin implements Serializable {

	private static final long serialVersionUID = -3730715297581058099L;

	@Id
	@Column(name = "MEMBERID", length = 36)
	private String memberid;
	@Id
	@Column(name = "LOGINNAME", length = 255)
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
}
