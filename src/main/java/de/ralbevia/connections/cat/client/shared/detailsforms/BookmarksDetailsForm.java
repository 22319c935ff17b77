/*
 * Holds the shared messages, command handler, user name and refresh command for the bookmark
 * details tabs; its inner Info tab reads the messages from this outer instance.
 */
package de.ralbevia.connections.cat.client.shared.detailsforms;

import com.google.gwt.user.client.Command;

import de.ralbevia.base.gwt.command.client.CommandHandler;
import de.ralbevia.connections.cat.client.shared.SharedMessages;

/**
 * The details tabs of a bookmark.
 */
public class BookmarksDetailsForm {

	protected final SharedMessages messages;
	protected final CommandHandler commandHandler;
	protected final String userName;
	protected final Command refreshCommand;

	public BookmarksDetailsForm(SharedMessages messages, CommandHandler commandHandler, String userName, Command refreshCommand) {
		this.messages = messages;
		this.commandHandler = commandHandler;
		this.userName = userName;
		this.refreshCommand = refreshCommand;
	}

	/**
	 * Inner class, so it can only be created through a BookmarksDetailsForm instance; it passes
	 * the outer messages to FeatureInfoForm and uses the fixed tab title "Info".
	 */
	public class Info extends FeatureInfoForm {

		public Info() {
			super(messages, "Info");
		}
	}

}
