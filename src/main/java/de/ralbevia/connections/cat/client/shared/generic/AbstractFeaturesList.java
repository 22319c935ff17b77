/*
 * Wraps a GWT CellTable of 25 rows per page and a pager, with an optional checkbox column, an
 * optional "..." details column, then one column per key from getAvailableColumns. The table loads
 * no data itself: range, sort and reload requests all become range change events, and the owner's
 * handler fetches that range and hands the rows back through setRows. Each column's data store
 * name is its key, and the owner sends it to the server as the sort order. Clicking "..." goes
 * through updateDetails and loadDetails to showDetails, which tells the registered DetailsHandler.
 */
package de.ralbevia.connections.cat.client.shared.generic;

import com.google.gwt.cell.client.ActionCell;
import com.google.gwt.cell.client.CheckboxCell;
import com.google.gwt.i18n.client.DateTimeFormat;
import com.google.gwt.user.cellview.client.CellTable;
import com.google.gwt.user.cellview.client.Column;
import com.google.gwt.user.cellview.client.ColumnSortEvent;
import com.google.gwt.user.cellview.client.ColumnSortList;
import com.google.gwt.user.cellview.client.SimplePager;
import com.google.gwt.user.cellview.client.TextColumn;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.view.client.DefaultSelectionEventManager;
import com.google.gwt.view.client.MultiSelectionModel;
import com.google.gwt.view.client.RangeChangeEvent;

import de.ralbevia.base.gwt.command.client.CommandHandler;
import de.ralbevia.connections.adminui.shared.to.MemberTO;
import de.ralbevia.connections.adminui.shared.to.generic.AbstractTO;

import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Paged, sortable table of features. The owner loads the rows on each range change (sort and
 * paging included) and receives the item whose details were asked for.
 */
public abstract class AbstractFeaturesList<T extends AbstractTO> extends Composite {

	/**
	 * Receives the item whose details were asked for, once it is ready; the presenter uses this to
	 * fill its details forms.
	 */
	public interface DetailsHandler<T> {
		void showDetails(T item);
	}

	protected final CellTable<T> table = new CellTable<T>(25);
	protected final MultiSelectionModel<T> selectionModel = new MultiSelectionModel<T>();
	protected CommandHandler commandHandler;
	private final boolean useSelected;
	private DetailsHandler<T> detailsHandler;
	/**
	 * Remembered so the owner can ask later which item's details are open; clear resets it.
	 */
	private T detailsItem;

	public AbstractFeaturesList(boolean showDetailsColumn, boolean useSelected) {
		this.useSelected = useSelected;
		VerticalPanel vp = new VerticalPanel();
		SimplePager pager = new SimplePager();
		pager.setDisplay(table);
		vp.add(table);
		vp.add(pager);
		initWidget(vp);
		addStyleName("featuresList");
		// With the async handler a click on a sortable header does not sort the rows locally; it
		// fires a range change, so the owner reloads the data in the new order.
		table.addColumnSortHandler(new ColumnSortEvent.AsyncHandler(table));
		if (useSelected) {
			// The checkbox manager only toggles the selection through the checkbox column, so
			// clicking elsewhere in a row does not select it.
			table.setSelectionModel(selectionModel, DefaultSelectionEventManager.<T> createCheckboxManager());
			table.addColumn(new Column<T, Boolean>(new CheckboxCell(true, false)) {
				public Boolean getValue(T object) {
					return selectionModel.isSelected(object);
				}
			});
		}
		if (showDetailsColumn) {
			table.addColumn(new Column<T, T>(new ActionCell<T>("...", new ActionCell.Delegate<T>() {
				public void execute(T object) {
					updateDetails(object);
				}
			})) {
				public T getValue(T object) {
					return object;
				}
			});
		}
		// Keys for which createColumn returns null get no column, so a subclass may list keys it
		// does not render.
		for (Map.Entry<String, String> col : getAvailableColumns().entrySet()) {
			Column<T, ?> column = createColumn(col.getKey());
			if (column != null)
				table.addColumn(column, col.getValue());
		}
	}

	/**
	 * Column keys (also the sort keys sent to the server) and their headers, in display order.
	 */
	protected abstract LinkedHashMap<String, String> getAvailableColumns();

	protected Column<T, ?> createColumn(String columnName) {
		return createDefaultColumn(columnName);
	}

	/**
	 * The columns every feature has; null for other keys.
	 */
	protected Column<T, ?> createDefaultColumn(final String colDelegate) {
		Column<T, String> ret = null;
		// One column class serves three keys: for "uid" it shows getUid, for "description"
		// getDescription, and any other key reaching it shows getName.
		if ("name".equals(colDelegate) || "uid".equals(colDelegate) || "description".equals(colDelegate)) {
			ret = new TextColumn<T>() {
				public String getValue(T o) {
					return "name".equals(colDelegate) ? o.getName() : ("uid".equals(colDelegate) ? o.getUid() : o.getDescription());
				}
			};
		} else if ("creator".equals(colDelegate) || "modifier".equals(colDelegate)) {
			ret = new TextColumn<T>() {
				public String getValue(T o) {
					MemberTO m = "creator".equals(colDelegate) ? o.getCreator() : o.getModifier();
					// Shows the member's name only; a null creator or modifier gives an empty
					// cell.
					return m == null ? "" : m.getName();
				}
			};
		} else if ("createDate".equals(colDelegate) || "modifiedDate".equals(colDelegate)) {
			ret = new TextColumn<T>() {
				public String getValue(T o) {
					long millis = "createDate".equals(colDelegate) ? o.getCreationDateLong() : o.getLastModifiedLong();
					// Uses the short date format, unlike the details tabs, and shows an empty cell
					// for a time of zero or less.
					return millis <= 0 ? "" : DateTimeFormat.getFormat(DateTimeFormat.PredefinedFormat.DATE_SHORT).format(new Date(millis));
				}
			};
		}
		if (ret != null) {
			// The key becomes the data store name, which the presenter reads from the first sort
			// entry as the server-side sort order.
			ret.setDataStoreName(colDelegate);
			ret.setSortable(true);
		}
		return ret;
	}

	public void setCommandHandler(CommandHandler commandHandler) {
		this.commandHandler = commandHandler;
	}

	public void setDetailsHandler(DetailsHandler<T> detailsHandler) {
		this.detailsHandler = detailsHandler;
	}

	public void addRangeChangeHandler(RangeChangeEvent.Handler handler) {
		table.addRangeChangeHandler(handler);
	}

	public ColumnSortList getColumnSortList() {
		return table.getColumnSortList();
	}

	/**
	 * Asks the owner for the rows again, from the first page when fromStart is set.
	 */
	public void reload(boolean fromStart) {
		if (fromStart)
			table.setVisibleRangeAndClearData(new com.google.gwt.view.client.Range(0, table.getPageSize()), true);
		else
			RangeChangeEvent.fire(table, table.getVisibleRange());
	}

	public void setRows(int start, List<T> rows, int totalRows) {
		// A negative total means the server does not know the count, so the known rows are taken
		// as the end: start 50 with 10 rows gives a count of 60.
		table.setRowCount(totalRows < 0 ? start + rows.size() : totalRows, true);
		table.setRowData(start, rows);
	}

	public void clear() {
		selectionModel.clear();
		detailsItem = null;
		// Setting the count to zero empties the table; the owner's paging command and filters stay
		// as they were.
		table.setRowCount(0, true);
	}

	public Set<T> getSelected() {
		// Without a checkbox column, a new empty set is returned, so callers always get a usable
		// set.
		return useSelected ? selectionModel.getSelectedSet() : new HashSet<T>();
	}

	public T getDetailsItem() {
		return detailsItem;
	}

	/**
	 * Loads the item's details again and hands them to the details handler.
	 */
	public void updateDetails(T item) {
		// Set before the load starts, so getDetailsItem already reports this item while a
		// subclass's load is still running.
		detailsItem = item;
		if (item != null)
			loadDetails(item);
	}

	/**
	 * The list rows already are the details unless a subclass loads more.
	 */
	protected void loadDetails(T item) {
		showDetails(item);
	}

	protected void showDetails(T item) {
		detailsItem = item;
		// Without a registered handler only detailsItem changes and nothing is shown.
		if (detailsHandler != null)
			detailsHandler.showDetails(item);
	}
}
