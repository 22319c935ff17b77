/*
 * Holds one row of the EMPINST.EMP_TYPE lookup table, pairing an employee type code with its
 * description through plain getters and setters.
 */
package de.ralbevia.connections.adminui.openjpa.connectionsmodel.profiles;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * Lookup row keyed by PROF_EMPLOYEE_TYPE. Employee.profEmployeeType uses the same column name and
 * length, but no JPA association links the two.
 */
@Entity
@Table(name = "EMP_TYPE", schema = "EMPINST")
public class EmpType implements Serializable {
	/**
	 * The type code is the primary key, so giving a loaded entity a new code points it at a
	 * different row instead of renaming this one.
	 */
	@Id
	@Column(name = "PROF_EMPLOYEE_TYPE", length = 256)
	private String profEmployeeType;

	/**
	 * Not part of the key, so it can be changed without affecting the row's identity.
	 */
	@Column(name = "PROF_EMPLOYEE_DESC", length = 256)
	private String profEmployeeDesc;

	
	
	
    public String getProfEmployeeType() {
        return profEmployeeType;
    }

    public void setProfEmployeeType( String profEmployeeType) {
        this.profEmployeeType= profEmployeeType;
    }

    
    public String getProfEmployeeDesc() {
        return profEmployeeDesc;
    }

    public void setProfEmployeeDesc( String profEmployeeDesc) {
        this.profEmployeeDesc= profEmployeeDesc;
    }

    
	private static final long serialVersionUID = 1L;
}
