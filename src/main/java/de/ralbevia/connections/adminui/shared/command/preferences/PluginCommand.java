/*
 * Carries a plugin request between the admin UI and the server bean registered as
 * "pluginCommandImpl", round-tripping its state through JSON. getAdditionalJSONProperties writes
 * the mode, the three log strings, the plugin directory, the single plugin and the plugin set
 * under fixed keys, and initializeAdditionalJSONProperties reads the same keys back. A key renamed
 * in one of the two methods must be renamed in the other. The mode field tells the server which of
 * the three MODE_ operations to run.
 */
package de.ralbevia.connections.adminui.shared.command.preferences;

import de.ralbevia.base.gwt.command.shared.CommandBean;
import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.command.AbstractFetchFeaturesCommand;
import de.ralbevia.connections.adminui.shared.to.PluginTO;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSON;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONArray;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject;

import java.util.HashSet;
import java.util.Set;

@CommandBean("pluginCommandImpl")
public class PluginCommand extends AbstractFetchFeaturesCommand<PluginTO, PluginCommandReturnValue>{

	/**
	 * Values for mode. The field starts at -1, which matches none of them, so a command sent
	 * without setMode carries no valid mode.
	 */
	public static final byte MODE_LOAD = 0;
	public static final byte MODE_GET_DETAILS = 1;
	public static final byte MODE_DELETE_PLUGINS = 2;

	private static final long serialVersionUID = 6422205320084376901L;
	
	/**
	 * Starts as an empty PluginTO rather than null. initializeAdditionalJSONProperties replaces it
	 * with whatever PluginTO.initializeFromJSON returns for the "plugin" property.
	 */
	private PluginTO plugin = new PluginTO();
	private byte mode = -1;
	private String logUser = "";
	private String logComment = "";
	private String logDescription = "";
	private String pluginDirectory = "";			
	/**
	 * Null until it is set or until a JSON array arrives under "plugins".
	 */
	private Set<PluginTO> plugins;
	

	@Override
	protected void initializeAdditionalJSONProperties(JSONObject json) {
		
		// Reads the keys written by getAdditionalJSONProperties. mode uses getByte, matching the
		// byte that is serialized on the other side.
		this.mode = json.getProperty("mode").getByte();
		
		this.logComment = json.getProperty("logComment").getString();
		this.logDescription = json.getProperty("logDescription").getString();
		this.logUser = json.getProperty("logUser").getString();
		
		this.pluginDirectory = json.getProperty("pluginDirectory").getString();
		
		this.plugin = PluginTO.initializeFromJSON(json.getProperty("plugin"));
		JSON plug = json.getProperty("plugins");
		// Only an array rebuilds the set; any other value under "plugins" leaves the field as it
		// was, which is null on a fresh instance. Because it is a HashSet, entries that are equal
		// under PluginTO's equals collapse into one.
		if(plug instanceof JSONArray) {
			this.plugins = new HashSet<PluginTO>();
			for(int i=0; i < ((JSONArray)plug).size(); i++) {
				this.plugins.add(PluginTO.initializeFromJSON(((JSONArray) plug).getObject(i)));
			}
		}
	}

	@Override
	protected void getAdditionalJSONProperties(JSONObject ret) throws SharedException {
		ret.addProperty("mode", JSONSerializer.parseObjectToJSON(mode,false));
		
		ret.addProperty("logComment", JSONSerializer.parseObjectToJSON(logComment,false));
		ret.addProperty("logDescription", JSONSerializer.parseObjectToJSON(logDescription,false));
		ret.addProperty("logUser", JSONSerializer.parseObjectToJSON(logUser,false));
		
		ret.addProperty("pluginDirectory", JSONSerializer.parseObjectToJSON(pluginDirectory,false));

		//plugins
		ret.addProperty("plugin", JSONSerializer.parseObjectToJSON(plugin,false));
		// The set goes to parseObjectToJSON as it stands, including when it is still null.
		ret.addProperty("plugins",JSONSerializer.parseObjectToJSON(plugins,false));
	}
	
	public void setPlugin(PluginTO plugin) {
		this.plugin = plugin;
	}

	public PluginTO getPlugin() {
		return plugin;
	}

	public void setMode(byte mode) {
		this.mode = mode;
	}

	public byte getMode() {
		return mode;
	}	
		
	public Set<PluginTO> getPlugins() {
		return plugins;
	}

	public void setPlugins(Set<PluginTO> plugins) {
		this.plugins = plugins;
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

	public String getLogDescription() {
		return logDescription;
	}

	public void setLogDescription(String logDescription) {
		this.logDescription = logDescription;
	}

	public String getPluginDirectory() {
		return pluginDirectory;
	}

	public void setPluginDirectory(String pluginDirectory) {
		this.pluginDirectory = pluginDirectory;
	}
	/**
	 * Supplies the result type for this command, whose result carries a single plugin back.
	 */
	@Override
	public PluginCommandReturnValue getCommandReturnValueInstance() {
		return new PluginCommandReturnValue();
	}

}
