/*
 * JPA entity for SNCOMM.MEMBERLOGIN, where each row pairs a member UUID with one login name and
 * the two columns together form the key given by MemberloginPK. Because both columns are in the
 * key, one member can have several rows, each with a different login name.
 */
package de.ralbevia.connections.adminui.openjpa.connectionsmodel.communities;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.IdClass;
import javax.persistence.Table;

@Entity
@IdClass(value=MemberloginPK.class)
@Table(schema = "SNCOMM", name="MEMBERLOGIN")
public class Memberlogin implements Serializable {

	private static final long serialVersionUID = 8981338012898126858L;

	@Id
	@Column(name="MEMBER_UUID", length=36)
    private String memberUuid;

	/**
	 * This is the second key field, up to 256 characters, and it matches MemberloginPK.loginname
	 * by name and type.
	 */
	@Id
	@Column(name="LOGINNAME", length=256)
    private String loginname;

    public Memberlogin() {
        super();
    }

    /**
     * @return the memberUuid
     */
    public String getMemberUuid() {
        return memberUuid;
    }

    /**
     * @param memberUuid the memberUuid to set
     */
    public void setMemberUuid(String memberUuid) {
        this.memberUuid = memberUuid;
    }

    /**
     * @return the loginname
     */
    public String getLoginname() {
        return loginname;
    }

    /**
     * @param loginname the loginname to set
     */
    public void setLoginname(String loginname) {
        this.loginname = loginname;
    }

    
}
