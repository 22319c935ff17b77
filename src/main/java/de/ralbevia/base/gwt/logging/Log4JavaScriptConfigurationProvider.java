package de.ralbevia.base.gwt.logging;

import com.google.gwt.i18n.client.Dictionary;

import java.util.MissingResourceException;
import java.util.Set;

/**
 * Provides log4javascript configuration from access to the log4JavaScriptConfig
 * dictionary.
 * 
 */
public class Log4JavaScriptConfigurationProvider {
	/**
	 * Cached after the first call even when the dictionary is missing, so the page is looked up
	 * only once.
	 */
	private static Log4JavaScriptConfigurationProvider instance;

	private Dictionary log4JavaScriptConfiguration = null;

	/**
	 * Private constructor
	 */
	private Log4JavaScriptConfigurationProvider() {
		try {
			// A missing log4JavaScriptConfig object throws MissingResourceException and leaves the
			// field null.
			this.log4JavaScriptConfiguration = Dictionary.getDictionary("log4JavaScriptConfig");
		} catch (MissingResourceException e) {
			// it is allowed to avoid log4javascript configuration options
		}
	}

	/**
	 * Obtain access to the log4jScriptConfigurationProvider.
	 * 
	 * @return The instance or null if no properties are defined
	 */
	public static Log4JavaScriptConfigurationProvider getInstances() {
		if (instance == null) {
			instance = new Log4JavaScriptConfigurationProvider();
		}
		// A null dictionary means no configuration, so callers always get null and never an
		// instance without a dictionary.
		if (instance.getDictionary() == null) {
			return null;
		}
		return instance;
	}

	/**
	 * @return All configuration parameter names.
	 */
	public Set<String> propertyKeys() {
		return this.log4JavaScriptConfiguration.keySet();
	}

	/**
	 * Obtain a log4javascript configuration property value.
	 * 
	 * @param key Option key
	 * @return Option value
	 */
	public String getProperty(String key) {
		return this.log4JavaScriptConfiguration.get(key);
	}

	/**
	 * @return Dictionary used as database.
	 */
	private Dictionary getDictionary() {
		return this.log4JavaScriptConfiguration;
	}

}
