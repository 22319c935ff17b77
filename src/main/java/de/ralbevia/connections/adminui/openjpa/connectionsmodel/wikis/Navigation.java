/*
 * Holds one row of WIKIS.NAVIGATION: page, parent and wiki identifiers, a child count, a display
 * order, the last updater and a numeric ID. The class only stores these values and adds no logic
 * of its own.
 */
package de.ralbevia.connections.adminui.openjpa.connectionsmodel.wikis;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "NAVIGATION", schema = "WIKIS")
public class Navigation implements Serializable{
	private static final long serialVersionUID = -3010370672719744506L;

	@Column(name = "CHILD_CNT")
	private int childCount;
	
	@Column(name = "LAST_UPDATE_USER_ID")
	private String lastUpdateUserId;
	
	@Column(name = "DISPLAY_ORDER")
	private int displayOrder;
	
	@Column(name = "MEDIA_PARENT_ID")
	private String parentId;
	
	@Column(name = "MEDIA_ID")
	private String pageId;
	
	@Column(name = "LIBRARY_ID")
	private String wikiId;
	
	/**
	 * Unlike the string identifiers used by the other classes in this package, this row key is a
	 * long.
	 */
	@Column(name = "ID")
	private long id;
	
	public Navigation() {
		super();
	}

	public void setChildCount(int childCount) {
		this.childCount = childCount;
	}

	public int getChildCount() {
		return childCount;
	}

	public void setLastUpdateUserId(String lastUpdateUserId) {
		this.lastUpdateUserId = lastUpdateUserId;
	}

	public String getLastUpdateUserId() {
		return lastUpdateUserId;
	}

	/**
	 * displayOrder and parentId have getters but no setters, so callers can read them but cannot
	 * change them through this class; their values come from the mapped columns.
	 */
	public int getDisplayOrder() {
		return displayOrder;
	}

	public String getParentId() {
		return parentId;
	}

	public void setPageId(String pageId) {
		this.pageId = pageId;
	}

	public String getPageId() {
		return pageId;
	}

	public void setWikiId(String wikiId) {
		this.wikiId = wikiId;
	}

	public String getWikiId() {
		return wikiId;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getId() {
		return id;
	}
	
}
