/*
 * Maps BLOGS.weblogentry rows, each a blog post with its title, text, author, blog, timestamps,
 * status and counters, through field annotations; the accessors hold no logic. The tags and likes
 * lists are inverse sides, filled from RollerWeblogentrytag and RollerWeblogentryRating rows whose
 * entry field points back here. RollerComment also refers to this class through its entry field,
 * but this class maps no list of comments. The two status constants name the values the status
 * column is meant to hold.
 */
package de.ralbevia.connections.adminui.openjpa.connectionsmodel.blogs;

import java.sql.Timestamp;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;

/**
 * The persistent class for the weblogentry database table.
 * 
 */
@Entity
@Table(name = "weblogentry", schema = "BLOGS")
public class Weblogentry {

	@Id
	@Column(name = "id", length = 48)
	private String id;

	@Column(name = "title", length = 255)
	private String title;

	@Lob
	@Column(name = "text", length = 102400)
	private String text;

	@ManyToOne
	@JoinColumn(name = "userid")
	private Rolleruser user;

	@ManyToOne
	@JoinColumn(name = "websiteid")
	private Website blog;

	@Column(name = "pubtime")
	private Timestamp pubtime;

	@Column(name = "updatetime")
	private Timestamp updatetime;

	/**
	 * Inverse side of RollerWeblogentrytag.entry; changing this list alone writes no tag rows.
	 */
	@OneToMany(mappedBy = "entry")
	private List<RollerWeblogentrytag> tags;

	/**
	 * Maps the anchor column.
	 */
	@Column(name = "anchor")
	private String handle;

	@Column(name = "isgraduated")
	private boolean graduated;

	/**
	 * A stored counter, separate from the likes list; nothing here recomputes it from the ratings.
	 */
	@Column(name = "ratingcount")
	private int ratingcount;

	@Column(name = "plugins")
	private String plugins;

	/**
	 * A wrapper type, so a NULL column reads as null; the getter returns it as is, and unboxing
	 * that null throws NullPointerException.
	 */
	@Column(name = "allowcomments")
	private Short allowComments;

	/**
	 * Maps the commentdays column.
	 */
	@Column(name = "commentdays")
	private int numberOfDaysCommented;

	@Column(name = "mediaurl")
	private String mediaUrl;

	/**
	 * Up to 20 characters; setStatus does not check that the value is one of the constants below.
	 */
	@Column(name = "status", length = 20)
	private String status;

	@OneToMany(mappedBy = "entry")
	private List<RollerWeblogentryRating> likes;

	/**
	 * Status values compared against the status column.
	 */
	public static final String STATUS_POSTED = "POSTED";
	public static final String STATUS_DRAFT = "DRAFT";

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Timestamp getPubtime() {
		return this.pubtime;
	}

	public void setPubtime(Timestamp pubtime) {
		this.pubtime = pubtime;
	}

	public Timestamp getUpdatetime() {
		return updatetime;
	}

	public void setUpdatetime(Timestamp updatetime) {
		this.updatetime = updatetime;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getText() {
		return this.text;
	}

	public void setUser(Rolleruser user) {
		this.user = user;
	}

	public Rolleruser getUser() {
		return user;
	}

	public void setBlog(Website blog) {
		this.blog = blog;
	}

	public Website getBlog() {
		return this.blog;
	}

	public void setTags(List<RollerWeblogentrytag> tags) {
		this.tags = tags;
	}

	public List<RollerWeblogentrytag> getTags() {
		return this.tags;
	}

	public void setHandle(String handle) {
		this.handle = handle;
	}

	public String getHandle() {
		return handle;
	}

	public void setPlugins(String plugins) {
		this.plugins = plugins;
	}

	public String getPlugins() {
		return this.plugins;
	}

	/**
	 * Takes a primitive short, so this setter cannot put null back into the field.
	 */
	public void setAllowComments(short allowComments) {
		this.allowComments = allowComments;
	}

	public Short getAllowComments() {
		return this.allowComments;
	}

	public void setNumberOfDaysCommented(int numberOfDaysCommented) {
		this.numberOfDaysCommented = numberOfDaysCommented;
	}

	public int getNumberOfDaysCommented() {
		return numberOfDaysCommented;
	}

	public void setMediaUrl(String mediaUrl) {
		this.mediaUrl = mediaUrl;
	}

	public String getMediaUrl() {
		return mediaUrl;
	}

	public void setRatingcount(int ratingcount) {
		this.ratingcount = ratingcount;
	}

	public int getRatingcount() {
		return ratingcount;
	}

	public String getStatus() {
		return this.status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public boolean isGraduated() {
		return graduated;
	}

	public void setGraduated(boolean graduated) {
		this.graduated = graduated;
	}

	public List<RollerWeblogentryRating> getLikes() {
		return likes;
	}

	public void setLikes(List<RollerWeblogentryRating> likes) {
		this.likes = likes;
	}

}
