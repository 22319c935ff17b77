/*
 * Reads configuration from a JavaScript object named "commonProperties" in the host page through
 * GWT's Dictionary, looked up once in the constructor. When the page has no such object the
 * dictionary stays null, and both lookups then fall back: getProperty returns an empty string and
 * propertyKeys an empty set.
 */
package de.ralbevia.base.gwt.ui.configuration;

import com.google.gwt.i18n.client.Dictionary;

import de.ralbevia.base.gwt.logging.Logger;
import de.ralbevia.base.gwt.logging.LoggerFactory;

import java.util.HashSet;
import java.util.MissingResourceException;
import java.util.Set;

public class CommonConfigurationProvider implements ConfigurationProvider {

	private final Logger logger = LoggerFactory.getLogger(CommonConfigurationProvider.class);

	private Dictionary dictionary;

	public CommonConfigurationProvider() {
		try {
			dictionary = Dictionary.getDictionary("commonProperties");
			if (logger.isDebugEnabled()) {
				logger.debug("dictionary " + dictionary + " found in page");
			}
		} catch (final MissingResourceException e) {
			// Only logged, so the provider can still be built on pages without configuration.
			logger.warn("No user configuration found in page.", e);
		}
	}

	@Override
	public String getProperty(String key) {
		String property = null;
		if (dictionary != null) {
			try {
				property = dictionary.get(key);
			} catch (final MissingResourceException e) {
				logger.error("Unable to get resource for key '" + key + "'.", e);
			}
		}
		// A missing key and an absent dictionary both end here, so callers never get null but
		// cannot tell a missing key from an empty value.
		if (property == null) {
			property = "";
		}
		return property;
	}

	@Override
	public Set<String> propertyKeys() {
		Set<String> propertySet = null;
		if (dictionary != null) {
			propertySet = dictionary.keySet();
		} else {
			propertySet = new HashSet<String>();
		}
		return propertySet;
	}
}
