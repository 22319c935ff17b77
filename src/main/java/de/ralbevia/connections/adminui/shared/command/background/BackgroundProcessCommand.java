/*
 * Carries a request about a background process: a mode saying whether to get processes or force
 * one to stop, a process id, and a log user, comment and description. The five fields travel as
 * JSON next to whatever properties the base fetch-features command handles.
 * getAdditionalJSONProperties writes them under fixed keys and initializeAdditionalJSONProperties
 * reads them back under the same keys. getCommandReturnValueInstance supplies the matching
 * BackgroundProcessCommandReturnValue.
 */
package de.ralbevia.connections.adminui.shared.command.background;

import de.ralbevia.base.gwt.command.shared.CommandBean;
import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.command.AbstractFetchFeaturesCommand;
import de.ralbevia.connections.adminui.shared.to.BackgroundProcessTO;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer;

@CommandBean("backgroundProcessCommandImpl")
public class BackgroundProcessCommand extends AbstractFetchFeaturesCommand<BackgroundProcessTO, BackgroundProcessCommandReturnValue> {

    /**
     * The two recognised mode values; any other byte, including the initial -1, matches neither.
     */
    public static final byte MODE_GET = 0;
    public static final byte MODE_FORCE_STOP = 1;

    /**
     * Starts at -1 so an unset mode cannot be mistaken for MODE_GET (0). processId is a byte, so
     * only ids from -128 to 127 fit.
     */
    private byte mode = -1;
    private byte processId;

    private String logUser;
    private String logComment;
    private String logDescription;

    private static final long serialVersionUID = 6911885706139052547L;

    @Override
    public BackgroundProcessCommandReturnValue getCommandReturnValueInstance() {
        return new BackgroundProcessCommandReturnValue();
    }

    @Override
    protected void initializeAdditionalJSONProperties(JSONSerializer.JSONObject json) {
        this.logComment = json.getProperty("logComment").getString();
        this.logDescription = json.getProperty("logDescription").getString();
        this.logUser = json.getProperty("logUser").getString();
        this.mode = json.getProperty("mode").getByte();
        this.processId = json.getProperty("processId").getByte();
    }

    @Override
    protected void getAdditionalJSONProperties(JSONSerializer.JSONObject ret) throws SharedException {
        ret.addProperty("logComment", JSONSerializer.parseObjectToJSON(logComment, false));
        ret.addProperty("logDescription", JSONSerializer.parseObjectToJSON(logDescription, false));
        ret.addProperty("logUser", JSONSerializer.parseObjectToJSON(logUser, false));
        ret.addProperty("mode", JSONSerializer.parseObjectToJSON(mode, false));
        ret.addProperty("processId", JSONSerializer.parseObjectToJSON(processId, false));
    }


    public byte getMode(){
        return mode;
    }

    public void setMode(byte mode){
        this.mode = mode;
    }

    public byte getProcessId(){
        return processId;
    }

    public void setProcessId(byte processId){
        this.processId = processId;
    }

    public String getLogUser() {
        return logUser;
    }

    public void setLogUser(String logUser) {
        this.logUser = logUser;
    }

    public String getLogComment() {
        return logComment;
    }

    public void setLogComment(String logComment) {
        this.logComment = logComment;
    }

    public String getLogDescription() {
        return logDescription;
    }

    public void setLogDescription(String description) {
        this.logDescription = description;
    }

}
