/*
 * Adapts the shared community details form to the cloud setup. Item links point at the cloud host,
 * and the load, edit and member-role commands it creates carry the view id. Inner panels must be
 * created through an instance of this form, as the factory does with cdf.new Info(), because they
 * read its fields. The Info panel's popup rebuilds the full community panel set by calling
 * CloudAbstractFeatureFactory with code 3 and no table.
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

public class CloudCommunitiesDetailsForm extends CommunityDetailsForm {

    /**
     * The constructor keeps its own copies of these arguments so the Info popup can pass them on
     * to the factory.
     */
    private String         cloudHostname;
    private String         userName;
    private CommandHandler commandHandler;

    public CloudCommunitiesDetailsForm(SharedMessages messages, CommandHandler commandHandler, String userName, String viewId, Command refreshDetails, String cloudHostname) {
        super(messages, commandHandler, userName, viewId, refreshDetails);
        this.cloudHostname = cloudHostname;
        this.commandHandler = commandHandler;
        this.userName = userName;

    }

    public class Tags extends CommunityDetailsForm.Tags {

        public Tags() {
            super(false);
        }
    }

    public class Info extends CommunityDetailsForm.Info {

        public Info() {
            super(null, false, false);
        }

        @Override
        protected String getConnectionsLinkToItem(CommunityTO details) {
            return "https://" + cloudHostname + "/communities/service/html/communitystart?communityUuid=" + details.getUid();
        }

        /**
         * Passing null as the table makes the refresh command inside the popup's panels return at
         * once.
         */
        protected DetailsDialogBox<CommunityTO> createCommunityDetailsPopup() {
            CloudAbstractFeatureFactory<CommunityTO> fact = new CloudAbstractFeatureFactory<CommunityTO>();
            List<AbstractDetailsForm<CommunityTO>> detailsLists = fact
                                                           .getDefaultDetailsLists(
                                                                                  (byte) 3,
                                                                                  null, commandHandler, userName, viewId, cloudHostname);
            return new DetailsDialogBox<CommunityTO>(detailsLists, null);
        }
    }

    public class Members extends CommunityDetailsForm.Members {

        public Members() {
            super(false);
        }

        /**
         * Keeps everything the base command sets up and only adds the view id.
         */
        @Override
        protected AssignMemberRoleCommand<CommunityTO> createAssignMemberRoleCommand() {
            AssignMemberRoleCommand<CommunityTO> ret = super.createAssignMemberRoleCommand();
            ret.setCloudViewId(viewId);
            return ret;
        }
    }

    public class Widgets extends CommunityDetailsForm.Widgets {

        public Widgets() {
            super(true);
        }

        /**
         * Returns an empty menu bar, so this widgets panel offers no menu entries.
         */
        protected MenuBar createMenuItems() {
            MenuBar mb = new MenuBar();
            return mb;
        }
    }

    /**
     * Tags the base load command with the form's view id. The edit command below is handled the
     * same way.
     */
    @Override
    protected LoadCommunitiesCommand createLoadCommunitiesCommand() {
        LoadCommunitiesCommand ret = super.createLoadCommunitiesCommand();
        ret.setViewId(viewId);
        return ret;
    }

    @Override
    protected EditCommunityCommand createEditCommunityCommand() {
        EditCommunityCommand ret = super.createEditCommunityCommand();
        ret.setViewId(viewId);
        return ret;
    }
}
