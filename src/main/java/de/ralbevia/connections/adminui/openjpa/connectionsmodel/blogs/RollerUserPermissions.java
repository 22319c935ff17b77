/*
 * Maps BLOGS.roller_user_permissions rows, each tying a user id to a blog id with an integer
 * permission mask. Both ids are plain strings rather than relations, so reading a row loads no
 * user or blog.
 */
package de.ralbevia.connections.adminui.openjpa.connectionsmodel.blogs;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "roller_user_permissions", schema = "BLOGS")
public class RollerUserPermissions implements Serializable {

	/**
	 * Fixed so that serialized instances stay readable after recompiling, as long as the fields
	 * are unchanged.
	 */
	private static final long serialVersionUID = 371839911753976371L;
	@Id
	@Column(name = "id", length = 48)
	private String id;

	@Column(name = "user_id", length = 48)
	private String userId;

	@Column(name = "websiteid", length = 48)
	private String websiteId;

	/**
	 * Kept as a raw int; this class does no bit handling on it.
	 */
	@Column(name = "permission_mask")
	private int permissionMask;

	public RollerUserPermissions() {

	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getWebsiteId() {
		return websiteId;
	}

	public void setWebsiteId(String websiteId) {
		this.websiteId = websiteId;
	}

	public int getPermissionMask() {
		return permissionMask;
	}

	public void setPermissionMask(int permissionMask) {
		this.permissionMask = permissionMask;
	}

}
