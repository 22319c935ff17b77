/*
 * Maps rows of the BLOGS.roller_comment table to blog comments through JPA annotations on the
 * fields, so the provider reads and writes the fields directly and the accessors only pass values
 * through. A comment refers to its blog entry, its owning user, its blog and, optionally, a parent
 * comment. Its likes list is filled from RollerCommentRating rows whose entry field points back to
 * it. The entryid column is mapped twice: as the Weblogentry relation and as the plain entryUuid
 * string.
 */
package de.ralbevia.connections.adminui.openjpa.connectionsmodel.blogs;

import java.sql.Timestamp;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;

/**
 * The persistent class for the roller_comment database table.
 * 
 */
@Entity
@Table(name = "roller_comment", schema = "BLOGS")
public class RollerComment {

	@Id
	@Column(name = "id", length = 48)
	private String id;

	/**
	 * The entry this comment is attached.
	 */
	@ManyToOne
	@JoinColumn(name = "entryid")
	private Weblogentry entry;

	/**
	 * Same entryid column as the entry relation, exposed as the raw id string; both write that
	 * column, so setting one without the other can leave them disagreeing.
	 */
	@Column(name = "entryid")
	private String entryUuid;

	@Column(name = "name")
	private String name;

	/**
	 * References the parent comment.
	 */
	@ManyToOne
	@JoinColumn(name = "replyto", nullable = true)
	private RollerComment parentComment;

	@ManyToOne
	@JoinColumn(name = "userid")
	private Rolleruser owner;

	/**
	 * The length only sizes the column when a schema is generated; nothing here checks the content
	 * length.
	 */
	@Column(name = "content", length = 102400)
	private String content;

	@ManyToOne
	@JoinColumn(name = "websiteid")
	private Website blog;

	/**
	 * Maps the posttime column.
	 */
	@Column(name = "posttime")
	private Timestamp createDate;

	/**
	 * A stored counter, separate from the likes list; nothing in this class keeps the two in step.
	 */
	@Column(name = "ratingcount")
	private int ratingCount;

	/**
	 * Inverse side of RollerCommentRating.entry: this side owns no column, so adding to or
	 * removing from this list alone writes no rating rows.
	 */
	@OneToMany(mappedBy = "entry")
	private List<RollerCommentRating> likes;

	public RollerComment() {
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getId() {
		return this.id;
	}

	public void setEntry(Weblogentry entry) {
		this.entry = entry;
	}

	public Weblogentry getEntry() {
		return entry;
	}

	public void setOwner(Rolleruser owner) {
		this.owner = owner;
	}

	public Rolleruser getOwner() {
		return owner;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getContent() {
		return content;
	}

	public void setBlog(Website blog) {
		this.blog = blog;
	}

	public Website getBlog() {
		return blog;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setCreateDate(Timestamp createDate) {
		this.createDate = createDate;
	}

	public Timestamp getCreateDate() {
		return createDate;
	}

	public String getEntryUuid() {
		return entryUuid;
	}

	public void setEntryUuid(String entryUuid) {
		this.entryUuid = entryUuid;
	}

	public RollerComment getParentComment() {
		return parentComment;
	}

	public void setParentComment(RollerComment parentComment) {
		this.parentComment = parentComment;
	}

	public int getRatingCount() {
		return ratingCount;
	}

	public void setRatingCount(int ratingCount) {
		this.ratingCount = ratingCount;
	}

	public List<RollerCommentRating> getLikes() {
		return likes;
	}

	public void setLikes(List<RollerCommentRating> likes) {
		this.likes = likes;
	}

}
