/*
 * Maps a FILES MEDIA row, one stored file, to an entity of plain columns plus two relations: a
 * many-to-one Library and a lazily loaded list of MediaRevisions that point back through their
 * media field. Most columns have a getter and setter that only copy the value, with no checks or
 * derived updates. libraryType, visibility, libraryUuid and ownerUserID are also public fields, so
 * code can read or write them without the accessors. The id has no generator and must be set with
 * setId before persisting.
 */
package de.ralbevia.connections.adminui.openjpa.connectionsmodel.files;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;

@Entity
@Table(name = "MEDIA", schema = "FILES")
public class Media implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @Column(name = "ID")
    private String id;

    /**
     * Public as well as wrapped by getLibraryType and setLibraryType; both forms act on the same
     * LIBRARY_TYPE value.
     */
    @Column(name = "LIBRARY_TYPE")
    public short libraryType;

    @Column(name="CREATE_DATE")
    private Timestamp createDate;

    /**
     * Has no getter or setter, so Java code outside the class cannot reach it; JPQL can still
     * refer to it by the field name deleted.
     */
    @Column(name="TRASHED_STATE")
    private boolean deleted;

    /**
     * The TRASHED_AT time is held in deleteDate, the name that JPQL and the accessors use.
     */
    @Column(name="TRASHED_AT")
    private Timestamp deleteDate;

    @Column(name="LAST_UPDATE")
    private Timestamp lastUpdate;

    @Column(name="SYS_CREATE_DATE")
    private Timestamp sysCreateDate;

    @Column(name="SYS_LAST_UPDATE")
    private Timestamp sysLastUpdate;

    @Column(name="ORIGINAL_LAST_UPDATE")
    private Timestamp originalLastUpdate;

    @Column(name="ORIGINAL_CREATE_DATE")
    private Timestamp originalCreateDate;

    @Column(name="VSBLITY_COMPUTED_LAST_UPDATE")
    private Timestamp vsblityComputedLastUpdate;

    @Column(name="LAST_DOWNLOAD")
    private Timestamp lastDownload;

    @Column(name="LABEL")
    private String label;

    @Column(name="DOWNLOAD_CNT")
    private int downloadCnt;

    /**
     * A counter kept apart from downloadCnt; neither setter changes the other.
     */
    @Column(name="DOWNLOAD_CNT_UNKNOWN")
    private int downloadCntUnknown;

    @Column(name="RECOMMEND_CNT")
    private int recommendCnt;

    /**
     * An int, so it holds at most 2,147,483,647; TOTAL_SIZE below is a long and takes larger
     * values.
     */
    @Column(name="FILE_SIZE")
    private int fileSize;

    @Column(name="TOTAL_SIZE")
    private long totalSize;

    @Column(name="COMMENT_CNT")
    private int commentCnt;

    @Column(name="ADDITIONAL_FILE_CNT")
    private int additionalFileCnt;

    @Column(name="SHARE_USER_CNT")
    private int shareUserCnt;

    @Column(name="SHARE_COLLECTION_CNT")
    private int shareCollectionCnt;

    @Column(name="SHARED_VIRAL")
    private short sharedViral;

    @Column(name="FILE_EXTENSION")
    private String fileExtension;

    @Column(name="FILE_ID")
    private String fileId;

    @Column(name="TYPE")
    private short type;

    /**
     * Public like libraryType; VISIBILITY_COMPUTED is a separate column with its own timestamp,
     * and nothing in this class derives one from the other.
     */
    @Column(name="VISIBILITY")
    public short visibility;

    @Column(name="VISIBILITY_COMPUTED")
    private short visibilityComputed;

    @Column(name="MIME_TYPE")
    private String mimeType;

    @Column(name="TITLE")
    private String title;

    @Column(name="SUMMARY")
    private String summary;

    @Column(name="LANGUAGE")
    private String language;

    @Column(name="CURRENT_REVISION_NUMBER")
    private int currentRevisionNumber;

    /**
     * Stored apart from currentRevisionNumber and from the versions list; setting one leaves the
     * others unchanged.
     */
    @Column(name="REVISION_CNT")
    private int revisionCnt;

    @Column(name="LOCK_TYPE")
    private short lockType;

    @Column(name="LOCKED_AT")
    private Timestamp lockedAt;

    @Column(name="SHARE_PRIVATE_COLLECTION_CNT")
    private int sharePrivateCollectionCnt;

    @Column(name="RESTRICTION_TYPE")
    private short restrictionType;

    @ManyToOne
    private Library library;

    /**
     * The raw library id, readable without touching the library relation; public, so it can be
     * read directly as well.
     */
    @Column(name = "LIBRARY_ID")
    public String libraryUuid;

    @Column(name = "OWNER_USER_ID")
    public String ownerUserID;

    /**
     * The inverse side: MediaRevisions.media owns the MEDIA_ID foreign key, so adding to or
     * removing from this list writes nothing, and each revision's media must be set instead. LAZY
     * means the list is fetched on first access.
     */
    @OneToMany(mappedBy = "media", fetch = FetchType.LAZY)
    private List<MediaRevisions> versions;
    @Column(name = "LAST_UPDATE_USER_ID")
    private String lastUpdateUserId;

    @Column(name = "ORG_ID")
    private String orgId;

    /**
     * Read-only from Java: ORG_ID has a getter but no setter, so its value comes only from the
     * stored row.
     */
    public String getOrgId() {
        return orgId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public short getLibraryType() {
        return libraryType;
    }

    public void setLibraryType(short libraryType) {
        this.libraryType = libraryType;
    }

    public Timestamp getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Timestamp createDate) {
        this.createDate = createDate;
    }

    public Timestamp getLastUpdate() {
        return lastUpdate;
    }

    public void setLastUpdate(Timestamp lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public Timestamp getSysCreateDate() {
        return sysCreateDate;
    }

    public void setSysCreateDate(Timestamp sysCreateDate) {
        this.sysCreateDate = sysCreateDate;
    }

    public Timestamp getSysLastUpdate() {
        return sysLastUpdate;
    }

    public void setSysLastUpdate(Timestamp sysLastUpdate) {
        this.sysLastUpdate = sysLastUpdate;
    }

    public Timestamp getOriginalLastUpdate() {
        return originalLastUpdate;
    }

    public void setOriginalLastUpdate(Timestamp originalLastUpdate) {
        this.originalLastUpdate = originalLastUpdate;
    }

    public short getSharingIntent() {
        return sharingIntent;
    }

    /**
     * Declared after its getter and given no setter, so like orgId it is only filled from the
     * database.
     */
    @Column(name="SHARING_INTENT")
    private short sharingIntent;

    public Timestamp getOriginalCreateDate() {
        return originalCreateDate;
    }

    public void setOriginalCreateDate(Timestamp originalCreateDate) {
        this.originalCreateDate = originalCreateDate;
    }

    public Timestamp getVsblityComputedLastUpdate() {
        return vsblityComputedLastUpdate;
    }

    public void setVsblityComputedLastUpdate(Timestamp vsblityComputedLastUpdate) {
        this.vsblityComputedLastUpdate = vsblityComputedLastUpdate;
    }

    public Timestamp getLastDownload() {
        return lastDownload;
    }

    public void setLastDownload(Timestamp lastDownload) {
        this.lastDownload = lastDownload;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getDownloadCnt() {
        return downloadCnt;
    }

    public void setDownloadCnt(int downloadCnt) {
        this.downloadCnt = downloadCnt;
    }

    public int getDownloadCntUnknown() {
        return downloadCntUnknown;
    }

    public void setDownloadCntUnknown(int downloadCntUnknown) {
        this.downloadCntUnknown = downloadCntUnknown;
    }

    public int getRecommendCnt() {
        return recommendCnt;
    }

    public void setRecommendCnt(int recommendCnt) {
        this.recommendCnt = recommendCnt;
    }

    public int getFileSize() {
        return fileSize;
    }

    public void setFileSize(int fileSize) {
        this.fileSize = fileSize;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public int getCommentCnt() {
        return commentCnt;
    }

    public void setCommentCnt(int commentCnt) {
        this.commentCnt = commentCnt;
    }

    public int getAdditionalFileCnt() {
        return additionalFileCnt;
    }

    public void setAdditionalFileCnt(int additionalFileCnt) {
        this.additionalFileCnt = additionalFileCnt;
    }

    public int getShareUserCnt() {
        return shareUserCnt;
    }

    public void setShareUserCnt(int shareUserCnt) {
        this.shareUserCnt = shareUserCnt;
    }

    public int getShareCollectionCnt() {
        return shareCollectionCnt;
    }

    public void setShareCollectionCnt(int shareCollectionCnt) {
        this.shareCollectionCnt = shareCollectionCnt;
    }

    public short getSharedViral() {
        return sharedViral;
    }

    public void setSharedViral(short sharedViral) {
        this.sharedViral = sharedViral;
    }

    public String getFileExtension() {
        return fileExtension;
    }

    public void setFileExtension(String fileExtension) {
        this.fileExtension = fileExtension;
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public short getType() {
        return type;
    }

    public void setType(short type) {
        this.type = type;
    }

    public short getVisibility() {
        return visibility;
    }

    public void setVisibility(short visibility) {
        this.visibility = visibility;
    }

    public short getVisibilityComputed() {
        return visibilityComputed;
    }

    public void setVisibilityComputed(short visibilityComputed) {
        this.visibilityComputed = visibilityComputed;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public int getCurrentRevisionNumber() {
        return currentRevisionNumber;
    }

    public void setCurrentRevisionNumber(int currentRevisionNumber) {
        this.currentRevisionNumber = currentRevisionNumber;
    }

    public int getRevisionCnt() {
        return revisionCnt;
    }

    public void setRevisionCnt(int revisionCnt) {
        this.revisionCnt = revisionCnt;
    }

    public short getLockType() {
        return lockType;
    }

    public void setLockType(short lockType) {
        this.lockType = lockType;
    }

    public Timestamp getLockedAt() {
        return lockedAt;
    }

    public void setLockedAt(Timestamp lockedAt) {
        this.lockedAt = lockedAt;
    }

    public int getSharePrivateCollectionCnt() {
        return sharePrivateCollectionCnt;
    }

    public void setSharePrivateCollectionCnt(int sharePrivateCollectionCnt) {
        this.sharePrivateCollectionCnt = sharePrivateCollectionCnt;
    }

    public short getRestrictionType() {
        return restrictionType;
    }

    public void setRestrictionType(short restrictionType) {
        this.restrictionType = restrictionType;
    }

    public Library getLibrary() {
        return library;
    }

    /**
     * Replaces only the relation; libraryUuid keeps whatever value it had.
     */
    public void setLibrary(Library library) {
        this.library = library;
    }

    /**
     * Returns the stored list reference itself, so changes through it act on the entity's own
     * list.
     */
    public List<MediaRevisions> getVersions() {
        return versions;
    }

    public void setVersions(List<MediaRevisions> versions) {
        this.versions = versions;
    }

    public String getLastUpdateUserId() {
        return lastUpdateUserId;
    }

    public void setLastUpdateUserId(String lastUpdateUserId) {
        this.lastUpdateUserId = lastUpdateUserId;
    }

    public Timestamp getDeleteDate() {
        return deleteDate;
    }

    public void setDeleteDate(Timestamp deleteDate) {
        this.deleteDate = deleteDate;
    }
}
