package de.ralbevia.connections.cat.client.shared.widgets.copymerge;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.Command;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.CheckBox;
import com.google.gwt.user.client.ui.TextBox;
import com.google.gwt.user.client.ui.VerticalPanel;

import de.ralbevia.base.gwt.command.client.CommandHandler;
import de.ralbevia.base.gwt.command.shared.CommandCallback;
import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.command.communities.CommunitiesManageCommand;
import de.ralbevia.connections.adminui.shared.command.communities.CommunitiesManageCommandReturnValue;
import de.ralbevia.connections.adminui.shared.to.AbstractChildrenTO;
import de.ralbevia.connections.adminui.shared.to.CommunityTO;
import de.ralbevia.connections.cat.client.shared.PopUp;
import de.ralbevia.connections.cat.client.shared.SharedMessages;
import de.ralbevia.connections.cat.client.shared.detailsforms.CommunityDetailsForm;
import de.ralbevia.connections.cat.client.shared.widgets.CopyMergePopup2;
import de.ralbevia.connections.cat.client.shared.widgets.DialogBox;

import java.util.ArrayList;
import java.util.List;

/**
 * Copies the communities of an import file as new communities, or merges them into the community
 * chosen in the hierarchy, as a background process of the server.
 */
public class CommunitiesCopyMergePopup extends CopyMergePopup2<AbstractChildrenTO, CommunityTO> {

	private final SharedMessages messages;
	private final CommunityDetailsForm.Hierarchy hierarchy;
	private final String cloudViewId;
	private final String user;
	private final CommandHandler commandHandler;
	private final CheckBox copySubcommunities = new CheckBox("Sub-communities");
	private CommunityTO target;
	private final List<TextBox> names = new ArrayList<TextBox>();

	public CommunitiesCopyMergePopup(byte mode, List<CommunityTO> loadedItems, SharedMessages messages, DialogBox zipFileSelectDialog,
			CommunityDetailsForm.Hierarchy hierarchy, String cloudViewId, String user, CommandHandler commandHandler, Command onClose) {
		super(messages.import_label(), mode, loadedItems, zipFileSelectDialog, onClose);
		this.messages = messages;
		this.hierarchy = hierarchy;
		this.cloudViewId = cloudViewId;
		this.user = user;
		this.commandHandler = commandHandler;
	}

	@Override
	public void open(AbstractChildrenTO target, String importFilePath) {
		this.target = (CommunityTO) target;
		VerticalPanel vp = new VerticalPanel();
		// a copy is created under the name given here (the server refuses a name in use)
		names.clear();
		for (CommunityTO item : loadedItems) {
			TextBox name = new TextBox();
			name.setValue(item.getName());
			name.setEnabled(target == null);
			names.add(name);
			vp.add(name);
		}
		if (target != null) {
			hierarchy.setItem((CommunityTO) target);
			vp.add(hierarchy);
		}
		vp.add(copySubcommunities);
		vp.add(new Button(target == null ? "Copy" : "Merge", new ClickHandler() {
			public void onClick(ClickEvent event) {
				start();
			}
		}));
		vp.add(new Button(messages.close_button(), new ClickHandler() {
			public void onClick(ClickEvent event) {
				hide();
			}
		}));
		setWidget(vp);
		center();
	}

	private void start() {
		// a merge goes into the community chosen in the hierarchy, else into the target itself
		CommunityTO into = target == null ? null : hierarchy.getSelectedCommunity() != null ? hierarchy.getSelectedCommunity() : target;
		// the dialogs close and the result is shown once, after the last community has been handled
		final int[] pending = { loadedItems.size() };
		final boolean[] failed = { false }, started = { false };
		for (int i = 0; i < loadedItems.size(); i++) {
			CommunityTO item = loadedItems.get(i);
			item.setName(names.get(i).getValue());
			CommunitiesManageCommand command = new CommunitiesManageCommand();
			command.setMode(into == null ? CommunitiesManageCommand.MODE_COPY_COMMUNITY : CommunitiesManageCommand.MODE_MERGE_COMMUNITY);
			if (into != null) {
				// the handler merges into the community the command carries, with the source's widgets, members and subcommunities
				CommunityTO merge = new CommunityTO();
				merge.setUid(into.getUid());
				merge.setName(into.getName());
				merge.setWidgets(item.getWidgets());
				merge.setMembers(item.getMembers());
				merge.setSubcommunities(item.getSubcommunities());
				item = merge;
			}
			command.setCommunity(item);
			command.setCopySubcommunities(copySubcommunities.getValue());
			command.setCloudViewId(cloudViewId);
			command.setLogUser(user);
			command.setLoggedInUser(user);
			// the keys the copy process reads: batch time 1 min, no delay between REST calls, 2 s between batches, nothing left out
			command.setBackgroundProcessDefinition(command.getCopyProcessStandardKeysWithLogInfo(1, 0, 2,
					command.getOriginallyPostedByHTML(), command.getOriginallyPostedByText()));
			command.getBackgroundProcessDefinition().put(CommunitiesManageCommand.BACKGROUND_PROCESS_NOTPOST, "");
			commandHandler.execute(command, new CommandCallback<CommunitiesManageCommandReturnValue>() {
				public void onSuccess(CommunitiesManageCommandReturnValue result) {
					if (!result.getErrorMessage().isEmpty()) {
						failed[0] = true;
						PopUp.errorPopup(result.getErrorMessage());
					}
					started[0] = true;
					finish();
				}

				public void onFailure(SharedException e) {
					failed[0] = true;
					PopUp.errorPopup("Copy / merge", e);
					finish();
				}

				// once all have answered; the dialogs stay open, as before, if none got through
				private void finish() {
					if (--pending[0] > 0 || !started[0])
						return;
					hide();
					if (zipFileSelectDialog != null)
						zipFileSelectDialog.hide();
					if (!failed[0])
						PopUp.successPopup();
					onClose.execute();
				}
			});
		}
	}
}
