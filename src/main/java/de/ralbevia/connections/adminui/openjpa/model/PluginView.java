package de.ralbevia.connections.adminui.openjpa.model;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * A view a plugin adds to the application, found by its view id.
 */
@Entity
@Table(name="PLUGIN_VIEW")
public class PluginView {

	@Id
	@Column(name="VIEW_ID")
	private String viewId;

	/** Name of the Plugin that brings this view. */
	@Column(name="PLUGIN_NAME")
	private String plugin;

	@Column(name="NAME")
	private String name;

	/** Comma-separated role names. */
	@Column(name="ROLES")
	private String roles;

	@Column(name="REPLACES")
	private String replaces;

	public String getViewId() {
		return viewId;
	}
	public void setViewId(String viewId) {
		this.viewId = viewId;
	}
	public void setPlugin(String plugin) {
		this.plugin = plugin;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getRoles() {
		return roles;
	}
	public void setRoles(String roles) {
		this.roles = roles;
	}
	public String getReplaces() {
		return replaces;
	}
	public void setReplaces(String replaces) {
		this.replaces = replaces;
	}
}
