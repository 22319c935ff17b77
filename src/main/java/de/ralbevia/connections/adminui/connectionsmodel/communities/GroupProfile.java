/*
 * Maps rows of SNCOMM.GROUPPROFILE to a plain JPA entity keyed by the group identifier, with the
 * directory identifier and name as further columns reached through getters and setters.
 */
package de.ralbevia.connections.adminui.connectionsmodel.communities;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "GROUPPROFILE", schema = "SNCOMM")
public class GroupProfile {

	/**
	 * GROUP_UUID is the only key column, so a lookup by key returns at most one profile per group
	 * identifier.
	 */
	@Id
	@Column(name = "GROUP_UUID")
	private String groupUuid;

	@Column(name = "DIRECTORY_UUID")
	private String directoryUuid;

	@Column(name = "NAME")
	private String name;

	public void setGroupUuid(String groupUuid) {
		this.groupUuid = groupUuid;
	}

	public String getGroupUuid() {
		return groupUuid;
	}

	public void setDirectoryUuid(String directoryUuid) {
		this.directoryUuid = directoryUuid;
	}

	public String getDirectoryUuid() {
		return directoryUuid;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
