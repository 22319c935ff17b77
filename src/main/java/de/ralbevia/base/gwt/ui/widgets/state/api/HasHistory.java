/*
 * Contract through which the state handler reads, pushes and re-fires string history tokens and
 * listens for token changes.
 */
package de.ralbevia.base.gwt.ui.widgets.state.api;

import com.google.gwt.event.logical.shared.ValueChangeHandler;

public interface HasHistory {

	void addValueChangeHandler(final ValueChangeHandler<String> handler);

	void newItem(final String state);

	String getToken();

	void fireCurrentHistoryState();
}
