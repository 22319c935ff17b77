/*
 * Event that carries one PageProperties object over the event bus. All instances share one lazily
 * created static type, and that type is what ties registered handlers to fired events. When the
 * bus dispatches the event, it calls each handler's onPagePropertiesChanged with the event itself.
 */
package de.ralbevia.base.gwt.ui.widgets.state.api;

import com.google.gwt.event.shared.GwtEvent;

import de.ralbevia.base.gwt.logging.Logger;
import de.ralbevia.base.gwt.logging.LoggerFactory;

public class PagePropertiesChangedEvent extends GwtEvent<PagePropertiesChangedEventHandler> {

	private final static Logger logger = LoggerFactory.getLogger(PagePropertiesChangedEvent.class);
	/**
	 * Created on the first getType call and reused afterwards, so every handler registered with it
	 * and every event returning it use the same type.
	 */
	private static GwtEvent.Type<PagePropertiesChangedEventHandler> type;

	/**
	 * Held as passed in and exposed to handlers; handlers may mutate it.
	 */
	private final PageProperties properties;

	public PagePropertiesChangedEvent(final PageProperties properties) {

		this.properties = properties;

		if (logger.isDebugEnabled()) {
			logger.debug("Event for properties: '"+properties+"' created.");
		}
	}

	public static GwtEvent.Type<PagePropertiesChangedEventHandler> getType() {

		if (null == type) {
			type = new GwtEvent.Type<PagePropertiesChangedEventHandler>();
		}

		return type;
	}

	@Override
	public String toString() {

		// Fixed name only; the carried properties appear in the debug logs, not here.
		return "PagePropertiesChanged";
	}

	@Override
	public GwtEvent.Type<PagePropertiesChangedEventHandler> getAssociatedType() {

		return getType();
	}

	public PageProperties getProperties() {

		return properties;
	}

	@Override
	protected void dispatch(final PagePropertiesChangedEventHandler handler) {

		if (logger.isDebugEnabled()) {
			logger.debug("Dispatching event for properties: '"+properties+"'.");
		}

		handler.onPagePropertiesChanged(this);
	}
}
