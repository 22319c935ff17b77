/*
 * Declares a search that returns the configuration properties found for a given property name.
 */
package de.ralbevia.connections.adminui.service;

import de.ralbevia.connections.adminui.openjpa.model.ConfigurationProperty;

import java.util.List;

public interface SearchService {
	List<ConfigurationProperty> searchPropertyName(String propertyName);
}
