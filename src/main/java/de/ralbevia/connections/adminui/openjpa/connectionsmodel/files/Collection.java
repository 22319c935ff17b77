/*
 * Maps a row of the COLLECTION table in the FILES schema to a JPA entity holding titles,
 * single-byte status codes, timestamps and links to users and a library. Two columns are mapped
 * twice, once as a raw string and once as a many-to-one association: OWNER_USER_ID backs both
 * ownerId and creator, and EXTERNAL_CONTAINER_ID backs both externalContainerId and library. The
 * accessors only read or write one field each, so a change to one side of such a pair, or to title
 * versus lowercaseTitle, is not carried over to the other by this class.
 */
package de.ralbevia.connections.adminui.openjpa.connectionsmodel.files;

import java.sql.Timestamp;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

@Entity
@Table(name = "\"COLLECTION\"", schema = "FILES")
public class Collection {

    @Id
    @Column(name = "ID")
    private String id;
    @Column(name = "TITLE")
    private String title;
    @Column(name = "SUMMARY")
    private String summary;
    /**
     * Trashed state, type, sharing intent and visibility are stored as single-byte codes whose
     * values are defined outside this class.
     */
    @Column(name = "TRASHED_STATE")
    private byte trashed;
    @Column(name = "LABEL")
    private String label;
    @Column(name = "TYPE")
    private byte type;
    @Column(name = "OWNER_USER_ID")
    private String ownerId;
    @Column(name = "EXTERNAL_CONTAINER_ID")
    private String externalContainerId;
    /**
     * parentId has a getter but no setter, so application code can only read it; the provider
     * fills it through field access.
     */
    @Column(name = "PARENT_ID")
    private String parentId;
    /**
     * Kept apart from title; setTitle does not update it, so the two must be set separately to
     * stay consistent.
     */
    @Column(name = "LOWERCASE_TITLE")
    private String lowercaseTitle;
    @Column(name = "CREATE_DATE")
    private Timestamp createDate;
    @Column(name = "SHARING_INTENT")
    private byte sharingIntent;
    @Column(name = "SYS_LAST_UPDATE")
    private Timestamp lastUpdate;
    /**
     * Resolved by joining LAST_UPDATE_USER_ID to the User entity, so reading it yields a full User
     * rather than an id.
     */
    @ManyToOne
    @JoinColumn(name = "LAST_UPDATE_USER_ID")
    private User lastUpdateUser;
    @ManyToOne
    @JoinColumn(name = "OWNER_USER_ID")
    private User creator;
    @Column(name = "VISIBILITY_COMPUTED")
    private byte visibility;
    @Column(name = "MEDIA_CNT")
    private int mediaCount;
    /**
     * Joins on the Library entity's EXTERNAL_CONTAINER_ID column instead of its primary key, and
     * optional=true lets the reference be null when no library row matches.
     */
    @ManyToOne(optional = true)
    @JoinColumn(name = "EXTERNAL_CONTAINER_ID", referencedColumnName = "EXTERNAL_CONTAINER_ID")
    private Library library;

    public Library getLibrary() {
        return library;
    }

    public void setLibrary(Library library) {
        this.library = library;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public byte getType() {
        return type;
    }

    public void setType(byte type) {
        this.type = type;
    }

    public Timestamp getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Timestamp createDate) {
        this.createDate = createDate;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public byte getSharingIntent() {
        return sharingIntent;
    }

    public void setSharingIntent(byte sharingIntent) {
        this.sharingIntent = sharingIntent;
    }

    public String getExternalContainerId() {
        return externalContainerId;
    }

    public void setExternalContainerId(String externalContainerId) {
        this.externalContainerId = externalContainerId;
    }

    public String getLowercaseTitle() {
        return lowercaseTitle;
    }

    public void setLowercaseTitle(String lowercaseTitle) {
        this.lowercaseTitle = lowercaseTitle;
    }

    public String getParentId() {
        return parentId;
    }

    public Timestamp getLastUpdate() {
        return lastUpdate;
    }

    public void setLastUpdate(Timestamp lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public byte getVisibility() {
        return visibility;
    }

    public void setVisibility(byte visibility) {
        this.visibility = visibility;
    }

    public int getMediaCount() {
        return mediaCount;
    }

    public void setMediaCount(int mediaCount) {
        this.mediaCount = mediaCount;
    }

    public User getLastUpdateUser() {
        return lastUpdateUser;
    }

    public void setLastUpdateUser(User lastUpdateUser) {
        this.lastUpdateUser = lastUpdateUser;
    }

    public User getCreator() {
        return creator;
    }

    public void setCreator(User creator) {
        this.creator = creator;
    }

    public byte getTrashed() {
        return trashed;
    }

    public void setTrashed(byte trashed) {
        this.trashed = trashed;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }
}
