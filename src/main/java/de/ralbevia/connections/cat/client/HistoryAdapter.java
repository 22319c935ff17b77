/*
 * Hands each HasHistory call to GWT's static History class, so the state handler gets browser
 * history through injection as a single instance.
 */
package de.ralbevia.connections.cat.client;

import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.user.client.History;

import de.ralbevia.base.gwt.ui.widgets.state.api.HasHistory;

/**
 * The browser history as HasHistory.
 */
public class HistoryAdapter implements HasHistory {

	public void addValueChangeHandler(ValueChangeHandler<String> handler) {
		History.addValueChangeHandler(handler);
	}

	public void newItem(String state) {
		History.newItem(state);
	}

	public String getToken() {
		return History.getToken();
	}

	public void fireCurrentHistoryState() {
		History.fireCurrentHistoryState();
	}
}
