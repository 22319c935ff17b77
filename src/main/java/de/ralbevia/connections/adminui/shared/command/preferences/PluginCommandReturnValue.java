/*
 * Result of a PluginCommand: it holds one plugin on top of the PluginTO list kept by its
 * superclass. The plugin is mapped to and from the "plugin" JSON key.
 * initializeGenericClassFromJSON supplies the conversion from a JSON element to a PluginTO for the
 * superclass's generic elements.
 */
package de.ralbevia.connections.adminui.shared.command.preferences;

import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.command.AbstractFetchFeaturesCommandReturnValue;
import de.ralbevia.connections.adminui.shared.to.PluginTO;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSON;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject;

public class PluginCommandReturnValue extends AbstractFetchFeaturesCommandReturnValue<PluginTO> {
	
	private static final long serialVersionUID = 8739487271484570833L;
	
	private PluginTO plugin;
	
	public void setPlugin(PluginTO plugin) {
		this.plugin = plugin;
	}
	public PluginTO getPlugin() {
		return plugin;
	}
	@Override
	protected PluginTO initializeGenericClassFromJSON(JSON object) {
		return PluginTO.initializeFromJSON(object);
	}
	/**
	 * Reads the same key that getAdditionalJSONProperties writes, so the two must stay in step.
	 */
	@Override
	protected void initializeAdditionalJSONProperties(JSONObject json) {
		this.plugin = PluginTO.initializeFromJSON(json.getProperty("plugin"));
	}
	@Override
	protected void getAdditionalJSONProperties(JSONObject ret) throws SharedException {
		ret.addProperty("plugin", JSONSerializer.parseObjectToJSON(plugin,false));
	}
}
