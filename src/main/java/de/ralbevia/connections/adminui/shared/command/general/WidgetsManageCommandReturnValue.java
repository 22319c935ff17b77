/*
 * Carries the server's answer to a WidgetsManageCommand: the resulting widget list and an error
 * message. Both are moved to and from JSON under the keys widgets and errorMessage, and
 * ___className is added on output. The read and write methods must agree on these key names for
 * the round trip to work.
 */
package de.ralbevia.connections.adminui.shared.command.general;

import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.JSONCommandReturnValue;
import de.ralbevia.connections.adminui.shared.to.WidgetTO;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSON;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONArray;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject;

import static de.ralbevia.connections.adminui.shared.utils.JSONSerializer.parseObjectToJSON;

import java.util.ArrayList;
import java.util.List;

public class WidgetsManageCommandReturnValue implements JSONCommandReturnValue {

	private static final long serialVersionUID = -6373859350784713678L;
	private List<WidgetTO> widgets = new ArrayList<WidgetTO>();
	private String errorMessage = "";
	
	@Override
	public void initializeFromJson(JSONObject json) {
		// errorMessage is read unconditionally. widgets is replaced only when the property is a
		// JSONArray; otherwise the default empty list, or one set earlier, is kept. Elements are
		// built with WidgetTO.initializeFromJSON in array order.
		errorMessage = json.getProperty("errorMessage").getString();
		JSON widgetArray = json.getProperty("widgets");
		if (widgetArray instanceof JSONArray) {
			widgets = new ArrayList<WidgetTO>();
			for (int i = 0; i < ((JSONArray)widgetArray).size(); i++) {
				widgets.add(WidgetTO.initializeFromJSON(((JSONArray)widgetArray).getObject(i)));
			}
		}
	}

	@Override
	public JSONObject getJSONMap(boolean includechildren) throws SharedException {
		JSONObject object = new JSONObject();
		object.addProperty("___className", parseObjectToJSON(getClass().getName(), false));
		object.addProperty("widgets", parseObjectToJSON(widgets, false));
		object.addProperty("errorMessage", parseObjectToJSON(errorMessage, false));
		return object;
	}

	public void setWidgets(List<WidgetTO> widgets) {this.widgets = widgets;}
	public List<WidgetTO> getWidgets() {return widgets;}
	public String getErrorMessage() {return errorMessage;}
	public void setErrorMessage(String errorMessage) {this.errorMessage = errorMessage;}

}
