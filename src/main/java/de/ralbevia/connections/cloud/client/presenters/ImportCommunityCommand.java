/*
 * Starts a file import from the presenter's table selection. With nothing selected it imports at
 * once with no target community. With exactly one row it first loads that community's details and
 * lets LoadCommunityCallback finish the import. Selecting several rows only shows an info popup.
 */
package de.ralbevia.connections.cloud.client.presenters;

import com.google.gwt.user.client.Command;

import de.ralbevia.connections.adminui.shared.command.communities.LoadCommunitiesCommand;
import de.ralbevia.connections.adminui.shared.to.CommunityTO;
import de.ralbevia.connections.cat.client.shared.PopUp;
import de.ralbevia.connections.cat.client.shared.widgets.ImportMenuItem;

import java.util.ArrayList;
import java.util.List;

class ImportCommunityCommand implements Command {

    final ImportMenuItem miImport;
    final CloudCommunitiesPresenter presenter;

    ImportCommunityCommand(CloudCommunitiesPresenter presenter, ImportMenuItem miImport) {
        this.presenter = presenter;
        this.miImport = miImport;
    }

    @Override
    public void execute() {
        List<CommunityTO> selectedCommunities
            = new ArrayList(presenter.getTable().getSelected());
        // More than one selected row aborts with a message asking for one community or none.
        if (selectedCommunities.size() > 1) {
            PopUp.messagePopUp(presenter.sharedMessages.selectOnlyOne_dtext("or no Community"),
                presenter.sharedMessages.info_header());
            return;
        }
        if (selectedCommunities.size() == 0) {
            // An empty selection imports with a null community instead of loading details.
            miImport.importFiles(null);
            return;
        }
        // load the selected community's details before importing into it
        LoadCommunitiesCommand command = new LoadCommunitiesCommand();
        command.setMode(LoadCommunitiesCommand.MODE_GET_DETAILS);
        command.setCommunity(selectedCommunities.get(0));
        command.setViewId(presenter.getCloudViewId());
        // The import continues asynchronously in the callback, after execute has already returned.
        presenter.commandHandler.execute(
            command,
            new LoadCommunityCallback(this)
        );
    }
}
