/*
 * Holds the shared messages, command handler, user name, view id and refresh command for the file
 * details tabs. Its single inner tab, InfoFeatures, shows the general item properties through
 * FeatureInfoForm under the title "Info".
 */
package de.ralbevia.connections.cat.client.shared.detailsforms;

import com.google.gwt.user.client.Command;

import de.ralbevia.base.gwt.command.client.CommandHandler;
import de.ralbevia.connections.cat.client.shared.SharedMessages;

/**
 * The details tabs of a file.
 */
public class FilesDetailsForm {

	protected final SharedMessages messages;
	protected final CommandHandler commandHandler;
	protected final String userName;
	protected final String viewId;
	protected final Command refreshCommand;

	public FilesDetailsForm(SharedMessages messages, CommandHandler commandHandler, String userName, String viewId, Command refreshCommand) {
		this.messages = messages;
		this.commandHandler = commandHandler;
		this.userName = userName;
		this.viewId = viewId;
		this.refreshCommand = refreshCommand;
	}

	public class InfoFeatures extends FeatureInfoForm {

		public InfoFeatures() {
			super(messages, "Info");
		}
	}
}
