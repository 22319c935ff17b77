/*
 * Presenter for collapsible boxes. After the base init has built the view, it wires the view's
 * collapse and editor buttons to the view's collapse state. Each handler is attached only when the
 * view returns a button for it. Subclasses learn of editor changes through the editorOpened and
 * editorClosed hooks, which do nothing by default.
 */
package de.ralbevia.base.gwt.ui.box;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.HasClickHandlers;
import com.google.gwt.user.client.ui.ToggleButton;

public abstract class AbstractCustomizableBoxWidgetPresenter<T extends CustomizableBoxWidgetView>
        extends AbstractBoxWidgetPresenter<T> {

    public AbstractCustomizableBoxWidgetPresenter(T display) {
        super(display);
    }

    @Override
    public void init() {
        super.init();
        HasClickHandlers collapseButton = display.getCollapseButton();
        if (collapseButton != null) {
            display.getCollapseButton().addClickHandler(new ClickHandler() {
                @Override
                public void onClick(ClickEvent clickEvent) {
                    // The cast assumes the collapse button is a ToggleButton. Its down state
                    // stands for shown content, so pressing it down expands the box and releasing
                    // it collapses the box.
                    ToggleButton button = (ToggleButton) clickEvent.getSource();
                    if (button.isDown()) {
                        display.setCollapsed(false);
                    } else {
                        display.setCollapsed(true);
                    }
                }
            });
        }
        HasClickHandlers editorCollapseButton = display.getEditorCollapseButton();
        if (editorCollapseButton != null) {
            editorCollapseButton.addClickHandler(new ClickHandler() {
                @Override
                public void onClick(ClickEvent clickEvent) {
                    // Toggles the editor. Opening it may first call setCollapsed(false) on the
                    // content, then opens the editor panel and calls editorOpened. Closing it
                    // shuts the panel and then calls editorClosed.
                    if (display.isEditorCollapsed()) {
                        if (!display.isCollapsed()) {
                            display.setCollapsed(false);
                        }
                        display.setEditorCollapsed(false);
                        editorOpened();
                    } else {
                        display.setEditorCollapsed(true);
                        editorClosed();
                    }
                }
            });
        }
    }

    protected void editorOpened() {
    }

    protected void editorClosed() {
    }
}
