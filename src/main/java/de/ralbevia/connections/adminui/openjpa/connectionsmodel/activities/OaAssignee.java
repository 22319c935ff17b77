/*
 * JPA entity for ACTIVITIES.OA_ASSIGNEE, which ties an activity and a node to an assigned member.
 */
package de.ralbevia.connections.adminui.openjpa.connectionsmodel.activities;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

@Entity
@Table(name="OA_ASSIGNEE", schema="ACTIVITIES")
public class OaAssignee  {
    /**
     * The key is assigned by the caller, since no generator is declared.
     */
    @Id
    @Column(name="ASSIGNEEUUID", length=36)
	private String id;
    /**
     * The activity and node stay raw UUID strings, while the member is a mapped relation.
     */
    @Column(name="ACTIVITYUUID")
	private String activityUuid;
    @Column(name="NODEUUID")
	private String nodeUuid;
    /**
     * Loads the OaMemberprofile whose key matches MEMBERID; the column may be null, so getMember
     * can return null.
     */
    @ManyToOne
    @JoinColumn(name="MEMBERID",nullable = true)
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
