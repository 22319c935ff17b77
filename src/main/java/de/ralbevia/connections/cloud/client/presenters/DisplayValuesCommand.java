/*
 * Deferred command that, when executed, asks the owning communities presenter to display its
 * values, always passing true.
 */
package de.ralbevia.connections.cloud.client.presenters;

import com.google.gwt.user.client.Command;

class DisplayValuesCommand implements Command {

    final CloudCommunitiesPresenter presenter;

    DisplayValuesCommand(CloudCommunitiesPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void execute() {
        presenter.displayValues(true);
    }
}
