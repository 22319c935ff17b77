/*
 * Community table for the cloud view. It adds a member-count column, changes which columns can be
 * sorted, and tags its load command with a view id set from outside. Both column hooks pass their
 * result through createCloudColumn, so default and explicitly created columns follow the same sort
 * rules.
 */
package de.ralbevia.connections.cloud.client.lists;

import com.google.gwt.user.cellview.client.Column;

import de.ralbevia.connections.adminui.shared.command.communities.LoadCommunitiesCommand;
import de.ralbevia.connections.adminui.shared.to.CommunityTO;
import de.ralbevia.connections.cat.client.shared.lists.CommunityList;

import java.util.LinkedHashMap;

public class CloudCommunityList extends CommunityList {
    /**
     * Stays null until setCloudViewID is called, and each load command then gets a null view id.
     */
    private String cloudViewID;

    public CloudCommunityList(boolean showDetailsColumn, boolean useSelected) {
        super(showDetailsColumn, useSelected);
    }

    @Override
    protected Column<CommunityTO, ?> createDefaultColumn(String columnName) {
        return createCloudColumn(super.createDefaultColumn(columnName), columnName);
    }

    @Override
    protected LinkedHashMap<String, String> getAvailableColumns() {
        LinkedHashMap<String, String> ret = super.getAvailableColumns();
        // LinkedHashMap keeps insertion order, so the new "member" column is listed after the base
        // columns unless the base map already has that key.
        ret.put("member", "# Members");

        return ret;
    }

    @Override
    protected LoadCommunitiesCommand createLoadCommunitiesCommand() {
        LoadCommunitiesCommand ret = super.createLoadCommunitiesCommand();
        ret.setViewId(cloudViewID);
        return ret;
    }

    public void setCloudViewID(String cloudViewID) {
        this.cloudViewID = cloudViewID;
    }

    /**
     * A null column is returned as null. Creation date, creator and modifier columns are made
     * unsortable and the member column sortable. Every other column keeps the sort setting the
     * base class gave it.
     */
    private Column<CommunityTO, ?> createCloudColumn(Column<CommunityTO, ?> createDefaultColumn, String columnName) {
        if (createDefaultColumn == null)
            return null;

        if ("createDate".equals(columnName) || "creator".equals(columnName) || "modifier".equals(columnName))
            createDefaultColumn.setSortable(false);

        if ("member".equals(columnName))
            createDefaultColumn.setSortable(true);

        return createDefaultColumn;
    }

    @Override
    protected Column<CommunityTO, ?> createColumn(String columnName) {
        Column<CommunityTO, ?> ret = super.createColumn(columnName);
        return createCloudColumn(ret, columnName);
    }

}
