/*
 * JPA entity for one row of the USER table in the WIKIS schema. It maps each field to a column and
 * links the user to a Library. The accessors only read and write fields and hold no logic. Nothing
 * keeps related fields such as email and lowercaseEmail in step; the caller must set each one.
 */
package de.ralbevia.connections.adminui.openjpa.connectionsmodel.wikis;

import java.io.Serializable;
import java.sql.Timestamp;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * The table name is written with escaped double quotes so that it reaches SQL as a delimited
 * identifier, because USER is a reserved word in standard SQL.
 */
@Entity
@Table(name = "\"USER\"", schema = "WIKIS")
public class User implements Serializable {
	
	/**
	 * Primary key. With AUTO, the JPA provider chooses how a value is generated when the entity is
	 * persisted.
	 */
	@Id
	@GeneratedValue(strategy=GenerationType.AUTO)
	@Column(name = "ID")
	private String id; // PK
	@Column(name = "COMMUNITY_GROUP_LAST_UPDATE")
	private Timestamp communityGroupLastUpdate;
	@Column(name = "CREATE_DATE")
	private Timestamp createDate;
	@Column(name = "DIRECTORY_GROUP_LAST_UPDATE")
	private Timestamp directoryGroupLastUpdate;
	@Column(name = "DIRECTORY_ID")
	private String                       directoryId;
	@Column(name = "DIRECTORY_LAST_UPDATE")
	private Timestamp                    directoryLastUpdate;

	/**
	 * The length only matters when the provider generates the schema; String columns without a
	 * length get the provider's default size.
	 */
	@Column(name = "EMAIL", length = 320)
	private String                       email;

	@Column(name = "FORMATTING_LOCALE")
	private String                       formattingLocale;
	@Column(name = "LAST_VISIT")
	private Timestamp                    lastVisit;
	/**
	 * setLowercaseEmail and setEmail are independent, so a lowercase copy is only as current as
	 * the last explicit call.
	 */
	@Column(name = "LOWERCASE_EMAIL")
	private String                       lowercaseEmail;
	@Column(name = "LOWERCASE_NAME")
	private String                       lowercaseName;
	@Column(name = "NAME")
	private String                       name;
	@Column(name = "ORG_ID")
	private String                       orgId;
	/**
	 * This field and the short fields below are primitives, so a new User persists 0 for any of
	 * them that was never set, never NULL.
	 */
	@Column(name = "PREFERRED_COLUMNS")
	private int                          preferredColumns;
	@Column(name = "PREFERRED_PAGE_SIZE")
	private short                        preferredPageSize;
	@Column(name = "PREFERRED_VIEW")
	private short                        preferredView;
	@Column(name = "ROLES")
	private short                        roles;
	@Column(name = "STATE")
	private short                        state;
	@Column(name = "TRANSLATION_LOCALE")
	private String                       translationLocale;
	@Column(name = "TYPE")
	private short                        type;

	/**
	 * A fixed value keeps serialized instances readable across recompiles as long as the fields
	 * stay compatible.
	 */
	private static final long serialVersionUID = 1L;
	
	@ManyToOne
	private  Library library;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public Timestamp getCommunityGroupLastUpdate() {
		return communityGroupLastUpdate;
	}

	public void setCommunityGroupLastUpdate(Timestamp communityGroupLastUpdate) {
		this.communityGroupLastUpdate = communityGroupLastUpdate;
	}

	public Timestamp getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Timestamp createDate) {
		this.createDate = createDate;
	}

	public Timestamp getDirectoryGroupLastUpdate() {
		return directoryGroupLastUpdate;
	}

	public void setDirectoryGroupLastUpdate(Timestamp directoryGroupLastUpdate) {
		this.directoryGroupLastUpdate = directoryGroupLastUpdate;
	}

	public String getDirectoryId() {
		return directoryId;
	}

	public void setDirectoryId(String directoryId) {
		this.directoryId = directoryId;
	}

	public Timestamp getDirectoryLastUpdate() {
		return directoryLastUpdate;
	}

	public void setDirectoryLastUpdate(Timestamp directoryLastUpdate) {
		this.directoryLastUpdate = directoryLastUpdate;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getFormattingLocale() {
		return formattingLocale;
	}

	public void setFormattingLocale(String formattingLocale) {
		this.formattingLocale = formattingLocale;
	}

	public Timestamp getLastVisit() {
		return lastVisit;
	}

	public void setLastVisit(Timestamp lastVisit) {
		this.lastVisit = lastVisit;
	}

	public String getLowercaseEmail() {
		return lowercaseEmail;
	}

	public void setLowercaseEmail(String lowercaseEmail) {
		this.lowercaseEmail = lowercaseEmail;
	}

	public String getLowercaseName() {
		return lowercaseName;
	}

	public void setLowercaseName(String lowercaseName) {
		this.lowercaseName = lowercaseName;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getOrgId() {
		return orgId;
	}

	public void setOrgId(String orgId) {
		this.orgId = orgId;
	}

	public int getPreferredColumns() {
		return preferredColumns;
	}

	public void setPreferredColumns(int preferredColumns) {
		this.preferredColumns = preferredColumns;
	}

	public short getPreferredPageSize() {
		return preferredPageSize;
	}

	public void setPreferredPageSize(short preferredPageSize) {
		this.preferredPageSize = preferredPageSize;
	}

	public short getPreferredView() {
		return preferredView;
	}

	public void setPreferredView(short preferredView) {
		this.preferredView = preferredView;
	}

	public short getRoles() {
		return roles;
	}

	public void setRoles(short roles) {
		this.roles = roles;
	}

	public short getState() {
		return state;
	}

	public void setState(short state) {
		this.state = state;
	}

	public String getTranslationLocale() {
		return translationLocale;
	}

	public void setTranslationLocale(String translationLocale) {
		this.translationLocale = translationLocale;
	}

	public short getType() {
		return type;
	}

	public void setType(short type) {
		this.type = type;
	}

	public Library getLibrary() {
		return library;
	}

	public void setLibrary(Library library) {
		this.library = library;
	}
	
	
}
