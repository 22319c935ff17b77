/*
 * Maps one row of the DOCVERSION table to a JPA entity with one property per column, each exposed
 * through a get/set pair that only reads or writes the field. Because the mapping annotations sit
 * on the fields, the persistence provider reads and writes the fields directly, so the accessors
 * serve application code and hold no logic of their own.
 */
package de.ralbevia.connections.adminui.connectionsmodel.contentmanager;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "DOCVERSION")
public class Docversion {

    /**
     * Primary key is a string of at most 32 characters; no generation strategy is declared, so
     * setId has to be called before the entity is persisted.
     */
    @Id
    @Column(name = "OBJECT_ID", length = 32)
    private String id;
    @Column(name = "CREATOR", length = 160)
    private String creator;
    /**
     * The only column explicitly marked nullable; as a String it holds a missing value as null.
     */
    @Column(name = "RECOVERY_ITEM_ID", length = 32, nullable = true)
    private String recoveryItemId;
    @Column(name = "MODIFY_USER", length = 160)
    private String modifiedBy;
    /**
     * Like the other numeric and boolean fields this is a primitive, so a new instance starts at 0
     * or false rather than null until a setter is called.
     */
    @Column(name = "CONTENT_SIZE")
    private double contentSize;
    @Column(name = "U1708_DOCUMENTTITLE")
    private String title;
    @Column(name = "UF7F8_QKDESCRIPTION")
    private String description;
    /**
     * Major and minor numbers live in two separate int columns; nothing in this class combines,
     * compares or orders them.
     */
    @Column(name = "MAJOR_VERSION_NUMBER")
    private int majorVersionNumber;
    @Column(name = "MINOR_VERSION_NUMBER")
    private int minorVersionNumber;
    @Column(name = "VERSION_STATUS")
    private int versionStatus;
    @Column(name = "VERSION_SERIES_ID", length = 32)
    private String versionSeriesId;
    @Column(name = "IS_CURRENT")
    private boolean isCurrent;

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public String getCreator() {
        return creator;
    }

    public void setModifiedBy(String modifiedBy) {
        this.modifiedBy = modifiedBy;
    }

    public String getModifiedBy() {
        return modifiedBy;
    }

    public void setContentSize(double contentSize) {
        this.contentSize = contentSize;
    }

    public double getContentSize() {
        return contentSize;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public void setVersionStatus(int versionStatus) {
        this.versionStatus = versionStatus;
    }

    public int getVersionStatus() {
        return versionStatus;
    }

    public void setMinorVersionNumber(int minorVersionNumber) {
        this.minorVersionNumber = minorVersionNumber;
    }

    public int getMinorVersionNumber() {
        return minorVersionNumber;
    }

    public void setMajorVersionNumber(int majorVersionNumber) {
        this.majorVersionNumber = majorVersionNumber;
    }

    public int getMajorVersionNumber() {
        return majorVersionNumber;
    }

    public void setVersionSeriesId(String versionSeriesId) {
        this.versionSeriesId = versionSeriesId;
    }

    public String getVersionSeriesId() {
        return versionSeriesId;
    }

    /**
     * The boolean property is named current, so setCurrent pairs with isCurrent() in bean style
     * while the field maps to the IS_CURRENT column.
     */
    public void setCurrent(boolean isCurrent) {
        this.isCurrent = isCurrent;
    }

    public boolean isCurrent() {
        return isCurrent;
    }

    public void setRecoveryItemId(String recoveryItemId) {
        this.recoveryItemId = recoveryItemId;
    }

    public String getRecoveryItemId() {
        return recoveryItemId;
    }
    
    
}
