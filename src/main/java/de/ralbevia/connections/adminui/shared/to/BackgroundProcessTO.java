/*
 * Carries the status of a background process: a state code, a progress percentage, start and
 * completion dates as strings, an error text, a type code and a map of detail lists keyed by name.
 * The constants supply the state codes and the detail keys for the broken-profile check and the
 * file report. getJSONMap and initializeFromJson write and read the same seven keys on top of the
 * superclass JSON. The static initializeFromJSON accepts only objects whose "___className" equals
 * this class's name.
 */
package de.ralbevia.connections.adminui.shared.to;

import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.to.generic.AbstractTO;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSON;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONArray;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONSimple;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class BackgroundProcessTO extends AbstractTO {

    /**
     * State codes. The state field starts at -1, which matches none of them until setState or JSON
     * sets it.
     */
    public static final byte STATE_DONE = 0;
    public static final byte STATE_IS_RUNNING = 1;
    public static final byte STATE_IS_STOPPING = 2;
    public static final byte STATE_WAS_STOPPED = 3;

    public static final String FILE_REPORT_FEATURES = "features";

    public static final String BROKEN_PROFILES_CHECK_UIDS = "check uids";
    public static final String BROKEN_PROFILES_CHECK_FEATURES = "check feature GUIDs";
    public static final String BROKEN_PROFILES_CHECK_FEATURE_STATUS = "check feature status";
    public static final String BROKEN_PROFILES_CHECK_LOGIN = "check login values";

    /**
     * BROKEN_PROFILES_WAIT_SECONDS and FILE_REPORT_WAIT_SECONDS hold the same string, so both
     * address the same entry in the details map.
     */
    public static final String BROKEN_PROFILES_WAIT_SECONDS = "wait seconds";
    public static final String BROKEN_PROFILES_BATCH_SIZE = "batch size";

    public static final String BROKEN_PROFILES_CHECK_MODE = "check mode";
    public static final String BROKEN_PROFILES_RANGE_LOWER = "range lower";
    public static final String BROKEN_PROFILES_RANGE_UPPER = "range upper";

    /**
     * Holds all nine BROKEN_PROFILES_ keys. Arrays.asList returns a fixed-size list, so add or
     * remove on it throws UnsupportedOperationException.
     */
    public static final List<String> KEYS_BROKEN_PROFILES = Arrays.asList(BROKEN_PROFILES_BATCH_SIZE,
            BROKEN_PROFILES_CHECK_FEATURE_STATUS, BROKEN_PROFILES_CHECK_FEATURES, BROKEN_PROFILES_CHECK_LOGIN,
            BROKEN_PROFILES_CHECK_MODE, BROKEN_PROFILES_CHECK_UIDS, BROKEN_PROFILES_RANGE_LOWER,
            BROKEN_PROFILES_RANGE_UPPER, BROKEN_PROFILES_WAIT_SECONDS);

    private static final long serialVersionUID = -7825936562122668763L;

    public static final String FILE_REPORT_WAIT_SECONDS = "wait seconds";
    public static final String FILE_REPORT_SUM_USER_FILES = "sum user files";
    public static final String FILE_REPORT_TOTALSIZE_USER_FILES = "size user files";
    public static final String FILE_REPORT_FEATURES_ALL = "all";

    /**
     * A byte goes up to 127, enough for a percentage up to 100; the setter does no range check.
     */
    private byte state = -1, progressPercentage = 0;
    /**
     * Dates are plain strings here and are neither parsed nor checked by this class.
     */
    private String lastStartDate = null, doneDate = null, error = "";

    private byte type = -1;

    /**
     * setDetails replaces this map as given. A null map would make the details.clear() call in
     * initializeFromJson throw NullPointerException.
     */
    private HashMap<String, List<String>> details = new HashMap<String, List<String>>();

    public BackgroundProcessTO() {
    }

    public void setProgressPercentage(byte progressPercentage) {
        this.progressPercentage = progressPercentage;
    }

    public byte getProgressPercentage() {
        return this.progressPercentage;
    }

    public void setLastStartDate(String lastStartDate) {
        this.lastStartDate = lastStartDate;
    }

    public String getLastStartDate() {
        return this.lastStartDate;
    }

    public void setDetails(HashMap<String, List<String>> details) {
        this.details = details;
    }

    public HashMap<String, List<String>> getDetails() {
        return this.details;
    }

    public void setState(byte state) {
        this.state = state;
    }

    public byte getState() {
        return this.state;
    }

    public void setDoneDate(String doneDate) {
        this.doneDate = doneDate;
    }

    public String getDoneDate() {
        return this.doneDate;
    }

    public String getError() {
        return this.error;
    }

    public void setError(String error) {
        this.error = error;
    }

    @Override
    // @see de.ralbevia.connections.adminui.shared.to.generic.AbstractTO.getJSONMap
    public JSONObject getJSONMap(boolean includechildren) throws SharedException {
        JSONObject ret = super.getJSONMap(includechildren);

        ret.addProperty("details", JSONSerializer.parseObjectToJSON(details, false));
        ret.addProperty("doneDate", JSONSerializer.parseObjectToJSON(doneDate, false));
        ret.addProperty("error", JSONSerializer.parseObjectToJSON(error, false));
        ret.addProperty("lastStartDate", JSONSerializer.parseObjectToJSON(lastStartDate, false));
        ret.addProperty("progressPercentage", JSONSerializer.parseObjectToJSON(progressPercentage, false));
        ret.addProperty("state", JSONSerializer.parseObjectToJSON(state, false));
        ret.addProperty("type", JSONSerializer.parseObjectToJSON(type, false));

        return ret;
    }

    @Override
    // @see de.ralbevia.connections.adminui.shared.to.generic.AbstractTO.initializeFromJson
    public void initializeFromJson(JSONObject json) {
        super.initializeFromJson(json);

        // Clearing first means keys missing from the JSON drop out of the map. A simple value
        // becomes a null entry, an array becomes a string list, and any other kind, such as a
        // nested object, is skipped.
        details.clear();
        JSON oDetails;
        if ((oDetails = json.getProperty("details")) != null) {
            if (oDetails instanceof JSONObject) {
                for (String key : ((JSONObject) oDetails).keySet()) {
                    JSON value;
                    if ((value = ((JSONObject) oDetails).getProperty(key)) != null) {
                        if (value instanceof JSONSimple) {
                            this.details.put(key, null);
                        } else if (value instanceof JSONArray) {
                            this.details.put(key, value.getStringList());
                        }
                    }
                }
            }
        }

        // These keys are read without a presence check, so the JSON is expected to carry all of
        // them.
        doneDate = json.getProperty("doneDate").getString();
        error = json.getProperty("error").getString();
        lastStartDate = json.getProperty("lastStartDate").getString();
        progressPercentage = json.getProperty("progressPercentage").getByte();
        state = json.getProperty("state").getByte();
        type = json.getProperty("type").getByte();
    }

    /**
     * Returns null for input that is not a JSONObject. A null or empty class name throws before
     * the name comparison; a different class name throws with that name in the message.
     */
    public static BackgroundProcessTO initializeFromJSON(JSON object) {
        if (object instanceof JSONObject) {
            String classname = ((JSONObject) object).getProperty("___className").getString();
            if ((classname != null) && (!classname.isEmpty())) {
                if (classname.equals(BackgroundProcessTO.class.getName())) {
                    BackgroundProcessTO ret = new BackgroundProcessTO();
                    ret.initializeFromJson((JSONObject) object);
                    return ret;
                } else {
                    throw new RuntimeException(classname + " is not a BackgroundProcessTO!");
                }
            } else {
                throw new RuntimeException("Tried to deserialize JSON object -- no parameter "
                        + "KEY_CLASS_NAME set!");
            }
        }

        return null;
    }

    public byte getType() {
        return type;
    }

    public void setType(byte type) {
        this.type = type;
    }

}
