package de.ralbevia.base.gwt.ui.common;

/**
 * Helper class for presenter, that work with a specific display. The normal use is, to create a <b>final</b> display
 * <b>field</b>.
 * 
 * 
 * @param <T>
 *            the type of the controlled display
 */
public abstract class AbstractPresenter<T> {
	/**
	 * Set once in the constructor and never reassigned.
	 */
	protected final T display;

	public AbstractPresenter(T display) {
		this.display = display;
	}

	public T getDisplay() {
		return display;
	}

	/**
	 * Always false here unless a subclass overrides it.
	 */
	protected boolean pageContainsWidget(String pageId) {
		return false;
	}

}
