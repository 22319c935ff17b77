/*
 * Carries the server's answer to OAuthGadgetsCommand: an error message, a list of OAuth entries
 * and a list of widgets. getJSONMap writes the three fields and the runtime class name.
 * initializeFromJson reads them back by the same keys. OAuth items are restored to their concrete
 * subclass by the "___className" of each element, using the same dispatch as the command; widgets
 * all go through WidgetTO's factory.
 */
package de.ralbevia.connections.adminui.shared.command.oauth;

import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.JSONCommandReturnValue;
import de.ralbevia.connections.adminui.shared.to.WidgetTO;
import de.ralbevia.connections.adminui.shared.to.oauth.OAuthBindingTO;
import de.ralbevia.connections.adminui.shared.to.oauth.OAuthClientTO;
import de.ralbevia.connections.adminui.shared.to.oauth.OAuthProviderTO;
import de.ralbevia.connections.adminui.shared.to.oauth.OAuthTO;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSON;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONArray;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("serial")
public class OAuthGadgetsCommandReturnValue implements JSONCommandReturnValue {

	private static final long serialVersionUID = 7514051429408289067L;

	/**
	 * Starts as an empty string, so serialization never sees null unless setErrorMessage passes
	 * it.
	 */
	private String errorMessage = "";

	/**
	 * May hold OAuthProviderTO, OAuthClientTO, OAuthBindingTO or plain OAuthTO entries, which
	 * getJSONMap writes as one list.
	 */
	private List<OAuthTO> items = new ArrayList<>();
	
	private List<WidgetTO> widgets = new ArrayList<>();
		
	public OAuthGadgetsCommandReturnValue() {
	}

	@Override
	public void initializeFromJson(JSONObject originalData) {
		// Read unconditionally; the key must match the one getJSONMap writes.
		this.errorMessage = originalData.getProperty("errorMessage").getString();
		JSON oauthArray =originalData.getProperty("items");
		// Replaced only when "items" is a JSONArray; otherwise the current list (empty by default)
		// stays.
		if(oauthArray instanceof JSONArray){
			items = new ArrayList<>();
			for(int i=0;i<((JSONArray)oauthArray).size();i++){
				JSON o = ((JSONArray)oauthArray).getObject(i);
				// A non-object element gets an empty name, matches no subclass and is read by the
				// OAuthTO factory.
				String className = o instanceof JSONObject ? ((JSONObject)o).getProperty("___className").getString() : "";
				// Each subclass is read by its own factory; OAuthTO's accepts only OAuthTO itself.
				items.add(OAuthProviderTO.class.getName().equals(className) ? OAuthProviderTO.initializeFromJSON(o)
						: OAuthClientTO.class.getName().equals(className) ? OAuthClientTO.initializeFromJSON(o)
						: OAuthBindingTO.class.getName().equals(className) ? OAuthBindingTO.initializeFromJSON(o) : OAuthTO.initializeFromJSON(o));
			}
		}
		JSON widgetArray = originalData.getProperty("widgets");
		// The same rule as for items: the widget list is rebuilt only from a JSONArray. No
		// subclass dispatch is done, so every element becomes whatever WidgetTO.initializeFromJSON
		// returns.
		if(widgetArray instanceof JSONArray){
			widgets = new ArrayList<>();
			for(int i=0;i<((JSONArray)widgetArray).size();i++){
				widgets.add(WidgetTO.initializeFromJSON(((JSONArray)widgetArray).getObject(i)));
			}
		}
	}

	@Override
	public JSONObject getJSONMap(boolean includechildren) throws SharedException {
		JSONObject object = new JSONObject();

		// The class name is stored with the other fields under "___className".
		object.addProperty("___className", JSONSerializer.parseObjectToJSON(this.getClass().getName(),false));
		object.addProperty("errorMessage", JSONSerializer.parseObjectToJSON(errorMessage, false));
		object.addProperty("items", JSONSerializer.parseObjectToJSON(items, false));
		object.addProperty("widgets", JSONSerializer.parseObjectToJSON(widgets, false));
		return object;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public String getErrorMessage() {
		return errorMessage;
	}
	
	public void setItems(List<OAuthTO> items) {
		this.items = items;
	}
	
	public List<OAuthTO> getItems() {
		return items;
	}

	public void setWidgets(List<WidgetTO> widgets) {
		this.widgets = widgets;
	}

	public List<WidgetTO> getWidgets() {
		return widgets;
	}
	
	
}
