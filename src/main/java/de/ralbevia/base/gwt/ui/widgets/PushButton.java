/*
 * Image button with a hover image. Two GWT PushButtons, one for each image, sit in a FlowPanel
 * that HoverableButton wraps, so only the hovered one is visible while the pointer is over it. The
 * FocusPanel from HoverableButton becomes this composite's root.
 */
package de.ralbevia.base.gwt.ui.widgets;

import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.HasClickHandlers;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Image;

public class PushButton extends Composite implements HasClickHandlers {

    private final com.google.gwt.user.client.ui.PushButton hoveredButton;

    public PushButton(Image upImage, Image hoverImage) {
        final FlowPanel panel = new FlowPanel();

        final com.google.gwt.user.client.ui.PushButton normalButton = new com.google.gwt.user.client.ui.PushButton(
                upImage);
        panel.add(normalButton);
        hoveredButton = new com.google.gwt.user.client.ui.PushButton(hoverImage);
        panel.add(hoveredButton);

        HoverableButton hoverableButton = new HoverableButton(panel,
                normalButton, hoveredButton);
        initWidget(hoverableButton.getHoverPanel());
        addStyleName("ep-PushButton");
    }
    
    public HandlerRegistration addClickHandler(ClickHandler handler) {
        // Click handlers go only to the hovered button, which is the one visible while the pointer
        // is over the control.
        return hoveredButton.addClickHandler(handler);
    }

    @Deprecated
    public HasClickHandlers getClickTargetButton() {
        return hoveredButton;
    }
}
