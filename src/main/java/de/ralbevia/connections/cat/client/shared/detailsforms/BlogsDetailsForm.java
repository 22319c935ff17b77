/*
 * Groups the detail tabs of a blog as inner classes, so each tab can reach the outer form's
 * messages, command handler, user, view id and refresh command. Each tab is a FeatureInfoForm
 * built with the shared messages and a fixed tab name.
 */
package de.ralbevia.connections.cat.client.shared.detailsforms;

import com.google.gwt.user.client.Command;

import de.ralbevia.base.gwt.command.client.CommandHandler;
import de.ralbevia.connections.cat.client.shared.SharedMessages;

/**
 * The details tabs of a blog.
 */
public class BlogsDetailsForm {

	protected final SharedMessages messages;
	protected final CommandHandler commandHandler;
	protected final String userName;
	protected final String viewId;
	protected final Command refreshCommand;

	public BlogsDetailsForm(SharedMessages messages, CommandHandler commandHandler, String userName, Command refreshCommand, String viewId) {
		this.messages = messages;
		this.commandHandler = commandHandler;
		this.userName = userName;
		this.viewId = viewId;
		this.refreshCommand = refreshCommand;
	}

	/**
	 * An inner class, not static, so it is created from a form instance, for example form.new
	 * Info().
	 */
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

	public class Tags extends FeatureInfoForm {

		public Tags() {
			super(messages, "Tags");
		}
	}

	public class Hierarchy extends FeatureInfoForm {

		public Hierarchy(boolean showEntries, boolean selectable) {
			super(messages, "Hierarchy");
		}
	}
}
