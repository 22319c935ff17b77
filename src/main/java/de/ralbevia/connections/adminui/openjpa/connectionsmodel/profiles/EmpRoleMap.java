/*
 * Maps one row of EMPINST.EMP_ROLE_MAP, keyed by MAP_KEY, that ties a role id to a profile key.
 * The profile field joins the same PROF_KEY column to Employee and is the owning side of the
 * one-to-one link that Employee.roleMap reads back through mappedBy.
 */
package de.ralbevia.connections.adminui.openjpa.connectionsmodel.profiles;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.OneToOne;
import javax.persistence.Table;

@Entity
@Table(name = "EMP_ROLE_MAP", schema = "EMPINST")
public class EmpRoleMap {
	/**
	 * Role values a caller can compare with getRole(); nothing in this class checks the stored
	 * role against them.
	 */
	public static final String ROLE_EXTERNAL = "employee.extended";
	public static final String ROLE_EMPLOYEE = "employee";
	@Column(name = "PROF_KEY")
	private String profKey;
	
	@JoinColumn(name = "PROF_KEY")
	@OneToOne()
	private Employee profile;
	
	@Id
	@Column(name = "MAP_KEY")
	private String id;
	
	
    public String getProfKey() {
        return profKey;
    }

    public void setProfKey( String profKey) {
        this.profKey= profKey;
    }

    @Column( name = "ROLE_ID")
	private String role;
	

    public String getRole() {
        return role;
    }

    public void setRole( String role) {
        this.role = role;
    }
    

    public String getId() {
        return id;
    }

    public void setId( String id) {
        this.id= id;
    }
}
