/*
 * Composite key of an entry id and a user id for a rating row; equals requires both to match
 * through Objects.equals, so null matches only null, and hashCode feeds the same two fields to
 * Objects.hash.
 */
package de.ralbevia.connections.adminui.openjpa.connectionsmodel.blogs;

import java.io.Serializable;
import java.util.Objects;

/**
 * The primary key class for the roller_weblogentry_rating and roller_comment_rating database table.
 */
public class RatingPK implements Serializable {
	private static final long serialVersionUID = 1L;

	private String entryid;
	private String userid;

	public RatingPK() {
	}

	@Override
	public int hashCode() {
		return Objects.hash(entryid, userid);
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}
		if (!(obj instanceof RatingPK)) {
			return false;
		}
		RatingPK pk = (RatingPK) obj;
		return Objects.equals(entryid, pk.entryid) && Objects.equals(userid, pk.userid);
	}
}
