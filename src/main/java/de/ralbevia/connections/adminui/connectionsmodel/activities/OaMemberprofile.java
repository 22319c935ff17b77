/*
 * JPA entity for ACTIVITIES.OA_MEMBERPROFILE, one row per member keyed by MEMBERID, holding
 * contact, locale, login, state and theme data. Other entities in this package reference it:
 * OaAssignee through MEMBERID, OaContentref through LASTMODBY, and OaNode through ASSIGNEDTO,
 * CREATEDBY and LASTMODBY. Most columns have a getter and setter pair, while orgId and isExternal
 * can only be read.
 */
package de.ralbevia.connections.adminui.connectionsmodel.activities;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity  
@Table(name="OA_MEMBERPROFILE", schema="ACTIVITIES")  
public class OaMemberprofile implements Serializable {  

  /**
   * Kept at 1 when fields change, so serialized instances are still treated as the same class
   * version.
   */
  private static final long serialVersionUID = 1L;  

  /**
   * Primary key that the join columns in OaAssignee, OaContentref and OaNode resolve against.
   */
  @Id  
  @Column(name="MEMBERID", length=36)  
  private String memberid;  

  @Column(name="CREATED")  
  private java.sql.Timestamp created;  

  @Column(name="DYNAMIC")  
  private short dynamic;  

  @Column(name="EMAIL", length=256)  
  private String email;  

  /**
   * Declared non-nullable, like LOCALE, so a profile must have both set before it is inserted.
   */
  @Column(name="EXID", length=256, nullable=false)  
  private String exid;  

  @Column(name="LASTLOGIN")  
  private java.sql.Timestamp lastlogin;  

  @Column(name="LOCALE", length=32, nullable=false)  
  private String locale;  

  @Column(name="MEMBERDISP", length=256)  
  private String memberdisp;  

  @Column(name="MEMBERTYPE")  
  private short membertype;  

  @Column(name="STATE")  
  private short state;  

  @Column(name="THEMEID", length=36)  
  private String themeid;  

	@Column(name="ORGID")
	private String orgId;
	
	@Column(name="ISEXTERNAL")
	private boolean isExternal;
	
	public String getOrgId() {
		return orgId;
	}


	/**
	 * This boolean getter drops the field's prefix, so JavaBeans-style tools see a property called
	 * external.
	 */
	public boolean isExternal() {
		return isExternal;
	}


	/**
	 * Public no-argument constructor, which JPA needs in order to instantiate rows when loading
	 * them.
	 */
	public OaMemberprofile() {  
    super();  
  }  
  public String getMemberid() {  
    return this.memberid;  
  }  

  public void setMemberid(String memberid) {  
    this.memberid = memberid;  
  }  

  public java.sql.Timestamp getCreated() {  
    return this.created;  
  }  

  public void setCreated(java.sql.Timestamp created) {  
    this.created = created;  
  }  

  public short getDynamic() {  
    return this.dynamic;  
  }  

  public void setDynamic(short dynamic) {  
    this.dynamic = dynamic;  
  }  

  public String getEmail() {  
    return this.email;  
  }  

  public void setEmail(String email) {  
    this.email = email;  
  }  

  public String getExid() {  
    return this.exid;  
  }  

  public void setExid(String exid) {  
    this.exid = exid;  
  }  

  public java.sql.Timestamp getLastlogin() {  
    return this.lastlogin;  
  }  

  public void setLastlogin(java.sql.Timestamp lastlogin) {  
    this.lastlogin = lastlogin;  
  }  

  public String getLocale() {  
    return this.locale;  
  }  

  public void setLocale(String locale) {  
    this.locale = locale;  
  }  

  public String getMemberdisp() {  
    return this.memberdisp;  
  }  

  public void setMemberdisp(String memberdisp) {  
    this.memberdisp = memberdisp;  
  }  

  public short getMembertype() {  
    return this.membertype;  
  }  

  public void setMembertype(short membertype) {  
    this.membertype = membertype;  
  }  

  public short getState() {  
    return this.state;  
  }  

  public void setState(short state) {  
    this.state = state;  
  }  

  public String getThemeid() {  
    return this.themeid;  
  }  

  public void setThemeid(String themeid) {  
    this.themeid = themeid;  
  }  

}
