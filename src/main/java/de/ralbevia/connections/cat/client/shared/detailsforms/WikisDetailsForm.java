/*
 * Groups four wiki tabs as inner classes of an instance that holds the shared messages, command
 * handler, user, view id and two refresh commands. Each tab extends FeatureInfoForm and shows the
 * general property rows of the wiki under its own title.
 */
package de.ralbevia.connections.cat.client.shared.detailsforms;

import com.google.gwt.user.client.Command;

import de.ralbevia.base.gwt.command.client.CommandHandler;
import de.ralbevia.connections.cat.client.shared.SharedMessages;

/**
 * The details tabs of a wiki.
 */
public class WikisDetailsForm {

	protected final SharedMessages messages;
	protected final CommandHandler commandHandler;
	protected final String userName;
	protected final String viewId;
	protected final Command refreshCommand;
	/**
	 * Held separately from refreshCommand, so the wiki list and the page list can each be reloaded
	 * on their own.
	 */
	protected final Command refreshPagesCommand;

	public WikisDetailsForm(SharedMessages messages, CommandHandler commandHandler, String userName, String viewId, Command refreshCommand, Command refreshPagesCommand) {
		this.messages = messages;
		this.commandHandler = commandHandler;
		this.userName = userName;
		this.viewId = viewId;
		this.refreshCommand = refreshCommand;
		this.refreshPagesCommand = refreshPagesCommand;
	}

	public class Info extends FeatureInfoForm {

		public Info() {
			super(messages, "Info");
		}
	}

	public class Members extends FeatureInfoForm {

		public Members() {
			super(messages, "Members");
		}
	}

	public class Policy extends FeatureInfoForm {

		public Policy() {
			super(messages, "Policy");
		}
	}

	public class Hierarchy extends FeatureInfoForm {

		/**
		 * Passes only the messages and the title "Hierarchy" to FeatureInfoForm; showPages and
		 * selectable are not stored.
		 */
		public Hierarchy(boolean showPages, boolean selectable) {
			super(messages, "Hierarchy");
		}
	}
}
