/*
 * Mutable record for a blog or a blog entry, with a getter and setter for each instance field and
 * no validation or copying. It can be built empty and filled by setters, or built with nineteen
 * fields set at once, leaving the rest at their defaults. Arrays and Dates are stored and returned
 * as the same references, so callers share them with this object. getType derives a type string
 * from the isBlogEntry flag.
 */
package com.ibm.ilel.seedlist.retriever.connections.blogs.data;

import java.util.Date;

/**
 * A data structure representing a blog entry in blogs
 * 
 * 
 */
public class BlogsEntry {

	/**
	 * Returned by getType when isBlogEntry is true; BLOG_TYPE below is returned otherwise.
	 */
	private static String BLOG_ENTRY_TYPE = "blogs/entry";
	private static String BLOG_TYPE = "application/blog";

	private String id;
	private String url;
	private String authorUUID;
	private String authorName;
	private String authorEmail;
	private String content;
	private String locale;
	private String contentType;
	private String title;
	private String summary;
	/**
	 * These three flags start false and neither constructor sets them, so they change only through
	 * their setters.
	 */
	private boolean isDraft = false;
	private boolean isQuarantined = false;
	private boolean isDeleted = false;
	/**
	 * blogId and blogName default to empty strings, and tags, comments and members to zero-length
	 * arrays, so a record from the empty constructor gives "" or empty arrays here rather than
	 * null.
	 */
	private String blogId = "";
	private String blogName = "";
	private String[] tags = new String[0];
	private BlogsEntryComment[] comments = new BlogsEntryComment[0];
	/**
	 * Numeric fields default to 0, and the Date and remaining String fields default to null, until
	 * a constructor or setter assigns them.
	 */
	private int rating;
	private Date lastModifiedDate;
	private String handle;
	private String anchor;
	private int visits;
	private boolean isCommunityBlog;
	private String parentCommunityUID;
	private boolean isBlogPublic;
	private Date publishDate;
	/**
	 * Defaults to false, so getType answers BLOG_TYPE unless setBlogEntry(true) has been called.
	 */
	private boolean isBlogEntry;
	/**
	 * blogEntriesCount and commentsCount are stored on their own; nothing here keeps commentsCount
	 * equal to the length of the comments array.
	 */
	private int blogEntriesCount;
	private int commentsCount;
	private String[] members = new String[0];

	/**
	 * Constructs an empty blog entry
	 */
	public BlogsEntry() {
	}

	/**
	 * Constructs a complete blog entry.
	 * 
	 * @param newId
	 *            blog entry Unique Id
	 * @param newUrl
	 *            blog base URL
	 * @param newAuthorUUID
	 *            entry author user UUID
	 * @param newAuthorName
	 *            entry author name
	 * @param newAuthorEmail
	 *            entry author email
	 * @param newContent
	 *            entry content
	 * @param newLocale
	 *            entry locale
	 * @param newContentType
	 *            entry content type
	 * @param newTitle
	 *            entry title
	 * @param newSummary
	 *            entry summary
	 * @param newTags
	 *            entry tags
	 * @param newRating
	 *            entry rating
	 * @param newLastModifiedDate
	 *            entry last modified date
	 * @param newHandle
	 *            entry owner unique handle
	 * @param newAnchor
	 *            entry unique anchor
	 * @param newVisits
	 *            entry visits count
	 * @param newCommunityBlog
	 *            controls if entry's blog is also a community blog
	 * @param newParentCommunityUID
	 *            if this entry is an entry of a community blog it holds the
	 *            parent blog community UID
	 * @param newBlogPublic
	 *            indicates if the blog is publicly accessible or not
	 */
	public BlogsEntry(String newId, String newUrl, String newAuthorUUID, String newAuthorName, String newAuthorEmail, String newContent, String newLocale,
			String newContentType, String newTitle, String newSummary, String[] newTags, int newRating, Date newLastModifiedDate, String newHandle,
			String newAnchor, int newVisits, boolean newCommunityBlog, String newParentCommunityUID, boolean newBlogPublic) {

		// Each argument is assigned as given, with no null checks. Fields not listed here (draft,
		// quarantine and delete flags, blog id and name, comments, publish date, counts, members)
		// keep their defaults.
		this.id = newId;
		this.url = newUrl;
		this.authorUUID = newAuthorUUID;
		this.authorName = newAuthorName;
		this.authorEmail = newAuthorEmail;
		this.content = newContent;
		this.locale = newLocale;
		this.contentType = newContentType;
		this.title = newTitle;
		this.summary = newSummary;
		// Replaces the empty default array, so passing null leaves tags null, and later writes to
		// the caller's array show through getTags.
		this.tags = newTags;
		this.rating = newRating;
		// The Date is shared rather than copied, so mutating it afterwards changes this entry's
		// last modified date.
		this.lastModifiedDate = newLastModifiedDate;
		this.handle = newHandle;
		this.anchor = newAnchor;
		this.visits = newVisits;
		this.isCommunityBlog = newCommunityBlog;
		this.parentCommunityUID = newParentCommunityUID;
		this.isBlogPublic = newBlogPublic;
	}

	public boolean isBlogPublic() {
		return isBlogPublic;
	}

	public void setBlogPublic(boolean isBlogPublic) {
		this.isBlogPublic = isBlogPublic;
	}

	public boolean isCommunityBlog() {
		return isCommunityBlog;
	}

	public void setCommunityBlog(boolean isCommunityBlog) {
		this.isCommunityBlog = isCommunityBlog;
	}

	public String getParentCommunityUID() {
		return parentCommunityUID;
	}

	public void setParentCommunityUID(String parentCommunityUID) {
		this.parentCommunityUID = parentCommunityUID;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getVisits() {
		return visits;
	}

	public void setVisits(int visits) {
		this.visits = visits;
	}

	public String getAuthorUUID() {
		return authorUUID;
	}

	public void setAuthorUUID(String authorUUID) {
		this.authorUUID = authorUUID;
	}

	public String getAuthorEmail() {
		return authorEmail;
	}

	public void setAuthorEmail(String authorEmail) {
		this.authorEmail = authorEmail;
	}

	public String getAuthorName() {
		return authorName;
	}

	public void setAuthorName(String authorName) {
		this.authorName = authorName;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getRating() {
		return rating;
	}

	public void setRating(int rating) {
		this.rating = rating;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	/**
	 * Returns the internal array itself; changing its elements changes this entry.
	 */
	public String[] getTags() {
		return this.tags;
	}

	public void setTags(String[] tags) {
		this.tags = tags;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Date getLastModifiedDate() {
		return lastModifiedDate;
	}

	public void setLastModifiedDate(Date lastModifiedDate) {
		this.lastModifiedDate = lastModifiedDate;
	}

	/**
	 * Only setComments fills this array; neither constructor touches it, so it stays empty by
	 * default.
	 */
	public BlogsEntryComment[] getComments() {
		return comments;
	}

	/**
	 * Stores the given array reference, which may be null and then replaces the empty default.
	 */
	public void setComments(BlogsEntryComment[] comments) {
		this.comments = comments;
	}

	public String getContentType() {
		return contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public String getLocale() {
		return locale;
	}

	public void setLocale(String locale) {
		this.locale = locale;
	}

	public boolean isDraft() {
		return isDraft;
	}

	public void setDraft(boolean isDraft) {
		this.isDraft = isDraft;
	}

	public String getBlogId() {
		return blogId;
	}

	public void setBlogId(String blogId) {
		this.blogId = blogId;
	}

	public void setBlogName(String blogName) {
		this.blogName = blogName;
	}

	public String getBlogName() {
		return blogName;
	}

	@Override
	public String toString() {

		// Delegates to Object, so the result shows the class name and hash code, not any field
		// values.
		return super.toString();

	}

	public boolean isQuarantined() {
		return isQuarantined;
	}

	public void setQuarantined(boolean isQuarantined) {
		this.isQuarantined = isQuarantined;
	}

	public String getAnchor() {
		return anchor;
	}

	public void setAnchor(String anchor) {
		this.anchor = anchor;
	}

	public String getHandle() {
		return handle;
	}

	public void setHandle(String handle) {
		this.handle = handle;
	}

	public boolean isDeleted() {
		return isDeleted;
	}

	public void setDeleted(boolean isDeleted) {
		this.isDeleted = isDeleted;
	}

	public Date getPublishDate() {
		return publishDate;
	}

	public void setPublishDate(Date publishDate) {
		this.publishDate = publishDate;
	}

	public boolean isBlogEntry() {
		return isBlogEntry;
	}

	public void setBlogEntry(boolean isBlogEntry) {
		this.isBlogEntry = isBlogEntry;
	}

	/**
	 * For example, after setBlogEntry(true) this returns "blogs/entry"; on a fresh instance it
	 * returns "application/blog".
	 */
	public String getType() {
		return (isBlogEntry() ? BLOG_ENTRY_TYPE : BLOG_TYPE);
	}

	public int getBlogEntriesCount() {
		return blogEntriesCount;
	}

	public void setBlogEntriesCount(int blogEntriesCount) {
		this.blogEntriesCount = blogEntriesCount;
	}

	public int getCommentsCount() {
		return commentsCount;
	}

	public void setCommentsCount(int commentsCount) {
		this.commentsCount = commentsCount;
	}

	/**
	 * Returns the internal array, empty by default, not a copy.
	 */
	public String[] getMembers() {
		return members;
	}

	public void setMembers(String[] members) {
		this.members = members;
	}
}
