/*
 * Base presenter for box widgets: init delegates to the view's init, which builds the widgets, and
 * both setState overloads ignore their input unless a subclass overrides them.
 */
package de.ralbevia.base.gwt.ui.box;

import de.ralbevia.base.gwt.ui.common.AbstractPresenter;

import java.util.Map;

public abstract class AbstractBoxWidgetPresenter<T extends BoxWidgetView> extends
        AbstractPresenter<T>
        implements BoxWidgetPresenter {

    public AbstractBoxWidgetPresenter(T display) {
        super(display);
    }

    @Override
    public void init() {
        display.init();
    }

    @Override
    public void setState(Map<String, String> state) {
    }

    @Override
    public void setState(String state) {
    }
}
