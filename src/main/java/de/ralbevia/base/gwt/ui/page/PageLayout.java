/*
 * Grid of named slots built on a FlexTable: addSlotKey puts a full-width, top-left aligned
 * vertical panel into a cell and records it under a key, setSlotSpan sets a cell's width, and
 * clear empties the table. The drag controller passed to the constructor is kept alongside the
 * slots.
 */
package de.ralbevia.base.gwt.ui.page;

import com.allen_sauer.gwt.dnd.client.PickupDragController;
import com.allen_sauer.gwt.dnd.client.drop.IndexedDropController;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.IndexedPanel;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.user.client.ui.Widget;

import de.ralbevia.base.gwt.ui.box.BoxWidgetView;
import de.ralbevia.base.gwt.ui.box.HasPageSlot;

import java.util.HashMap;
import java.util.Map;

/**
 * A simple widget, which displays BoxWidgets on different slots within the page. The slots are identified by a key.
 * 
 */
public class PageLayout extends Composite implements HasPageSlot {
	/**
	 * Keeps drops from landing after the last widget in a slot: an index equal to a non-zero widget count
	 * is moved back by one.
	 */
	private class NoInsertAtEndIndexedDropController extends
			IndexedDropController {

		private IndexedPanel dropTarget;


		public NoInsertAtEndIndexedDropController(IndexedPanel dropTarget) {
			super(dropTarget);
			// Kept separately because insert needs the panel's widget count.
			this.dropTarget = dropTarget;
			
		}

		@Override
		protected void insert(Widget widget, int beforeIndex) {
			// Example: with 3 widgets a drop at index 3 becomes 2, landing before the last widget;
			// in an empty slot index 0 stays 0.
			if (beforeIndex > 0 && beforeIndex == dropTarget.getWidgetCount()) {
				beforeIndex--;
			}
			super.insert(widget, beforeIndex);
		}

	}

	private FlexTable panel;
	private Map<String, VerticalPanel> pageSlotMap = new HashMap<String, VerticalPanel>();

	private PickupDragController dragController;

	public PageLayout(
			PickupDragController dragController) {
		this.dragController = dragController;
		panel = new FlexTable();
		initWidget(panel);
		panel.setCellPadding(0);
		panel.setCellSpacing(0);
	}

	@Override
	public void setSlotSpan(int row, int column, int span) {
		panel.getCellFormatter().setWidth(row, column,
				Integer.toString(33 * span) + "%");

	}

	@Override
	public void addSlotKey(int row, int column, String key,
			boolean isLastColumn) {
		VerticalPanel slotPanel = new VerticalPanel();
		slotPanel.setWidth("100%");
		// A repeated key replaces the earlier mapping; the older panel stays in the table but can
		// no longer be found by key.
		pageSlotMap.put(key, slotPanel);
		panel.setWidget(row, column, slotPanel);
		if (isLastColumn) {
			slotPanel.addStyleName("lastboxWidgetColumn");
		}
		panel.getFlexCellFormatter().setAlignment(row, column,
				HasHorizontalAlignment.ALIGN_LEFT,
				HasVerticalAlignment.ALIGN_TOP);

	}

	@Override
	public void addToSlot(String key, BoxWidgetView widget) {
		VerticalPanel pageSlot = pageSlotMap.get(key);

	}

	@Override
	public void clear() {
		// Removes the cell widgets from the table, while pageSlotMap still holds the old slot
		// panels under their keys.
		panel.clear();
	}

}
