/*
 * Listener called by ReloadWidgetEvent dispatch with the event that fired.
 */
package de.ralbevia.base.gwt.ui.events.widgets;

import com.google.gwt.event.shared.EventHandler;

public interface ReloadWidgetEventHandler extends EventHandler{
	
	void onSuccess(ReloadWidgetEvent event);

}
