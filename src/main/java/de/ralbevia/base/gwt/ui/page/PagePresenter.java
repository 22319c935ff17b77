/*
 * Presenter of a PageView: init builds the page into a container, isInitialzed reports whether
 * that has happened, and refreshState refreshes its state.
 */
package de.ralbevia.base.gwt.ui.page;

import com.google.gwt.user.client.ui.HasWidgets;

import de.ralbevia.base.gwt.ui.common.Presenter;

public interface PagePresenter extends Presenter<PageView> {

	void refreshState();

	void init(HasWidgets container);

	boolean isInitialzed();
}
