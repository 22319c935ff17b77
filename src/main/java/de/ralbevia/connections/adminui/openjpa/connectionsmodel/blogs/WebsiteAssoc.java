/*
 * Maps BLOGS.websiteassoc rows, each linking a blog id in websiteid to the id held in associd,
 * kept here as communityUuid. All three values are plain strings, with no relations.
 */
package de.ralbevia.connections.adminui.openjpa.connectionsmodel.blogs;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * The persistent class for the WEBSITEASSOC database table.
 * 
 */
@Entity
@Table(name = "websiteassoc", schema = "BLOGS")
public class WebsiteAssoc {

	@Id
	private String id;

	@Column(name = "websiteid")
	private String blogUuid;

	@Column(name = "associd")
	private String communityUuid;

	public WebsiteAssoc() {
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getId() {
		return this.id;
	}

	public void setBlogUuid(String blogUuid) {
		this.blogUuid = blogUuid;
	}

	public String getBlogUuid() {
		return blogUuid;
	}

	public void setCommunityUuid(String communityUuid) {
		this.communityUuid = communityUuid;
	}

	public String getCommunityUuid() {
		return communityUuid;
	}

}
