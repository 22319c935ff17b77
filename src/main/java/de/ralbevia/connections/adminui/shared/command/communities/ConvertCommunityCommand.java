package de.ralbevia.connections.adminui.shared.command.communities;

import de.ralbevia.base.gwt.command.shared.Command;
import de.ralbevia.base.gwt.command.shared.CommandBean;
import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.JSONCommand;
import de.ralbevia.connections.adminui.shared.to.CommunityTO;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject;

/**
 * Command that converts between the following community modes:<br>
 * <ul>
 * <li>sub-community to stand-alone community and reverse</li>
 * <li>internal to external community mode</li>
 * </ul>
 */
@CommandBean("convertCommunityCommandImpl")
public class ConvertCommunityCommand implements
		JSONCommand<ConvertCommunityCommandReturnValue> {

    private static final long serialVersionUID = 7847453496007646109L;
    
    /**
     * Convert a sub-community to a stand-alone community.
     */
    public static final byte MODE_SUB_TO_STANDALONE = 1;

    /**
     * convert a stand-alone community to a sub-community.
     */
    public static final byte MODE_STANDALONE_TO_SUB = 2;
    
    /**
     * Convert a internal to an external community.
     */
    public static final byte MODE_INT_TO_EXT = 3;

    /**
     * A public no-argument constructor; initializeFromJson then fills in every serialized field.
     */
    public ConvertCommunityCommand() {
    }

    /**
     * Does nothing; merging another command leaves this one unchanged.
     */
    public void merge(Command target) {
    }
    
    
	/** {@inheritDoc} */
	@Override
	public void initializeFromJson(JSONObject json) {
		logUser = json.getProperty("logUser").getString();
		// The mode byte is taken as-is and is not checked against the MODE_ constants. The default
		// 0 matches none of them.
		this.mode=json.getProperty("mode").getByte();
        logDescription = json.getProperty("logDescription").getString();
        logComment = json.getProperty("logComment").getString();
        // community and parentCommunity are both rebuilt through CommunityTO.initializeFromJSON,
        // whatever the mode.
        community = CommunityTO.initializeFromJSON(json.getProperty("community"));
        parentCommunity = CommunityTO.initializeFromJSON(json.getProperty("parentCommunity"));
	}

	/** {@inheritDoc} */
	@Override
	public JSONObject getJSONMap(boolean includechildren) throws SharedException {
		// The includechildren argument is not used; every property, including the nested community
		// TOs, is written with false.
		JSONObject ret = new JSONObject();
		ret.addProperty("___className",JSONSerializer.parseObjectToJSON(this.getClass().getName(),false));
        ret.addProperty("community",JSONSerializer.parseObjectToJSON(community,false));
        ret.addProperty("mode",JSONSerializer.parseObjectToJSON(mode,false));
        ret.addProperty("parentCommunity",JSONSerializer.parseObjectToJSON(parentCommunity,false));
        /* logUser  java.lang.String  */
        ret.addProperty("logUser",JSONSerializer.parseObjectToJSON(logUser,false));
        /* logDescription  java.lang.String  */
        ret.addProperty("logDescription",JSONSerializer.parseObjectToJSON(logDescription,false));
        /* logComment  java.lang.String  */
        ret.addProperty("logComment",JSONSerializer.parseObjectToJSON(logComment,false));
        return ret;
	}
	
    /*
    * G e n e r a t e d   M e t h o d   B o d i e s 
    ******************************************************************************/

   /**
    * @param community the community to set
    */
   public void setCommunity(CommunityTO community) {
       this.community = community;
   }

   /**
    * @return the community
    */
   public CommunityTO getCommunity() {
       return community;
   }

   /**
    * @param parentCommunity the parentCommunity to set
    */
   public void setParentCommunity(CommunityTO parentCommunity) {
       this.parentCommunity = parentCommunity;
   }

   /**
    * @return the parentCommunity
    */
   public CommunityTO getParentCommunity() {
       return parentCommunity;
   }

   /**
    * @param logUser the logUser to set
    */
   public void setLogUser(String logUser) {
       this.logUser = logUser;
   }

   /**
    * @return the logUser
    */
   public String getLogUser() {
       return logUser;
   }

   /**
    * @param logDescription the logDescription to set
    */
   public void setLogDescription(String logDescription) {
       this.logDescription = logDescription;
   }

   /**
    * @return the logDescription
    */
   public String getLogDescription() {
       return logDescription;
   }

   /**
    * @param logComment the logComment to set
    */
   public void setLogComment(String logComment) {
       this.logComment = logComment;
   }

   /**
    * @return the logComment
    */
   public String getLogComment() {
       return logComment;
   }    
   
    /**
     * @return the mode, one of the MODE_ constants
     */
    public byte getMode() {
        return mode;
    }

    /**
     * @param mode the mode to set
     */
    public void setMode(byte mode) {
        this.mode = mode;
    }
   
    /** {@inheritDoc} */
    @Override
    public ConvertCommunityCommandReturnValue getCommandReturnValueInstance() {
        // Gives a new, empty ConvertCommunityCommandReturnValue on each call.
        return new ConvertCommunityCommandReturnValue();
    }

    /* - serialized fields */
    private byte mode = 0;
    private CommunityTO community;
    private CommunityTO parentCommunity;
    /**
     * The log strings start as empty strings rather than null until they are set or read from
     * JSON.
     */
    private String logUser = "";
    private String logDescription = "";
    private String logComment = "";

}
