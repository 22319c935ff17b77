/*
 * Push button built from a one-row table inside a FocusPanel. Narrow cells in columns 0 and 2
 * carry the "leftImage" and "rightImage" styles around a Label in column 1, so the label text can
 * be set per locale while the edges come from styles. Mouse over adds a hover style to the table
 * and mouse out removes it. Clicks anywhere on the FocusPanel reach the handlers added through
 * addClickHandler.
 */
package de.ralbevia.base.gwt.ui.widgets;

import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.HasClickHandlers;
import com.google.gwt.event.dom.client.MouseOutEvent;
import com.google.gwt.event.dom.client.MouseOutHandler;
import com.google.gwt.event.dom.client.MouseOverEvent;
import com.google.gwt.event.dom.client.MouseOverHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.FocusPanel;
import com.google.gwt.user.client.ui.HasText;
import com.google.gwt.user.client.ui.Label;

public class LocalizablePushPutton extends Composite implements
        HasClickHandlers
{
    private final FocusPanel button;
    private final Label text;

    public LocalizablePushPutton()
    {
        final FlexTable buttonPanel = new FlexTable();
        buttonPanel.setCellPadding(0); // removes the default 1px padding
        buttonPanel.setCellSpacing(0);
        button = new FocusPanel(buttonPanel);
        // initWidget wraps the FocusPanel, so the style names below land on this composite's root
        // element.
        initWidget(button);
        button.addStyleName("localizablePushButton");
        button.addStyleName("hoverable");
        button.addMouseOverHandler(new MouseOverHandler()
        {
            public void onMouseOver(MouseOverEvent event)
            {
                buttonPanel.addStyleName("localizablePushButton-hovered");
            }
        });
        button.addMouseOutHandler(new MouseOutHandler()
        {
            public void onMouseOut(MouseOutEvent event)
            {
                buttonPanel.removeStyleName("localizablePushButton-hovered");
            }
        });
        FlexTable.FlexCellFormatter formatter = buttonPanel.getFlexCellFormatter();
        // Formatting cells (0,0) and (0,2) before any widget is set creates the row's cells;
        // column 1 receives the label afterwards.
        formatter.addStyleName(0, 0, "leftImage");
        formatter.setWidth(0, 0, "10px");

        formatter.addStyleName(0, 2, "rightImage");
        formatter.setWidth(0, 2, "10px");
        text = new Label();
        buttonPanel.setWidget(0, 1, text);
        formatter.addStyleName(0, 1, "text");
    }

    public HandlerRegistration addClickHandler(ClickHandler handler)
    {
        return button.addClickHandler(handler);
    }

    /**
     * Returned as HasText, so callers can only read or set the label text.
     */
    public HasText getText()
    {
        return text;
    }
}
