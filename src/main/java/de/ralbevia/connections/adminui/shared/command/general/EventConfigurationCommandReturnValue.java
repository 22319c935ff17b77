/*
 * Returns the answer to EventConfigurationCommand: an error message that is empty by default, plus
 * lists of handlers and properties that start empty. getJSONMap writes "errorMessage", "handlers",
 * "props" and "___className". initializeFromJson reads those keys back and rebuilds every list
 * element through the static factory of its transfer-object class.
 */
package de.ralbevia.connections.adminui.shared.command.general;

import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.JSONCommandReturnValue;
import de.ralbevia.connections.adminui.shared.to.ConfigurationPropertyTO;
import de.ralbevia.connections.adminui.shared.to.EventHandlerTO;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSON;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONArray;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class EventConfigurationCommandReturnValue implements JSONCommandReturnValue{

	private static final long serialVersionUID = -7903310113766301526L;

	private String errorMessage = "";
	private List<EventHandlerTO> handlers = new ArrayList<EventHandlerTO>();
	private List<ConfigurationPropertyTO> props = new ArrayList<ConfigurationPropertyTO>();
	
	@Override
	public void initializeFromJson(JSONObject json) {
		// An empty string, rather than null, means no error was set.
		this.errorMessage = json.getProperty("errorMessage").getString();
		JSON handlerArray = json.getProperty("handlers");
		
				// The list is replaced only when the property is a JSON array; otherwise the empty
				// default is kept.
				if(handlerArray instanceof JSONArray) {
					// A new list is built, so a list obtained earlier through getHandlers is not
					// modified.
					this.handlers = new ArrayList<EventHandlerTO>();
					for(int i = 0; i < ((JSONArray)handlerArray).size();i++) {
						// Each entry is cast to JSONObject, so an array element of another JSON
						// kind throws a ClassCastException.
						this.handlers.add(
								EventHandlerTO.initializeFromJSON((JSONObject)((JSONArray)handlerArray).getObject(i))
								);
					}
				}
		JSON propArray = json.getProperty("props");
		
				// Properties follow the same rule: only an array replaces the list, and each
				// element must be a JSON object.
				if(propArray instanceof JSONArray) {
					this.props = new ArrayList<ConfigurationPropertyTO>();
					for(int i = 0; i < ((JSONArray)propArray).size();i++) {
						this.props.add(
								ConfigurationPropertyTO.initializeFromJSON(
										(JSONObject)((JSONArray)propArray).getObject(i)
										)
								);
					}
				}
	}

	@Override
	public JSONObject getJSONMap(boolean includechildren) throws SharedException {
		JSONObject object = new JSONObject();
		object.addProperty("___className", JSONSerializer.parseObjectToJSON(this.getClass().getName(), false));
		object.addProperty("errorMessage", JSONSerializer.parseObjectToJSON(this.errorMessage, false));
		// Lists are serialized whole; initializeFromJson expects arrays of objects under the same
		// keys.
		object.addProperty("handlers", JSONSerializer.parseObjectToJSON(this.handlers, false));
		object.addProperty("props", JSONSerializer.parseObjectToJSON(this.props, false));
		return object;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	/**
	 * Returns the live list, not a copy.
	 */
	public List<ConfigurationPropertyTO> getProps() {
		return props;
	}

	public void setProps(List<ConfigurationPropertyTO> props) {
		this.props = props;
	}

	public List<EventHandlerTO> getHandlers() {
		return handlers;
	}

	public void setHandlers(List<EventHandlerTO> handlers) {
		this.handlers = handlers;
	}
}
