/*
 * Callback that PagePropertiesChangedEvent.dispatch invokes once per handler for each fired event.
 */
package de.ralbevia.base.gwt.ui.widgets.state.api;

import com.google.gwt.event.shared.EventHandler;

public interface PagePropertiesChangedEventHandler extends EventHandler {

	void onPagePropertiesChanged(final PagePropertiesChangedEvent event);
}
