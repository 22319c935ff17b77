/*
 * Requests loading or saving of event configuration; the mode field selects MODE_LOAD (0) or
 * MODE_SAVE (1). The request also carries four log strings, a post flag, and lists of
 * EventHandlerTO and ConfigurationPropertyTO. getJSONMap turns all fields into one JSON object
 * tagged with "___className". initializeFromJson reads the same keys back and rebuilds each list
 * element through the static initializeFromJSON of its transfer-object class. The matching result
 * type is EventConfigurationCommandReturnValue.
 */
package de.ralbevia.connections.adminui.shared.command.general;

import de.ralbevia.base.gwt.command.shared.Command;
import de.ralbevia.base.gwt.command.shared.CommandBean;
import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.JSONCommand;
import de.ralbevia.connections.adminui.shared.to.ConfigurationPropertyTO;
import de.ralbevia.connections.adminui.shared.to.EventHandlerTO;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSON;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONArray;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject;

import java.util.ArrayList;
import java.util.List;

@CommandBean("eventConfigurationCommandImpl")
public class EventConfigurationCommand implements JSONCommand<EventConfigurationCommandReturnValue> {

	/**
	 * These are the only mode values named here. They are stored in the mode field and sent under
	 * the "mode" key.
	 */
	public static final byte MODE_LOAD = 0;
	public static final byte MODE_SAVE = 1;
	
	
	private static final long serialVersionUID = 2336511894785600135L;
	
	private String logDescription = "";
	private String logUser = "";
	private String logComment = "";
	private String logInfo = "";
	/**
	 * Starts at -1, so a command whose mode was never set matches neither MODE_LOAD nor MODE_SAVE.
	 */
	private byte mode = -1;
	/**
	 * Both lists start empty rather than null, so a new command serializes empty arrays unless a
	 * setter passes null.
	 */
	private List<EventHandlerTO> handlers = new ArrayList<EventHandlerTO>();
	private List<ConfigurationPropertyTO> props = new ArrayList<ConfigurationPropertyTO>();
	/**
	 * Sent under "post"; nothing in this class acts on the flag.
	 */
	private boolean post = false;
	
	@Override
	public void initializeFromJson(JSONObject json) {
		
		this.logDescription = json.getProperty("logDescription").getString();
		this.post = json.getProperty("post").getBoolean();
		this.logUser = json.getProperty("logUser").getString();
		this.logComment = json.getProperty("logComment").getString();
		this.logInfo = json.getProperty("logInfo").getString();
		// Read back as a byte; for example, a command saved with MODE_SAVE writes 1 and reads 1
		// here.
		this.mode = json.getProperty("mode").getByte();
		JSON handlerArray = json.getProperty("handlers");
		
				// The list is replaced only when the property is a JSON array; any other value
				// keeps the current list, which on a new command is empty.
				if(handlerArray instanceof JSONArray) {
					// A fresh list is built rather than clearing the old one, so a list obtained
					// earlier through getHandlers is not altered.
					this.handlers = new ArrayList<EventHandlerTO>();
					for(int i = 0; i < ((JSONArray)handlerArray).size();i++) {
						// Each array entry is cast to JSONObject, so an entry of any other JSON
						// kind fails with a ClassCastException.
						this.handlers.add(
								EventHandlerTO.initializeFromJSON((JSONObject)((JSONArray)handlerArray).getObject(i))
								);
					}
				}
		JSON propArray = json.getProperty("props");
		
				// The same rule applies as for handlers: only an array replaces the list, and each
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
		// The class name is written first so the receiving side can tell which command type the
		// object holds.
		object.addProperty("___className", JSONSerializer.parseObjectToJSON(this.getClass().getName(), false));
		object.addProperty("logDescription", JSONSerializer.parseObjectToJSON(this.logDescription, false));
		object.addProperty("post", JSONSerializer.parseObjectToJSON(this.post, false));
		object.addProperty("logUser", JSONSerializer.parseObjectToJSON(this.logUser, false));
		object.addProperty("logComment", JSONSerializer.parseObjectToJSON(this.logComment, false));
		object.addProperty("logInfo", JSONSerializer.parseObjectToJSON(this.logInfo, false));
		object.addProperty("mode", JSONSerializer.parseObjectToJSON(this.mode, false));
		// Each list is handed whole to parseObjectToJSON; initializeFromJson expects it back as an
		// array of objects.
		object.addProperty("handlers", JSONSerializer.parseObjectToJSON(this.handlers, false));
		object.addProperty("props", JSONSerializer.parseObjectToJSON(this.props, false));
		return object;
	}

	/**
	 * Empty: merging another command leaves this one unchanged.
	 */
	public void merge(Command command) {
	}

	public String getLogDescription() {
		return logDescription;
	}

	public void setLogDescription(String logDescription) {
		this.logDescription = logDescription;
	}

	public String getLogUser() {
		return logUser;
	}

	public void setLogUser(String logUser) {
		this.logUser = logUser;
	}

	public String getLogComment() {
		return logComment;
	}

	public void setLogComment(String logComment) {
		this.logComment = logComment;
	}

	public String getLogInfo() {
		return logInfo;
	}

	public void setLogInfo(String logInfo) {
		this.logInfo = logInfo;
	}

	public byte getMode() {
		return mode;
	}

	public void setMode(byte mode) {
		this.mode = mode;
	}

	/**
	 * Returns the live list rather than a copy, so changes made by the caller alter what is later
	 * serialized.
	 */
	public List<EventHandlerTO> getHandlers() {
		return handlers;
	}

	/**
	 * Stores the given reference as is; a null list would reach parseObjectToJSON in getJSONMap.
	 */
	public void setHandlers(List<EventHandlerTO> handlers) {
		this.handlers = handlers;
	}

	public List<ConfigurationPropertyTO> getProps() {
		return props;
	}

	public void setProps(List<ConfigurationPropertyTO> props) {
		this.props = props;
	}
	
	public boolean isPost() {
		return post;
	}
	
	public void setPost(boolean post) {
		this.post = post;
	}


	@Override
	public EventConfigurationCommandReturnValue getCommandReturnValueInstance() {
		// Each call returns a new, empty result with empty lists and an empty error message.
		return new EventConfigurationCommandReturnValue();
	}
}
