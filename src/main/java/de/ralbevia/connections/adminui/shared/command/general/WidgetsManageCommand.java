/*
 * Carries a widget-management request between client and server as JSON. A mode byte chooses the
 * action. The widget list, widget type, community widget ids and four log fields supply its data.
 * getJSONMap writes each field under a fixed key, and initializeFromJson reads the same keys back,
 * so renaming a key on only one side breaks the round trip. getCommandReturnValueInstance pairs
 * the command with a fresh WidgetsManageCommandReturnValue.
 */
package de.ralbevia.connections.adminui.shared.command.general;

import de.ralbevia.base.gwt.command.shared.Command;
import de.ralbevia.base.gwt.command.shared.CommandBean;
import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.JSONCommand;
import de.ralbevia.connections.adminui.shared.to.WidgetTO;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSON;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONArray;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject;

import static de.ralbevia.connections.adminui.shared.utils.JSONSerializer.parseObjectToJSON;

import java.util.ArrayList;
import java.util.List;

@CommandBean("widgetsManageCommandImpl")
public class WidgetsManageCommand implements JSONCommand<WidgetsManageCommandReturnValue> {

	private static final long serialVersionUID = 8404799049315198192L;
	/**
	 * Action codes 0 to 4 for the mode field. The field starts at -1, which matches none of them
	 * until setMode or initializeFromJson assigns it.
	 */
	public static final byte MODE_LOAD_FILTER = 0;
	public static final byte MODE_ADD_WIDGET = 1;
	public static final byte MODE_EDIT_WIDGET = 2;
	public static final byte MODE_DELETE_WIDGET = 3;
	public static final byte MODE_MAP_COMMUNITY_WIDGETS = 4;

	/**
	 * Starts as an empty list rather than null, but setWidgets stores whatever reference it is
	 * given, null included.
	 */
	private List<WidgetTO> widgets = new ArrayList<WidgetTO>();
	private byte mode = -1;
	/**
	 * Unlike widgets, this list has no initial value. It stays null until it is set or read from a
	 * JSON array.
	 */
	private List<String> communityWidgetDefids;
	private String widgetType = "";
	private String logUser = "";
	private String logComment = "";
	private String logDescrption = "";
	private String logInfo = "";

	@Override
	public void initializeFromJson(JSONObject json) {
		// The scalar fields are read without any check, one per key that getJSONMap always writes,
		// so the incoming object is expected to hold every one of them.
		mode = json.getProperty("mode").getByte();
		widgetType = json.getProperty("widgetType").getString();
		logUser = json.getProperty("logUser").getString();
		logComment = json.getProperty("logComment").getString();
		logDescrption = json.getProperty("logDescrption").getString();
		logInfo = json.getProperty("logInfo").getString();
		JSON widgetArray = json.getProperty("widgets");
		// The widget list is replaced only when the property is a JSONArray. Any other value
		// leaves the current list untouched, which is the empty default on a fresh instance. Each
		// element goes through WidgetTO.initializeFromJSON in array order.
		if (widgetArray instanceof JSONArray) {
			widgets = new ArrayList<WidgetTO>();
			for (int i = 0; i < ((JSONArray)widgetArray).size(); i++) {
				widgets.add(WidgetTO.initializeFromJSON(((JSONArray)widgetArray).getObject(i)));
			}
		}
		JSON cats = json.getProperty("communityWidgetDefids");
		// Same rule for the community ids: if the property is not a JSONArray, the field keeps its
		// earlier value, which is null on a fresh instance.
		if (cats instanceof JSONArray) {
			communityWidgetDefids = ((JSONArray)cats).getStringList();
		}
	}

	@Override
	public JSONObject getJSONMap(boolean includechildren) throws SharedException {
		JSONObject object = new JSONObject();
		// The class name is written under ___className next to the data fields, but
		// initializeFromJson does not read it back.
		object.addProperty("___className", parseObjectToJSON(getClass().getName(), false));
		object.addProperty("widgets", parseObjectToJSON(widgets, false));
		object.addProperty("mode", parseObjectToJSON(mode, false));
		object.addProperty("widgetType", parseObjectToJSON(widgetType, false));
		object.addProperty("logUser", parseObjectToJSON(logUser, false));
		object.addProperty("logComment", parseObjectToJSON(logComment, false));
		object.addProperty("logDescrption", parseObjectToJSON(logDescrption, false));
		object.addProperty("logInfo", parseObjectToJSON(logInfo, false));
		object.addProperty("communityWidgetDefids", parseObjectToJSON(communityWidgetDefids, false));
		return object;
	}

	public void merge(Command command) {
	}

	public void setMode(byte mode) {this.mode = mode;}
	public byte getMode() {return mode;}
	public void setWidgets(List<WidgetTO> widgets) {this.widgets = widgets;}
	public List<WidgetTO> getWidgets() {return widgets;}
	public void setWidgetType(String widgetType) {this.widgetType = widgetType;}
	public String getWidgetType() {return widgetType;}
	public void setLogUser(String logUser) {this.logUser = logUser;}
	public String getLogUser() {return logUser;}
	public void setLogComment(String logComment) {this.logComment = logComment;}
	public String getLogComment() {return logComment;}
	public void setLogDescrption(String logDescrption) {this.logDescrption = logDescrption;}
	public String getLogDescrption() {return logDescrption;}
	public void setLogInfo(String logInfo) {this.logInfo = logInfo;}
	public String getLogInfo() {return logInfo;}
	public List<String> getCommunityWidgetDefids() {return communityWidgetDefids;}
	public void setCommunityWidgetDefids(List<String> communityWidgetDefids) {this.communityWidgetDefids = communityWidgetDefids;}

	@Override
	public WidgetsManageCommandReturnValue getCommandReturnValueInstance() {
		return new WidgetsManageCommandReturnValue();
	}

}
