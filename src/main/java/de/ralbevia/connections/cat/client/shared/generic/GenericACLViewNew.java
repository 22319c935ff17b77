/*
 * Lays out a list page from top to bottom: a filter area, a menu bar, a legend, a slot for the
 * list and a tab panel for one item's details, which stays hidden until details are shown. Filter
 * inputs are registered by key with a label, placed by createFilterSection and read back by
 * getFilterValues. Pressing Enter in an input that fires key-up events, or clicking the Filter
 * button, runs the command given to setFilterCommand. Inputs must be added before
 * createFilterSection, since it only places the inputs registered at that point.
 */
package de.ralbevia.connections.cat.client.shared.generic;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.HasKeyUpHandlers;
import com.google.gwt.event.dom.client.KeyCodes;
import com.google.gwt.event.dom.client.KeyUpEvent;
import com.google.gwt.event.dom.client.KeyUpHandler;
import com.google.gwt.user.client.Command;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.DisclosurePanel;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.MenuBar;
import com.google.gwt.user.client.ui.SimplePanel;
import com.google.gwt.user.client.ui.TabPanel;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.user.client.ui.Widget;

import de.ralbevia.base.gwt.ui.page.BoxWidgetPageView;
import de.ralbevia.connections.adminui.shared.command.AbstractFetchFeaturesCommandReturnValue;
import de.ralbevia.connections.adminui.shared.to.generic.AbstractTO;
import de.ralbevia.connections.cat.client.shared.widgets.ValueAndDisplayWidget;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Page of a feature list: filter section, menu, the list and the details tabs of one item.
 */
public class GenericACLViewNew<TO extends AbstractTO, R extends AbstractFetchFeaturesCommandReturnValue<TO>> extends BoxWidgetPageView {

	private final Label legend = new Label();
	private final VerticalPanel vpFilter = new VerticalPanel();
	private final MenuBar menuBar = new MenuBar();
	private final SimplePanel tablePanel = new SimplePanel();
	private final TabPanel detailsPanel = new TabPanel();
	/**
	 * Both maps share the same keys, and their insertion order becomes the row order of the filter
	 * section and the order of getFilterValues. Adding a key again replaces its widget and label
	 * but keeps the key's first position.
	 */
	private final Map<String, Widget> filterWidgets = new LinkedHashMap<String, Widget>();
	private final Map<String, String> filterLabels = new LinkedHashMap<String, String>();
	private AbstractFeaturesList<TO> table;
	/**
	 * The command is read when the event fires, so it may be set after the inputs are added; while
	 * it is null, Enter and the Filter button do nothing.
	 */
	private Command filterCommand;
	private String viewId;

	@Override
	protected void initPage() {
		legend.addStyleName("tableLegend");
		leftPageElementPanel.add(vpFilter);
		leftPageElementPanel.add(menuBar);
		leftPageElementPanel.add(legend);
		leftPageElementPanel.add(tablePanel);
		detailsPanel.setVisible(false);
		detailsPanel.addStyleName("detailsPanel");
		leftPageElementPanel.add(detailsPanel);
	}

	public void setViewId(String viewId) {
		this.viewId = viewId;
	}

	public String getViewId() {
		return viewId;
	}

	public void setTableLegend(String text) {
		legend.setText(text);
	}

	public VerticalPanel getVpFilter() {
		return vpFilter;
	}

	public MenuBar getMenuBar() {
		return menuBar;
	}

	public void setFilterCommand(Command filterCommand) {
		this.filterCommand = filterCommand;
	}

	public void addFilterWidgetItem(String key, String label, Widget widget) {
		filterWidgets.put(key, widget);
		filterLabels.put(key, label);
		// For inputs without key-up events, filtering starts only from the Filter button.
		if (widget instanceof HasKeyUpHandlers) {
			((HasKeyUpHandlers) widget).addKeyUpHandler(new KeyUpHandler() {
				public void onKeyUp(KeyUpEvent event) {
					if (event.getNativeKeyCode() == KeyCodes.KEY_ENTER && filterCommand != null)
						filterCommand.execute();
				}
			});
		}
	}

	/**
	 * Puts the filter widgets added so far into a disclosure section (open unless collapsed), with
	 * a filter button when withSubmitButton is set.
	 */
	public void createFilterSection(boolean collapsed, boolean withSubmitButton) {
		FlexTable ft = new FlexTable();
		for (String key : filterWidgets.keySet()) {
			// Each key gets the next free row, with its label in column 0 and its input in column
			// 1, so keys "name" then "owner" fill rows 0 and 1.
			int row = ft.getRowCount();
			ft.setText(row, 0, filterLabels.get(key));
			ft.setWidget(row, 1, filterWidgets.get(key));
		}
		VerticalPanel content = new VerticalPanel();
		content.add(ft);
		if (withSubmitButton) {
			content.add(new Button("Filter", new ClickHandler() {
				public void onClick(ClickEvent event) {
					if (filterCommand != null)
						filterCommand.execute();
				}
			}));
		}
		DisclosurePanel section = new DisclosurePanel("Filter");
		section.setContent(content);
		section.setOpen(!collapsed);
		vpFilter.add(section);
	}

	/**
	 * The filter values by key; empty inputs are left out.
	 */
	public Map<String, String> getFilterValues() {
		Map<String, String> ret = new LinkedHashMap<String, String>();
		for (Map.Entry<String, Widget> e : filterWidgets.entrySet()) {
			// Only inputs that implement ValueAndDisplayWidget are read, and a text box holding
			// only spaces trims to an empty value and is left out.
			if (e.getValue() instanceof ValueAndDisplayWidget) {
				String value = ((ValueAndDisplayWidget) e.getValue()).getValueString();
				if (!value.isEmpty())
					ret.put(e.getKey(), value);
			}
		}
		return ret;
	}

	public void setTable(AbstractFeaturesList<TO> table) {
		this.table = table;
		tablePanel.setWidget(table);
	}

	public void showDetails(List<AbstractDetailsForm<TO>> forms) {
		// getSelectedTab gives -1 when no tab is selected, which selectTab below turns into the
		// first tab; otherwise the tab the user had open stays selected.
		int selected = detailsPanel.getTabBar().getSelectedTab();
		// The forms are added only on the first call; later calls keep the existing tabs and do
		// not add the given forms again.
		if (detailsPanel.getWidgetCount() == 0) {
			for (AbstractDetailsForm<TO> form : forms)
				detailsPanel.add(form, form.getTabTitle());
		}
		detailsPanel.selectTab(selected < 0 ? 0 : selected);
		detailsPanel.setVisible(true);
	}

	/**
	 * Removes the rows and the details shown, e.g. when the view switches to another cloud.
	 */
	public void clear() {
		// table is null until setTable has been called.
		if (table != null)
			table.clear();
		detailsPanel.setVisible(false);
	}
}
