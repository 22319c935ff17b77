/*
 * Maps BLOGS.roller_comment_rating rows, each a user's rating of one comment, keyed by the pair of
 * comment id and user id through the RatingPK id class. The key strings and the entry and user
 * relations share the commentid and userid columns.
 */
package de.ralbevia.connections.adminui.openjpa.connectionsmodel.blogs;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.IdClass;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * The persistent class for the roller_comment_rating database table.
 * 
 */
@IdClass(RatingPK.class)
@Entity
@Table(name = "roller_comment_rating", schema = "BLOGS")
public class RollerCommentRating {

	@Id
	@Column(name = "commentid", length = 48)
	private String entryid;

	@Id
	@Column(name = "userid")
	private String userid;

	/**
	 * RollerComment.likes refers to this field by the name "entry", so renaming it breaks that
	 * mapping.
	 */
	@ManyToOne
	@JoinColumn(name = "commentid")
	private RollerComment entry;

	@ManyToOne
	@JoinColumn(name = "userid")
	private Rolleruser user;

	/**
	 * Lazy fetch asks the provider not to load the Website until it is accessed.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "websiteid")
	private Website blog;

	public Rolleruser getUser() {
		return user;
	}

	public void setUser(Rolleruser user) {
		this.user = user;
	}

	public Website getBlog() {
		return blog;
	}

	public void setBlog(Website blog) {
		this.blog = blog;
	}

}
