/*
 * Maps one row of EMPINST.EMPLOYEE, keyed by the 36-character PROF_KEY, holding a profile's
 * identifiers, names, mail, login, type, state and description. Mail, uid and login each come as a
 * plain and a _LOWER column, and every setter stores its value as given, so nothing here keeps a
 * pair in step. Three one-to-one links hang off the key: Surname and ProfileLastLogin are joined
 * on PROF_KEY from this side, while EmpRoleMap owns its link and is reached through mappedBy. Most
 * columns have a getter and a setter; profMode and profLastUpdate can only be read.
 */
package de.ralbevia.connections.adminui.openjpa.connectionsmodel.profiles;

import java.io.Serializable;
import java.sql.Timestamp;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.Lob;
import javax.persistence.OneToOne;
import javax.persistence.Table;

@Entity
@Table(name = "EMPLOYEE", schema = "EMPINST")
public class Employee implements Serializable {
	/**
	 * Fixed stream version; changing it makes instances serialized before the change fail to
	 * deserialize.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * Primary key; because the id annotation sits on a field, the provider reads and writes every
	 * column here by field access, not through the accessors. The length of 36 only sizes a
	 * generated column and is not checked when set.
	 */
	@Id
	@Column(name = "PROF_KEY", length = 36)
	private String profKey;
	
	@Column(name = "PROF_UID",length = 256)
	private String profUid;
	
	@Column(name = "PROF_MAIL",length = 256)
	private String profMail;
	
	/**
	 * Lower-case form of profMail, filled by whoever sets it; setProfMail does not derive it.
	 */
	@Column(name = "PROF_MAIL_LOWER",length = 256)
	private String profMailLower;
	
	@Column(name = "PROF_UID_LOWER",length = 256)
	private String profUidLower;
	
	@Column(name = "PROF_DISPLAY_NAME",length = 256)
	private String profDisplayName;
	
	@Column(name = "PROF_LOGIN",length = 256)
	private String profLogin;
	
	@Column(name = "PROF_LOGIN_LOWER",length = 256)
	private String profLoginLower;
	
	/**
	 * Has a getter but no setter, so a loaded value stays as read unless the field is changed
	 * directly.
	 */
	@Column(name = "PROF_MODE")
	private short profMode;
	
	/**
	 * Readable only; the provider fills it from the row on load, and this class never sets it
	 * itself.
	 */
	@Column(name = "PROF_LAST_UPDATE")
	private Timestamp profLastUpdate;
	
	
	@Column(name = "PROF_GIVEN_NAME",length = 128)
	private String profGivenName;
	
	@Column(name = "PROF_SURNAME",length = 128)
	private String profSurname;

	@Column(name = "PROF_TYPE",length = 64)
	private String profType;
	
	@Column(name = "PROF_EMPLOYEE_TYPE",length = 256)
	private String profEmployeeType;
	
	@Column(name = "PROF_TITLE",length = 256)
	private String profTitle;
	
	@Column(name = "PROF_GUID",length = 256)
	private String profGuid;
	
	@Column(name = "PROF_SOURCE_UID",length = 256)
	private String profSourceUid;
	
	/**
	 * Stored as a short, so values outside -32768 to 32767 cannot be held.
	 */
	@Column(name = "PROF_STATE")
	private short profState;

	
    
	@Column(name = "PROF_MANAGER_UID",length = 256)
	private String profManagerUid;
	
	/**
	 * Marked as a large object, so the description is not bounded by a declared length as the
	 * other text columns are.
	 */
	@Lob
	@Column(name = "PROF_DESCRIPTION")
	private String profDescription;

    // one-to-one association to Surname
    @JoinColumn(name = "PROF_KEY")
	@OneToOne()
    private Surname surname;
	
	/**
	 * A null here means no ProfileLastLogin row matches this key; callers of getLastLogin must
	 * allow for it.
	 */
	@JoinColumn(name = "PROF_KEY", nullable = true)
	@OneToOne()
    private ProfileLastLogin lastLogin;
	
    
    /**
     * Inverse side: the join lives in EmpRoleMap.profile, so this field is only filled on load and
     * is null when no mapping row points at this profile.
     */
    @OneToOne( mappedBy = "profile")
    private EmpRoleMap roleMap;

    
    public EmpRoleMap getRoleMap() {
		return roleMap;
	}

	public String getProfKey() {
	    return profKey;
	}
	
	/**
	 * JPA does not allow changing the id of an entity that is already managed; set the key before
	 * persisting.
	 */
	public void setProfKey( String profKey) {
	    this.profKey= profKey;
	}
	
	 public String getProfUid() {
	        return profUid;
	    }

	    public void setProfUid( String profUid) {
	        this.profUid= profUid;
	    }

	    
	    /**
	     * Not lower-cased from profUid here; the caller supplies the lower form.
	     */
	    public String getProfUidLower() {
	        return profUidLower;
	    }

	    public void setProfUidLower( String profUidLower) {
	        this.profUidLower= profUidLower;
	    }
	    
	    
	    public String getProfDisplayName() {
	        return profDisplayName;
	    }

	    public void setProfDisplayName( String profDisplayName) {
	        this.profDisplayName= profDisplayName;
	    }
	    
	    
	    public String getProfLogin() {
	        return profLogin;
	    }

	    public void setProfLogin( String profLogin) {
	        this.profLogin= profLogin;
	    }

	    
	    /**
	     * Like the other _LOWER columns, stored exactly as passed.
	     */
	    public String getProfLoginLower() {
	        return profLoginLower;
	    }

	    public void setProfLoginLower( String profLoginLower) {
	        this.profLoginLower= profLoginLower;
	    }

	    
	    public String getProfGivenName() {
	        return profGivenName;
	    }

	    public void setProfGivenName( String profGivenName) {
	        this.profGivenName= profGivenName;
	    }

	    public String getProfSurname() {
	        return profSurname;
	    }

	    public void setProfSurname( String profSurname) {
	        this.profSurname= profSurname;
	    }

	    public String getProfType() {
	        return profType;
	    }

	    public void setProfType( String profType) {
	        this.profType= profType;
	    }

	    public String getProfEmployeeType() {
	        return profEmployeeType;
	    }

	    public void setProfEmployeeType( String profEmployeeType) {
	        this.profEmployeeType= profEmployeeType;
	    }

	    public String getProfTitle() {
	        return profTitle;
	    }

	    public void setProfTitle( String profTitle) {
	        this.profTitle= profTitle;
	    }

	    
	    public String getProfDescription() {
	        return profDescription;
	    }

	    public void setProfDescription( String profDescription) {
	        this.profDescription= profDescription;
	    }

	    
	    public String getProfMail() {
	        return profMail;
	    }

	    public void setProfMail( String profMail) {
	        this.profMail= profMail;
	    }

	    
	    
	    
	    public String getProfGuid() {
	        return profGuid;
	    }

	    public void setProfGuid( String profGuid) {
	        this.profGuid= profGuid;
	    }
	    
	    
	    public String getProfSourceUid() {
	        return profSourceUid;
	    }

	    public void setProfSourceUid( String profSourceUid) {
	        this.profSourceUid= profSourceUid;
	    }

	    
	    
	    public String getProfManagerUid() {
	        return profManagerUid;
	    }

	    public void setProfManagerUid( String profManagerUid) {
	        this.profManagerUid= profManagerUid;
	    }

	    
    
    public Surname getSurname() {
        return surname;
    }

    public void setSurname( Surname surname) {
        this.surname= surname;
    }


    public ProfileLastLogin getLastLogin() {
		return lastLogin;
	}

	public void setLastLogin(ProfileLastLogin lastLogin) {
		this.lastLogin = lastLogin;
	}

	/**
	 * Kept apart from profMail; update both when the address changes.
	 */
	public String getProfMailLower() {
		return profMailLower;
	}

	public void setProfMailLower(String profMailLower) {
		this.profMailLower = profMailLower;
	}

	public void setProfState(short profState) {
		this.profState = profState;
	}

	public short getProfState() {
		return profState;
	}

	/**
	 * No matching setter exists, so this value reflects the last load from the database.
	 */
	public Timestamp getProfLastUpdate() {
		return profLastUpdate;
	}

	public short getProfMode() {
		return profMode;
	}
    
}
