/*
 * JPA entity for FORUM.DF_MEMBERPROFILE, the member record that DfAclentry and DfNode reference
 * through their MEMBERID, CREATEDBY and LASTMODBY join columns. It holds identity, display and
 * state data.
 */
package de.ralbevia.connections.adminui.openjpa.connectionsmodel.forums;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "DF_MEMBERPROFILE", schema = "FORUM")
public class DfMemberprofile implements Serializable {
	
	private static final long serialVersionUID = 1L;

	@Id
	@Column(name = "MEMBERID", length = 36)
	private String memberid;
	@Column(name = "EXID", length = 256)
	private String exid;
	@Column(name = "EMAIL", length = 256)
	private String email;
	/**
	 * Boxed Short, so a missing STATE reads as null. By contrast, membertype and dynamic are
	 * primitive and read 0 on a new instance.
	 */
	@Column(name = "STATE")
	private Short state;
	@Column(name = "MEMBERDISP", length = 256)
	private String memberdisp;
	@Column(name = "MEMBERTYPE")
	private short membertype;
	@Column(name = "DYNAMIC")
	private short dynamic;
	@Column(name = "ISEXTERNAL")
	private boolean isExternal;
	@Column(name = "ORG_ID")
	private String orgId;
	
	public DfMemberprofile() {
		super();
	}

	public String getOrgId() {
		return orgId;
	}
	
	public boolean isExternal(){
		return isExternal;
	}
	
	/**
	 * Reads the membertype field. Its casing differs from DfAclentry.getMembertype, which reads
	 * that entry's own MEMBERTYPE column.
	 */
	public short getMemberType() {
		return membertype;
	}

	public String getExid() {
		return this.exid;
	}

	public void setExid(String exid) {
		this.exid = exid;
	}

	public String getEmail() {
		return this.email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public Short getState() {
		return this.state;
	}

	public void setState(Short state) {
		this.state = state;
	}

	public String getMemberdisp() {
		return this.memberdisp;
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
    
    public short getDynamic(){
        return dynamic;
    }
}
