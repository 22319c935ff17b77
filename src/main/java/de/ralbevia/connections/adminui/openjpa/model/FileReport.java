/*
 * Persists one line of a per-user file report: the user's identifiers and names, user and file
 * type codes, the feature, the number of files and their total size. Not every accessor name
 * matches its field. setName and getName use givenname, and setNumberFiles and getNumberFiles use
 * files. toString formats a report line from these values.
 */
package de.ralbevia.connections.adminui.openjpa.model;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

@Entity
@Table(name="FILE_REPORT")
public class FileReport {

	/**
	 * Generated when the row is persisted, so a new instance reads 0 until then.
	 */
	@Id @GeneratedValue @Column(name="ID")
	private int id;
	
	/**
	 * Declared 40 characters long.
	 */
	@Column(name="GUID", length=40)
	private String guid;
	
	@Column(name="GIVEN_NAME")
	private String givenname;
	
	@Column(name="SURNAME")
	private String surname;
	
	/**
	 * Also used as the display name in toString when givenname is null.
	 */
	@Column(name="UUID")
	private String uid;
	
	@Column(name="DISTINGUISHED_NAME")
	private String distinguishedName;
	
	@Column(name="USER_TYPE")
	private byte userType;
	
	@Column(name="FILE_TYPE")
	private byte fileType;
	

	
	@Column(name="EMAIL", nullable=true)
	private String email;
	
	@Column(name="FEATURE")
	private String feature;
	
	/**
	 * The file count, read and written only through getNumberFiles and setNumberFiles.
	 */
	@Column(name="FILES")
	private long files;
	
	@Column(name="TOTAL_SIZE")
	private long totalSize;
	
	public FileReport() {
		super();
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	public String getGuid() {
		return guid;
	}

	public void setFeature(String feature) {
		this.feature = feature;
	}

	public String getFeature() {
		return feature;
	}

	public void setNumberFiles(long files) {
		this.files = files;
	}

	public long getNumberFiles() {
		return files;
	}

	public void setTotalSize(long totalSize) {
		this.totalSize = totalSize;
	}

	public long getTotalSize() {
		return totalSize;
	}

	/**
	 * Sets only the given name; the surname has its own setter.
	 */
	public void setName(String name) {
		this.givenname = name;
	}

	public String getName() {
		return givenname;
	}

	public void setUserType(byte type) {
		this.userType = type;
	}

	public byte getUserType() {
		return userType;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getEmail() {
		return email;
	}
	
	@Transient
	@Override
	public String toString(){
		// Example: givenname null, uid "u1", email null, guid "g", feature "f", userType 2, files
		// 3 and totalSize 100 give "u1 (null-g)(f,type:2):", a newline, then "Number Files: 3,
		// size: 100". A null email prints as the word null.
		return 
		((givenname == null)?uid:(givenname)) + " (" + 	email + "-" + guid + ")" + 
		"(" + feature + ",type:"+userType+"): \nNumber Files: "+files + ", size: "+totalSize;
	}

	public void setFileType(byte fileType) {
		this.fileType = fileType;
	}

	public byte getFileType() {
		return fileType;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getUid() {
		return uid;
	}

	public void setDistinguishedName(String distinguishedName) {
		this.distinguishedName = distinguishedName;
	}

	public String getDistinguishedName() {
		return distinguishedName;
	}

	public String getSurname() {
		return surname;
	}

	public void setSurname(String surname) {
		this.surname = surname;
	}
}
