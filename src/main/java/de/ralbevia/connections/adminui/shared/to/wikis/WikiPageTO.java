/*
 * Transfer object for one wiki page. It extends WikiTO, so it inherits the children list, name,
 * uid and description. It adds its wiki, its parent, counts of children, comments and attachments,
 * a position, HTML content, origin data and flags that track posting. Pages form a tree: addChild
 * links each child back to this page and gives it this page's wiki, and setWiki pushes a new wiki
 * down through the subtree. getJSONMap and initializeFromJson mirror each other key for key, with
 * the wiki and parent nested and rebuilt through their static factories. estimeatePostingTime adds
 * up a cost for every page in the subtree.
 */
package de.ralbevia.connections.adminui.shared.to.wikis;

import static de.ralbevia.connections.adminui.shared.utils.JSONSerializer.parseObjectToJSON;

import com.google.gwt.user.client.rpc.IsSerializable;

import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSON;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject;

import java.io.Serializable;

public class WikiPageTO
		extends WikiTO
		implements Serializable,
			IsSerializable,
			IWikiPartTO {

	private static final long	serialVersionUID	= 1L;
	/**
	 * Null until set; addChild copies this reference into each child.
	 */
	private WikiTO				wiki				= null;
	/**
	 * Stored and serialized as given; nothing here derives it from the size of getChildren.
	 */
	private int					numberChildren		= 0;
	private int					numberComments		= 0;
	private int					numberAttachments	= 0;
	private int					position			= 0;
	/**
	 * A new page starts with an empty div as content rather than null or an empty string.
	 */
	private String				content				= "<div></div>";
	/**
	 * Null for a page with no parent page; set by addChild and restored from the "parent" key.
	 */
	private WikiPageTO			parent				= null;
	private String				originalWikiName	= "";
	private String				originalWikiLabel	= "";
	private String				originalWikiUuid	= "";
	private String				originalPageName	= "";
	private boolean				wasPosted			= false;
	/**
	 * These two flags are only checked by isAllCommentsCopied and isAllAttachmentsCopied when the
	 * matching count is non-zero.
	 */
	private boolean				allCommentsCopied	= false;
	private boolean				allAttachmentsCopied	= false;
	private boolean				contentUpdated		= false;
	private String				postingError		= "";
	/**
	 * Unlike the string fields above, this one has no default and stays null until set or read
	 * from JSON.
	 */
	private String				fileSystemUrl;

	@Override
	public void setDescription( final String description ) {
		super.setDescription( description );
	}

	// ~ Konstruktoren ============================================================================

	/**
	 * Initialisiert ein WikiPageTO-Objekt mit einer leeren Uid.
	 */
	public WikiPageTO() {
		// ! Initialisierungen
		setUid( "" );

	}

	// ~ Methoden =================================================================================

	@Override
	public WikiPageTO clone( final boolean includeChildren ) {
		// The clone gets no children through copy; with includeChildren, each child is cloned
		// recursively and added through addChild, which points the copy's parent at the new clone
		// and gives it the clone's wiki.
		final WikiPageTO clone = new WikiPageTO();

		try {
			copy( clone, false );

			if ( includeChildren ) {
				for ( final WikiPageTO p : getChildren() ) {
					clone.addChild( p.clone( true ) );
				}
			}
		}
		catch ( final SharedException e ) {
			// A SharedException is only printed, and the clone built so far is returned.
			e.printStackTrace();
		}
		return clone;
	}

	@Override
	public JSONObject getJSONMap( final boolean includeChildren )
			throws SharedException {
		// ! Die Objektmap jeder Unterklasse vervollständigen
		final JSONObject ret = super.getJSONMap( includeChildren );

		// Parent and wiki are nested whole as JSON values; initializeFromJson rebuilds them
		// through WikiPageTO.initializeFromJSON and WikiTO.initializeFromJSON.
		ret.addProperty( "parent", parseObjectToJSON( parent, false ) );
		ret.addProperty( "wiki", parseObjectToJSON( wiki, false ) );
		// ! Eigene Eigenschaften hinzufügen
		ret.addProperty( "numberChildren", parseObjectToJSON( numberChildren, false ) );
		ret.addProperty( "numberComments", parseObjectToJSON( numberComments, false ) );
		ret.addProperty( "numberAttachments", parseObjectToJSON( numberAttachments, false ) );
		ret.addProperty( "position", parseObjectToJSON( position, false ) );
		ret.addProperty( "content", parseObjectToJSON( content, false ) );
		ret.addProperty( "originalPageName", parseObjectToJSON( originalPageName, false ) );
		ret.addProperty( "originalWikiName", parseObjectToJSON( originalWikiName, false ) );
		ret.addProperty( "originalWikiLabel", parseObjectToJSON( originalWikiLabel, false ) );
		ret.addProperty( "originalWikiUuid", parseObjectToJSON( originalWikiUuid, false ) );
		ret.addProperty( "fileSystemUrl", parseObjectToJSON( fileSystemUrl, false ) );
		ret.addProperty( "postingError", parseObjectToJSON( postingError, false ) );

		ret.addProperty( "allAttachmentsCopied", parseObjectToJSON( allAttachmentsCopied, false ) );
		ret.addProperty( "allCommentsCopied", parseObjectToJSON( allCommentsCopied, false ) );
		ret.addProperty( "contentUpdated", parseObjectToJSON( contentUpdated, false ) );
		ret.addProperty( "wasPosted", parseObjectToJSON( wasPosted, false ) );

		return ret;
	}

	@Override
	public void initializeFromJson( final JSONObject json ) {

		super.initializeFromJson( json );

		// ! Eigene Eigenschaften
		numberChildren = json.getProperty( "numberChildren" ).getInt();
		// Counts are read with getInt and flags with getBoolean, so the JSON types must match what
		// getJSONMap wrote.
		numberComments = json.getProperty( "numberComments" ).getInt();
		numberAttachments = json.getProperty( "numberAttachments" ).getInt();
		position = json.getProperty( "position" ).getInt();
		content = json.getProperty( "content" ).getString();
		originalPageName = json.getProperty( "originalPageName" ).getString();
		originalWikiName = json.getProperty( "originalWikiName" ).getString();
		originalWikiLabel = json.getProperty( "originalWikiLabel" ).getString();
		originalWikiUuid = json.getProperty( "originalWikiUuid" ).getString();
		fileSystemUrl = json.getProperty( "fileSystemUrl" ).getString();
		postingError = json.getProperty( "postingError" ).getString();
		allAttachmentsCopied = json.getProperty( "allAttachmentsCopied" ).getBoolean();
		allCommentsCopied = json.getProperty( "allCommentsCopied" ).getBoolean();
		contentUpdated = json.getProperty( "contentUpdated" ).getBoolean();
		wasPosted = json.getProperty( "wasPosted" ).getBoolean();

		// ! Wiki und Elternseite
		final JSON wiki = json.getProperty( "wiki" );
		// Wiki and parent are restored last; a property that is not a JSONObject yields null, so a
		// page with no serialized parent ends up with a null parent.
		this.wiki = WikiTO.initializeFromJSON( wiki );
		final JSON parent = json.getProperty( "parent" );
		this.parent = WikiPageTO.initializeFromJSON( parent );
	}

	/**
	 * Gibt den Namen und die Uid der Wiki-Seite zurück.
	 */
	@Override
	public String toString() {
		// For example, name Home and uid 42 give "Home" (42), with the name in double quotes.
		return "\"" + getName() + "\" (" + getUid() + ")";
	}

	@Override
	public String toHtmlStringIncludingChildren() {
		// Both flags are false here, so no comment or attachment counts are added.
		return toHtmlStringIncludingChildren( false, false );
	}

	public String toHtmlStringIncludingChildren( boolean showComments, boolean showAttachments ) {
		// Example: with showComments set and numberComments 3, "<br/><b>3 Comments</b>" is appended
		// after the base markup. A count of 0 appends nothing.
		String hierarchy = super.toHtmlStringIncludingChildren( showComments, showAttachments, false );

		// Counts come from the stored fields, not from any list of comments or attachments.
		if ( showComments && numberComments > 0 ) {
			hierarchy += "<br/><b>" + numberComments + " Comments</b>";
		}
		if ( showAttachments && numberAttachments > 0 ) {
			hierarchy += "<br/><b>" + numberAttachments + " Attachments</b>";
		}

		return hierarchy;
	}

	public WikiTO getWiki() {
		return this.wiki;
	}

	public void setPosition( int position ) {
		this.position = position;
	}

	public int getPosition() {
		return position;
	}

	public void setNumberChildren( int numberChildren ) {
		this.numberChildren = numberChildren;
	}

	public int getNumberChildren() {
		return numberChildren;
	}

	// /////////////////////////////////////////////////////
	//
	// Other Methods
	//
	// /////////////////////////////////////////////////////

	@Override
	public void addChild( WikiPageTO child ) {
		// No duplicate check is made, so adding the same child twice lists it twice. Its parent
		// and wiki are overwritten to match this page.
		getChildren().add( child );
		child.setParent( this );
		child.setWiki( wiki );
	}

	public void setWiki( WikiTO wiki ) {
		// The identity check also ends the recursion: a child whose wiki is already this reference
		// is not walked again, and neither are its children.
		if ( this.wiki != wiki ) {
			this.wiki = wiki;

			for ( WikiPageTO child : getChildren() ) {
				child.setWiki( wiki );
			}
		}
	}

	@Override
	public long estimeatePostingTime( boolean postComments, boolean postAttachments, int millisecondsPerRestRequest,
			int timeoutMilliseconds ) {
		// Each page costs one request plus one timeout to create, and the same again at the end to
		// reload, overwrite and save. Each comment costs one request and timeout, and each
		// attachment three requests and one timeout. With 100 ms per request, a 50 ms timeout, 2
		// comments, 1 attachment and no children: 150 + 300 + 350 + 150 = 950.
		long ret = millisecondsPerRestRequest;
		ret += timeoutMilliseconds;
		// Every child adds its own full estimate, so the result covers the whole subtree.
		for ( WikiPageTO child : getChildren() ) {
			ret += child.estimeatePostingTime( postComments, postAttachments, millisecondsPerRestRequest,
					timeoutMilliseconds );
		}
		if ( postComments ) {
			// 1. Speichere Kommentar
			ret += numberComments * (millisecondsPerRestRequest + timeoutMilliseconds);
		}
		if ( postAttachments ) {
			// Hole Attachment
			// Erstelle Attachment
			// Lade für ein vorhandenes Attachment hoch
			ret += numberAttachments * (3 * millisecondsPerRestRequest + timeoutMilliseconds);
		}

		// lade Seite neu,
		// überschreibe Content
		// speichere Seite
		ret += millisecondsPerRestRequest + timeoutMilliseconds;

		return ret;
	}

	public void sortComments( String sortType ) {
	}

	public String getContent() {
		return this.content;
	}

	public void setContent( String content ) {
		this.content = content;
	}

	public void setOriginalWikiName( String originalWikiName ) {
		this.originalWikiName = originalWikiName;
	}

	public String getOriginalWikiName() {
		return originalWikiName;
	}

	public void setOriginalPageName( String originalPageName ) {
		this.originalPageName = originalPageName;
	}

	public String getOriginalPageName() {
		return originalPageName;
	}

	public WikiPageTO getParent() {
		return parent;
	}

	public void setParent( WikiPageTO parent ) {
		this.parent = parent;
	}

	public String getOriginalWikiLabel() {
		return originalWikiLabel;
	}

	public void setOriginalWikiLabel( String originalWikiLabel ) {
		this.originalWikiLabel = originalWikiLabel;
	}

	public String getOriginalWikiUuid() {
		return originalWikiUuid;
	}

	public void setOriginalWikiUuid( String originalWikiUuid ) {
		this.originalWikiUuid = originalWikiUuid;
	}

	public String getFileSystemUrl() {
		return fileSystemUrl;
	}

	public void setFileSystemUrl( String fileSystemUrl ) {
		this.fileSystemUrl = fileSystemUrl;
	}

	// ##############################################################################################

	/**
	 * creates and initializes a WikiPageTO object from a {@link JSONObject}.
	 **/
	public static WikiPageTO initializeFromJSON( JSON object ) {

		// No "___className" check is made, unlike the factories of the other wiki transfer
		// objects.
		if ( object instanceof JSONObject ) {
			// ! Objekt erstellen
			final WikiPageTO ret = new WikiPageTO();
            // ! WikiPageTO aus dem JSON-Objekt initialisieren
            ret.initializeFromJson( (JSONObject) object );
            return ret;
        }
		// ! default Return Wert
		return null;
	}

	public boolean isWasPosted() {
		return wasPosted;
	}

	public void setWasPosted( boolean wasPosted ) {
		this.wasPosted = wasPosted;
	}

	public boolean isAllCommentsCopied() {
		// With a comment count of 0 this is true even if the flag was never set; for example, 3
		// comments and an unset flag give false.
		return numberComments == 0 || allCommentsCopied;
	}

	public void setAllCommentsCopied( boolean allCommentsCopied ) {
		this.allCommentsCopied = allCommentsCopied;
	}

	public boolean isAllAttachmentsCopied() {
		// The same rule as for comments: a count of 0 means nothing is left to copy.
		return numberAttachments == 0 || allAttachmentsCopied;
	}

	public void setAllAttachmentsCopied( boolean allAttachmentsCopied ) {
		this.allAttachmentsCopied = allAttachmentsCopied;
	}

	public boolean isContentUpdated() {
		return contentUpdated;
	}

	public void setContentUpdated( boolean contentUpdated ) {
		this.contentUpdated = contentUpdated;
	}

	public String getPostingError() {
		return postingError;
	}

	public void setPostingError( String postingError ) {
		this.postingError = postingError;
	}

	public int getNumberComments() {
		return numberComments;
	}

	public void setNumberComments( int numberComments ) {
		this.numberComments = numberComments;
	}

	public int getNumberAttachments() {
		return numberAttachments;
	}

	public void setNumberAttachments( int numberAttachments ) {
		this.numberAttachments = numberAttachments;
	}

}
