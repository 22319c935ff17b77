/*
 * Sends a list of ConfigurationGroupTO objects as JSON under the key groupTOs, next to a
 * ___className entry, and rebuilds that list from the same key in initializeFromJson.
 * getCommandReturnValueInstance supplies an empty LoadConfigurationGroupsByNameCommandReturnValue.
 */
package de.ralbevia.connections.adminui.shared.command.multi;

import de.ralbevia.base.gwt.command.shared.Command;
import de.ralbevia.base.gwt.command.shared.CommandBean;
import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.JSONCommand;
import de.ralbevia.connections.adminui.shared.to.ConfigurationGroupTO;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSON;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONArray;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject;

import java.util.ArrayList;
import java.util.List;

@CommandBean("loadConfigurationGroupsByNameCommandImpl")
public class LoadConfigurationGroupsByNameCommand implements JSONCommand<LoadConfigurationGroupsByNameCommandReturnValue> {

    private static final long serialVersionUID = -8511632057652958635L;

    @Override
    public void initializeFromJson(JSONObject json) {
        JSON groupArray = json.getProperty("groupTOs");
        // When groupTOs is absent or not an array, the current list stays in place; on a new
        // command that is the empty list from the field initializer. Otherwise a fresh list
        // replaces it, in array order.
        if (groupArray instanceof JSONArray) {
            groupTOs = new ArrayList<ConfigurationGroupTO>();
            for (int i = 0; i < ((JSONArray) groupArray).size(); i++) {
                groupTOs.add(
                        ConfigurationGroupTO.initializeFromJSON(
                                ((JSONArray) groupArray).getObject(i)));
            }
        }
    }

    @Override
    public JSONObject getJSONMap(boolean includechildren) throws SharedException {
        JSONObject object = new JSONObject();
        object.addProperty("___className", JSONSerializer.parseObjectToJSON(this.getClass().getName(), false));

        // includechildren is ignored. A new command with no groups serializes an empty list rather
        // than null.
        object.addProperty("groupTOs", JSONSerializer.parseObjectToJSON(groupTOs, false));


        return object;
    }

    public void merge(Command command) {
    }

    /**
     * Declared below the methods but still initialized before the constructor body runs. So
     * getGroupTOs returns a list rather than null unless setGroupTOs is given null.
     */
    private List<ConfigurationGroupTO> groupTOs = new ArrayList<ConfigurationGroupTO>();

    public LoadConfigurationGroupsByNameCommand() {
    }

    public List<ConfigurationGroupTO> getGroupTOs() {
        return groupTOs;
    }

    public void setGroupTOs(List<ConfigurationGroupTO> groupTOs) {
        this.groupTOs = groupTOs;
    }

	@Override
	public LoadConfigurationGroupsByNameCommandReturnValue getCommandReturnValueInstance() {
		return new LoadConfigurationGroupsByNameCommandReturnValue();
	}

}
