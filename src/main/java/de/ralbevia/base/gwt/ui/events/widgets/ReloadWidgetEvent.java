/*
 * Event without payload that asks listeners to reload a widget; dispatch calls onSuccess on each
 * registered ReloadWidgetEventHandler.
 */
package de.ralbevia.base.gwt.ui.events.widgets;

import com.google.gwt.event.shared.GwtEvent;

import de.ralbevia.base.gwt.logging.Logger;
import de.ralbevia.base.gwt.logging.LoggerFactory;

public class ReloadWidgetEvent extends GwtEvent<ReloadWidgetEventHandler>{
	
	private static final Logger logger = LoggerFactory.getLogger(ReloadWidgetEvent.class);
	
	private static GwtEvent.Type<ReloadWidgetEventHandler> type;
	
	@Override
	protected void dispatch(ReloadWidgetEventHandler handler) {
		handler.onSuccess(this);
		
	}

	public static GwtEvent.Type<ReloadWidgetEventHandler> getType() {
		// Created lazily once and then reused, so getType() used for registration and
		// getAssociatedType() used for firing return the same key; a new Type per call would match
		// no handler.
		if(type == null){
			type = new GwtEvent.Type<ReloadWidgetEventHandler>();
		}
		return type;
	}

	@Override
	public Type<ReloadWidgetEventHandler> getAssociatedType() {
		return getType();
	}

}
