/*
 * Maps SNCOMM.LC_EXTENSIONS rows, each keyed by EXT_KEY and tied to a resource through
 * EXT_RESOURCE_ID, carrying an extension type and an optional large binary value. The widgetNames
 * list is the inverse side of LcWidget.communityWidget, so widgets attach here when their
 * RESOURCE_ID equals this row's EXT_RESOURCE_ID.
 */
package de.ralbevia.connections.adminui.connectionsmodel.communities;

import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.OneToMany;
import javax.persistence.Table;

@Entity
@Table(name = "LC_EXTENSIONS", schema = "SNCOMM")
public class LcExtension {
	@Id
	@Column(name = "EXT_KEY", nullable = false, length = 36)
	private String id;
	@Column(name = "EXT_RESOURCE_ID", nullable = false, length = 36)
	private String communityUuid;

	/**
	 * This is the inverse side only, so JPA does not write changes made to this list; the
	 * communityWidget field on LcWidget owns the join.
	 */
	@OneToMany(mappedBy = "communityWidget")
	private List<LcWidget> widgetNames;

	/**
	 * Stored as a LOB and may be null; the getter and setter pass the array itself rather than a
	 * copy.
	 */
	@Lob()
	@Column(name = "EXT_VALUE_EXTENDED", nullable = true)
	private byte[] widgetXmlContent;

	/**
	 * This class has a getter but no setter for it, so its value is filled from the database.
	 */
	@Column(name = "EXT_ID", nullable = false, length = 64)
	private String extensionType;

	public String getExtensionType() {
		return extensionType;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCommunityUuid() {
		return communityUuid;
	}

	public void setCommunityUuid(String communityUuid) {
		this.communityUuid = communityUuid;
	}

	public byte[] getWidgetXmlContent() {
		return widgetXmlContent;
	}

	public void setWidgetXmlContent(byte[] widgetXmlContent) {
		this.widgetXmlContent = widgetXmlContent;
	}


	public List<LcWidget> getWidgetNames() {
		return widgetNames;
	}

	public void setWidgetNames(List<LcWidget> widgetNames) {
		this.widgetNames = widgetNames;
	}
}
