/*
 * Tunes the shared community list for cloud use. Every column, whether built by
 * createDefaultColumn or createColumn, passes through createCloudColumn to adjust sorting. A
 * member column is offered, and loads carry a cloud view id. The id stays null until
 * setCloudViewID is called.
 */
package de.ralbevia.connections.cloud.client.lists;

import com.google.gwt.user.cellview.client.Column;

import de.ralbevia.connections.adminui.shared.command.communities.LoadCommunitiesCommand;
import de.ralbevia.connections.adminui.shared.to.CommunityTO;
import de.ralbevia.connections.cat.client.shared.lists.CommunityList;

import java.util.LinkedHashMap;

public class CloudCommunityList extends CommunityList {
		private String cloudViewID;
		
		public CloudCommunityList(boolean showDetailsColumn,
				boolean useSelected)
		{
			super(showDetailsColumn, useSelected);
		}//X-tor
		
		@Override
		protected Column<CommunityTO, ?> createDefaultColumn(
				String colDelegate)
		{
			 return createCloudColumn( super.createDefaultColumn(colDelegate), colDelegate );
		}//createDefaultColumn
		
		
		
		@Override
		protected LinkedHashMap<String, String> getAvailableColumns() {
			LinkedHashMap<String, String> ret = super.getAvailableColumns();
			// This entry comes after the base entries in insertion order. If the key already
			// exists, it keeps its position and only its label changes.
			ret.put("memberNameEmail","# Members");
			return ret;
		}//getAvailableColumns

		@Override
		protected LoadCommunitiesCommand createLoadCommunitiesCommand() {
			LoadCommunitiesCommand ret = super.createLoadCommunitiesCommand();
			ret.setViewId(cloudViewID);
			return ret;
		}//createLoadCommunitiesCommand
		
		

		public void setCloudViewID(String cloudViewID) {
			this.cloudViewID = cloudViewID;
		}
		
		
	
		/**
		 * A null column passes through as null. Create date, creator and modifier columns become
		 * unsortable, and the member column becomes sortable. Other columns keep the base setting.
		 */
		private Column<CommunityTO, ?> createCloudColumn(Column<CommunityTO, ?> column, String colDelegate)
		{
			if (column == null)
				return null;
			if ("createDate".equals(colDelegate) ||
					"creator".equals(colDelegate) ||
					"modifier".equals(colDelegate)) {
				column.setSortable(false);
			}//if
			if ("memberNameEmail".equals(colDelegate)) {
				column.setSortable(true);
			}//if
			return column;
		}//createCloudColumn

		@Override
		protected Column<CommunityTO, ?> createColumn(String columnName) {
			Column<CommunityTO, ?> ret = super.createColumn(columnName);
			return createCloudColumn(ret, columnName);
		}//createColumn

	}// class
