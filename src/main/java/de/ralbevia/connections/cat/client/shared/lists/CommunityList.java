/*
 * Defines the columns of a community table and loads one community's full data when its details
 * are requested. getAvailableColumns gives the column keys with their header texts, and
 * createColumn builds its own text columns for two keys and leaves every other key to the default
 * column. loadDetails sends a LoadCommunitiesCommand in details mode and shows the first community
 * returned.
 */
package de.ralbevia.connections.cat.client.shared.lists;

import com.google.gwt.user.cellview.client.Column;
import com.google.gwt.user.cellview.client.TextColumn;

import de.ralbevia.base.gwt.command.shared.CommandCallback;
import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.command.communities.LoadCommunitiesCommand;
import de.ralbevia.connections.adminui.shared.command.communities.LoadCommunitiesCommandReturnValue;
import de.ralbevia.connections.adminui.shared.to.CommunityTO;
import de.ralbevia.connections.cat.client.shared.PopUp;
import de.ralbevia.connections.cat.client.shared.generic.AbstractFeaturesList;

import java.util.LinkedHashMap;

/**
 * Table of communities; the details of a community are loaded with LoadCommunitiesCommand.
 */
public class CommunityList extends AbstractFeaturesList<CommunityTO> {

	public CommunityList(boolean showDetailsColumn, boolean useSelected) {
		super(showDetailsColumn, useSelected);
	}

	@Override
	protected LinkedHashMap<String, String> getAvailableColumns() {
		// LinkedHashMap keeps the order of the puts, and three of the keys are the command's sort
		// column names.
		LinkedHashMap<String, String> ret = new LinkedHashMap<String, String>();
		ret.put(LoadCommunitiesCommand.SORT_COLUMN_NAME, "Name");
		ret.put("uid", "UID");
		ret.put("type", "Type");
		ret.put(LoadCommunitiesCommand.SORT_COLUMN_CREATOR, "Creator");
		ret.put(LoadCommunitiesCommand.SORT_COLUMN_CREATED, "Created");
		return ret;
	}

	@Override
	protected Column<CommunityTO, ?> createColumn(String columnName) {
		Column<CommunityTO, String> ret = null;
		if ("type".equals(columnName)) {
			ret = new TextColumn<CommunityTO>() {
				public String getValue(CommunityTO o) {
					return o.getType();
				}
			};
		} else if ("memberNameEmail".equals(columnName)) {
			// the list rows carry the member count in the owners text
			ret = new TextColumn<CommunityTO>() {
				public String getValue(CommunityTO o) {
					return o.getOwners();
				}
			};
		}
		// Keys without their own column here, such as "uid", fall back to createDefaultColumn.
		if (ret == null)
			return createDefaultColumn(columnName);
		// Tags the column with its key as its data store name.
		ret.setDataStoreName(columnName);
		return ret;
	}

	protected LoadCommunitiesCommand createLoadCommunitiesCommand() {
		return new LoadCommunitiesCommand();
	}

	@Override
	protected void loadDetails(CommunityTO item) {
		LoadCommunitiesCommand command = createLoadCommunitiesCommand();
		command.setMode(LoadCommunitiesCommand.MODE_GET_DETAILS);
		command.setCommunity(item);
		commandHandler.execute(command, new CommandCallback<LoadCommunitiesCommandReturnValue>() {
			public void onSuccess(LoadCommunitiesCommandReturnValue result) {
				// An error text or an empty result list opens the error popup, which shows an
				// empty text when the list is empty and the server sent no message; otherwise only
				// the first community returned is shown.
				if (!result.getErrorMessage().isEmpty() || result.getFeatures().isEmpty())
					PopUp.errorPopup(result.getErrorMessage());
				else
					showDetails(result.getFeatures().get(0));
			}

			public void onFailure(SharedException e) {
				PopUp.errorPopup("Load community details", e);
			}
		});
	}
}
