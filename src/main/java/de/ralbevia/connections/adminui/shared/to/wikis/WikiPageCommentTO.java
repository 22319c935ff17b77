/*
 * Transfer object for a comment on a wiki page: its text, the ids of its page and wiki, and
 * whether posting it worked. It is marked as an IWikiPartTO. getJSONMap extends the base map with
 * five keys, and initializeFromJson reads the same five after the base class, so the two must
 * change together. initializeFromJSON checks "___className" and throws on a mismatch, while
 * initializeFromJson accepts any JSONObject; both give null when the input is not a JSONObject,
 * including null.
 */
package de.ralbevia.connections.adminui.shared.to.wikis;

import static de.ralbevia.connections.adminui.shared.utils.JSONSerializer.parseObjectToJSON;

import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.to.generic.AbstractTO;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSON;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject;

public class WikiPageCommentTO
		extends AbstractTO
		implements IWikiPartTO {

	private static final long	serialVersionUID	= 1L;
	private String				wikiPageUuid;
	private String				wikiUuid;
	private String				commentText;
	/**
	 * A fresh comment counts as not posted, and its posting error is an empty string, not null.
	 */
	private boolean				wasPosted			= false;
	private String				postingError		= "";

	// ~ Konstruktoren ============================================================================

	public WikiPageCommentTO() {
		super();
	}

	// ~ Methoden =================================================================================

	@Override
	public JSONObject getJSONMap( final boolean includeChildren )
			throws SharedException {
		final JSONObject ret = super.getJSONMap( includeChildren );

		// The key names written here are the ones initializeFromJson looks up.
		ret.addProperty( "commentText", parseObjectToJSON( commentText, false ) );
		ret.addProperty( "wasPosted", parseObjectToJSON( wasPosted, false ) );
		ret.addProperty( "wikiPageUuid", parseObjectToJSON( wikiPageUuid, false ) );
		ret.addProperty( "wikiUuid", parseObjectToJSON( wikiUuid, false ) );
		ret.addProperty( "postingError", parseObjectToJSON( postingError, false ) );

		return ret;
	}

	@Override
	public void initializeFromJson( final JSONObject json ) {
		super.initializeFromJson( json );

		// The key order here does not matter, but every key must match one written by getJSONMap.
		commentText = json.getProperty( "commentText" ).getString();
		wasPosted = json.getProperty( "wasPosted" ).getBoolean();
		wikiPageUuid = json.getProperty( "wikiPageUuid" ).getString();
		wikiUuid = json.getProperty( "wikiUuid" ).getString();
		postingError = json.getProperty( "postingError" ).getString();
	}

	/**
	 * Creates and initializes a WikiPageCommentTO object from a {@link JSONObject}.
	 */
	public static WikiPageCommentTO initializeFromJSON( final JSON object ) {
		if ( object instanceof JSONObject ) {
			// Only JSON whose "___className" is exactly this class's fully qualified name is
			// accepted.
			final String classname = ( (JSONObject) object ).getProperty( "___className" ).getString();
			final String targetClassname = WikiPageCommentTO.class.getName();
			if ( targetClassname.equals( classname ) ) {
				final WikiPageCommentTO ret = new WikiPageCommentTO();
				ret.initializeFromJson( (JSONObject) object );
				return ret;
			}
			// A JSONObject of any other class is an error, not a null result.
			throw new RuntimeException( object + " ist kein WikiPageCommentTO objekt" );
		}
		return null;
	}

	public void setWikiPageUuid( final String wikiPageUuid ) {
		this.wikiPageUuid = wikiPageUuid;
	}

	public String getWikiPageUuid() {
		return wikiPageUuid;
	}

	public void setWikiUuid( final String wikiUuid ) {
		this.wikiUuid = wikiUuid;
	}

	public String getWikiUuid() {
		return wikiUuid;
	}

	public void setCommentText( final String commentText ) {
		this.commentText = commentText;
	}

	public String getCommentText() {
		return commentText;
	}

	@Override
	public String toString() {
		// For example, text "Nice", uid "c7" and page "p1" give "Nice (c7), page p1"; a null text
		// prints as "null".
		return commentText + " (" + getUid() + "), page " + wikiPageUuid;
	}

	/**
	 * creates and initializes a WikiPageCommentTO object from a {@link JSONObject}.
	 **/
	public static WikiPageCommentTO initializeFromJson( final JSON object ) {

		// No "___className" check is made here, so JSON from another transfer object is read field
		// by field as if it were a comment.
		if ( object instanceof JSONObject ) {
			// ! Objekt erstellen
			final WikiPageCommentTO clone = new WikiPageCommentTO();
			// ! WikiPageCommentTO aus dem JSON-Objekt initialisieren
			clone.initializeFromJson( (JSONObject) object );
			return clone;
		}
		// ! default Return Wert
		return null;
	}

	public boolean isWasPosted() {
		return wasPosted;
	}

	public void setWasPosted( final boolean wasPosted ) {
		this.wasPosted = wasPosted;
	}

	public String getPostingError() {
		return postingError;
	}

	public void setPostingError( final String postingError ) {
		this.postingError = postingError;
	}

}
