/*
 * Handles the result of the community detail load started by ImportCommunityCommand. On a clean
 * result it passes the first returned feature to that command's import menu item. A reported error
 * message or a transport failure ends in a popup, and no import happens.
 */
package de.ralbevia.connections.cloud.client.presenters;

import de.ralbevia.base.gwt.command.shared.CommandCallback;
import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.command.communities.LoadCommunitiesCommandReturnValue;
import de.ralbevia.connections.adminui.shared.to.AbstractChildrenTO;
import de.ralbevia.connections.cat.client.shared.PopUp;

class LoadCommunityCallback implements CommandCallback<LoadCommunitiesCommandReturnValue> {

    final ImportCommunityCommand importCommand;

    LoadCommunityCallback(ImportCommunityCommand importCommand) {
        this.importCommand = importCommand;
    }

    @Override
    public void onSuccess(LoadCommunitiesCommandReturnValue result) {
        // A non-empty error message means no usable details, so it is shown and the import is
        // abandoned.
        if (!result.getErrorMessage().isEmpty()) {
            PopUp.messagePopUp(result.getErrorMessage(),
                importCommand.presenter.sharedMessages.error_header());
            return;
        }
        // Only the first feature is used, because the request asked for the single selected
        // community.
        AbstractChildrenTO community = result.getFeatures().get(0);
        importCommand.miImport.importFiles(community);
    }

    @Override
    public void onFailure(SharedException caught) {
        PopUp.errorPopup("Load community details", caught);
    }
}
