/*
 * Maps a FORUM.DF_MEMBERPROFILE row, the member record that DfAclentry and DfNode join to by id.
 * Field access lets the provider fill orgId, isExternal, dynamic and membertype, which have
 * getters but no setters.
 */
package de.ralbevia.connections.adminui.connectionsmodel.forums;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table( schema="FORUM", name="DF_MEMBERPROFILE")

public class DfMemberprofile implements Serializable {
    private static final long serialVersionUID = 1L;


    /**
     * Target key of the MEMBERID join in DfAclentry and of the CREATEDBY and LASTMODBY joins in
     * DfNode.
     */
    @Id
    @Column(name="MEMBERID",length=36)
    private String memberid;
	
	@Column(name="EXID",length=256)
    private String exid;
	@Column(name="EMAIL",length=256)
    private String email;
	/**
	 * Boxed so a missing state reads as null, whereas dynamic and membertype below are primitives.
	 */
	@Column(name="STATE")
    private Short state;
	@Column(name="MEMBERDISP",length=256)
    private String memberdisp;
	
    @Column(name="ORG_ID")
    private String orgId;

    /**
     * The getter follows the boolean isX naming, so it is isExternal() rather than
     * getIsExternal().
     */
    @Column(name="ISEXTERNAL")
    private boolean isExternal;
    
    public DfMemberprofile() {
        super();
    }
    
    public String getOrgId() {
        return orgId;
    }
    
    public boolean isExternal() {
        return isExternal;
    }
    
    /**
     * Declared after methods but mapped like the other fields; field order has no effect on the
     * mapping.
     */
    @Column(name="DYNAMIC")
    private short dynamic;
    
    @Column(name="MEMBERTYPE")
    private short membertype;
    
    public short getMemberType() {
        return membertype;
    }
    
    public String getExid() {
        return exid;
    }


    public void setExid(String exid) {
        this.exid = exid;
    }


    public String getEmail() {
        return email;
    }


    public void setEmail(String email) {
        this.email = email;
    }


    public Short getState() {
        return state;
    }


    public void setState(Short state) {
        this.state = state;
    }


    public String getMemberdisp() {
        return memberdisp;
    }


    public void setMemberdisp(String memberdisp) {
        this.memberdisp = memberdisp;
    }


    public String getMemberid() {
        return memberid;
    }


    public void setMemberid(String memberid) {
        this.memberid = memberid;
    }


    public short getDynamic() {
        return dynamic;
    }
}
