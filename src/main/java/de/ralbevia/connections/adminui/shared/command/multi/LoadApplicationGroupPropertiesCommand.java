/*
 * Carries an application view, a locale and a list of ConfigurationPropertyTO objects. getJSONMap
 * writes them under view, groups and locale next to a ___className entry, and initializeFromJson
 * reads the same keys back. getCommandReturnValueInstance supplies an empty
 * LoadApplicationGroupPropertiesCommandReturnValue.
 */
package de.ralbevia.connections.adminui.shared.command.multi;

import de.ralbevia.base.gwt.command.shared.Command;
import de.ralbevia.base.gwt.command.shared.CommandBean;
import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.JSONCommand;
import de.ralbevia.connections.adminui.shared.to.ApplicationViewTO;
import de.ralbevia.connections.adminui.shared.to.ConfigurationPropertyTO;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSON;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONArray;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject;

import java.util.ArrayList;
import java.util.List;

@CommandBean("loadApplicationGroupPropertiesCommandImpl")
public class LoadApplicationGroupPropertiesCommand implements JSONCommand<LoadApplicationGroupPropertiesCommandReturnValue> {

    private static final long serialVersionUID = 4192760094198491323L;
    /**
     * Serialized under the key groups but exposed through getConfigurationPropertyTOs and
     * setConfigurationPropertyTOs. It is null until set or read from a JSON array.
     */
    private List<ConfigurationPropertyTO> groups;
    private ApplicationViewTO view;
    private String locale;

    @Override
    public void initializeFromJson(JSONObject json) {

        // The raw property value, not a JSON object taken from it, is passed to
        // ApplicationViewTO.initializeFromJSON, which builds the view.
        view = ApplicationViewTO.initializeFromJSON(json.getProperty("view"));
        locale = json.getProperty("locale").getString();

        JSON groupArray = json.getProperty("groups");
        // When groups is missing or not an array, the earlier list is kept. Otherwise it is
        // replaced by a new list built element by element in array order.
        if (groupArray instanceof JSONArray) {
            groups = new ArrayList<ConfigurationPropertyTO>();
            for (int i = 0; i < ((JSONArray) groupArray).size(); i++) {
                groups.add(
                        ConfigurationPropertyTO.initializeFromJSON(
                                ((JSONArray) groupArray).getObject(i)));
            }

        }
    }

    @Override
    public JSONObject getJSONMap(boolean includechildren) throws SharedException {
        JSONObject object = new JSONObject();
        object.addProperty("___className", JSONSerializer.parseObjectToJSON(this.getClass().getName(), false));

        // includechildren is ignored. The view and the list are handed to JSONSerializer, which
        // produces their nested JSON.
        object.addProperty("view", JSONSerializer.parseObjectToJSON(view, false));
        object.addProperty("groups", JSONSerializer.parseObjectToJSON(groups, false));
        object.addProperty("locale", JSONSerializer.parseObjectToJSON(locale, false));

        return object;
    }

    public void merge(Command command) {
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public String getLocale() {
        return locale;
    }

    /**
     * Returns the stored list itself, so changes the caller makes show up in the next
     * serialization.
     */
    public List<ConfigurationPropertyTO> getConfigurationPropertyTOs() {
        return groups;
    }

    public void setConfigurationPropertyTOs(List<ConfigurationPropertyTO> groups) {
        this.groups = groups;
    }

    public ApplicationViewTO getView() {
        return view;
    }

    public void setView(ApplicationViewTO view) {
        this.view = view;
    }

	@Override
	public LoadApplicationGroupPropertiesCommandReturnValue getCommandReturnValueInstance() {
		return new LoadApplicationGroupPropertiesCommandReturnValue();
	}

}
