package com.ibm.ilel.seedlist.retriever.connections.blogs.data;

import java.util.Date;

/**
 * A data structure representing a comment in blogs
 * 
 */
public class BlogsEntryComment {
	/**
	 * The only constructor takes every field, so each comment is built in one step.
	 */
	private String id;
	private String url;
	private String text;
	private Date date;
	private int rating;
	private String authorName;
	private String authorEmail;
	private String authorUUID;

	/**
	 * Constructs a blog entry comment with the given attributes.
	 * 
	 * @param newId
	 *            comment unique ID
	 * @param newUrl
	 *            comment URL
	 * @param newText
	 *            comment text
	 * @param newDate
	 *            comment date
	 * @param newRating
	 *            comment rating
	 * @param newAuthorName
	 *            comment author name
	 * @param newAuthorEmail
	 *            comment author email
	 * @param newAuthorUUID
	 *            comment author UUID
	 */
	public BlogsEntryComment(String newId, String newUrl, String newText,
			Date newDate, int newRating, String newAuthorName,
			String newAuthorEmail, String newAuthorUUID) {
		// No argument is checked. Null values are stored as given and come back unchanged from the
		// getters.
		this.id = newId;
		this.url = newUrl;
		this.text = newText;
		this.date = newDate;
		this.rating = newRating;

		this.authorName = newAuthorName;
		this.authorEmail = newAuthorEmail;
		this.authorUUID = newAuthorUUID;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	/**
	 * Returns the stored Date object itself. A caller mutating it changes this comment's date.
	 */
	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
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

	public String getAuthorUUID() {
		return authorUUID;
	}

	public void setAuthorUUID(String authorUUID) {
		this.authorUUID = authorUUID;
	}

	public int getRating() {
		return rating;
	}

	public void setRating(int rating) {
		this.rating = rating;
	}

}
