/*
 * Asks the server for the background processes of one cloud view and lists only the community copy
 * and copy-to-cloud processes, one row each with name, progress, last start and error. Each call
 * of loadCurrentBackgroundTaskStatus rebuilds the table from the answer. The panel hides itself
 * when no such process is found, and a failed request shows its message in the table instead.
 */
package de.ralbevia.connections.cat.client.shared.widgets;

import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.VerticalPanel;

import de.ralbevia.base.gwt.command.client.CommandHandler;
import de.ralbevia.base.gwt.command.shared.CommandCallback;
import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.BackgroundProcessTypes;
import de.ralbevia.connections.adminui.shared.command.background.BackgroundProcessCommand;
import de.ralbevia.connections.adminui.shared.command.background.BackgroundProcessCommandReturnValue;
import de.ralbevia.connections.adminui.shared.to.BackgroundProcessTO;
import de.ralbevia.connections.cat.client.shared.SharedMessages;

/**
 * Shows the state of the community copy processes (background tasks) of a cloud view.
 */
public class DisplayCommunitiesTaskResultsPanel extends VerticalPanel {

	private final String cloudViewId;
	private final CommandHandler commandHandler;
	private final FlexTable table = new FlexTable();

	public DisplayCommunitiesTaskResultsPanel(String cloudViewId, String user, CommandHandler commandHandler, SharedMessages messages) {
		this.cloudViewId = cloudViewId;
		this.commandHandler = commandHandler;
		addStyleName("taskResults");
		add(new Label("Background tasks (" + user + ")"));
		add(table);
	}

	public void loadCurrentBackgroundTaskStatus() {
		BackgroundProcessCommand command = new BackgroundProcessCommand();
		command.setMode(BackgroundProcessCommand.MODE_GET);
		command.setViewId(cloudViewId);
		commandHandler.execute(command, new CommandCallback<BackgroundProcessCommandReturnValue>() {
			public void onSuccess(BackgroundProcessCommandReturnValue result) {
				// The table is emptied first, so repeated calls replace the rows instead of adding
				// to them.
				table.removeAllRows();
				for (BackgroundProcessTO process : result.getFeatures()) {
					if (process.getType() != BackgroundProcessTypes.PROCESS_COPY_COMMUNITY && process.getType() != BackgroundProcessTypes.PROCESS_COPY_TO_CLOUD)
						continue;
					// Rows are appended in the order the server returns the processes.
					int row = table.getRowCount();
					table.setText(row, 0, process.getName());
					// A progress of 40 shows as "40%".
					table.setText(row, 1, process.getProgressPercentage() + "%");
					// A null start date gives an empty cell.
					table.setText(row, 2, process.getLastStartDate() == null ? "" : process.getLastStartDate());
					table.setText(row, 3, process.getError());
				}
				setVisible(table.getRowCount() > 0);
			}

			public void onFailure(SharedException e) {
				// Earlier rows are dropped, and the error text takes row 0, column 0.
				table.removeAllRows();
				table.setText(0, 0, e.getMessage());
			}
		});
	}
}
