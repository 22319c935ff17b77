/*
 * Maps one row of SNCOMM.COMMUNITY to a JPA entity, with its scalar columns as fields and its
 * links to profiles, members, refs, calendar events and tags as relations. Every accessor just
 * reads or writes its field. No method derives one value from another or checks its input, so the
 * counts, the lowered name and the flags hold whatever the database or the caller put there. The
 * four collection fields are inverse sides mapped by a community field in each child entity, so
 * the child rows carry the foreign key and the provider fills these sets from them.
 */
package de.ralbevia.connections.adminui.openjpa.connectionsmodel.communities;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;

/**
 * The table is qualified with SNCOMM, so queries through this entity address that schema whatever
 * the connection's default schema is.
 */
@Entity
@Table(schema = "SNCOMM", name = "COMMUNITY")
public class Community implements Serializable {
	/**
	 * Fixed at 1, so serialized instances stay readable across rebuilds while the field layout
	 * stays compatible; changing it makes earlier serialized forms fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Primary key, assigned by the caller because no generation strategy is declared; the child
	 * entities join back on this value.
	 */
	@Id
	@Column(name = "COMMUNITY_UUID")
	private String communityUuid;

	@Column(name = "COMMUNITY_THEME")
	private String communityTheme;

	@Column(name = "COMMUNITY_TYPE")
	private String communityType;

	@Column(name = "CREATED")
	private Timestamp created;

	@Column(name = "DESCRIPTION")
	private String description;

	/**
	 * Marked as a large object, so the expanded text goes to a LOB column rather than a
	 * size-limited string column, apart from the shorter DESCRIPTION field.
	 */
	@Lob
	@Column(name = "DESCRIPTIONEX")
	private String descriptionExpanded;

	/**
	 * Holds the raw DELETE_STATE number. isDeleted returns it unchanged, so callers compare the
	 * Short themselves and must handle null when the column is null.
	 */
	@Column(name = "DELETE_STATE")
	private Short deleted;

	/**
	 * The group, member and people counts are plain stored columns. Nothing here recomputes them
	 * from the members set, so they can disagree with it until something writes them.
	 */
	@Column(name = "GROUP_COUNT")
	private BigDecimal groupCount;

	@Column(name = "HANDLE")
	private String handle;

	@Column(name = "IMAGE_UPDATED")
	private Timestamp imageUpdated;

	@Column(name = "INTERNAL_ONLY")
	private Short internalOnly;

	@Column(name = "LASTMOD")
	private Timestamp lastmod;

	/**
	 * Set independently of name; no setter here lowercases name into this field.
	 */
	@Column(name = "LOWER_NAME")
	private String lowerName;

	/**
	 * A primitive boolean, so it reads false on a new object that has not been set.
	 */
	@Column(name = "LIST_WHEN_PRIVATE")
	private boolean listWhenPrivate;

	@Column(name = "MEMBER_COUNT")
	private BigDecimal memberCount;

	@Column(name = "MEMBER_UPDATED")
	private Timestamp memberUpdated;

	@Column(name = "NAME")
	private String name;

	@Column(name = "ORG_ID")
	private String orgId;

	@Column(name = "OWNER")
	private String owner;

	@Column(name = "PARENT_UUID")
	private String parentUuid;

	@Column(name = "PEOPLE_COUNT")
	private BigDecimal peopleCount;

	@Column(name = "PLAIN_DESCR")
	private String plainDescr;

	@Column(name = "POST_MODERATION")
	private Short postModeration;

	@Column(name = "PRE_MODERATION")
	private Short preModeration;

	@Column(name = "REF_UPDATED")
	private Timestamp refUpdated;

	@Column(name = "TAGS_LIST")
	private String tagsList;

	/**
	 * Joined through CREATED_BY. As a many-to-one it loads eagerly by JPA default, so reading a
	 * community also brings in this profile.
	 */
	@ManyToOne
	@JoinColumn(name = "CREATED_BY")
	private Memberprofile memberprofile1;

	/**
	 * Joined through LASTMOD_BY and loaded the same way as the CREATED_BY profile.
	 */
	@ManyToOne
	@JoinColumn(name = "LASTMOD_BY")
	private Memberprofile memberprofile2;



	/**
	 * Inverse side: the community field of Member owns the foreign key, so adding to this set
	 * without setting that field writes nothing. One-to-many sets load lazily by JPA default.
	 */
	@OneToMany(mappedBy = "community")
	private Set<Member> members;

	@OneToMany(mappedBy = "community")
	private Set<Ref> refs;
	
	/**
	 * Filled from Event rows whose community relation joins on CALENDAR_UUID, so calendar events
	 * appear here through that column.
	 */
	@OneToMany(mappedBy = "community")
	private Set<Event> events;
	
	@OneToMany(mappedBy = "community")
	private Set<Tag> tags;
	
	@Column(name = "START_PAGE")
	private String startPage;

	public String getCommunityUuid() {
		return communityUuid;
	}

	/**
	 * Named like a boolean test but returns the stored Short, which may be null.
	 */
	public Short isDeleted() {
		return deleted;
	}

	public void setCommunityUuid(String communityUuid) {
		this.communityUuid = communityUuid;
	}

	public String getCommunityTheme() {
		return communityTheme;
	}

	public void setCommunityTheme(String communityTheme) {
		this.communityTheme = communityTheme;
	}

	public String getCommunityType() {
		return communityType;
	}

	public void setCommunityType(String communityType) {
		this.communityType = communityType;
	}

	public Timestamp getCreated() {
		return created;
	}

	public void setCreated(Timestamp created) {
		this.created = created;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public BigDecimal getGroupCount() {
		return groupCount;
	}

	public void setGroupCount(BigDecimal groupCount) {
		this.groupCount = groupCount;
	}

	public String getHandle() {
		return handle;
	}

	public void setHandle(String handle) {
		this.handle = handle;
	}

	public Timestamp getImageUpdated() {
		return imageUpdated;
	}

	public void setImageUpdated(Timestamp imageUpdated) {
		this.imageUpdated = imageUpdated;
	}

	public Short getInternalOnly() {
		return internalOnly;
	}

	public void setInternalOnly(Short internalOnly) {
		this.internalOnly = internalOnly;
	}

	public Timestamp getLastmod() {
		return lastmod;
	}

	public void setLastmod(Timestamp lastmod) {
		this.lastmod = lastmod;
	}

	public String getLowerName() {
		return lowerName;
	}

	public void setLowerName(String lowerName) {
		this.lowerName = lowerName;
	}

	public BigDecimal getMemberCount() {
		return memberCount;
	}

	public void setMemberCount(BigDecimal memberCount) {
		this.memberCount = memberCount;
	}

	public Timestamp getMemberUpdated() {
		return memberUpdated;
	}

	public void setMemberUpdated(Timestamp memberUpdated) {
		this.memberUpdated = memberUpdated;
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

	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public String getParentUuid() {
		return parentUuid;
	}

	public void setParentUuid(String parentUuid) {
		this.parentUuid = parentUuid;
	}

	public BigDecimal getPeopleCount() {
		return peopleCount;
	}

	public void setPeopleCount(BigDecimal peopleCount) {
		this.peopleCount = peopleCount;
	}

	public String getPlainDescr() {
		return plainDescr;
	}

	public void setPlainDescr(String plainDescr) {
		this.plainDescr = plainDescr;
	}

	public Short getPostModeration() {
		return postModeration;
	}

	public void setPostModeration(Short postModeration) {
		this.postModeration = postModeration;
	}

	public Short getPreModeration() {
		return preModeration;
	}

	public void setPreModeration(Short preModeration) {
		this.preModeration = preModeration;
	}

	public Timestamp getRefUpdated() {
		return refUpdated;
	}

	public void setRefUpdated(Timestamp refUpdated) {
		this.refUpdated = refUpdated;
	}

	public String getTagsList() {
		return tagsList;
	}

	public void setTagsList(String tagsList) {
		this.tagsList = tagsList;
	}

	public Memberprofile getMemberprofile1() {
		return memberprofile1;
	}

	public void setMemberprofile1(Memberprofile memberprofile1) {
		this.memberprofile1 = memberprofile1;
	}

	public Memberprofile getMemberprofile2() {
		return memberprofile2;
	}

	public void setMemberprofile2(Memberprofile memberprofile2) {
		this.memberprofile2 = memberprofile2;
	}

	public Set<Member> getMembers() {
		return members;
	}

	/**
	 * Replaces the set reference only. It does not update the community field on the elements, and
	 * that field is what persistence reads.
	 */
	public void setMembers(Set<Member> members) {
		this.members = members;
	}

	public Set<Ref> getRefs() {
		return refs;
	}

	public void setRefs(Set<Ref> refs) {
		this.refs = refs;
	}

	public Set<Tag> getTags() {
		return tags;
	}

	public void setTags(Set<Tag> tags) {
		this.tags = tags;
	}

	public String getStartPage() {
		return startPage;
	}

	public void setStartPage(String startPage) {
		this.startPage = startPage;
	}
	public Set<Event> getEvents() {
		return events;
	}

	public void setEvents(Set<Event> events) {
		this.events = events;
	}

	public boolean isListWhenPrivate() {
		return listWhenPrivate;
	}

	public void setListWhenPrivate(boolean listWhenPrivate) {
		this.listWhenPrivate = listWhenPrivate;
	}

	public String getDescriptionExpanded() {
		return descriptionExpanded;
	}

	public void setDescriptionExpanded(String descriptionExpanded) {
		this.descriptionExpanded = descriptionExpanded;
	}
	
	

}
