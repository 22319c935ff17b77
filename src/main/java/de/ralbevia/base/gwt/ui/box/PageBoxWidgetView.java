/*
 * Box view that can also be shown or hidden as a whole.
 */
package de.ralbevia.base.gwt.ui.box;

public interface PageBoxWidgetView extends BoxWidgetView {
    public void setVisible(boolean visible);
}
