/*
 * Adapts the shared community details form to a cloud host. Its inner tab classes fix the
 * base-class flags, build item links against cloudHostname and add the view id to outgoing member,
 * load and edit commands. The factory creates these inner classes against one outer instance, so
 * every tab reads the same cloudHostname, commandHandler and userName. The Info tab's popup
 * rebuilds the full tab set through CloudAbstractFeatureFactory with code 3.
 */
package de.ralbevia.connections.cloud.client.detailsforms;

import com.google.gwt.user.client.Command;
import com.google.gwt.user.client.ui.MenuBar;

import de.ralbevia.base.gwt.command.client.CommandHandler;
import de.ralbevia.connections.adminui.shared.command.communities.EditCommunityCommand;
import de.ralbevia.connections.adminui.shared.command.communities.LoadCommunitiesCommand;
import de.ralbevia.connections.adminui.shared.command.members.AssignMemberRoleCommand;
import de.ralbevia.connections.adminui.shared.to.CommunityTO;
import de.ralbevia.connections.cat.client.shared.SharedMessages;
import de.ralbevia.connections.cat.client.shared.detailsforms.CommunityDetailsForm;
import de.ralbevia.connections.cat.client.shared.generic.AbstractDetailsForm;
import de.ralbevia.connections.cat.client.shared.widgets.DetailsDialogBox;

import java.util.List;

public class CloudCommunitiesDetailsForm extends CommunityDetailsForm
{
	
	/**
	 * These are copied into own fields because the inner classes use them after construction.
	 * viewId is not stored here and is read from inherited state.
	 */
	private String cloudHostname;
	private CommandHandler commandHandler;
	private String userName;
	
	public CloudCommunitiesDetailsForm(SharedMessages messages, CommandHandler commandHandler, String userName, String viewId, Command refreshCommand, String cloudHostname) {
		super(messages, commandHandler, userName, viewId, refreshCommand);
		this.cloudHostname = cloudHostname;
		this.commandHandler = commandHandler;
		this.userName = userName;
	}// X-tor

	public class Tags extends CommunityDetailsForm.Tags {

		public Tags() {
			super(false);
		}//X-tor
	}//X-cl
	
	public class Info extends CommunityDetailsForm.Info {

		public Info() {
			super(null, false,false);
		}//X-tor
		
		
		@Override
        protected String getConnectionsLinkToItem(CommunityTO details)
        {
            // Links to the community start page on cloudHostname, keyed by the item's uid.
            return "https://"+cloudHostname+"/communities/service/html/communitystart?communityUuid="+details.getUid(); //$NON-NLS-1$ //$NON-NLS-2$
        }//getConnectionsLinkToItem
        
        /**
         * Passing a null table makes the popup tabs' refresh command a no-op. The dialog also gets
         * null as its second argument.
         */
        protected DetailsDialogBox<CommunityTO> createCommunityDetailsPopup() {
            CloudAbstractFeatureFactory<CommunityTO> fact = new CloudAbstractFeatureFactory<CommunityTO>();
            List<AbstractDetailsForm<CommunityTO>> forms = fact.getDefaultDetailsLists((byte) 3, null, commandHandler, userName, viewId, cloudHostname);
            return new DetailsDialogBox<CommunityTO>(forms, null);
        }//createCommunityDetailsPopup

	}//X-cl
	
	public class Members extends CommunityDetailsForm.Members {

		public Members() {
			super( false );
		}//X-tor
		
		@Override
		protected AssignMemberRoleCommand<CommunityTO> createAssignMemberRoleCommand() {
			AssignMemberRoleCommand<CommunityTO> ret = super.createAssignMemberRoleCommand();
			// The base class builds the command first, then this adds the view id on top.
			ret.setCloudViewId(viewId);
			return ret;
		}//createAssignMemberRoleCommand
		
	}//X-cl
	
	public class Widgets extends CommunityDetailsForm.Widgets {

		public Widgets() {
			super(true);
		}//X-tor

		/**
		 * An empty MenuBar leaves this tab without menu actions.
		 */
		protected MenuBar createMenuItems() {
			//no menu items
			return new MenuBar();
		}
		
		
	}//X-cl
	

	// ----------------------------------------------------------------------------------

	@Override
	protected  LoadCommunitiesCommand createLoadCommunitiesCommand()
	{
		// Load and edit commands both receive the same view id in addition to whatever the base
		// class sets.
		LoadCommunitiesCommand ret = super.createLoadCommunitiesCommand();
        ret.setViewId(viewId);
        return ret;
	}//createLoadCommunitiesCommand
	
	
	@Override
	protected EditCommunityCommand createEditCommunityCommand() {
	    EditCommunityCommand ret = super.createEditCommunityCommand();
	    ret.setCloudViewId(viewId);
	    return ret;
	}//createEditCommunityCommand

}// class
