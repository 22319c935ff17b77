/*
 * Starts state tracking. The implementation registers its listeners and then fires the current
 * history token.
 */
package de.ralbevia.base.gwt.ui.widgets.state.api;

public interface StateHandler {

	void initState();
}
