/*
 * Mutable page state, a content id plus string key/value pairs, which the state handler writes
 * into history tokens and fills back from them.
 */
package de.ralbevia.base.gwt.ui.widgets.state.api;

import java.util.Map;

public interface PageProperties {

	void setContentId(final String contentId);

	String getContentId();

	Map<String, String> getAdditionalPropertiesMap();
}
