/*
 * Maps each row of the FILES.USER table to a JPA entity, with one field per column plus links to
 * Library. The @Id annotation sits on a field, so the persistence provider reads and writes the
 * fields directly. The getters and setters therefore serve callers only, and a field without a
 * setter is still loaded. The entity owns its single join to a Library, while the two Library sets
 * are inverse views of foreign keys that Library owns.
 */
package de.ralbevia.connections.adminui.connectionsmodel.files;

import de.ralbevia.connections.adminui.openjpa.connectionsmodel.files.Library;
import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;

/**
 * The table name is quoted so the database treats it as an identifier rather than the SQL reserved
 * word USER.
 */
@Entity
@Table(name = "\"USER\"", schema = "FILES")
public class User implements Serializable {
    /**
     * String primary key; length 16, like every length here, only shapes generated schema and is
     * not checked by the setters.
     */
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
     * Stored as a raw short; the class gives no meaning to individual values or bits, so callers
     * must agree on the encoding.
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
     * Kept as its own column beside email; setEmail does not touch it, so code that changes the
     * address must set both to keep them in step.
     */
    @Column(name = "LOWERCASE_EMAIL", length = 320)

    private String lowercaseEmail;
    /**
     * Stands to name as lowercaseEmail stands to email: nothing in this class derives it.
     */
    @Column(name = "LOWERCASE_NAME", length = 252)

    private String lowercaseName;
    @Column(name = "PREFERRED_COLUMNS")

    private int preferredColumns;
    @ManyToOne
    private Library library;
    /**
     * Inverse side of Library.ownerUser; the foreign key lives on Library, so adding to or
     * removing from this set alone does not change the database.
     */
    @OneToMany(mappedBy = "ownerUser")
    private Set<Library> libraryCollection;
    /**
     * Second inverse set, for Library.lastUpdateUser, with the same write rule as the owner set.
     */
    @OneToMany(mappedBy = "lastUpdateUser")
    private Set<Library> libraryCollection2;
    @Column(name = "ORG_ID")
    private String orgId;
    /**
     * Boxed Short, so a missing value reads as null here, unlike the primitive short fields that
     * hold 0 on a fresh instance.
     */
    @Column(name = "TYPE")
    private Short type;

    /**
     * orgId and type are the only columns without setters; the provider still fills them through
     * field access.
     */
    public Short getType() {
        return type;
    }

    public String getOrgId() {
        return orgId;
    }

    private static final long serialVersionUID = 1L;

    /**
     * No-argument constructor JPA needs to build instances from rows; every field starts at its
     * Java default.
     */
    public User() {
    }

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
