/*
 * Extends the box view with a collapsible content area, a toggleable editor and their buttons. A
 * presenter such as AbstractCustomizableBoxWidgetPresenter reads the buttons to attach click
 * handlers and drive the collapsed states.
 */
package de.ralbevia.base.gwt.ui.box;

import com.google.gwt.event.dom.client.HasClickHandlers;
import com.google.gwt.user.client.ui.HasText;

public interface CustomizableBoxWidgetView extends BoxWidgetView {
    public void init(boolean collaped);

    public void setCollapsed(boolean collapsed);

    public boolean isCollapsed();

    public HasClickHandlers getCollapseButton();

    public HasText getTitleText();

    public boolean isEditorCollapsed();

    public void setEditorCollapsed(boolean collapsed);

    public HasClickHandlers getEditorCollapseButton();

    void setEditable(boolean editable);
}
