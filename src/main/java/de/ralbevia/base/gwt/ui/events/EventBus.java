/*
 * Application event bus: handlers register per GWT event type, and each fired event reaches the
 * handlers registered for its type.
 */
package de.ralbevia.base.gwt.ui.events;

import com.google.gwt.event.shared.EventHandler;
import com.google.gwt.event.shared.GwtEvent;
import com.google.gwt.event.shared.HandlerRegistration;

public interface EventBus {

	public <H extends EventHandler> HandlerRegistration addHandler(GwtEvent.Type<H> type, H handler);

	public void fireEvent(GwtEvent<?> event);
}
