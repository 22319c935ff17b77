package de.ralbevia.connections.adminui.service;

import de.ralbevia.connections.adminui.shared.to.PluginTO;

import java.util.List;

/**
 * Loads, lists, describes and deletes the admin UI's plugins.
 */
public interface PluginService
{
	void initPlugins(String configPath);

	List<PluginTO> getPlugins();

	/**
	 * Loads the plugin details and fills the given {@link PluginTO} object.
	 * 
	 * @param plugin
	 *            the plugin to fill
	 */
	void loadPluginDetails(PluginTO plugin) throws Exception;
	
	void deletePlugin(PluginTO plugin) throws Exception;
}
