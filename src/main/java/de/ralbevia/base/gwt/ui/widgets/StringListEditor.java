/*
 * Edits a list of strings as a two-column table in which each committed row holds a text box and a
 * minus button. The last row holds a text box and a plus button for new input. One click handler
 * on the table acts on the clicked cell. In the last row, non-blank input turns plus into minus
 * and appends a fresh input row, and in any other row the row is removed. setValues reuses
 * existing text boxes, rewrites every button and drops surplus rows, while getValues collects the
 * non-blank texts.
 */
package de.ralbevia.base.gwt.ui.widgets;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.HTMLTable;
import com.google.gwt.user.client.ui.TextBox;

import java.util.ArrayList;
import java.util.List;

public class StringListEditor extends Composite {

	private FlexTable table;
	
	public StringListEditor() {
		super();
		
		table = new FlexTable();
		table.addStyleName("stringListEditor");
		
		table.setCellPadding(0);
		table.setCellSpacing(0);
		initWidget(table);
		
		table.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				HTMLTable.Cell cell = table.getCellForEvent(event);
				
				// Clicks in the text box column, or outside any cell, do nothing.
				if ((cell == null) || (cell.getCellIndex() == 0)) {
					return;
				}
						
				int row = cell.getRowIndex();
				if (row == table.getRowCount()-1) {
					String value = ((TextBox) table.getWidget(row, 0)).getText();
					
					// Blank or whitespace-only input is not committed, so the input row stays as
					// it is.
					if ((value != null) && (value.trim().length() > 0)) {
						table.setWidget(row, 1, getMinus());
						table.setWidget(row+1, 0, getTextbox());
						table.setWidget(row + 1, 1, getPlus());
					}
				} else {
					// Clicking the button cell of any row above the input row deletes that row.
					table.removeRow(row);					
				}
			}			
		});
	}
		
	public void setValues(List<String> values) {
		int counter = 0;		
		
		// A null list counts as empty and leaves only the input row, which is how clear empties
		// the editor.
		if (values != null) {
			for(String keyword : values) {
				// An existing row keeps its text box and only gets new text.
				if (table.getRowCount() > counter) {
					((TextBox) table.getWidget(counter, 0)).setText(keyword);
				} else {
					TextBox box = getTextbox();
					
					table.setWidget(counter, 0, box);
					box.setText(keyword);
				}
				table.setWidget(counter, 1, getMinus());
				counter++;
			}
		}
		
		// At this point counter indexes the input row, whose old text is wiped if the row already
		// existed.
		if (table.getRowCount() > counter) {
			((TextBox) table.getWidget(counter, 0)).setText("");
		} else {
			table.setWidget(counter, 0, getTextbox());
		}
		table.setWidget(counter, 1, getPlus());
		counter++;
		
		// Example: a 5-row table given 2 values keeps rows 0 to 2 and removes the other two.
		while(table.getRowCount() > counter) {
			table.removeRow(counter);
		}
	}

	public List<String> getValues() {
		List<String> list = new ArrayList<String>();

		for(int i=0; i< table.getRowCount(); i++) {
			// Whitespace-only entries are skipped, but kept entries are returned untrimmed.
			String value = ((TextBox) table.getWidget(i, 0)).getText();
			
			if ((value != null) && (value.trim().length() > 0)) {
				list.add(value);
			}
		}
		
		return list;
	}

	/**
	 * The buttons carry no handler of their own, because the table's click handler acts on their
	 * cell.
	 */
	private com.google.gwt.user.client.ui.PushButton getPlus() {
		com.google.gwt.user.client.ui.PushButton button = new com.google.gwt.user.client.ui.PushButton();
		button.setStyleName("editButtonPlus");
		button.addStyleName("hoverable");
		button.addStyleName("stringListEditor-Button");
		
		return button;
	}

	private com.google.gwt.user.client.ui.PushButton getMinus() {
		com.google.gwt.user.client.ui.PushButton button = new com.google.gwt.user.client.ui.PushButton();
		button.setStyleName("editButtonMinus");
		button.addStyleName("hoverable");
		button.addStyleName("stringListEditor-Button");
		
		return button;
	}
	
	private TextBox getTextbox() {
		TextBox box = new TextBox();
		box.setName("StringListEntry");
		box.setStyleName("stringListEditor-Textbox");
		
		return box;
	}
	
	public void clear() {
		setValues(null);
	}
	
}
