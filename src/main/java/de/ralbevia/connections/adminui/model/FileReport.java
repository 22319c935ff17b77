/*
 * Entity for FILE_REPORT. Each row describes one user or account by names, GUID, uid,
 * distinguished name and e-mail, plus a user type, file type and feature, together with the number
 * of files and their total size. toString renders a one-entry summary.
 */
package de.ralbevia.connections.adminui.model;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

@Entity
@Table(name = ("FILE_REPORT"))
public class FileReport
{
	/**
	 * A primitive int, so it reads 0 until the provider assigns the generated value on persist.
	 */
	@Id
	@GeneratedValue
	@Column(name = "ID")
	private int id;
    
	/**
	 * 40 characters is enough for a GUID in its usual 36-character text form.
	 */
	@Column( name = "GUID", length = 40)
	private String guid;

	@Column( name = "GIVEN_NAME")
	private String givenname;

	@Column( name = "SURNAME")
	private String surname;
	
	/**
	 * Stored in the UUID column. This is separate from the generated primary key id.
	 */
	@Column( name = "UUID")
    private String uid;

	@Column( name = "DISTINGUISHED_NAME")
	private String distinguishedName;

    @Column( name = "USER_TYPE")
    private byte userType;

    @Column( name = "FILE_TYPE")
    private byte fileType;

    @Column( name = "EMAIL", nullable = true)
    private String email;

    @Column( name = "FEATURE")
    private String feature;
    
    /**
     * Exposed as setNumberFiles/getNumberFiles, not under the field's own name.
     */
    @Column( name = "FILES")
    private long files;

    @Column( name = "TOTAL_SIZE")
    private long totalSize;

    public void setId( int id )
    {
        this.id = id;
    }

    public int getId()
    {
        return id;
    }

    public void setGuid( String guid )
    {
        this.guid = guid;
    }

    public String getGuid()
    {
        return guid;
    }

    public void setFeature( String feature )
    {
        this.feature = feature;
    }

    public String getFeature()
    {
        return feature;
    }

    public void setNumberFiles( long files )
    {
        this.files = files;
    }

    public long getNumberFiles()
    {
        return files;
    }

    public void setTotalSize( long totalSize )
    {
        this.totalSize = totalSize;
    }

    public long getTotalSize()
    {
        return totalSize;
    }

    /**
     * The setter and getter called "name" read and write the given name (GIVEN_NAME), not the
     * surname.
     */
    public void setName( String name )
    {
        this.givenname = name;
    }

    public String getName()
    {
        return givenname;
    }

    public void setUserType( byte type )
    {
        this.userType = type;
    }

    public byte getUserType()
    {
        return userType;
    }

    public void setEmail( String email )
    {
        this.email = email;
    }

    public String getEmail()
    {
        return email;
    }
    

    /**
     * Falls back to uid when givenname is null and prints null for any other missing field.
     * Example: givenname null, uid "u1", email null, guid "g1", feature "f", userType 2, files 3,
     * totalSize 4096 gives "u1 (null-g1)(f,type:2): " plus a newline and "Number Files: 3, size:
     * 4096". Surname, distinguished name and file type are not included.
     */
    @Override
    @Transient
    public String toString() {
    	return ( ( givenname == null) ? uid : givenname ) + " (" + email + "-" + guid + ")(" + feature + ",type:" + userType + 
        		"): \nNumber Files: " + files + ", size: " + totalSize ;
    }

    public void setFileType(byte fileType)
    {
        this.fileType = fileType;
    }

    public byte getFileType()
    {
        return fileType;
    }

    public void setUid(String uid)
    {
        this.uid = uid;
    }

    public String getUid()
    {
        return uid;
    }

    public void setDistinguishedName(String distinguishedName)
    {
        this.distinguishedName = distinguishedName;
    }

    public String getDistinguishedName()
    {
        return distinguishedName;
    }

    public String getSurname()
    {
        return surname;
    }

    public void setSurname(String surname)
    {
        this.surname = surname;
    }
}
