/*
 * Composite key of a tag identifier and a wiki page identifier. It is Serializable and compares by
 * value, which lets it serve as a JPA identity and as a map or set key.
 */
package de.ralbevia.connections.adminui.openjpa.connectionsmodel.wikis;

import java.io.Serializable;

public class MediaTagsPK implements Serializable{
	private static final long serialVersionUID = -2299022774023850667L;

	private String tagUuid;
	private String wikiPageUuid;

	public String getTagUuid() {
		return tagUuid;
	}
	public void setTagUuid(String tagUuid) {
		this.tagUuid = tagUuid;
	}
	public String getWikiPageUuid() {
		return wikiPageUuid;
	}
	public void setWikiPageUuid(String wikiPageUuid) {
		this.wikiPageUuid = wikiPageUuid;
	}
	
	@Override
	public int hashCode() {
		// A null field adds 0, and equal keys hold equal fields, so equal keys always get equal
		// hashes.
		return (tagUuid == null ? 0 : tagUuid.hashCode()) + (wikiPageUuid == null ? 0 : wikiPageUuid.hashCode());
	}
	
	@Override
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}
		if (!(obj instanceof MediaTagsPK)) {
			return false;
		}
		MediaTagsPK pk = (MediaTagsPK) obj;
		// Each field is compared null-safely: two nulls match, and a null never matches a non-null
		// value.
		if ((tagUuid == null && pk.getTagUuid() != null) || (tagUuid != null && !tagUuid.equals(pk.getTagUuid()))) {
			return false;
		}
		if ((wikiPageUuid == null && pk.wikiPageUuid != null) || (wikiPageUuid != null && !wikiPageUuid.equals(pk.wikiPageUuid))) {
			return false;
		} 
		return true;
	}
}
