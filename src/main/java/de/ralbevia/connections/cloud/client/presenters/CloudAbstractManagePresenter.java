/*
 * Base presenter for cloud-scoped manage pages: it holds a cloud view id and passes it into the
 * details forms, the delete/purge/restore command and the paging command. setCloudViewId pushes
 * the id to the display and, when one exists, to the paging command, then clears the display.
 * createDetails and deletePurgeRestoreItems read the field when they run, so they use whichever id
 * was set last. A delete, purge or restore sends the whole item set in one command and, when the
 * returned error message is empty, shows a success popup and resubmits the filter to refresh the
 * list.
 */
package de.ralbevia.connections.cloud.client.presenters;

import de.ralbevia.base.gwt.command.client.CommandHandler;
import de.ralbevia.base.gwt.command.shared.CommandCallback;
import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.base.gwt.ui.configuration.ConfigurationProvider;
import de.ralbevia.base.gwt.ui.events.EventBus;
import de.ralbevia.base.gwt.ui.widgets.state.api.PageProperties;
import de.ralbevia.connections.adminui.shared.command.AbstractFetchFeaturesCommandReturnValue;
import de.ralbevia.connections.adminui.shared.command.DeletePurgeRestoreCommand;
import de.ralbevia.connections.adminui.shared.command.DeletePurgeRestoreCommandReturnValue;
import de.ralbevia.connections.adminui.shared.to.ApplicationViewTO;
import de.ralbevia.connections.adminui.shared.to.generic.AbstractTO;
import de.ralbevia.connections.cat.client.shared.ICloudPresenter;
import de.ralbevia.connections.cat.client.shared.PopUp;
import de.ralbevia.connections.cat.client.shared.SharedMessages;
import de.ralbevia.connections.cat.client.shared.generic.AbstractDetailsForm;
import de.ralbevia.connections.cat.client.shared.generic.AbstractManagePresenter;
import de.ralbevia.connections.cat.client.shared.generic.GenericACLViewNew;
import de.ralbevia.connections.cat.client.shared.utils.ApplicationLogUtils;
import de.ralbevia.connections.cloud.client.detailsforms.CloudAbstractFeatureFactory;

import java.util.List;
import java.util.Set;

public abstract class CloudAbstractManagePresenter<TO extends AbstractTO, R extends AbstractFetchFeaturesCommandReturnValue<TO>>
		extends AbstractManagePresenter<TO, R> implements ICloudPresenter {
	
	/**
	 * Id of the cloud view this presenter works on; it starts as null and is normally set through
	 * setCloudViewId.
	 */
	protected String cloudViewId;
	
	public CloudAbstractManagePresenter(GenericACLViewNew<TO, R> display, PageProperties pageprops, EventBus eventBus,
			CommandHandler commandHandler, ConfigurationProvider userConfigurationProvider, SharedMessages sharedMessages) {
		super(display, pageprops, eventBus, commandHandler, userConfigurationProvider, sharedMessages);
	}

	/* (non-Javadoc)
	 * @see de.ralbevia.connections.cat.client.shared.generic.AbstractManagePresenter#createDetails()
	 */
	@Override
	protected List<AbstractDetailsForm<TO>> createDetails() {
		CloudAbstractFeatureFactory<TO> fact = new CloudAbstractFeatureFactory<TO>();
		final ApplicationViewTO view = getApplicationViewTO();
		// The view's connections version is passed in the cloudHostname position; when no
		// application view is available, an empty string is passed instead.
		final String cloudHostname = (view == null? "" : view.getConnectionsVersion() );			
		
		return fact.getDefaultDetailsLists(getAbstractFeatureFactoryFeature(), getTable(), commandHandler, user, getCloudViewId(), cloudHostname);
	}

	/* (non-Javadoc)
	 * @see de.ralbevia.connections.cat.client.shared.generic.AbstractManagePresenter#deletePurgeRestoreItems(byte, java.util.Set, java.lang.String)
	 */
	@Override
	protected boolean deletePurgeRestoreItems(byte action,
			Set<TO> items, String comment) {
		DeletePurgeRestoreCommand<TO> command = new DeletePurgeRestoreCommand<TO>();
		// maps the details action (1, 2, other) to the command mode (1, 3, 2)
		command.setMode( action == 1? DeletePurgeRestoreCommand.MODE_DELETE  : 
			( action == 2? DeletePurgeRestoreCommand.MODE_PURGE : DeletePurgeRestoreCommand.MODE_RESTORE ) );
		// Every selected item goes into the same command, so one request covers the whole set.
		command.getFeatures().addAll(items) ;
		command.setLogComment(comment) ;
		command.setLogDescription( ApplicationLogUtils.getLogDescription(getViewID()) );
		command.setLogUser(user);
		command.setCloudViewId(cloudViewId);
		// The method returns true as soon as the command is dispatched, so the caller never learns
		// the result; success or error is reported only through the popups in this callback.
		commandHandler.execute(command, new CommandCallback<DeletePurgeRestoreCommandReturnValue>() {
			public void onSuccess(de.ralbevia.connections.adminui.shared.command.DeletePurgeRestoreCommandReturnValue result) {
				// An empty error message counts as success, and resubmitting the current filter
				// reloads the list without the affected items.
				if( result.getErrorMessage().isEmpty() ) {
					PopUp.successPopup();
					submitFilterFields();
				}
				else
					PopUp.errorPopup(result.getErrorMessage());
			};
			
			public void onFailure(SharedException e) {
				PopUp.errorPopup("Could not delete items.", e);
			};
		});
		return true;
	}

	/* (non-Javadoc)
	 * @see de.ralbevia.connections.cat.client.shared.ICloudPresenter#getCloudViewId()
	 */
	@Override
	public String getCloudViewId() {
		return cloudViewId;
	}

	/* (non-Javadoc)
	 * @see de.ralbevia.connections.cat.client.shared.ICloudPresenter#setCloudViewId(java.lang.String)
	 */
	@Override
	public void setCloudViewId(String cloud) {
		log.info("setCloudViewId", "Set id to " + cloud);
		cloudViewId = cloud;
		display.setViewId(cloud);
		// Before the first paging command is created this field is null; createPagingCommand in
		// subclasses reads cloudViewId, so a command built later still gets the current id.
		if( pagingCommand != null)
			pagingCommand.setViewId(cloudViewId);
		// Clearing removes the content that was shown for the previous view id.
		display.clear();
	}
}
