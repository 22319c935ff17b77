/*
 * Wraps a widget in a 3x3 table whose eight outer cells carry position style names, with the
 * widget in the centre cell. The constructor builds and styles the whole grid, places the widget,
 * and then applies the four side flags through the same public setters that callers can use later,
 * so any side can be hidden or shown again at any time.
 */
package de.ralbevia.base.gwt.ui.widgets;

import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.HTMLTable;
import com.google.gwt.user.client.ui.SimplePanel;
import com.google.gwt.user.client.ui.Widget;

public class ShadowedPanel extends Composite {
	
	/**
	 * Table that holds the shadow cells; every setter addresses its rows and columns 0 to 2.
	 */
	private final FlexTable shadowPanel;
	
	/**
	 * Shows all four sides.
	 */
	public ShadowedPanel(Widget widget) {
		this(widget, true, true, true, true);
	}
	
	/**
	 * A shadowPanel is a @see Panel that shows a shadow around it's
	 * content.
	 * 
	 * @param widget the widget that shall be surrounded by a shadow
	 * @param top visibility
	 * @param right visibility
	 * @param bottom visibility
	 * @param left visibility
	 */
	public ShadowedPanel(Widget widget, boolean top, boolean right, boolean bottom, boolean left) {
		final SimplePanel basePanel = new SimplePanel();
		basePanel.addStyleName("shadowedPanel");
		
		shadowPanel = new FlexTable();
		basePanel.add(shadowPanel);
		
		shadowPanel.setHeight("100%");
		shadowPanel.setWidth("100%");
		
		// With no padding or spacing, the outer cells sit directly against the centre cell.
		shadowPanel.setCellPadding(0);
		shadowPanel.setCellSpacing(0);
		
		HTMLTable.RowFormatter rowFormatter = shadowPanel.getRowFormatter();
		rowFormatter.addStyleName(0, "top");
		rowFormatter.addStyleName(1, "center");
		rowFormatter.addStyleName(2, "bottom");

		HTMLTable.ColumnFormatter columnFormatter = shadowPanel.getColumnFormatter();
		columnFormatter.addStyleName(0, "left");
		columnFormatter.addStyleName(2, "right");
		
		FlexTable.FlexCellFormatter cellFormatter = shadowPanel.getFlexCellFormatter();
		cellFormatter.addStyleName(0, 0, "topLeft");
		cellFormatter.addStyleName(1, 0, "centerLeft");
		cellFormatter.addStyleName(2, 0, "bottomLeft");
		
		cellFormatter.addStyleName(0, 2, "topRight");
		cellFormatter.addStyleName(1, 2, "centerRight");
		cellFormatter.addStyleName(2, 2, "bottomRight");
		
		cellFormatter.addStyleName(0, 1, "topMiddle");
		cellFormatter.addStyleName(1, 1, "shadowedWidget");
		cellFormatter.addStyleName(2, 1, "bottomMiddle");
				
		// Cell (1,1) is the content cell, styled "shadowedWidget" above.
		shadowPanel.setWidget(1, 1, widget);
		
		// This runs only after the grid is styled, because the setters act on rows and cells that
		// must already exist.
		if (!top) {
			setTopShadowVisible(false);
		}
		if (!bottom) {
			setBottomShadowVisible(false);
		}
		if (!left) {
			setLeftShadowVisible(false);
		}
		if (!right) {
			setRightShadowVisible(false);
		}
		
		initWidget(basePanel);			
	}
	
	/**
	 * A side column is hidden cell by cell, since visibility is set per row or per cell, so left
	 * and right take three calls each. Top and bottom take one row call each.
	 */
	public void setLeftShadowVisible(boolean visible) {
		shadowPanel.getFlexCellFormatter().setVisible(0, 0, visible);
		shadowPanel.getFlexCellFormatter().setVisible(1, 0, visible);
		shadowPanel.getFlexCellFormatter().setVisible(2, 0, visible);
	}

	public void setRightShadowVisible(boolean visible) {
		shadowPanel.getFlexCellFormatter().setVisible(0, 2, visible);
		shadowPanel.getFlexCellFormatter().setVisible(1, 2, visible);
		shadowPanel.getFlexCellFormatter().setVisible(2, 2, visible);
	}

	public void setBottomShadowVisible(boolean visible) {
		shadowPanel.getRowFormatter().setVisible(2, visible);
	}

	public void setTopShadowVisible(boolean visible) {
		shadowPanel.getRowFormatter().setVisible(0, visible);
	}

}
