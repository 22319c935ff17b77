/*
 * Builds the ordered list of detail panels shown for one selected item, choosing the feature by a
 * byte code. Each case creates one feature-specific details form and adds that form's inner panels
 * in display order. Every form gets the same refresh command, which is tied to the list table
 * passed in. Panels that edit content are added only when canJ2EEEditContent allows it for that
 * feature. Communities use the cloud form, which also receives the cloud host name.
 */
package de.ralbevia.connections.cloud.client.detailsforms;

import com.google.gwt.user.client.Command;

import de.ralbevia.base.gwt.command.client.CommandHandler;
import de.ralbevia.connections.adminui.shared.to.generic.AbstractTO;
import de.ralbevia.connections.cat.client.shared.detailsforms.ActivitiesDetailsForm;
import de.ralbevia.connections.cat.client.shared.detailsforms.BlogsDetailsForm;
import de.ralbevia.connections.cat.client.shared.detailsforms.BookmarksDetailsForm;
import de.ralbevia.connections.cat.client.shared.detailsforms.FilesDetailsForm;
import de.ralbevia.connections.cat.client.shared.detailsforms.ForumDetailsForm;
import de.ralbevia.connections.cat.client.shared.detailsforms.WikisDetailsForm;
import de.ralbevia.connections.cat.client.shared.generic.AbstractDetailsForm;
import de.ralbevia.connections.cat.client.shared.generic.AbstractFeatureFactory;
import de.ralbevia.connections.cat.client.shared.generic.AbstractFeaturesList;

import java.util.ArrayList;
import java.util.List;

public class CloudAbstractFeatureFactory<T extends AbstractTO> extends AbstractFeatureFactory<T> {

    /**
     * Returns a new list on each call. The table may be null, as the community popup passes it,
     * and the refresh command then does nothing. The order of the add calls is the order in which
     * panels appear.
     */
    public List<AbstractDetailsForm<T>> getDefaultDetailsLists(final byte feature,
            final AbstractFeaturesList<T> table, CommandHandler commandHandler,
            String userName, String viewId, final String cloudHostname) {

        log.trace("getDefaultDetailsLists",
                "enterign(" + feature + "," + table + "," + userName + "," + viewId + ")"); //$NON-NLS-1$

        final List<AbstractDetailsForm<T>> ret = new ArrayList<AbstractDetailsForm<T>>();

        // Refresh callback shared by all panels. It reads the table's current details item and
        // hands it back to updateDetails, so a change saved in a panel shows up in the list. The
        // null check covers callers that have no table.
        Command updateTable = new Command() {
            @Override
            public void execute() {
                if (table == null)
                    return;
                T details = table.getDetailsItem();
                table.updateDetails(details);
            }
        };

        // feature: 0 activities, 1 blogs, 2 bookmarks, 3 communities, 4 files, 5 forums, 6 wikis
        switch (feature) {
        // Activities show info, members, an optional hierarchy and tags. Tags come last whether or
        // not the hierarchy panel is added.
        case 0:

            ActivitiesDetailsForm adf = new ActivitiesDetailsForm(messages, commandHandler, userName,
                    updateTable, viewId);
            ret.add(adf.new Info());
            ret.add(adf.new Members());

            // The hierarchy panel edits content, so it is added only when canJ2EEEditContent
            // returns true for this feature code.
            if (canJ2EEEditContent(feature, true)) {
                ret.add(adf.new Hierarchy(false));
            }

            ret.add(adf.new Tags());
            break;

        case 1:

            BlogsDetailsForm bdf = new BlogsDetailsForm(messages, commandHandler, userName,
                    updateTable, viewId);
            ret.add(bdf.new Info());
            ret.add(bdf.new Members());

            if (canJ2EEEditContent(feature, true)) {
                ret.add(bdf.new Hierarchy(false, false));
            }

            ret.add(bdf.new Tags());
            break;

        // The bookmarks form is built without a viewId and offers only the info panel.
        case 2:

            BookmarksDetailsForm bodf = new BookmarksDetailsForm(messages, commandHandler, userName,
                    updateTable);
            ret.add(bodf.new Info());

            break;

        // Communities use CloudCommunitiesDetailsForm so item links can be built from
        // cloudHostname. The widgets panel follows the same edit check as the other edit panels.
        case 3:

            CloudCommunitiesDetailsForm cdf = new CloudCommunitiesDetailsForm(messages, commandHandler, userName,
                    viewId, updateTable, cloudHostname);
            ret.add(cdf.new Info());
            ret.add(cdf.new Members());
            ret.add(cdf.new Tags());

            if (canJ2EEEditContent((byte) 3, true)) {
                ret.add(cdf.new Widgets());
            }
            break;

        // Files get a single InfoFeatures panel and no edit-dependent panel.
        case 4:

            FilesDetailsForm fdf = new FilesDetailsForm(messages, commandHandler, userName,
                    viewId, updateTable);
            ret.add(fdf.new InfoFeatures());

            break;

        case 5:

            ForumDetailsForm fodf = new ForumDetailsForm(messages, commandHandler, userName,
                    viewId, updateTable);
            ret.add(fodf.new Info());
            ret.add(fodf.new Members());
            ret.add(fodf.new Tags());

            if (canJ2EEEditContent((byte) 5, true)) {
                ret.add(fodf.new Hierarchy(false, false));
            }

            break;

        case 6:

            // The same updateTable command fills both callback parameters of the wikis form.
            WikisDetailsForm wdf = new WikisDetailsForm(messages, commandHandler, userName,
                    viewId, updateTable, updateTable);
            ret.add(wdf.new Info());
            ret.add(wdf.new Members());
            ret.add(wdf.new Policy());
            if (canJ2EEEditContent((byte) 6, true)) {
                ret.add(wdf.new Hierarchy(true, false));
            }
            break;

        }

        // A code outside 0 to 6 matches no case, so an empty list is returned.
        return ret;
    }

}
