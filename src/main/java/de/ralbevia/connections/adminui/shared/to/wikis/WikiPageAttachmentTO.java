/*
 * Transfer object for one attachment of a wiki page. It carries the ids of its page and wiki, a
 * mime type, a file-system location, a zipped content file and the result of posting it.
 * getJSONMap adds these fields to the map built by AbstractTO, and initializeFromJson reads the
 * same keys back after the base class has read its own, so a key added to one must also be added
 * to the other. Title and summary are aliases for the inherited name and description. Of the two
 * static factories, initializeFromJSON checks the "___className" property and initializeFromJson
 * does not.
 */
package de.ralbevia.connections.adminui.shared.to.wikis;

import static de.ralbevia.connections.adminui.shared.utils.JSONSerializer.parseObjectToJSON;

import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.to.FileTO;
import de.ralbevia.connections.adminui.shared.to.generic.AbstractTO;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSON;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONString;

public class WikiPageAttachmentTO
		extends AbstractTO {

	private static final long	serialVersionUID	= 1L;
	private String				wikiPageUuid;
	private String				wikiUuid;
	private String				mimeType;
	private FileTO				contentZipFile;
	/**
	 * Defaults mean an attachment that was never posted serializes postingError as an empty string
	 * rather than null.
	 */
	private boolean				wasPosted			= false;
	private String				postingError		= "";

	private String				fileSystemUrl;

	// ~ Konstruktoren ============================================================================

	public WikiPageAttachmentTO() {
		super();
	}

	// ~ Methoden =================================================================================

	@Override
	public WikiPageAttachmentTO clone() {
		final WikiPageAttachmentTO ret = new WikiPageAttachmentTO();

		// On success the result of copy is returned; if copy throws SharedException, the stack
		// trace is printed and the new instance is returned instead, so callers never see the
		// failure.
		try {
			return copy( ret, false );
		}
		catch ( final SharedException e ) {
			e.printStackTrace();
		}
		return ret;
	}

	@Override
	public JSONObject getJSONMap( final boolean includeChildren )
			throws SharedException {
		final JSONObject ret = super.getJSONMap( includeChildren );

		ret.addProperty( "postingError", parseObjectToJSON( postingError, false ) );
		ret.addProperty( "wikiPageUuid", parseObjectToJSON( wikiPageUuid, false ) );
		ret.addProperty( "wikiUuid", parseObjectToJSON( wikiUuid, false ) );
		ret.addProperty( "mimeType", parseObjectToJSON( mimeType, false ) );
		ret.addProperty( "fileSystemUrl", parseObjectToJSON( fileSystemUrl, false ) );
		ret.addProperty( "wasPosted", parseObjectToJSON( wasPosted, false ) );
		// The inherited description travels under the key "summary", the same key
		// initializeFromJson reads it back from.
		ret.addProperty( "summary", parseObjectToJSON( getDescription(), false ) );
		// Read back through FileTO.initializeFromJSON, so the nested value must be in the form
		// that factory expects.
		ret.addProperty( "contentZipFile", parseObjectToJSON( contentZipFile, false ) );

		return ret;
	}

	@Override
	public void initializeFromJson( final JSONObject json ) {
		super.initializeFromJson( json );
		// Each key read here must match one written by getJSONMap, or the field comes back from
		// whatever getProperty yields for an absent key.
		postingError = json.getProperty( "postingError" ).getString();
		wikiPageUuid = json.getProperty( "wikiPageUuid" ).getString();
		wikiUuid = json.getProperty( "wikiUuid" ).getString();
		mimeType = json.getProperty( "mimeType" ).getString();
		fileSystemUrl = json.getProperty( "fileSystemUrl" ).getString();
		wasPosted = json.getProperty( "wasPosted" ).getBoolean();
		contentZipFile = FileTO.initializeFromJSON( json.getProperty( "contentZipFile" ) );

		// The description is only overwritten when "summary" is a JSONString; any other JSON kind
		// leaves the value the base class set.
		final JSON summary = json.getProperty( "summary" );
		if ( summary instanceof JSONString ) {
			setDescription( summary.getString() );
		}
	}

	/**
	 * Creates and initializes a WikiPageAttachmentTO object from a {@link JSONObject}.
	 */
	public static WikiPageAttachmentTO initializeFromJSON( final JSON object ) {
		// Anything that is not a JSONObject, including null, gives null instead of an exception.
		if ( object instanceof JSONObject ) {
			// The stored class name must equal this class's fully qualified name exactly, so JSON
			// written by any other transfer object is rejected.
			final String classname = ( (JSONObject) object ).getProperty( "___className" ).getString();
			final String targetClassname = WikiPageAttachmentTO.class.getName();
			if ( targetClassname.equals( classname ) ) {
				final WikiPageAttachmentTO ret = new WikiPageAttachmentTO();
				ret.initializeFromJson( (JSONObject) object );
				return ret;
			}
			throw new RuntimeException( object + " ist kein WikiPageAttachmentTO objekt" );
		}
		return null;
	}

	public void setSummary( final String summary ) {
		setDescription( summary );
	}

	public String getSummary() {
		return getDescription();
	}

	public void setTitle( final String title ) {
		setName( title );
	}

	public String getTitle() {
		return getName();
	}

	// /////////////////////////////////// Eigenschaften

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

	@Override
	public String toString() {
		// For example, name "a.pdf", uid "u1" and page "p1" give "a.pdf (u1), page p1".
		return getName() + " (" + getUid() + "), page " + wikiPageUuid;
	}

	public String getMimeType() {
		return mimeType;
	}

	public void setMimeType( final String mimeType ) {
		this.mimeType = mimeType;
	}

	public String getFileSystemUrl() {
		return fileSystemUrl;
	}

	public void setFileSystemUrl( final String fileSystemUrl ) {
		this.fileSystemUrl = fileSystemUrl;
	}

	/**
	 * creates and initializes a WikiPageAttachmentTO object from a {@link JSONObject}.
	 **/
	public static WikiPageAttachmentTO initializeFromJson( final JSON object ) {

		// Unlike initializeFromJSON, this factory does not check "___className" and fills a new
		// instance from any JSONObject.
		if ( object instanceof JSONObject ) {
			// ! Objekt erstellen
			final WikiPageAttachmentTO ret = new WikiPageAttachmentTO();
			// ! WikiPageAttachmentTO aus dem JSON-Objekt initialisieren
			ret.initializeFromJson( (JSONObject) object );
			return ret;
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

	public FileTO getContentZipFile() {
		return contentZipFile;
	}

	public void setContentZipFile( final FileTO contentZipFile ) {
		this.contentZipFile = contentZipFile;
	}

}
