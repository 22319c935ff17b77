package de.ralbevia.connections.adminui.service;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * One bundle shared by every caller; setLocal switches the locale for all of them.
 */
public enum ServerServicesLogResourceBundle
{

	INSTANCE;

	private ResourceBundle resourceBundle;

	public final String BASENAME = "de.ralbevia.connections.adminui.ServerServicesLogResourceBundle";

	private ServerServicesLogResourceBundle()
	{
		resourceBundle = ResourceBundle.getBundle(BASENAME, Locale.getDefault());
	}

	public void setLocal(Locale locale)
	{
		resourceBundle = ResourceBundle.getBundle(BASENAME, locale);
	}

	public String getString(String key)
	{
		// A missing key throws MissingResourceException.
		return resourceBundle.getString(key);
	}

	/**
	 * Returns the String for the given key with the params replaced.
	 * 
	 * @param key The key
	 * @param values The params to set
	 * @return the String
	 */
	public String getString(String key, Object[] values)
	{
		// string pattern for the message
		String pattern = resourceBundle.getString(key);

		// replaces the placeholders with the values and returns the message
		String message = MessageFormat.format(pattern, values);
		// MessageFormat fills {0}, {1}...: "Loaded {0}" with ["x"] gives "Loaded x". Single quotes
		// in the pattern escape text.
		return message;
	}
}
