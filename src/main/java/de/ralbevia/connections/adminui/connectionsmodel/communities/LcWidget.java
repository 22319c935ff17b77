/*
 * Maps SNCOMM.LC_WIDGET rows keyed by widget instance id, each with a title and a RESOURCE_ID. The
 * RESOURCE_ID column is mapped twice: as the writable resourceId string and as the read-only
 * many-to-one link to the LcExtension whose EXT_RESOURCE_ID matches it.
 */
package de.ralbevia.connections.adminui.connectionsmodel.communities;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

@Entity
@Table(name = "LC_WIDGET", schema="SNCOMM")
public class LcWidget {

	@Column(name = "RESOURCE_ID")
	private String resourceId;

	/**
	 * Insertable and updatable are false because resourceId already writes this column; to change
	 * the stored link, set resourceId, since setCommunityWidget alone does not change the column.
	 */
	@ManyToOne
	@JoinColumn(name="RESOURCE_ID", referencedColumnName="EXT_RESOURCE_ID", insertable=false, updatable=false)
	private LcExtension communityWidget;

	@Id
	@Column(name = "WIDGET_INSTANCE_ID")
	private String widgetInstanceId;

	@Column(name = "TITLE")
	private String title;

	public String getResourceId() {
		return resourceId;
	}


	public void setResourceId(String resourceId) {
		this.resourceId = resourceId;
	}


	public String getWidgetInstanceId() {
		return widgetInstanceId;
	}


	public void setWidgetInstanceId(String widgetInstanceId) {
		this.widgetInstanceId = widgetInstanceId;
	}


	public String getTitle() {
		return title;
	}


	public void setTitle(String title) {
		this.title = title;
	}


	public LcExtension getCommunityWidget() {
		return communityWidget;
	}


	public void setCommunityWidget(LcExtension communityWidget) {
		this.communityWidget = communityWidget;
	}
}
