/*
 * Drives one feature page: it builds filters, the paged list, the menu and the lazily created
 * details forms, and loads the data through a single paging command. init first sets the menu
 * abilities, then runs a hook that by default builds the page at once. Filter submits, reloads,
 * paging and header sorts all end in a range change event on the list; loadRange then copies range
 * and sort into the reused paging command and sends it. The rows come back into the list, and the
 * item chosen in the list is set on every details form.
 */
package de.ralbevia.connections.cat.client.shared.generic;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.cellview.client.ColumnSortList;
import com.google.gwt.user.client.Command;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.MenuItem;
import com.google.gwt.view.client.Range;
import com.google.gwt.view.client.RangeChangeEvent;

import de.ralbevia.base.gwt.command.client.CommandHandler;
import de.ralbevia.base.gwt.command.shared.CommandCallback;
import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.base.gwt.ui.configuration.ConfigurationProvider;
import de.ralbevia.base.gwt.ui.events.EventBus;
import de.ralbevia.base.gwt.ui.presenter.impl.pages.BoxWidgetPagePresenter;
import de.ralbevia.base.gwt.ui.widgets.state.api.PageProperties;
import de.ralbevia.connections.adminui.shared.command.AbstractFetchFeaturesCommand;
import de.ralbevia.connections.adminui.shared.command.AbstractFetchFeaturesCommandReturnValue;
import de.ralbevia.connections.adminui.shared.to.ApplicationViewTO;
import de.ralbevia.connections.adminui.shared.to.FilterTO;
import de.ralbevia.connections.adminui.shared.to.generic.AbstractTO;
import de.ralbevia.connections.cat.client.shared.PopUp;
import de.ralbevia.connections.cat.client.shared.SharedMessages;
import de.ralbevia.connections.cat.client.shared.utils.ClientLog;
import de.ralbevia.connections.cat.client.shared.widgets.CopyMergePopup;
import de.ralbevia.connections.cat.client.shared.widgets.DialogBox;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Presenter of a feature page: filters, a paged list loaded with the paging command, a menu with
 * delete/purge/restore, export and import, and the details forms of the chosen item.
 */
public abstract class AbstractManagePresenter<TO extends AbstractTO, R extends AbstractFetchFeaturesCommandReturnValue<TO>>
		extends BoxWidgetPagePresenter<GenericACLViewNew<TO, R>> {

	protected final ClientLog log = new ClientLog(AbstractManagePresenter.class);
	public final CommandHandler commandHandler;
	public final SharedMessages sharedMessages;
	protected final ConfigurationProvider configurationProvider;
	protected final String user;
	/**
	 * Created once in create and reused for every load, so filters and sort order stay on it
	 * between requests.
	 */
	protected AbstractFetchFeaturesCommand<TO, R> pagingCommand;
	/**
	 * These flags are read only while the menu is built, so setMenuItemAbilities must set them
	 * first, as init does.
	 */
	protected boolean canAddMembers = true;
	protected boolean canDeleteItems = true;
	protected boolean canPurgeRestoreItems = true;
	private ApplicationViewTO applicationViewTO;
	private AbstractFeaturesList<TO> table;
	private List<AbstractDetailsForm<TO>> details;

	public AbstractManagePresenter(GenericACLViewNew<TO, R> display, PageProperties pageProperties, EventBus eventBus,
			CommandHandler commandHandler, ConfigurationProvider configurationProvider, SharedMessages sharedMessages) {
		super(display, pageProperties, eventBus);
		this.commandHandler = commandHandler;
		this.configurationProvider = configurationProvider;
		this.sharedMessages = sharedMessages;
		// The user name comes from the "username" configuration property and is fixed for the
		// presenter's lifetime.
		this.user = configurationProvider.getProperty("username");
	}

	public abstract String getViewID();

	protected abstract String getFeatureName();

	protected abstract byte getAbstractFeatureFactoryFeature();

	protected abstract AbstractFeaturesList<TO> createTableWithoutDetailsHandler();

	protected abstract List<AbstractDetailsForm<TO>> createDetails();

	protected abstract AbstractFetchFeaturesCommand<TO, R> createPagingCommand();

	/**
	 * Sets canAddMembers, canDeleteItems and canPurgeRestoreItems.
	 */
	protected abstract void setMenuItemAbilities();

	protected abstract void createFilters();

	/**
	 * Adds the feature's own items to the menu.
	 */
	protected abstract void createMenuItems();

	protected abstract List<MenuItem> createCopyMergeMenuItems();

	protected abstract CopyMergePopup<?, TO> createCopyMergePopup(byte mode, List<TO> loadedItems, DialogBox zipFileSelectDialog);

	/**
	 * action 1 deletes, 2 purges, 3 restores the items.
	 */
	protected abstract boolean deletePurgeRestoreItems(byte action, Set<TO> items, String comment);

	/**
	 * Relative to the host page; null when the feature has no export.
	 */
	protected abstract String getExportURL();

	@Override
	protected void init() {
		// Runs before create, so the permission flags are final by the time createMenu reads them.
		setMenuItemAbilities();
		initThingsBeforeCreating(new Command() {
			public void execute() {
				create();
			}
		});
	}

	/**
	 * Work to be done before the page is built; runs continueCommand when done.
	 */
	protected void initThingsBeforeCreating(Command continueCommand) {
		// The default continues at once; an override can delay page creation, for example until an
		// asynchronous load finishes, as long as it runs continueCommand afterwards.
		continueCommand.execute();
	}

	private void create() {
		display.setTableLegend(getFeatureName());
		display.setFilterCommand(new Command() {
			public void execute() {
				submitFilterFields();
			}
		});
		// Filters are built before the table and the first submit, so getFilterValues already sees
		// them.
		createFilters();
		table = createTableWithoutDetailsHandler();
		table.setCommandHandler(commandHandler);
		table.setDetailsHandler(new AbstractFeaturesList.DetailsHandler<TO>() {
			public void showDetails(TO item) {
				AbstractManagePresenter.this.showDetails(item);
			}
		});
		// Every page, sort or reload request from the table reaches the server through this
		// handler.
		table.addRangeChangeHandler(new RangeChangeEvent.Handler() {
			public void onRangeChange(RangeChangeEvent event) {
				loadRange(event.getNewRange());
			}
		});
		display.setTable(table);
		createMenu();
		// The paging command must exist before submitFilterFields, which clears its filters and
		// triggers the first loadRange.
		pagingCommand = createPagingCommand();
		submitFilterFields();
	}

	private void createMenu() {
		// The byte codes match deletePurgeRestoreItems: 1 delete, 2 purge, 3 restore.
		if (canDeleteItems)
			addActionItem("Delete", (byte) 1);
		if (canPurgeRestoreItems) {
			addActionItem("Purge", (byte) 2);
			addActionItem("Restore", (byte) 3);
		}
		final String exportURL = getExportURL();
		if (exportURL != null) {
			display.getMenuBar().addItem(sharedMessages.export_button(), new Command() {
				public void execute() {
					// The export path is relative, so it is joined to the host page base URL and
					// opened in a new window.
					Window.open(GWT.getHostPageBaseURL() + exportURL, "_blank", "");
				}
			});
		}
		for (MenuItem item : createCopyMergeMenuItems())
			display.getMenuBar().addItem(item);
		// Feature-specific items come last, after the common actions, export and copy/merge items.
		createMenuItems();
	}

	private void addActionItem(String text, final byte action) {
		display.getMenuBar().addItem(text, new Command() {
			public void execute() {
				Set<TO> selected = table.getSelected();
				// Lists without checkboxes always return an empty set, so on those pages these
				// actions only show the info popup.
				if (selected.isEmpty()) {
					PopUp.messagePopUp(sharedMessages.selectOnlyOne_dtext(""), sharedMessages.info_header());
					return;
				}
				String comment = Window.prompt("Comment", "");
				// Window.prompt returns null on Cancel, which aborts the action; an empty comment
				// is still sent.
				if (comment != null)
					deletePurgeRestoreItems(action, selected, comment);
			}
		});
	}

	/**
	 * Takes the filter inputs into the paging command and loads the first page.
	 */
	public void submitFilterFields() {
		Map<String, String> values = display.getFilterValues();
		pagingCommand.getFilters().clear();
		// All inputs go into one FilterTO; with no inputs the command carries no filter and loads
		// the unfiltered list.
		if (!values.isEmpty()) {
			FilterTO filter = new FilterTO();
			for (Map.Entry<String, String> e : values.entrySet())
				filter.put(e.getKey(), e.getValue());
			pagingCommand.getFilters().add(filter);
		}
		// A new filter always restarts at the first page, so no page beyond the new result count
		// is requested.
		displayValues(true);
	}

	/**
	 * Loads the list again, from the first page when fromStart is set.
	 */
	public void displayValues(boolean fromStart) {
		table.reload(fromStart);
	}

	private void loadRange(final Range range) {
		// For the second page of 25 rows the range is start 25, length 25, and both values go into
		// the command as they are.
		pagingCommand.setStart(range.getStart());
		pagingCommand.setPageSize(range.getLength());
		ColumnSortList sort = table.getColumnSortList();
		// Only the primary sort column counts, and only if it has a data store name; otherwise the
		// sort order from the last request stays on the reused command.
		if (sort.size() > 0 && sort.get(0).getColumn().getDataStoreName() != null) {
			pagingCommand.setSortOrder(sort.get(0).getColumn().getDataStoreName());
			pagingCommand.setSortAscending(sort.get(0).isAscending());
		}
		log.debug("loadRange", range.getStart() + "+" + range.getLength() + " " + pagingCommand.getSortOrder());
		commandHandler.execute(pagingCommand, new CommandCallback<R>() {
			public void onSuccess(R result) {
				if (!result.getErrorMessage().isEmpty())
					PopUp.errorPopup(result.getErrorMessage());
				// Rows are set even after an error message is shown, so any partial result still
				// appears at the requested start.
				table.setRows(range.getStart(), result.getFeatures(), result.getTotalRows());
			}

			public void onFailure(SharedException e) {
				PopUp.errorPopup(getFeatureName(), e);
			}
		});
	}

	private void showDetails(TO item) {
		// The forms are built on the first details request and reused afterwards; each later call
		// only gives them the new item.
		if (details == null)
			details = createDetails();
		// Every form receives the item, and each one rebuilds its content through setItem before
		// the display shows them.
		for (AbstractDetailsForm<TO> form : details)
			form.setItem(item);
		display.showDetails(details);
	}

	public AbstractFeaturesList<TO> getTable() {
		return table;
	}

	public ApplicationViewTO getApplicationViewTO() {
		return applicationViewTO;
	}

	public void setApplicationViewTO(ApplicationViewTO applicationViewTO) {
		this.applicationViewTO = applicationViewTO;
	}
}
