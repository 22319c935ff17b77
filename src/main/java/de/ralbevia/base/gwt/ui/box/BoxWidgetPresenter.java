/*
 * Presenter contract for box widgets: a setup step plus state given as one string or as a map.
 */
package de.ralbevia.base.gwt.ui.box;

import de.ralbevia.base.gwt.ui.common.Presenter;

import java.util.Map;

public interface BoxWidgetPresenter extends Presenter<BoxWidgetView> {
    public void init();

    public void setState(String state);

    public void setState(Map<String, String> state);
}
