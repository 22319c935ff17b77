/*
 * Maps FORUM.DF_MEMBERLOGIN, pairing a member id with a login name. Both columns form the key
 * through DfMemberloginPK, so one member may hold several login names and each pair appears at
 * most once.
 */
package de.ralbevia.connections.adminui.connectionsmodel.forums;

import de.ralbevia.connections.adminui.openjpa.connectionsmodel.forums.DfMemberloginPK;
import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.IdClass;
import javax.persistence.Table;

@Entity
@Table(schema="FORUM", name="DF_MEMBERLOGIN")
@IdClass(DfMemberloginPK.class)
public class DfMemberlogin implements Serializable{
    
    /**
     * Length 36 matches MEMBERID in the other forum tables, but no join is declared; the link to a
     * profile is by value only.
     */
    @Column(name="MEMBERID", length=36)
    @Id
    private String memberid;    
    
    @Column(name="LOGINNAME", length=255)
    @Id
    private String loginname;    
    
    private static final long serialVersionUID = -3730715297581058099L;
    public DfMemberlogin() {
        super();
    }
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
