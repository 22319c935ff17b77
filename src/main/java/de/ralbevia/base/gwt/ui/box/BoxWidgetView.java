/*
 * View contract for a box: build it, attach it to a container, show a busy state and handle
 * resizing.
 */
package de.ralbevia.base.gwt.ui.box;

import com.google.gwt.user.client.ui.HasWidgets;

public interface BoxWidgetView {

    public void bindTo(HasWidgets widgets);

    public void init();

    public void setBusy(boolean busy);
    
    public void resized();
}
