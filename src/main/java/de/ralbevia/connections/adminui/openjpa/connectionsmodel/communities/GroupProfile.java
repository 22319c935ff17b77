/*
 * Maps one row of SNCOMM.GROUPPROFILE to a JPA entity keyed by GROUP_UUID, which also carries the
 * directory UUID and name columns. The accessors only read and write the fields that the
 * persistence provider fills from those columns.
 */
package de.ralbevia.connections.adminui.openjpa.connectionsmodel.communities;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(schema="SNCOMM", name="GROUPPROFILE")
public class GroupProfile {
	/**
	 * GROUP_UUID is the primary key, so the value held here is what identifies the row when it is
	 * persisted or looked up.
	 */
	@Id
	@Column(name="GROUP_UUID")
    private String groupUuid;
	@Column(name="DIRECTORY_UUID")
    private String directoryUuid;
	@Column(name="NAME")
	private String name;

    /**
     * @param groupUuid the groupUuid to set
     */
    public void setGroupUuid(String groupUuid) {
        this.groupUuid = groupUuid;
    }

    /**
     * @return the groupUuid
     */
    public String getGroupUuid() {
        return groupUuid;
    }

    /**
     * @param directoryUuid the directoryUuid to set
     */
    public void setDirectoryUuid(String directoryUuid) {
        this.directoryUuid = directoryUuid;
    }

    /**
     * @return the directoryUuid
     */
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
