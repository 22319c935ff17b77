/*
 * Maps one comment on an event instance for reading. The instance and the author are loaded as
 * EventInstance and Memberprofile through EVENT_UUID and CREATEDBY, and only the content, creation
 * time and author have getters.
 */
package de.ralbevia.connections.adminui.openjpa.connectionsmodel.communities;

import java.sql.Timestamp;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * A comment on an event instance.
 */
@Entity
@Table(schema = "CALENDAR", name = "CA_EVENTCOMMENT")
public class EventComment {

	@Id
	@Column(name = "COMMENT_UUID")
	private String id;

	@ManyToOne
	@JoinColumn(name = "EVENT_UUID")
	private EventInstance event;

	@Column(name = "CONTENT")
	private String content;

	@Column(name = "CREATEON")
	private Timestamp createDate;

	@ManyToOne
	@JoinColumn(name = "CREATEDBY")
	private Memberprofile creator;

	public String getContent() {
		return content;
	}

	public Timestamp getCreateDate() {
		return createDate;
	}

	public Memberprofile getCreator() {
		return creator;
	}
}
