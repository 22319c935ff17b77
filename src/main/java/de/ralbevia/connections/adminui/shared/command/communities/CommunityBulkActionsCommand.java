package de.ralbevia.connections.adminui.shared.command.communities;

import de.ralbevia.base.gwt.command.shared.Command;
import de.ralbevia.base.gwt.command.shared.CommandBean;
import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.JSONCommand;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSON;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import static de.ralbevia.connections.adminui.shared.utils.JSONSerializer.parseObjectToJSON;

/**
 * The annotation names the bean registered for this command.
 */
@CommandBean( "communityBulkActionsCommandImpl" )
/**
 * Command to create background processes for various community-based operations.
 * The actual action is defined by the value of mode.
 * Furthermore, the parameters of each action are stored in the configuration Map
 * and a specific set of keys has to be used for each operation.
 */
public class CommunityBulkActionsCommand implements JSONCommand<CommunityBulkActionsCommandReturnValue> {

    /** Number of seconds how long to wait after a process step (batch). */
    public static final String PROCESS_SLEEP_SECONDS 	= "sleep";
    /**	Number of communities a process works on in one batch.                */
    public static final String PROCESS_BATCH_SIZE  		= "batchsize";
    /**	Description stored together with this process.                                     */
    public static final String PROCESS_LOG_DESCRIPTION	= "logDescription";
    /**	Filter expression for the background process.   */
    public static final String PROCESS_FILTERS 	        = "filters";
    /**	Name of the user that started this process.                                        */
    public static final String PROCESS_LOG_USER   	    = "userName";
    /**	Comment stored together with this process.                                        */
    public static final String PROCESS_LOG_COMMENT      = "logComment";
    /**	Communities where previous processing failed.     */
    public static final String PROCESS_FAILURES         = "failures";

    // Keys of the process parameters in the configuration map
    public static final List<String> PROCESS_KEYS =
            Arrays.asList(
                    PROCESS_BATCH_SIZE,
                    PROCESS_SLEEP_SECONDS,
                    PROCESS_FILTERS,
                    PROCESS_LOG_USER,
                    PROCESS_LOG_COMMENT,
                    PROCESS_LOG_DESCRIPTION,
                    PROCESS_FAILURES);

    /**
     * This is the only mode defined. The field default is 0, which matches no MODE_* value, so
     * callers must set the mode.
     */
    public static final short
            /** Adds a widget to communities.	*/
            MODE_ADD_WIDGET         = 1;

    // Define configuration for mode MODE_ADD_WIDGET:
    public static final String
            /**
             * Name of the new widget that should be added. E.g., "commentsWidget".
             */
            ADD_WIDGET_NAME             = "widgetname";
       // Mandatory keys for MODE_ADD_WIDGET
    public static final List<String> ADD_WIDGET_KEYS =
        Arrays.asList(ADD_WIDGET_NAME);


    private static final long serialVersionUID = 2954948201563238795L;

    @Override
    public void merge( Command command ) {
        // DO NOTHING
    }

    @Override
    public void initializeFromJson(JSONObject json) {
        JSON jconfiguration = json.getProperty("configuration");
        // Configuration is only replaced when the JSON value is an object; otherwise the current
        // map, empty by default, is kept.
        if (jconfiguration instanceof JSONObject) {
            JSONObject oConfiguration = (JSONObject) jconfiguration;
            setConfiguration(oConfiguration.getStringHashMap());
        }

        // The mode is read as a byte and widened to short, so only values from -128 to 127 come
        // back unchanged. MODE_ADD_WIDGET = 1 fits.
        this.mode  = (short) json.getProperty("mode").getByte();
    }

    @Override
    public JSONObject getJSONMap(boolean includechildren) throws SharedException {
        JSONObject ret = new JSONObject();
        ret.addProperty("___className", parseObjectToJSON( this.getClass().getName(), false));
        ret.addProperty("mode", parseObjectToJSON( this.mode, false));
        // Every configuration value travels as a string, so numbers such as the batch size are
        // strings too.
        ret.addProperty("configuration", parseObjectToJSON( this.configuration, false));

        return ret;
    }

    @Override
    public CommunityBulkActionsCommandReturnValue getCommandReturnValueInstance() {
        return new CommunityBulkActionsCommandReturnValue();
    }

    /**
     * Mandatory: one of the MODE_* constants
     */
    private short mode;
    /**
     * Mandatory: a map with the parameters for the operation.
     * The keys depend on the value of mode.
     */
    private HashMap<String, String> configuration =  new HashMap<String, String>();

    public short getMode() {
        return mode;
    }
    /**
     * No check is made here that the value is one of the MODE_* constants.
     */
    public void setMode(final short mode) {
        this.mode = mode;
    }

    public HashMap<String, String> getConfiguration() {
        return configuration;
    }
    public void setConfiguration(final HashMap<String, String> configuration) {
        this.configuration = configuration;
    }
}
