/*
 * JPA entity for ACTIVITIES.OA_MEMBERPROFILE, which holds a member's id, external id, email,
 * display name, locale, type, state, theme, timestamps, organization and external flag. Other
 * Activities entities, such as OaAssignee and OaContentref, reference it through their member
 * joins. Most columns have a getter and setter, while organization and the external flag have
 * getters only.
 */
package de.ralbevia.connections.adminui.openjpa.connectionsmodel.activities;

import java.io.Serializable;
import java.sql.Timestamp;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name="OA_MEMBERPROFILE", schema="ACTIVITIES")
public class OaMemberprofile implements Serializable {
	private static final long serialVersionUID = 1L;

    /**
     * The member id is the key that the MEMBERID and LASTMODBY joins in other entities resolve
     * against; it is assigned by the caller.
     */
    @Id
    @Column(name="MEMBERID", length=36)
	private String memberid;

    /**
     * Uses java.sql.Timestamp, unlike the java.util.Date in OaAclentry, so values carry sub-second
     * precision through JDBC.
     */
    @Column(name="CREATED")
	private Timestamp created;

	/**
	 * DYNAMIC, MEMBERTYPE and STATE are primitive shorts, so a never-set entity holds 0 for each.
	 */
	@Column(name = "DYNAMIC")
	private short dynamic;

    @Column(name="EMAIL", length=256)
	private String email;

    /**
     * The column is declared not nullable, so exid must be set before a new profile is written.
     */
    @Column(name="EXID", nullable=false, length=256)
	private String exid;

    @Column(name="LASTLOGIN")
	private Timestamp lastlogin;

    /**
     * Locale is declared not nullable as well and is limited to 32 characters.
     */
    @Column(name="LOCALE", nullable=false, length=32)
	private String locale;

    @Column(name="MEMBERDISP", length=256)
	private String memberdisp;

    @Column(name="MEMBERTYPE")
	private short membertype;

    @Column(name="STATE")
	private short state;

    @Column(name="THEMEID", length=36)
	private String themeid;

    /**
     * Organization id and the external flag have no setters, so code can only read these values as
     * loaded from the table.
     */
    @Column(name="ORGID")
    private String orgId;

    @Column(name="ISEXTERNAL")
    private boolean isExternal;

	
	public String getOrgId() {
        return orgId;
    }

    /**
     * The JavaBeans name for a boolean getter is isExternal, which matches the field name.
     */
    public boolean isExternal() {
        return isExternal;
    }

    public String getMemberid() {
		return this.memberid;
	}

	public void setMemberid(String memberid) {
		this.memberid = memberid;
	}

	public Timestamp getCreated() {
		return this.created;
	}

	public void setCreated(Timestamp created) {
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

	public Timestamp getLastlogin() {
		return this.lastlogin;
	}

	public void setLastlogin(Timestamp lastlogin) {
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
