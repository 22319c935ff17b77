/*
 * Carries a request about a community owner and an alternate owner across the JSON boundary,
 * together with a replace flag, a comment and the application-log user, date and description.
 * getJSONMap writes each field under a fixed key and initializeFromJson reads the same keys back,
 * so a key renamed in one method must be renamed in the other. The command is looked up under the
 * bean name given in the CommandBean annotation. getCommandReturnValueInstance supplies the
 * matching result object.
 */
package de.ralbevia.connections.adminui.shared.command.communities;

import de.ralbevia.base.gwt.command.shared.Command;
import de.ralbevia.base.gwt.command.shared.CommandBean;
import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.JSONCommand;
import de.ralbevia.connections.adminui.shared.to.MemberTO;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject;

import java.util.Date;

import static de.ralbevia.connections.adminui.shared.utils.JSONSerializer.parseObjectToJSON;

@CommandBean( "alternateOwnerCommandImpl" )
public class AlternateOwnerCommand implements JSONCommand< AlternateOwnerCommandReturnValue > {

	private static final long serialVersionUID = 21697614441503789L;

	/**
	 * Both members are written and read through MemberTO, so they travel as nested JSON objects
	 * rather than plain strings.
	 */
	private MemberTO owner, alternateOwner;

	private boolean replaceOwner;

	private String applicationLogUser;
	private Date applicationLogDate;
	private String applicationLogDescription;

	private String comment;

	/**
	 * Every property is read and dereferenced without a presence check, so the incoming object is
	 * expected to hold all seven data keys that getJSONMap writes.
	 */
	@Override
	public void initializeFromJson( JSONObject json ) {
        this.applicationLogUser = json.getProperty("applicationLogUser").getString();
        // The date is rebuilt from a long, which the Date constructor reads as milliseconds since
        // the epoch.
        this.applicationLogDate = new Date(json.getProperty("applicationLogDate").getLong());
		this.replaceOwner = json.getProperty("replaceOwner").getBoolean();

		this.applicationLogDescription = json.getProperty("applicationLogDescription").getString();
		this.comment = json.getProperty("comment").getString();

		this.owner = MemberTO.initializeFromJSON(json.getProperty("owner"));
		this.alternateOwner = MemberTO.initializeFromJSON(json.getProperty("alternateOwner"));
	}

	@Override
	public JSONObject getJSONMap( boolean includechildren ) throws SharedException {
		JSONObject object = new JSONObject();
		// The runtime class name goes under ___className, and initializeFromJson never reads it
		// back.
		object.addProperty( "___className", parseObjectToJSON( getClass().getName(), false ) );
		object.addProperty( "owner", parseObjectToJSON( this.owner, false ) );
		object.addProperty("applicationLogDate", parseObjectToJSON( this.applicationLogDate, false));
		object.addProperty( "replaceOwner", parseObjectToJSON( this.replaceOwner, false ) );
		object.addProperty( "alternateOwner", parseObjectToJSON( this.alternateOwner, false ) );
        object.addProperty( "applicationLogUser", parseObjectToJSON( this.applicationLogUser, false ) );
        object.addProperty( "applicationLogDescription", parseObjectToJSON( this.applicationLogDescription, false ) );
		object.addProperty("comment",parseObjectToJSON( this.comment, false));

		return object;
	}

	/**
	 * Merging another command into this one leaves it unchanged.
	 */
	@Override
	public void merge( Command command ) {
		// DO NOTHING
	}

	public MemberTO getOwner() {
		return owner;
	}

	public void setOwner( MemberTO owner ) {
		this.owner = owner;
	}

	public MemberTO getAlternateOwner() {
		return alternateOwner;
	}

	public void setAlternateOwner( MemberTO alternateOwner ) {
		this.alternateOwner = alternateOwner;
	}

	public boolean isReplaceOwner() {
		return replaceOwner;
	}

	public void setReplaceOwner( boolean replaceOwner ) {
		this.replaceOwner = replaceOwner;
	}

	public String getApplicationLogUser() {
		return applicationLogUser;
	}

	public void setApplicationLogUser( String applicationLogUser ) {
		this.applicationLogUser = applicationLogUser;
	}

	public Date getApplicationLogDate() {
		return applicationLogDate;
	}

	public void setApplicationLogDate( Date applicationLogDate ) {
		this.applicationLogDate = applicationLogDate;
	}

	public String getApplicationLogDescription() {
		return applicationLogDescription;
	}

	public void setApplicationLogDescription( String applicationLogDescription ) {
		this.applicationLogDescription = applicationLogDescription;
	}

	public String getComment() {
		return comment;
	}

	public void setComment( String comment ) {
		this.comment = comment;
	}

	/**
	 * Each call returns a new, empty return value object.
	 */
	@Override
	public AlternateOwnerCommandReturnValue getCommandReturnValueInstance() {
		return new AlternateOwnerCommandReturnValue();
	}
}
