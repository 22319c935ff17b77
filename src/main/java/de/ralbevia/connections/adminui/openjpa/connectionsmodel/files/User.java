/*
 * Maps rows of the FILES schema's USER table to a JPA entity and also supplies static helpers that
 * build SQL text for hand-written queries against that table. TABLE and STATE pair an alias with
 * the quoted, schema-qualified table name and with the alias-prefixed STATE column. Their default
 * constants both use the alias u, so they fit together in one query. Links to Library run both
 * ways: one reference is owned here and two collections are owned by Library.
 */
package de.ralbevia.connections.adminui.openjpa.connectionsmodel.files;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;

@Entity
@Table(name = "\"USER\"", schema = "FILES")
public class User implements Serializable {

    /**
     * Evaluated once at class initialization by calling TABLE("u"), giving FILES."USER" u. The
     * method reads no other static field, so its place among the initializers does not matter.
     */
    public static final String	TABLE = TABLE("u");
	/**
	 * Bare column names with no alias, unlike STATE, so callers add their own prefix when a query
	 * joins several tables.
	 */
	public static final String	ID = "ID";
	public static final String	NAME = "NAME";
	/**
	 * Concatenates the quoted table name, one space and the given alias; for example TABLE("x")
	 * yields FILES."USER" x for a FROM clause. The alias is not checked, and a null alias is
	 * appended as the text null.
	 */
	public static String TABLE(String tableChar){
        return "FILES.\"USER\" " + tableChar;
    }
	/**
	 * Boxed Short, unlike the primitive columns, so it returns null when TYPE holds no value.
	 */
	public Short getType() {
		return type;
	}
	public String getOrgId() {
		return orgId;
	}
	/**
	 * Holds u.STATE, matching the alias of the TABLE constant so both can appear in the same
	 * query.
	 */
	public static final String STATE = STATE("u");
    /**
     * Appends the alias, a dot and STATE; for example STATE("f") gives f.STATE. As with TABLE, a
     * null alias becomes the text null.
     */
    public static String STATE(String tableLetter) {
        return new StringBuilder().append(tableLetter).append(".").append("STATE").toString();
    }
	
    private static final long serialVersionUID = 1L;
    
    @Id
    @Column(name = "ID", length = 16)	
    private String id;
    @Column(name = "DIRECTORY_ID", length = 252)
    private String directoryId;
    @Column(name = "EMAIL", length = 320)
    private String email;
    @Column(name = "NAME", length = 252)
    private String name;
    /**
     * Primitive short, so a newly constructed User reads 0 here until set. The same holds for
     * state, the preferred fields and preferredColumns.
     */
    @Column(name = "ROLES")
    private short roles;
    @Column(name = "CREATE_DATE")
    private Timestamp createDate;
    @Column(name = "LAST_VISIT")
    private Timestamp lastVisit;
    @Column(name = "DIRECTORY_LAST_UPDATE")
    private Timestamp directoryLastUpdate;
    @Column(name = "DIRECTORY_GROUP_LAST_UPDATE")
    private Timestamp directoryGroupLastUpdate;
    @Column(name = "COMMUNITY_GROUP_LAST_UPDATE")
    private Timestamp communityGroupLastUpdate;
    @Column(name = "STATE")
    private short state;
    @Column(name = "PREFERRED_PAGE_SIZE")
    private short preferredPageSize;
    @Column(name = "PREFERRED_VIEW")
    private short preferredView;
    @Column(name = "FORMATTING_LOCALE", length = 64)
    private String formattingLocale;
    @Column(name = "TRANSLATION_LOCALE", length = 64)
    private String translationLocale;
    /**
     * Separate column from EMAIL, and setEmail does not update it, so code that changes the email
     * must set this copy too to keep the two in step. The same applies to lowercaseName and NAME.
     */
    @Column(name = "LOWERCASE_EMAIL", length = 320)
    private String lowercaseEmail;
    @Column(name = "LOWERCASE_NAME", length = 252)
    private String lowercaseName;
    @Column(name = "PREFERRED_COLUMNS")
    private int preferredColumns;
    
    @ManyToOne
    private Library library;
    /**
     * Inverse side: Library's ownerUser field owns the foreign key, so changing this set alone
     * changes nothing in the database.
     */
    @OneToMany(mappedBy = "ownerUser")
    private Set<Library> libraryCollection;
    /**
     * Inverse side owned by Library's lastUpdateUser field; the same rule as for libraryCollection
     * applies.
     */
    @OneToMany(mappedBy = "lastUpdateUser")
    private Set<Library> libraryCollection2;
    @Column(name = "ORG_ID")
    private String orgId;
    @Column(name = "TYPE")
    private Short type;

    
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDirectoryId() {
        return directoryId;
    }

    public void setDirectoryId(String directoryId) {
        this.directoryId = directoryId;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public short getRoles() {
        return roles;
    }

    public void setRoles(short roles) {
        this.roles = roles;
    }

    public Timestamp getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Timestamp createDate) {
        this.createDate = createDate;
    }

    public Timestamp getLastVisit() {
        return lastVisit;
    }

    public void setLastVisit(Timestamp lastVisit) {
        this.lastVisit = lastVisit;
    }

    public Timestamp getDirectoryLastUpdate() {
        return directoryLastUpdate;
    }

    public void setDirectoryLastUpdate(Timestamp directoryLastUpdate) {
        this.directoryLastUpdate = directoryLastUpdate;
    }

    public Timestamp getDirectoryGroupLastUpdate() {
        return directoryGroupLastUpdate;
    }

    public void setDirectoryGroupLastUpdate(Timestamp directoryGroupLastUpdate) {
        this.directoryGroupLastUpdate = directoryGroupLastUpdate;
    }

    public Timestamp getCommunityGroupLastUpdate() {
        return communityGroupLastUpdate;
    }

    public void setCommunityGroupLastUpdate(Timestamp communityGroupLastUpdate) {
        this.communityGroupLastUpdate = communityGroupLastUpdate;
    }

    public short getState() {
        return state;
    }

    public void setState(short state) {
        this.state = state;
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

    public String getFormattingLocale() {
        return formattingLocale;
    }

    public void setFormattingLocale(String formattingLocale) {
        this.formattingLocale = formattingLocale;
    }

    public String getTranslationLocale() {
        return translationLocale;
    }

    public void setTranslationLocale(String translationLocale) {
        this.translationLocale = translationLocale;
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

    public int getPreferredColumns() {
        return preferredColumns;
    }

    public void setPreferredColumns(int preferredColumns) {
        this.preferredColumns = preferredColumns;
    }

    public Library getLibrary() {
        return library;
    }

    public void setLibrary(Library library) {
        this.library = library;
    }

    public Set<Library> getLibraryCollection() {
        return libraryCollection;
    }

    public void setLibraryCollection(Set<Library> libraryCollection) {
        this.libraryCollection = libraryCollection;
    }

    public Set<Library> getLibraryCollection2() {
        return libraryCollection2;
    }

    public void setLibraryCollection2(Set<Library> libraryCollection2) {
        this.libraryCollection2 = libraryCollection2;
    }

}
