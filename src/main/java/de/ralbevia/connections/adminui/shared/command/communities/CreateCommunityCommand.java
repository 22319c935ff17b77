package de.ralbevia.connections.adminui.shared.command.communities;

import de.ralbevia.base.gwt.command.shared.Command;
import de.ralbevia.base.gwt.command.shared.CommandBean;
import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.JSONCommand;
import de.ralbevia.connections.adminui.shared.to.MemberTO;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject;

/**
 * Command to create a community with a name, owner and type, plus the user, description and
 * comment that go into the log.
 */
@CommandBean("createCommunityCommandImpl")
public class CreateCommunityCommand 
	implements JSONCommand<CreateCommunityCommandReturnValue> {

    private static final long serialVersionUID = 8976246508339661393L;

    /**
     * A public no-argument constructor; initializeFromJson then fills in every field.
     */
    public CreateCommunityCommand() {
    }

    /**
     * Does nothing; merging another command leaves this one unchanged.
     */
    public void merge(Command target) {
    }

	/** {@inheritDoc} */
	@Override
	public void initializeFromJson(JSONObject json) {
		// Reads all six properties under the keys getJSONMap writes. communityName,
		// applicationLogUser, logDescription and comment start as null, and only type starts as an
		// empty string.
		communityName = json.getProperty("communityName").getString();
		type = json.getProperty("type").getString();
		applicationLogUser =json.getProperty("applicationLogUser").getString();
		logDescription = json.getProperty("logDescription").getString();
		comment = json.getProperty("comment").getString();
		// The owner is rebuilt through MemberTO.initializeFromJSON from the "owner" property.
		owner = MemberTO.initializeFromJSON(json.getProperty("owner"));
	}

	/** {@inheritDoc} */
	@Override
	public JSONObject getJSONMap(boolean includechildren) throws SharedException {
		// The includechildren argument is not used; the owner and every other property are written
		// with false.
		JSONObject ret = new JSONObject();
		ret.addProperty("___className",JSONSerializer.parseObjectToJSON(this.getClass().getName(),false));
		ret.addProperty("communityName",JSONSerializer.parseObjectToJSON(communityName,false));
		ret.addProperty("owner",JSONSerializer.parseObjectToJSON(owner,false));
		ret.addProperty("type",JSONSerializer.parseObjectToJSON(type,false));
		ret.addProperty("applicationLogUser",JSONSerializer.parseObjectToJSON(applicationLogUser,false));
		ret.addProperty("logDescription",JSONSerializer.parseObjectToJSON(logDescription,false));
		ret.addProperty("comment",JSONSerializer.parseObjectToJSON(comment,false));
		return ret;
	}
	
    /*
     * G e n e r a t e d   M e t h o d   B o d i e s 
     ******************************************************************************/

    /** @return the name of the community to create */
    public String getCommunityName() {
        return communityName;
    }

    /**
     * @param communityName the communityName to set
     */
    public void setCommunityName(String communityName) {
        this.communityName = communityName;
    }

    /**
     * @return the owner
     */
    public MemberTO getOwner() {
        return owner;
    }

    /**
     * @param owner the owner to set
     */
    public void setOwner(MemberTO owner) {
        this.owner = owner;
    }

    /**
     * @return the applicationLogUser
     */
    public String getApplicationLogUser() {
        return applicationLogUser;
    }

    /**
     * @param applicationLogUser the applicationLogUser to set
     */
    public void setApplicationLogUser(String applicationLogUser) {
        this.applicationLogUser = applicationLogUser;
    }

    /**
     * @return the comment
     */
    public String getComment() {
        return comment;
    }

    /**
     * @param comment the comment to set
     */
    public void setComment(String comment) {
        this.comment = comment;
    }

    /**
     * @return the logDescription
     */
    public String getLogDescription() {
        return logDescription;
    }

    /**
     * @param logDescription the logDescription to set
     */
    public void setLogDescription(String logDescription) {
        this.logDescription = logDescription;
    }

    /**
     * @return the type
     */
    public String getType() {
        return type;
    }

    /**
     * @param type the type to set
     */
    public void setType(String type) {
        this.type = type;
    }

    /* - serialized fields - serialization  */
    /** name of the community to create */
    private String communityName;
    
    /** member who will be the community owner */
    private MemberTO owner;
    
    /** community type */
    private String type = "";
    
    /** user label who caused this command to be executed - may be the admin or the community creator / user */
    private String applicationLogUser;
    
    /** short description - what reason? This will be put into the log */
    private String logDescription;
    
    /** comment, what reason. This will be put into the log */
    private String comment;
    
    /** {@inheritDoc} */
    @Override
    public CreateCommunityCommandReturnValue getCommandReturnValueInstance() {
        // Gives a new, empty CreateCommunityCommandReturnValue on each call.
        return new CreateCommunityCommandReturnValue();
    }

}
