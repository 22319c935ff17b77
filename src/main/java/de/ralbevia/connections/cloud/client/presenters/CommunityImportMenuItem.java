/*
 * Ties the generic import menu item to communities. It hands its base class a blank CommunityTO as
 * the sample item and delegates creating the copy/merge popup to the presenter given at
 * construction.
 */
package de.ralbevia.connections.cloud.client.presenters;

import de.ralbevia.base.gwt.command.client.CommandHandler;
import de.ralbevia.connections.adminui.shared.to.AbstractChildrenTO;
import de.ralbevia.connections.adminui.shared.to.CommunityTO;
import de.ralbevia.connections.cat.client.shared.SharedMessages;
import de.ralbevia.connections.cat.client.shared.widgets.CopyMergePopup2;
import de.ralbevia.connections.cat.client.shared.widgets.DialogBox;
import de.ralbevia.connections.cat.client.shared.widgets.ImportMenuItem;

import java.util.List;

class CommunityImportMenuItem
    extends ImportMenuItem<AbstractChildrenTO, CommunityTO> {

    /**
     * Kept only so getCopyMergePopup can delegate popup creation to the presenter.
     */
    final CloudCommunitiesPresenter presenter;

    CommunityImportMenuItem(CloudCommunitiesPresenter presenter, SharedMessages sharedMessages, CommandHandler commandHandler, short feature, String itemName, String user, String viewId) {
        super(sharedMessages, commandHandler, feature, itemName, user, viewId);
        this.presenter = presenter;
    }
    
    /**
     * Supplies a blank CommunityTO to the ImportMenuItem base class for this item type.
     */
    protected CommunityTO getEmptySampleItem(){
        return new CommunityTO();
    }
    
    protected CopyMergePopup2<AbstractChildrenTO, CommunityTO> getCopyMergePopup(
        byte mode,
        List<CommunityTO> loadedItems,
        DialogBox zipfileSelectDialog) {

        // Passes the mode, the loaded items and the zip-file dialog on unchanged, so this item
        // holds no popup logic of its own.
        return presenter.createCopyMergePopup(
            mode, loadedItems, zipfileSelectDialog);
    }
}
