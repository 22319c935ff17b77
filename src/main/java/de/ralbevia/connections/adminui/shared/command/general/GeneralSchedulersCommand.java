/*
 * Requests an operation on scheduled tasks; mode selects MODE_LIST_TASKS (1) or
 * MODE_CLEAR_ALL_TASKS (2). The request also carries a list of SchedulerTO, which starts empty,
 * and a list of ConfigurationGroupTO, which starts null. getJSONMap writes mode,
 * configurationGroupTOs, tasks and "___className". initializeFromJson reads the same keys and
 * rebuilds list elements through the static factories of SchedulerTO and ConfigurationGroupTO. The
 * matching result type is GeneralSchedulersCommandReturnValue.
 */
package de.ralbevia.connections.adminui.shared.command.general;

import de.ralbevia.base.gwt.command.shared.Command;
import de.ralbevia.base.gwt.command.shared.CommandBean;
import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.JSONCommand;
import de.ralbevia.connections.adminui.shared.to.ConfigurationGroupTO;
import de.ralbevia.connections.adminui.shared.to.SchedulerTO;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSON;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONArray;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject;

import java.util.ArrayList;
import java.util.List;

@CommandBean("generalSchedulersCommandImpl")
public class GeneralSchedulersCommand implements JSONCommand<GeneralSchedulersCommandReturnValue> {
	private static final long serialVersionUID = 951895988492700851L;

	/**
	 * Empty: merging another command leaves this one unchanged.
	 */
	public void merge(Command command) {
	}

	/**
	 * Starts at -1; the named modes are 1 and 2, so a new command matches neither of them.
	 */
	private byte mode = -1;
	public static final byte MODE_LIST_TASKS = 1;
	public static final byte MODE_CLEAR_ALL_TASKS = 2;
	
	/**
	 * Unlike tasks, this list has no initial value. It stays null until a setter or a JSON array
	 * assigns one, so callers of getConfigurationGroupTOs must handle null.
	 */
	private List<ConfigurationGroupTO> configurationGroupTOs;
	private List<SchedulerTO> tasks = new ArrayList<SchedulerTO>();
	
	@Override
	public void initializeFromJson(JSONObject json) {

		this.mode = json.getProperty("mode").getByte();
		JSON taskArray = json.getProperty("tasks");
		
				// The tasks list is replaced only when the property is a JSON array, with each
				// element cast to JSONObject.
				if(taskArray instanceof JSONArray) {
					this.tasks = new ArrayList<SchedulerTO>();
					for(int i = 0; i < ((JSONArray)taskArray).size();i++) {
						this.tasks.add(
								SchedulerTO.initializeFromJSON((JSONObject)((JSONArray)taskArray).getObject(i))
								);
					}
				}
		JSON configArray = json.getProperty("configurationGroupTOs");
		
		// For any value other than an array, the field keeps its current value, which on a new
		// command is null.
		if(configArray instanceof JSONArray) {
			this.configurationGroupTOs = new ArrayList<ConfigurationGroupTO>();
			for(int i = 0; i < ((JSONArray)configArray).size();i++) {
				this.configurationGroupTOs.add(
						ConfigurationGroupTO.initializeFromJSON((JSONObject)((JSONArray)configArray).getObject(i))
						);
			}
		}
	}

	@Override
	public JSONObject getJSONMap(boolean includechildren) throws SharedException {
		JSONObject object = new JSONObject();
		
		object.addProperty("___className", JSONSerializer.parseObjectToJSON(getClass().getName(), false));
		object.addProperty("mode", JSONSerializer.parseObjectToJSON(this.mode, false));
		// Passes null when no groups were ever set.
		object.addProperty("configurationGroupTOs", JSONSerializer.parseObjectToJSON(this.configurationGroupTOs, false));
		object.addProperty("tasks", JSONSerializer.parseObjectToJSON(this.tasks, false));
		
		return object;
	}

	public List<ConfigurationGroupTO> getConfigurationGroupTOs() {
		return configurationGroupTOs;
	}

	public void setConfigurationGroupTOs(List<ConfigurationGroupTO> configurationGroupTOs) {
		this.configurationGroupTOs = configurationGroupTOs;
	}

	/**
	 * Stores the given reference without copying it.
	 */
	public void setTasks(List<SchedulerTO> tasks) {
		this.tasks = tasks;
	}

	public List<SchedulerTO> getTasks() {
		return tasks;
	}

	@Override
	public GeneralSchedulersCommandReturnValue getCommandReturnValueInstance() {
		// Each call returns a new result with an empty map, an empty error and a null clear
		// result.
		return new GeneralSchedulersCommandReturnValue();
	}

	public byte getMode() {
		return mode;
	}

	public void setMode(byte mode) {
		this.mode = mode;
	}

}
