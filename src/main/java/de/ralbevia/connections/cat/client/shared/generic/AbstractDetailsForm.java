/*
 * Base of every details tab: a Composite wrapping one FlowPanel that is emptied and rebuilt each
 * time a new item is set. Subclasses supply the tab title and a display method that adds widgets
 * to the panel. Helpers append label and value rows to a FlexTable and format dates and members as
 * they appear in every tab.
 */
package de.ralbevia.connections.cat.client.shared.generic;

import com.google.gwt.i18n.client.DateTimeFormat;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;

import de.ralbevia.connections.adminui.shared.to.MemberTO;
import de.ralbevia.connections.adminui.shared.to.generic.AbstractTO;

import java.util.Date;

/**
 * One tab of the details of a list item. setItem shows the item through display.
 */
public abstract class AbstractDetailsForm<T extends AbstractTO> extends Composite {

	protected final FlowPanel panel = new FlowPanel();
	private T item;

	public AbstractDetailsForm() {
		initWidget(panel);
		addStyleName("detailsForm");
	}

	public abstract String getTabTitle();

	protected abstract void display(T item);

	/**
	 * The old content is always removed first, so a null item leaves an empty tab and a new item
	 * never shows next to the previous one.
	 */
	public void setItem(T item) {
		this.item = item;
		panel.clear();
		if (item != null)
			display(item);
	}

	public T getItem() {
		return item;
	}

	/**
	 * Adds a label/value row; null values show as empty.
	 */
	protected void addRow(FlexTable table, String label, Object value) {
		// The value is turned into text with String.valueOf, so numbers and other objects show as
		// their string form.
		addRow(table, label, new Label(value == null ? "" : String.valueOf(value)));
	}

	protected void addRow(FlexTable table, String label, Widget value) {
		// Appending at getRowCount keeps the rows in the order of the calls.
		int row = table.getRowCount();
		table.setText(row, 0, label);
		table.setWidget(row, 1, value);
	}

	protected static String formatDate(long millis) {
		// A time of zero or less counts as "no date" and gives an empty string rather than the
		// 1970 epoch.
		return millis <= 0 ? "" : DateTimeFormat.getFormat(DateTimeFormat.PredefinedFormat.DATE_TIME_MEDIUM).format(new Date(millis));
	}

	protected static String formatMember(MemberTO member) {
		if (member == null)
			return "";
		// Falls back to the email when the name is null or empty; a member with an empty name
		// shows its email.
		return member.getName() != null && !member.getName().isEmpty() ? member.getName() : member.getEmail();
	}
}
