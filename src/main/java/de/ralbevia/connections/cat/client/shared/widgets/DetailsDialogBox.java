/*
 * Builds one tab per details form once, in list order, above a Close button. showItem then sets
 * the caption to the item's name, hands the item to every form, opens the first tab and centres
 * the dialog.
 */
package de.ralbevia.connections.cat.client.shared.widgets;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.Command;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.TabPanel;
import com.google.gwt.user.client.ui.VerticalPanel;

import de.ralbevia.connections.adminui.shared.to.generic.AbstractTO;
import de.ralbevia.connections.cat.client.shared.generic.AbstractDetailsForm;

import java.util.List;

/**
 * Shows the details forms of one item as tabs in a dialog.
 */
public class DetailsDialogBox<T extends AbstractTO> extends DialogBox {

	private final List<AbstractDetailsForm<T>> forms;
	private final TabPanel tabs = new TabPanel();

	/**
	 * onClose runs when the dialog is closed; may be null.
	 */
	public DetailsDialogBox(List<AbstractDetailsForm<T>> forms, final Command onClose) {
		super("");
		this.forms = forms;
		for (AbstractDetailsForm<T> form : forms)
			tabs.add(form, form.getTabTitle());
		VerticalPanel vp = new VerticalPanel();
		vp.add(tabs);
		vp.add(new Button("Close", new ClickHandler() {
			public void onClick(ClickEvent event) {
				// The dialog is hidden before onClose runs.
				hide();
				if (onClose != null)
					onClose.execute();
			}
		}));
		setWidget(vp);
	}

	/**
	 * Can be called again with another item on the same dialog, reusing the tabs built in the
	 * constructor.
	 */
	public void showItem(T item) {
		setText(item.getName());
		for (AbstractDetailsForm<T> form : forms)
			form.setItem(item);
		// Skipped for an empty form list, which has no tab 0.
		if (!forms.isEmpty())
			tabs.selectTab(0);
		center();
	}
}
