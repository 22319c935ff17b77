/*
 * Maps a WIKIS LIBRARY row to an entity of plain columns plus three many-to-one relations: a
 * Policy through POLICY_ID, and two User references for the owner and the last updater. POLICY_ID
 * is mapped twice, once as the writable relation and once as a read-only string. Accessors copy
 * values without checks or derived updates, and state has only a getter. The id has no generator,
 * so setId must run before persisting.
 */
package de.ralbevia.connections.adminui.openjpa.connectionsmodel.wikis;

import java.io.Serializable;
import java.sql.Timestamp;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * The persistent class for the LIBRARY database table.
 * 
 */
@Entity
@Table(name="LIBRARY", schema="WIKIS")
public class Library implements Serializable {
	private static final long serialVersionUID = 1L;

	@Id
	@Column(name="ID")
	private String id;

	@Column(name="CREATE_DATE")
	private Timestamp createDate;

	@Column(name="EXTERNAL_CONTAINER_ID")
	private String externalContainerId;

	/**
	 * nullable = true is already the JPA default, so this adds no constraint beyond a plain
	 * column.
	 */
	@Column(name="EXTERNAL_INSTANCE_ID", nullable = true)
	private String externalInstanceId;

	@Column(name="LABEL")
	private String label;

	@Column(name="LANGUAGE")
	private String language;

	@Column(name="LAST_UPDATE")
	private Timestamp lastUpdate;

	/**
	 * Kept apart from title: setTitle does not update it, so callers set both.
	 */
	@Column(name="LOWERCASE_TITLE")
	private String lowercaseTitle;

	@Column(name="ORG_ID")
	private String orgId;

	/**
	 * Stored as a short rather than a boolean; both moderation accessors pass through whatever
	 * number the column holds.
	 */
	@Column(name="POST_MODERATION_ENABLED")
	private short postModerationEnabled;

	@Column(name="PRE_MODERATION_ENABLED")
	private short preModerationEnabled;

	/**
	 * A long, like size; neither setter adjusts the other.
	 */
	@Column(name="REMOVED_SIZE")
	private long removedSize;

	@Column(name="SHARING_INTENT")
	private short sharingIntent;

	/**
	 * SIZE and TYPE are quoted, so the database takes them as exact-case identifiers rather than
	 * keywords.
	 */
	@Column(name="\"SIZE\"")
	private long size;

	@Column(name="SUMMARY")
	private String summary;

	@Column(name="SYS_CREATE_DATE")
	private Timestamp sysCreateDate;

	@Column(name="SYS_LAST_UPDATE")
	private Timestamp sysLastUpdate;

	@Column(name="THEME_NAME")
	private String themeName;

	@Column(name="TITLE")
	private String title;

	@Column(name="\"TYPE\"")
	private short type;

	@Column(name="VISIBILITY_COMPUTED")
	private short visibilityComputed;

	@Column(name="VSBLITY_COMPUTED_LAST_UPDATE")
	private Timestamp vsblityComputedLastUpdate;

	/**
	 * ManyToOne fetches eagerly by default in JPA, so loading a Library also loads its Policy; the
	 * same holds for the two User relations below.
	 */
	@ManyToOne()
	@JoinColumn(name="POLICY_ID")
	private Policy policy;
	
	/**
	 * Read-only copy of the POLICY_ID column, limited to 16 characters. Lets code read the id without
	 * loading the Policy. The column is written only through the policy relation.
	 */
	@Column(name = "POLICY_ID", length = 16, insertable = false, updatable = false)
	private String policyId;
	
	
	/**
	 * Owner and last updater are separate joins on separate columns and may point at the same User
	 * row.
	 */
	@ManyToOne()
	@JoinColumn(name="OWNER_USER_ID")
	private User ownerUser;
	
	@ManyToOne()
	@JoinColumn(name="LAST_UPDATE_USER_ID")
	private User lastUpdateUser;
	
	
	
	
	
	/**
	 * No setter exists, so state is only read from the stored row.
	 */
	@Column(name="STATE")
	private short state;
	
	
	public short getState() {
		return state;
	}

	/**
	 * JPA needs this no-argument constructor to build instances from rows.
	 */
	public Library() {
	}
	

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public Timestamp getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Timestamp createDate) {
		this.createDate = createDate;
	}

	public String getExternalContainerId() {
		return externalContainerId;
	}

	public void setExternalContainerId(String externalContainerId) {
		this.externalContainerId = externalContainerId;
	}

	public String getExternalInstanceId() {
		return externalInstanceId;
	}

	public void setExternalInstanceId(String externalInstanceId) {
		this.externalInstanceId = externalInstanceId;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public Timestamp getLastUpdate() {
		return lastUpdate;
	}

	public void setLastUpdate(Timestamp lastUpdate) {
		this.lastUpdate = lastUpdate;
	}

	public String getLowercaseTitle() {
		return lowercaseTitle;
	}

	public void setLowercaseTitle(String lowercaseTitle) {
		this.lowercaseTitle = lowercaseTitle;
	}

	public String getOrgId() {
		return orgId;
	}

	public void setOrgId(String orgId) {
		this.orgId = orgId;
	}

	public short getPostModerationEnabled() {
		return postModerationEnabled;
	}

	public void setPostModerationEnabled(short postModerationEnabled) {
		this.postModerationEnabled = postModerationEnabled;
	}

	public short getPreModerationEnabled() {
		return preModerationEnabled;
	}

	public void setPreModerationEnabled(short preModerationEnabled) {
		this.preModerationEnabled = preModerationEnabled;
	}

	public long getRemovedSize() {
		return removedSize;
	}

	public void setRemovedSize(long removedSize) {
		this.removedSize = removedSize;
	}

	public short getSharingIntent() {
		return sharingIntent;
	}

	public void setSharingIntent(short sharingIntent) {
		this.sharingIntent = sharingIntent;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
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

	public String getThemeName() {
		return themeName;
	}

	public void setThemeName(String themeName) {
		this.themeName = themeName;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public short getType() {
		return type;
	}

	public void setType(short type) {
		this.type = type;
	}

	public short getVisibilityComputed() {
		return visibilityComputed;
	}

	public void setVisibilityComputed(short visibilityComputed) {
		this.visibilityComputed = visibilityComputed;
	}

	public Timestamp getVsblityComputedLastUpdate() {
		return vsblityComputedLastUpdate;
	}

	public void setVsblityComputedLastUpdate(Timestamp vsblityComputedLastUpdate) {
		this.vsblityComputedLastUpdate = vsblityComputedLastUpdate;
	}

	public Policy getPolicy() {
		return this.policy;
	}

	/**
	 * Changes POLICY_ID on flush, but policyId is not updated by this call and can disagree with
	 * the new policy until the entity is reloaded.
	 */
	public void setPolicy(Policy policy) {
		this.policy = policy;
	}
	
	public User getOwnerUser() {
		return this.ownerUser;
	}
	
	/**
	 * On flush this writes OWNER_USER_ID from the given User; passing null clears the reference.
	 */
	public void setOwnerUser( User user) {
		this.ownerUser=user;
	}

	public User getLastUpdateUser() {
		return this.lastUpdateUser;
	}
	
	public void setLastUpdateUser( User user) {
		this.lastUpdateUser=user;
	}

	/**
	 * Changes only the in-memory string; because the column mapping is read-only, a refresh or
	 * reload replaces it with the stored value.
	 */
	public void setPolicyId(String policyId) {
		this.policyId = policyId;
	}

	public String getPolicyId() {
		return policyId;
	}

	
	
}
