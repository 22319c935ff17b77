/*
 * Presenter for the communities page of a cloud view: it builds the community table, a filter
 * section with name and uid text boxes, a paging command that loads communities for the current
 * view, and a CSV export URL that carries the view id. Adding members, deleting and purging or
 * restoring are switched off, and the only extra menu item it builds is the import item. Before
 * the page is built, users with ROLE_CONTENT get a background-task status panel at the top of the
 * filter area. The import item accepts zero or one selected community; with one selected, it
 * fetches that community's details first, and every copy/merge popup shares one lazily created
 * community hierarchy.
 */
package de.ralbevia.connections.cloud.client.presenters;

import com.google.gwt.user.client.Command;
import com.google.gwt.user.client.ui.MenuItem;
import com.google.inject.Inject;
import com.google.inject.name.Named;

import de.ralbevia.base.gwt.command.client.CommandHandler;
import de.ralbevia.base.gwt.command.shared.CommandCallback;
import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.base.gwt.ui.configuration.ConfigurationProvider;
import de.ralbevia.base.gwt.ui.events.EventBus;
import de.ralbevia.base.gwt.ui.widgets.state.api.PageProperties;
import de.ralbevia.connections.adminui.shared.command.AbstractFetchFeaturesCommand;
import de.ralbevia.connections.adminui.shared.command.communities.LoadCommunitiesCommand;
import de.ralbevia.connections.adminui.shared.command.communities.LoadCommunitiesCommandReturnValue;
import de.ralbevia.connections.adminui.shared.to.AbstractChildrenTO;
import de.ralbevia.connections.adminui.shared.to.CommunityTO;
import de.ralbevia.connections.cat.client.shared.PopUp;
import de.ralbevia.connections.cat.client.shared.SharedMessages;
import de.ralbevia.connections.cat.client.shared.detailsforms.CommunityDetailsForm;
import de.ralbevia.connections.cat.client.shared.generic.AbstractFeaturesList;
import de.ralbevia.connections.cat.client.shared.generic.GenericACLViewNew;
import de.ralbevia.connections.cat.client.shared.utils.CATAuthorityGranter;
import de.ralbevia.connections.cat.client.shared.widgets.CopyMergePopup;
import de.ralbevia.connections.cat.client.shared.widgets.DialogBox;
import de.ralbevia.connections.cat.client.shared.widgets.DisplayCommunitiesTaskResultsPanel;
import de.ralbevia.connections.cat.client.shared.widgets.ImportMenuItem;
import de.ralbevia.connections.cat.client.shared.widgets.ValueAndDisplayWidget;
import de.ralbevia.connections.cat.client.shared.widgets.copymerge.CommunitiesCopyMergePopup;
import de.ralbevia.connections.cloud.client.lists.CloudCommunityList;

import java.util.ArrayList;
import java.util.List;

public class CloudCommunitiesPresenter extends CloudAbstractManagePresenter<CommunityTO, LoadCommunitiesCommandReturnValue> {
	private static final String ID = "MainWindow.Cloud.Communities";
	
	/**
	 * Created only for users with ROLE_CONTENT; for everyone else it stays null.
	 */
	private DisplayCommunitiesTaskResultsPanel vpBackgrundTaskStatus;
	/**
	 * Built on first use by either createCopyMergeMenuItems or createCopyMergePopup, whichever
	 * runs first, and then reused by every later popup.
	 */
	private CommunityDetailsForm.Hierarchy copyMergeHierarchy;
	/**
	 * Holds the most recently created popup; each call to createCopyMergePopup replaces it.
	 */
	private CommunitiesCopyMergePopup copyMergePopup;
	
	@Inject
	public CloudCommunitiesPresenter(GenericACLViewNew<CommunityTO, LoadCommunitiesCommandReturnValue> display,
			@Named(CloudCommunitiesPresenter.ID) PageProperties prop, EventBus eventBus, CommandHandler commandHandler,
			@Named("common") ConfigurationProvider userConfigurationProvider, SharedMessages sharedMessages) {
		super(display, prop, eventBus, commandHandler, userConfigurationProvider, sharedMessages);
	}

	@Override
	protected AbstractFeaturesList<CommunityTO> createTableWithoutDetailsHandler() {
		CloudCommunityList table = new CloudCommunityList(true, true);
		// The table takes the view id as it is when the table is built.
		table.setCloudViewID(cloudViewId);
		display.setTableLegend("");
		
		log.trace("createTableWithoutDetailsHandler", "Created table.");
		return table;
	}

	/* (non-Javadoc)
	 * @see de.ralbevia.connections.cat.client.shared.generic.AbstractManagePresenter#getViewID()
	 */
	@Override
	public String getViewID() {
		return ID;
	}

	/* (non-Javadoc)
	 * @see de.ralbevia.connections.cat.client.shared.generic.AbstractManagePresenter#setMenuItemAbilities()
	 */
	@Override
	protected void setMenuItemAbilities() {
		// All three abilities are turned off, so this page offers neither member addition nor
		// delete, purge or restore actions.
		canAddMembers = false;
		canDeleteItems = false;
		canPurgeRestoreItems = false;
	}
	
	/* (non-Javadoc)
	 * @see de.ralbevia.connections.cat.client.shared.generic.AbstractManagePresenter#createPagingCommand()
	 */
	@Override
	protected AbstractFetchFeaturesCommand<CommunityTO, LoadCommunitiesCommandReturnValue> createPagingCommand() {
		LoadCommunitiesCommand ret = new LoadCommunitiesCommand();
		// Paging starts in filter-submit mode for the current view; the base class's
		// setCloudViewId updates the id on this command later.
		ret.setMode(LoadCommunitiesCommand.MODE_SUBMIT_FILTER);
		ret.setViewId(cloudViewId);
		return ret;
	}
	
	/* (non-Javadoc)
	 * @see de.ralbevia.connections.cat.client.shared.generic.AbstractManagePresenter#createMenuItems()
	 */
	@Override
	protected void createMenuItems() {
	}
	
	/* (non-Javadoc)
	 * @see de.ralbevia.connections.cat.client.shared.generic.AbstractManagePresenter#getFeatureName()
	 */
	@Override
	protected String getFeatureName() {
		return sharedMessages.Feature_Communities_label();
	}
	
	/* (non-Javadoc)
	 * @see de.ralbevia.connections.cat.client.shared.generic.AbstractManagePresenter#initThingsBeforeCreating(com.google.gwt.user.client.Command)
	 */
	@Override
	protected void initThingsBeforeCreating(Command continueCommand) {
		log.debug("initThingsBeforeCreating", "init things");
		// The panel is inserted at index 0 so it sits above the filter widgets, and it loads the
		// current task status straight away. The super call comes last on both paths so that
		// continueCommand still runs.
		if (CATAuthorityGranter.hasRole("ROLE_CONTENT")) {
			vpBackgrundTaskStatus = new DisplayCommunitiesTaskResultsPanel( getCloudViewId(), user, commandHandler, 
					sharedMessages );
			display.getVpFilter().insert(vpBackgrundTaskStatus, 0);
			vpBackgrundTaskStatus.loadCurrentBackgroundTaskStatus();
		}
		super.initThingsBeforeCreating(continueCommand);
	}

	/* (non-Javadoc)
	 * @see de.ralbevia.connections.cat.client.shared.generic.AbstractManagePresenter#getExportURL()
	 */
	@Override
	protected String getExportURL() {
		// For a view id of "abc" this gives "exportCommunitiesAsCSV?cloudViewId=abc".
		return "exportCommunitiesAsCSV?cloudViewId=" + cloudViewId;
	}

	/* (non-Javadoc)
	 * @see de.ralbevia.connections.cat.client.shared.generic.AbstractManagePresenter#getAbstractFeatureFactoryFeature()
	 */
	@Override
	protected byte getAbstractFeatureFactoryFeature() {
		return 3;
	}
	
	@Override
	protected CommunitiesCopyMergePopup createCopyMergePopup(byte mode, List<CommunityTO> loadedItems, final DialogBox zipFileSelectDialog) {
		log.debug("createCopyMergePopup", "entering(" + mode + ", " + loadedItems.size() + ")");
		try {
			// The details form is only a vehicle for building the inner Hierarchy, so it gets a
			// no-op command.
			if( copyMergeHierarchy == null ) {
				CommunityDetailsForm cdf = new CommunityDetailsForm( sharedMessages, commandHandler, user, getCloudViewId(),
																					new Command() { public void execute() {}});				
				copyMergeHierarchy = cdf.new Hierarchy(cdf, true);
			}
			// A new popup for each import file, with its mode and items. Closing it redisplays the list values.
			copyMergePopup = new CommunitiesCopyMergePopup(mode, loadedItems,
					sharedMessages, zipFileSelectDialog, copyMergeHierarchy, 
					getCloudViewId(), user, commandHandler, new Command() {public void execute() {displayValues(true);}});
			return copyMergePopup;
		} catch( Exception e ) {
			log.error("createCopyMergePopup", e.getMessage() );
			return null;
		}
	}
	
	@Override
	protected List<MenuItem> createCopyMergeMenuItems() {
		if( copyMergeHierarchy == null ) {
			CommunityDetailsForm cdf = new CommunityDetailsForm( sharedMessages, commandHandler, user, getCloudViewId(),
																				new Command() { public void execute() {}});
			
			copyMergeHierarchy = cdf.new Hierarchy(cdf, true);
		}
		
		List<MenuItem> ret = new ArrayList<MenuItem>();
		
		// The anonymous subclass supplies an empty CommunityTO as its sample item and sends popup
		// creation back to this presenter, so imports share the cached hierarchy.
		final ImportMenuItem<AbstractChildrenTO, CommunityTO> miImport = new ImportMenuItem<AbstractChildrenTO, CommunityTO>(sharedMessages, commandHandler, 
				(short) 5, "community", user, getCloudViewId()) {
			@Override
			protected CommunityTO getEmptySampleItem() {
				return new CommunityTO();
			}				
			
			@Override
			protected CopyMergePopup<AbstractChildrenTO, CommunityTO> getCopyMergePopup(byte mode, List<CommunityTO> loadedItems, DialogBox zipFileSelectDialog) {
				return CloudCommunitiesPresenter.this.createCopyMergePopup(mode, loadedItems, zipFileSelectDialog);
			}
		};
		
		miImport.setScheduledCommand( new Command() {
			@Override
			public void execute() {
				// The selection is copied into a new list before any asynchronous call, so later
				// changes to the table's selection cannot affect this import.
				final List<CommunityTO> selected = new ArrayList<CommunityTO>(getTable().getSelected());
				// More than one selected community shows a hint; none starts an import with no
				// target; exactly one first loads that community's details from the command
				// handler.
				if( selected.size() > 1 ) {
					PopUp.messagePopUp(sharedMessages.selectOnlyOne_dtext("or no Community"), sharedMessages.info_header());
				}
				else if( selected.size() == 0 ) {
					miImport.importFiles(null);
				}
				else {
					// i don't have the details of the selected Community
					final LoadCommunitiesCommand command = new LoadCommunitiesCommand();
					command.setMode(LoadCommunitiesCommand.MODE_GET_DETAILS);
					command.setCommunity(selected.get(0) );
					command.setViewId(getCloudViewId());
					commandHandler.execute(command, new CommandCallback<LoadCommunitiesCommandReturnValue>() {
	        					@Override
						public void onSuccess(
								LoadCommunitiesCommandReturnValue result) {
							// A non-empty error message is shown as an error popup; otherwise the
							// first returned feature, which carries the details, becomes the
							// import target.
							if( !result.getErrorMessage().isEmpty() )
								PopUp.messagePopUp(result.getErrorMessage(), sharedMessages.error_header());
							else
								miImport.importFiles( result.getFeatures().get(0) );
						}
							public void onFailure(SharedException e) {
						PopUp.errorPopup("Load community details", e);
					};
				});
				}
			}
		});
		ret.add( miImport );
		
		return ret;
	}

	/* (non-Javadoc)
	 * @see de.ralbevia.connections.cat.client.shared.generic.AbstractManagePresenter#createFilters()
	 */
	@Override
	protected void createFilters() {
		ValueAndDisplayWidget.TextBox name  = new ValueAndDisplayWidget.TextBox();
		name.setName("name");
		// The filter key and the widget name are both "name", and the same pairing holds for "uid"
		// below.
		display.addFilterWidgetItem("name", "Title / Content", name);
		
		ValueAndDisplayWidget.TextBox uid  = new ValueAndDisplayWidget.TextBox();
		uid.setName("uid");
		display.addFilterWidgetItem("uid", sharedMessages.Details_uid_label(), uid );
		
		display.createFilterSection(false, true);
	}
}
