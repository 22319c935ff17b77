/*
 * Composite key for Memberlogin that pairs a member UUID with a login name. equals and hashCode
 * are defined over both fields, so the provider can compare identities, and the two-argument
 * constructor builds a complete key directly from both values.
 */
package de.ralbevia.connections.adminui.openjpa.connectionsmodel.communities;

import java.io.Serializable;

/**
 * The primary key class for the MEMBERLOGIN database table. 
 * 
 */
public class MemberloginPK implements Serializable {
	private static final long serialVersionUID = -8125368768785124095L;

    private String memberUuid;
    private String loginname;

    public MemberloginPK() {
    }
    
    public MemberloginPK(String memberUuid, String loginname) {
        this.memberUuid = memberUuid;
        this.loginname = loginname;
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

    @Override
    public int hashCode() {
		// loginname must be non-null, since it is dereferenced without a check, while a null
		// memberUuid counts as 0 in the sum.
		return this.loginname.hashCode()+(this.memberUuid==null?0:this.memberUuid.hashCode());
	}
	
    @Override
    public boolean equals(Object obj) {
        if(obj == this)
                return true;
        if(!(obj instanceof MemberloginPK))
                return false;
        
        MemberloginPK pk = (MemberloginPK) obj;
        // memberUuid is compared null-safely, so null matches only null, but loginname is compared
        // through pk.loginname.equals, so the other key's loginname must be non-null. For example,
        // keys (null, "a") and (null, "a") are equal, while (null, "a") and ("x", "a") are not.
        return (pk.memberUuid == null ? this.memberUuid == null : pk.memberUuid.equals(this.memberUuid)) && pk.loginname.equals(this.loginname);
	}
}
