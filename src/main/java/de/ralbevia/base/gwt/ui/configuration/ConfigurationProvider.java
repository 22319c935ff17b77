/*
 * Read-only access to string configuration values by key, plus the set of known keys.
 */
package de.ralbevia.base.gwt.ui.configuration;

import java.util.Set;

public interface ConfigurationProvider {

	public String getProperty(String key);

	public Set<String> propertyKeys();
}
