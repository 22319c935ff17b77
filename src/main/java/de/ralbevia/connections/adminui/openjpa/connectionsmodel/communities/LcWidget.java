package de.ralbevia.connections.adminui.openjpa.connectionsmodel.communities;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * Maps SNCOMM.LC_WIDGET, keyed by WIDGET_INSTANCE_ID.
 */
@Entity
@Table(schema="SNCOMM", name="LC_WIDGET")
public class LcWidget {

	@Column(name="RESOURCE_ID")
	private String resourceId;

	/**
	 * Joins RESOURCE_ID to the extension's EXT_RESOURCE_ID, which is the community UUID, not to
	 * its EXT_KEY. resourceId maps the same column, so the two must name the same value when
	 * written.
	 */
	@ManyToOne
	@JoinColumn(name="RESOURCE_ID", referencedColumnName="EXT_RESOURCE_ID")
	private LcExtension communityWidget;


	@Id
	@Column(name="WIDGET_INSTANCE_ID")
	private String widgetInstanceId;

	@Column(name="TITLE")
	private String title;

	/**
	 * @return the resourceId
	 */
	public String getResourceId() {
		return resourceId;
	}

	/**
	 * @param resourceId the resourceId to set
	 */
	public void setResourceId(String resourceId) {
		this.resourceId = resourceId;
	}

	/**
	 * @return the widgetInstanceId
	 */
	public String getWidgetInstanceId() {
		return widgetInstanceId;
	}

	/**
	 * @param widgetInstanceId the widgetInstanceId to set
	 */
	public void setWidgetInstanceId(String widgetInstanceId) {
		this.widgetInstanceId = widgetInstanceId;
	}

	/**
	 * @return the title
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * @param title the title to set
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * @return the communityWidget
	 */
	public LcExtension getCommunityWidget() {
		return communityWidget;
	}

	/**
	 * @param communityWidget the communityWidget to set
	 */
	public void setCommunityWidget(LcExtension communityWidget) {
		this.communityWidget = communityWidget;
	}

}
