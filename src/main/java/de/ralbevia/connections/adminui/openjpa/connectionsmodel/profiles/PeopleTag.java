package de.ralbevia.connections.adminui.openjpa.connectionsmodel.profiles;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * A tag that one profile (sourceKey) set on another (targetKey); keys are PROF_KEYs. Read through
 * JPQL only.
 */
@Entity
@Table(name = "PEOPLE_TAG", schema = "EMPINST")
public class PeopleTag {

	@Id
	@Column(name = "PROF_TAG_ID")
	private String tagId;

	@Column(name = "PROF_TAG")
	private String tag;

	@Column(name = "PROF_SOURCE_KEY")
	private String sourceKey;

	@Column(name = "PROF_TARGET_KEY")
	private String targetKey;
}
