/*
 * Carries a locale and a byte mode, sending both as JSON under locale and mode next to a
 * ___className entry and reading them back by the same keys. Four MODE_ constants, 0 to 3, are the
 * mode values defined here. getCommandReturnValueInstance supplies an empty
 * LoadConfigurationGroupsCommandReturnValue.
 */
package de.ralbevia.connections.adminui.shared.command.multi;

import de.ralbevia.base.gwt.command.shared.Command;
import de.ralbevia.base.gwt.command.shared.CommandBean;
import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.JSONCommand;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject;

@CommandBean("loadConfigurationGroupsCommandImpl")
public class LoadConfigurationGroupsCommand implements JSONCommand<LoadConfigurationGroupsCommandReturnValue> {

    public final static byte MODE_LOAD_NOTIFICATIONS = 0;
    public final static byte MODE_LOAD_SERVICES = 1;
    public final static byte MODE_LOAD_NOTIFICATION_FOLLOWS = 2;
    public final static byte MODE_LOAD_URL_BASE = 3;

    private static final long serialVersionUID = 8976246508339661393L;
    private String locale;
    /**
     * Starts at -1, which matches none of the MODE_ constants. This lets a command built without a
     * mode be told apart from one set to MODE_LOAD_NOTIFICATIONS (0).
     */
    private byte mode = -1;

    @Override
    public void initializeFromJson(JSONObject json) {
        locale = json.getProperty("locale").getString();
        // Both properties are read unconditionally, overwriting any mode or locale set through a
        // constructor.
        mode = json.getProperty("mode").getByte();
    }

    @Override
    public JSONObject getJSONMap(boolean includechildren) throws SharedException {
        JSONObject object = new JSONObject();
        object.addProperty("___className", JSONSerializer.parseObjectToJSON(this.getClass().getName(), false));

        object.addProperty("locale", JSONSerializer.parseObjectToJSON(locale, false));
        object.addProperty("mode", JSONSerializer.parseObjectToJSON(mode, false));

        return object;
    }

    public LoadConfigurationGroupsCommand() {
    }

    /**
     * Sets only the locale, so mode stays -1. The byte constructor below likewise leaves locale
     * null.
     */
    public LoadConfigurationGroupsCommand(String locale) {
        this.locale = locale;
    }

    public LoadConfigurationGroupsCommand(byte mode) {
        this.mode = mode;
    }

    /**
     * Does nothing; the passed command is ignored.
     */
    public void merge(Command command) {
    }

    public String getLocale() {
        return locale;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public byte getMode() {
        return mode;
    }

    public void setMode(byte mode) {
        this.mode = mode;
    }

	@Override
	public LoadConfigurationGroupsCommandReturnValue getCommandReturnValueInstance() {
		return new LoadConfigurationGroupsCommandReturnValue();
	}
}
