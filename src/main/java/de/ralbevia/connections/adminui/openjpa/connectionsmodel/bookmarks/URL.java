package de.ralbevia.connections.adminui.openjpa.connectionsmodel.bookmarks;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * A bookmarked address (DOGEAR.URL), shared by all links to it.
 */
@Entity
@Table(name = "URL", schema = "DOGEAR")
public class URL {

	@Id
	@Column(name = "URL_ID", length = 36)
	private String id;

	@Column(name = "URL")
	private String href;

	public String getHref() {
		return href;
	}
}
