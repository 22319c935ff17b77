/*
 * Builds the GWT tabs that show one community and lets an editor change it. Each inner form is an
 * AbstractDetailsForm created through an outer instance, so all of them share its messages,
 * command handler, user name, view id and refresh command. Edits become EditCommunityCommand or
 * AssignMemberRoleCommand objects stamped with the user and view for the application log, and go
 * out through one of the two sendChange overloads. A success runs the refresh command, which
 * reloads the owner's list. Clicking a sub-community loads its full details from the server with
 * LoadCommunitiesCommand and opens a new read-only dialog.
 */
package de.ralbevia.connections.cat.client.shared.detailsforms;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.Command;
import com.google.gwt.user.client.ui.Anchor;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.MenuBar;
import com.google.gwt.user.client.ui.TextArea;
import com.google.gwt.user.client.ui.TextBox;
import com.google.gwt.user.client.ui.Tree;
import com.google.gwt.user.client.ui.TreeItem;

import de.ralbevia.base.gwt.command.client.CommandHandler;
import de.ralbevia.base.gwt.command.shared.CommandCallback;
import de.ralbevia.base.gwt.command.shared.CommandReturnValue;
import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.command.communities.EditCommunityCommand;
import de.ralbevia.connections.adminui.shared.command.communities.EditCommunityCommandReturnValue;
import de.ralbevia.connections.adminui.shared.command.communities.LoadCommunitiesCommand;
import de.ralbevia.connections.adminui.shared.command.communities.LoadCommunitiesCommandReturnValue;
import de.ralbevia.connections.adminui.shared.command.members.AssignMemberRoleCommand;
import de.ralbevia.connections.adminui.shared.to.CommunityTO;
import de.ralbevia.connections.adminui.shared.to.CommunityWidgetTO;
import de.ralbevia.connections.adminui.shared.to.MemberTO;
import de.ralbevia.connections.adminui.shared.to.TagTO;
import de.ralbevia.connections.adminui.shared.to.generic.AbstractTO;
import de.ralbevia.connections.cat.client.shared.PopUp;
import de.ralbevia.connections.cat.client.shared.SharedMessages;
import de.ralbevia.connections.cat.client.shared.generic.AbstractDetailsForm;
import de.ralbevia.connections.cat.client.shared.utils.ApplicationLogUtils;
import de.ralbevia.connections.cat.client.shared.widgets.DetailsDialogBox;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The details forms of a community: info, members, tags, widgets and the sub-community hierarchy.
 * Changes go to the server as EditCommunityCommand / AssignMemberRoleCommand and then run the
 * refresh command.
 */
public class CommunityDetailsForm {

	protected final SharedMessages messages;
	protected final CommandHandler commandHandler;
	protected final String userName;
	/**
	 * Passed to ApplicationLogUtils to build the log description of every edit and member command
	 * created here.
	 */
	protected final String viewId;
	/**
	 * Run after each successful change; the Widgets menu also runs it directly as "Refresh".
	 */
	protected final Command refreshCommand;

	public CommunityDetailsForm(SharedMessages messages, CommandHandler commandHandler, String userName, String viewId, Command refreshCommand) {
		this.messages = messages;
		this.commandHandler = commandHandler;
		this.userName = userName;
		this.viewId = viewId;
		this.refreshCommand = refreshCommand;
	}

	/**
	 * Both loads and edits go through the handler given at construction, so a subclass can
	 * override these factory methods to preset fields on every command.
	 */
	protected LoadCommunitiesCommand createLoadCommunitiesCommand() {
		LoadCommunitiesCommand ret = new LoadCommunitiesCommand();
		ret.setMode(LoadCommunitiesCommand.MODE_GET_DETAILS);
		return ret;
	}

	/**
	 * Each edit carries the current user and a description derived from viewId, so the server can
	 * record who changed what from which view.
	 */
	protected EditCommunityCommand createEditCommunityCommand() {
		EditCommunityCommand ret = new EditCommunityCommand();
		ret.setApplicationLogUser(userName);
		ret.setApplicationLogDescription(ApplicationLogUtils.getLogDescription(viewId));
		return ret;
	}

	/**
	 * Sends a change and refreshes the list once the server took it.
	 */
	protected <R extends CommandReturnValue> void sendChange(de.ralbevia.base.gwt.command.shared.Command<R> command) {
		commandHandler.execute(command, new CommandCallback<R>() {
			public void onSuccess(R result) {
				PopUp.successPopup();
				refreshCommand.execute();
			}

			public void onFailure(SharedException e) {
				PopUp.errorPopup("Could not save the community.", e);
			}
		});
	}

	/**
	 * Sends an edit and closes the dialog, if any, once the server took it.
	 */
	private void sendChange(EditCommunityCommand command, final DetailsDialogBox<?> dialog) {
		commandHandler.execute(command, new CommandCallback<EditCommunityCommandReturnValue>() {
			public void onSuccess(EditCommunityCommandReturnValue result) {
				if (!result.getError().isEmpty()) {
					PopUp.errorPopup(result.getError());
					return;
				}
				// A null dialog is allowed, for an Info form that is not shown in a dialog.
				if (dialog != null)
					dialog.hide();
				PopUp.successPopup();
				refreshCommand.execute();
			}

			public void onFailure(SharedException e) {
				PopUp.errorPopup("Could not save the community.", e);
			}
		});
	}

	/**
	 * Loads the full details of a community and passes them on.
	 */
	protected void loadDetails(CommunityTO community, final DetailsDialogBox<CommunityTO> target) {
		LoadCommunitiesCommand command = createLoadCommunitiesCommand();
		command.setMode(LoadCommunitiesCommand.MODE_GET_DETAILS);
		command.setCommunity(community);
		commandHandler.execute(command, new CommandCallback<LoadCommunitiesCommandReturnValue>() {
			public void onSuccess(LoadCommunitiesCommandReturnValue result) {
				// An error text or an empty feature list both end in an error popup; otherwise
				// only the first returned feature is shown, so a load is expected to match a
				// single community.
				if (!result.getErrorMessage().isEmpty() || result.getFeatures().isEmpty())
					PopUp.errorPopup(result.getErrorMessage());
				else
					target.showItem(result.getFeatures().get(0));
			}

			public void onFailure(SharedException e) {
				PopUp.errorPopup("Load community details", e);
			}
		});
	}

	/**
	 * Tab with the community's general fields; with editable set, name and description become
	 * inputs and a Save button appears. With showSubcommunities set, each sub-community is listed
	 * as a link.
	 */
	public class Info extends AbstractDetailsForm {

		/**
		 * Closed by the private sendChange only after a save the server accepted without an error
		 * text.
		 */
		private final DetailsDialogBox<CommunityTO> popup;
		private final boolean editable;
		private final boolean showSubcommunities;

		/**
		 * popup: the dialog this form is shown in (closed after a save), or null.
		 */
		public Info(DetailsDialogBox<CommunityTO> popup, boolean editable, boolean showSubcommunities) {
			this.popup = popup;
			this.editable = editable;
			this.showSubcommunities = showSubcommunities;
		}

		public String getTabTitle() {
			return messages.details_label();
		}

		/**
		 * The item is cast to CommunityTO, so this tab must only receive communities. Rows are
		 * appended in call order, so the order of the addRow calls is the order on screen.
		 */
		protected void display(AbstractTO item) {
			final CommunityTO community = (CommunityTO) item;
			FlexTable ft = new FlexTable();
			// The inputs are always created and filled, but are only added to the table and read
			// by Save when editable is set.
			final TextBox name = new TextBox();
			final TextArea description = new TextArea();
			name.setValue(community.getName());
			description.setValue(community.getDescription());
			if (editable) {
				addRow(ft, messages.Details_name_label(), name);
				addRow(ft, messages.Details_description_label(), description);
			} else {
				addRow(ft, messages.Details_name_label(), community.getName());
				addRow(ft, messages.Details_description_label(), community.getDescription());
			}
			addRow(ft, messages.Details_uid_label(), community.getUid());
			addRow(ft, "Type", community.getType());
			addRow(ft, messages.Details_creator_label(), formatMember(community.getCreator()));
			addRow(ft, messages.Details_created_label(), formatDate(community.getCreationDateLong()));
			addRow(ft, messages.Details_modified_label(), formatDate(community.getLastModifiedLong()));
			addRow(ft, messages.Details_members_label(), community.getOwners());
			String link = getConnectionsLinkToItem(community);
			addRow(ft, messages.Details_link_label(), new Anchor(link, link, "_blank"));
			panel.add(ft);
			// Each link gets its own final copy of the loop variable, so a click loads the
			// sub-community it was made for.
			if (showSubcommunities && community.getSubcommunities() != null) {
				for (final CommunityTO sub : community.getSubcommunities()) {
					panel.add(new Anchor(sub.getName(), false) {
						{
							addClickHandler(new ClickHandler() {
								public void onClick(ClickEvent event) {
									// Opens a fresh read-only dialog per click; that dialog's Info
									// tab again lists sub-communities, so the user can keep
									// drilling down the tree.
									loadDetails(sub, createCommunityDetailsPopup());
								}
							});
						}
					});
				}
			}
			if (editable) {
				panel.add(new Button("Save", new ClickHandler() {
					public void onClick(ClickEvent event) {
						EditCommunityCommand command = createEditCommunityCommand();
						// The command carries the community as loaded plus the new values;
						// unchanged fields are simply sent back as they were.
						command.setCommunity(community);
						command.setNewName(name.getValue());
						command.setNewDescription(description.getValue());
						sendChange(command, popup);
					}
				}));
			}
		}

		protected String getConnectionsLinkToItem(CommunityTO details) {
			return details.getConnectionsUrl();
		}

		/**
		 * Every tab in this dialog is created read-only, and none of them gets a dialog to close,
		 * because nothing in it can be saved.
		 */
		protected DetailsDialogBox<CommunityTO> createCommunityDetailsPopup() {
			List<AbstractDetailsForm<CommunityTO>> forms = new ArrayList<AbstractDetailsForm<CommunityTO>>();
			forms.add(new Info(null, false, true));
			forms.add(new Members(false));
			forms.add(new Tags(false));
			// The forms are bound to the current outer instance, so a dialog opened from here uses
			// the same handler and refresh command.
			return new DetailsDialogBox<CommunityTO>(forms, null);
		}
	}

	/**
	 * One table row per member with display name, email and role; when editable is set, each row
	 * also gets a Remove button.
	 */
	public class Members extends AbstractDetailsForm {

		private final boolean editable;

		public Members(boolean editable) {
			this.editable = editable;
		}

		public String getTabTitle() {
			return messages.Details_members_label();
		}

		protected void display(AbstractTO item) {
			final CommunityTO community = (CommunityTO) item;
			FlexTable ft = new FlexTable();
			// Each row is appended at the current row count, so row indexes follow the order of
			// the member list.
			for (final MemberTO member : community.getMembers()) {
				int row = ft.getRowCount();
				ft.setText(row, 0, formatMember(member));
				ft.setText(row, 1, member.getEmail());
				ft.setText(row, 2, member.getRole());
				if (editable) {
					ft.setWidget(row, 3, new Button("Remove", new ClickHandler() {
						public void onClick(ClickEvent event) {
							// Removal deletes exactly one member from one community: the features
							// list and the members list each get a single entry.
							AssignMemberRoleCommand<CommunityTO> command = createAssignMemberRoleCommand();
							command.setMode(AssignMemberRoleCommand.MODE_DELETE_MEMBERS);
							command.getFeatures().add(community);
							command.getMembers().add(member);
							// One argument, so the generic overload runs: success refreshes the
							// list, and there is no dialog to close.
							sendChange(command);
						}
					}));
				}
			}
			panel.add(ft);
		}

		/**
		 * Mirrors createEditCommunityCommand, stamping the same user and view-based log
		 * description on the member command.
		 */
		protected AssignMemberRoleCommand<CommunityTO> createAssignMemberRoleCommand() {
			AssignMemberRoleCommand<CommunityTO> ret = new AssignMemberRoleCommand<CommunityTO>();
			ret.setApplicationLogUser(userName);
			ret.setApplicationLogDescription(ApplicationLogUtils.getLogDescription(viewId));
			return ret;
		}
	}

	/**
	 * One row per tag name; when editable is set, each row gets a Remove button that sends an edit
	 * removing only that tag.
	 */
	public class Tags extends AbstractDetailsForm {

		private final boolean editable;

		public Tags(boolean editable) {
			this.editable = editable;
		}

		public String getTabTitle() {
			return messages.Details_tags_label();
		}

		protected void display(AbstractTO item) {
			final CommunityTO community = (CommunityTO) item;
			FlexTable ft = new FlexTable();
			for (final TagTO tag : community.getTags()) {
				int row = ft.getRowCount();
				ft.setText(row, 0, tag.getName());
				if (editable) {
					ft.setWidget(row, 1, new Button("Remove", new ClickHandler() {
						public void onClick(ClickEvent event) {
							EditCommunityCommand command = createEditCommunityCommand();
							command.setCommunity(community);
							// The single-element list is copied into an ArrayList, so the command
							// receives a list it can change, unlike the fixed-size singleton.
							command.setTagsToRemove(new ArrayList<TagTO>(Collections.singletonList(tag)));
							sendChange(command);
						}
					}));
				}
			}
			panel.add(ft);
		}
	}

	/**
	 * Read-only list of the community's widgets, one row each with name, definition id and
	 * location. With showMenu set, a menu bar sits above the table.
	 */
	public class Widgets extends AbstractDetailsForm {

		private final boolean showMenu;

		public Widgets(boolean showMenu) {
			this.showMenu = showMenu;
		}

		public String getTabTitle() {
			return messages.Details_widgets_label();
		}

		protected void display(AbstractTO item) {
			CommunityTO community = (CommunityTO) item;
			if (showMenu)
				panel.add(createMenuItems());
			FlexTable ft = new FlexTable();
			// A null widget list leaves an empty table instead of failing.
			if (community.getWidgets() != null) {
				for (CommunityWidgetTO widget : community.getWidgets()) {
					int row = ft.getRowCount();
					ft.setText(row, 0, widget.getName());
					ft.setText(row, 1, widget.getDefId());
					ft.setText(row, 2, widget.getLocation());
				}
			}
			panel.add(ft);
		}

		/**
		 * The widget actions of the form: reloading the list.
		 */
		protected MenuBar createMenuItems() {
			MenuBar mb = new MenuBar();
			mb.addItem("Refresh", refreshCommand);
			return mb;
		}
	}

	/**
	 * The community and its sub-communities as a tree; with selectable set, a clicked node becomes
	 * the selected community (the target of a copy or merge).
	 */
	public class Hierarchy extends AbstractDetailsForm {

		/**
		 * The title is read through this reference; any CommunityDetailsForm can be passed in.
		 */
		private final CommunityDetailsForm form;
		private final boolean selectable;
		/**
		 * Stays null until a node is selected, and always stays null when selectable is false,
		 * because no selection handler is added then.
		 */
		private CommunityTO selected;

		public Hierarchy(CommunityDetailsForm form, boolean selectable) {
			this.form = form;
			this.selectable = selectable;
		}

		public String getTabTitle() {
			return form.messages.Details_hierarchy_label();
		}

		protected void display(AbstractTO item) {
			Tree tree = new Tree();
			tree.addItem(createNode((CommunityTO) item));
			if (selectable) {
				tree.addSelectionHandler(new com.google.gwt.event.logical.shared.SelectionHandler<TreeItem>() {
					public void onSelection(com.google.gwt.event.logical.shared.SelectionEvent<TreeItem> event) {
						// Each TreeItem carries its CommunityTO as user object, set in createNode,
						// so the selection maps straight back to a community.
						selected = (CommunityTO) event.getSelectedItem().getUserObject();
					}
				});
			}
			panel.add(tree);
		}

		/**
		 * Builds the subtree depth first: for a community with two sub-communities that each have
		 * one child, the result is one root node, two child nodes and two grandchild nodes.
		 */
		private TreeItem createNode(CommunityTO community) {
			TreeItem node = new TreeItem();
			node.setText(community.getName());
			node.setUserObject(community);
			if (community.getSubcommunities() != null) {
				for (CommunityTO sub : community.getSubcommunities())
					node.addItem(createNode(sub));
			}
			// Each node is opened, so the whole hierarchy shows expanded without clicks.
			node.setState(true);
			return node;
		}

		public CommunityTO getSelectedCommunity() {
			return selected;
		}
	}
}
