package de.ralbevia.base.gwt.ui.common;

/**
 * An interface, which should make working with the presenter pattern easier.
 * 
 * @see AbstractPresenter
 * @param <T>
 *            the type of the controlled display
 */
public interface Presenter<T> {
	/**
	 * Returns the display this presenter controls, as in AbstractPresenter.
	 */
	public T getDisplay();
}
