/*
 * Implements EventBus by delegating to a single GWT HandlerManager, with debug logging around
 * registration and dispatch.
 */
package de.ralbevia.base.gwt.ui.events;

import com.google.gwt.event.shared.EventHandler;
import com.google.gwt.event.shared.GwtEvent;
import com.google.gwt.event.shared.HandlerManager;
import com.google.gwt.event.shared.HandlerRegistration;

import de.ralbevia.base.gwt.logging.Logger;
import de.ralbevia.base.gwt.logging.LoggerFactory;

public class EventBusImpl implements EventBus {

	private static final Logger logger = LoggerFactory.getLogger(EventBusImpl.class);

	private final HandlerManager handlerManager;

	public EventBusImpl() {
		// Created without a source object; this one manager backs every addHandler and fireEvent
		// call on the bus.
		handlerManager = new HandlerManager(null);
	}

	@Override
	public <H extends EventHandler> HandlerRegistration addHandler(GwtEvent.Type<H> type, H handler) {
		if (logger.isDebugEnabled()) {
			logger.debug("EventHandler for type '" + type + "' added.");
		}
		return handlerManager.addHandler(type, handler);
	}

	@Override
	public void fireEvent(GwtEvent<?> event) {
		if (logger.isDebugEnabled()) {
			logger.debug("Firing '" + event + "' event.");
		}
		// Dispatch runs synchronously, so the second log line appears only after all handlers have
		// returned; if the manager throws, that line is skipped.
		handlerManager.fireEvent(event);
		if (logger.isDebugEnabled()) {
			logger.debug("Event '" + event + "' fired.");
		}
	}

}
