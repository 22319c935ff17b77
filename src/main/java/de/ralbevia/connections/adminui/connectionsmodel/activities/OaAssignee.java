/*
 * JPA entity for ACTIVITIES.OA_ASSIGNEE, tying an activity uuid and a node uuid to a member
 * profile through the MEMBERID join. The activity and node are kept as plain id strings, while the
 * member is loaded as an OaMemberprofile.
 */
package de.ralbevia.connections.adminui.connectionsmodel.activities;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

@Entity
@Table(name="OA_ASSIGNEE",schema="ACTIVITIES")
public class OaAssignee {
	@Id
	@Column(name="ASSIGNEEUUID",length=36)
	private String id;
	
	@Column(name="ACTIVITYUUID")
	private String activityUuid;
	
	@Column(name="NODEUUID")
	private String nodeUuid;
	
	/**
	 * Optional many-to-one join on MEMBERID, so getMember returns null when that column is null.
	 */
	@ManyToOne
    @JoinColumn(name = "MEMBERID", nullable=true)
    private OaMemberprofile member;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getActivityUuid() {
		return activityUuid;
	}

	public void setActivityUuid(String activityUuid) {
		this.activityUuid = activityUuid;
	}

	public String getNodeUuid() {
		return nodeUuid;
	}

	public void setNodeUuid(String nodeUuid) {
		this.nodeUuid = nodeUuid;
	}

	public OaMemberprofile getMember() {
		return member;
	}

	public void setMember(OaMemberprofile member) {
		this.member = member;
	}

	
}
