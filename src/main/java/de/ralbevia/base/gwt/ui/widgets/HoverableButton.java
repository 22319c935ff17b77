/*
 * Wraps a panel in a FocusPanel and swaps two widgets on mouse over and mouse out. The hovered
 * widget is hidden at construction and is shown while the pointer is over the panel, with the
 * normal widget hidden during that time. The widgets are not added by this class; callers place
 * them in the panel, as PushButton does. If no hovered widget is given, hovering changes nothing.
 */
package de.ralbevia.base.gwt.ui.widgets;

import com.google.gwt.event.dom.client.MouseOutEvent;
import com.google.gwt.event.dom.client.MouseOutHandler;
import com.google.gwt.event.dom.client.MouseOverEvent;
import com.google.gwt.event.dom.client.MouseOverHandler;
import com.google.gwt.user.client.ui.FocusPanel;
import com.google.gwt.user.client.ui.Panel;
import com.google.gwt.user.client.ui.Widget;

public class HoverableButton
{

    private final FocusPanel mousePanel;
    private final Widget normalWidget;
    private final Widget hoveredWidget;

    enum HoverType
    {
        ON, OFF
    };

    public HoverableButton (Panel parent, Widget normalWidget,
        Widget hoveredWidget)
    {
        // The FocusPanel takes the given panel as its child, so callers attach getHoverPanel()
        // rather than the panel itself to receive the mouse events.
        this.mousePanel = new FocusPanel(parent);
        this.normalWidget = normalWidget;
        this.hoveredWidget = hoveredWidget;
        // normalWidget is not checked for null; toggleHover only touches it when a hovered widget
        // exists.
        if (hoveredWidget != null)
        {
            hoveredWidget.setVisible(false);
        }

        this.mousePanel.addMouseOverHandler(new MouseOverHandler ()
        {
            public void onMouseOver (MouseOverEvent event)
            {
                toggleHover(HoverType.ON);
            }
        });
        this.mousePanel.addMouseOutHandler(new MouseOutHandler ()
        {
            public void onMouseOut (MouseOutEvent event)
            {
                toggleHover(HoverType.OFF);
            }
        });
    }

    public FocusPanel getHoverPanel ()
    {
        return mousePanel;
    }

    /**
     * Without a hovered widget nothing is swapped. Otherwise each case sets both widgets, so
     * afterwards exactly one of them is visible, whatever the previous state.
     */
    protected void toggleHover (HoverType type)
    {
        if (hoveredWidget == null)
        {
            return;
        }
        switch (type)
        {
        case ON:
            hoveredWidget.setVisible(true);
            normalWidget.setVisible(false);
            break;
        case OFF:
            normalWidget.setVisible(true);
            hoveredWidget.setVisible(false);
            break;
        }

    }
}
