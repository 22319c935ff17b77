/*
 * Command that does nothing when executed, for places that need a Command but no action.
 */
package de.ralbevia.connections.cloud.client.presenters;

import com.google.gwt.user.client.Command;

class NoOpCommand implements Command {

    final CloudCommunitiesPresenter presenter;

    NoOpCommand(CloudCommunitiesPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void execute() {
        // does nothing
    }
}
