/*
 * Holds one shared resource bundle of server UI log texts, loaded for the default locale when the
 * enum constant is first used; setLocal swaps the bundle for every later lookup by all callers,
 * and the two-argument getString fills the looked-up pattern through MessageFormat.
 */
package de.ralbevia.connections.adminui;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

public enum ServerUILogResourceBundle {
	INSTANCE;

	public final String BASENAME = "de.ralbevia.connections.adminui.ServerUILogResourceBundle";
	
	private ResourceBundle resourceBundle;
	
	private ServerUILogResourceBundle(){
		resourceBundle = ResourceBundle.getBundle(BASENAME, Locale.getDefault());
	}
	
	public void setLocal(Locale p_locale){
		resourceBundle = ResourceBundle.getBundle(BASENAME,p_locale);
	}
	
	public String getString(String p_key){
		return resourceBundle.getString(p_key);
	}
	
	/**
	 * A pattern such as "Copied {0} items" with the array {5} yields "Copied 5 items"; a missing
	 * key makes getString throw MissingResourceException.
	 */
	public String getString(String p_key, Object[] p_objects){
		String pattern = resourceBundle.getString(p_key);
		String message = MessageFormat.format(pattern, p_objects);
		return message;
	} 
	

}
