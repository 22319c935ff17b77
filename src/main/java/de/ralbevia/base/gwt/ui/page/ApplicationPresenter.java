/*
 * Marker interface with no methods for the application-level presenter.
 */
package de.ralbevia.base.gwt.ui.page;

public interface ApplicationPresenter {
}
