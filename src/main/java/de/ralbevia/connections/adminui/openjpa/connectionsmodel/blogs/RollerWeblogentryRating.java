/*
 * Maps BLOGS.roller_weblogentry_rating rows, each a user's rating of one blog entry. The rows are
 * keyed by the pair of entry id and user id through RatingPK, and the key strings share their
 * columns with the entry and user relations.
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
 * The persistent class for the roller_weblogentry_rating database table.
 * 
 */
@IdClass(RatingPK.class)
@Entity
@Table(name = "roller_weblogentry_rating", schema = "BLOGS")
public class RollerWeblogentryRating {

	@Id
	@Column(name = "entryid", length = 48)
	private String entryid;

	@Id
	@Column(name = "userid")
	private String userid;

	/**
	 * Weblogentry.likes refers to this field by the name "entry", so renaming it breaks that
	 * mapping.
	 */
	@ManyToOne
	@JoinColumn(name = "entryid")
	private Weblogentry entry;

	@ManyToOne
	@JoinColumn(name = "userid")
	private Rolleruser user;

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
