/*
 * Maps one blogroll link for reading only: the class has getters but no setters, so every field
 * comes from a loaded row.
 */
package de.ralbevia.connections.adminui.openjpa.connectionsmodel.blogs;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * A link in the blogroll of a blog (BLOGS.bookmark).
 */
@Entity
@Table(name = "bookmark", schema = "BLOGS")
public class Bookmark {

	@Id
	@Column(name = "id", length = 48)
	private String id;

	/**
	 * The owning blog is kept as a bare id with no relation mapped, so loading a bookmark never
	 * loads the Website.
	 */
	@Column(name = "websiteid", length = 48)
	private String blogId;

	@Column(name = "name")
	private String name;

	@Column(name = "description")
	private String description;

	@Column(name = "feedurl")
	private String feedUrl;

	@Column(name = "image")
	private String imageUrl;

	@Column(name = "priority")
	private int priority;

	public String getId() {
		return id;
	}

	public String getBlogId() {
		return blogId;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public String getFeedUrl() {
		return feedUrl;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public int getPriority() {
		return priority;
	}
}
