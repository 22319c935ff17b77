package de.ralbevia.connections.adminui.openjpa.connectionsmodel.forums;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * Content of a forum node: the text of a description (DESCOFLOW) or a stored file, whose path
 * below the forum content directory is CURI.
 */
@Entity
@Table(name = "DF_CONTENTREF", schema = "FORUM")
public class DfContentRef {

	@Id
	@Column(name = "CREFUUID")
	private String id;

	@Column(name = "CSIZE")
	private long size;

	@Column(name = "CURI")
	private String fileUrl;

	@Column(name = "DESCOFLOW")
	private String description;

	@Column(name = "MIMETYPE")
	private String mimeType;

	public String getFileUrl() {
		return fileUrl;
	}

	public String getDescription() {
		return description;
	}

	public String getMimeType() {
		return mimeType;
	}
}
