/*
 * Builds the ordered list of detail tabs shown for one item, choosing the form family by the
 * feature byte. Every tab in a case is an inner-class instance of one shared details form, so the
 * tabs share that form's handler, user, view id and refresh command. An unmatched byte yields an
 * empty list. The Hierarchy and Widgets tabs are added only when the inherited canJ2EEEditContent
 * check passes. The cloud community Info tab calls back into this factory with code 3 and a null
 * table to fill its popup.
 */
package de.ralbevia.connections.cloud.client.detailsforms;

import com.google.gwt.user.client.Command;

import de.ralbevia.base.gwt.command.client.CommandHandler;
import de.ralbevia.connections.adminui.shared.to.generic.AbstractTO;
import de.ralbevia.connections.cat.client.shared.detailsforms.ActivitiesDetailsForm;
import de.ralbevia.connections.cat.client.shared.detailsforms.BlogsDetailsForm;
import de.ralbevia.connections.cat.client.shared.detailsforms.BookmarksDetailsForm;
import de.ralbevia.connections.cat.client.shared.detailsforms.FilesDetailsForm;
import de.ralbevia.connections.cat.client.shared.detailsforms.FoldersDetailsForm;
import de.ralbevia.connections.cat.client.shared.detailsforms.ForumDetailsForm;
import de.ralbevia.connections.cat.client.shared.detailsforms.WikisDetailsForm;
import de.ralbevia.connections.cat.client.shared.generic.AbstractDetailsForm;
import de.ralbevia.connections.cat.client.shared.generic.AbstractFeatureFactory;
import de.ralbevia.connections.cat.client.shared.generic.AbstractFeaturesList;

import java.util.ArrayList;
import java.util.List;

public class CloudAbstractFeatureFactory<T extends AbstractTO> extends
		AbstractFeatureFactory<T> {

	/**
	 * Returns a new mutable list on each call, and the order of the adds sets the tab order. For
	 * example, code 0 puts Hierarchy between Members and Tags, while code 5 appends it last. table
	 * may be null.
	 */
	public List<AbstractDetailsForm<T>> getDefaultDetailsLists(
			final byte feature, final AbstractFeaturesList<T> table,
			CommandHandler commandHandler, String userName, String viewId,
			String cloudHostname) {
		log.trace("getDefaultDetailsLists", "enterign(" + feature + ","
				+ table + "," + userName + "," + viewId + ")");
		List<AbstractDetailsForm<T>> ret = new ArrayList<AbstractDetailsForm<T>>();
		// This refresh callback is given to every form, and it re-renders the details of the
		// table's current details item. When the factory is called without a table, as the
		// community popup does, the callback does nothing.
		Command updateTable = new Command() {
			public void execute() {
				if (table == null)
					return;
				table.updateDetails(table.getDetailsItem());
			}
		};
		switch (feature) {
		case 5:
			final ForumDetailsForm fodf = new ForumDetailsForm(this.messages,
					commandHandler, userName, viewId, updateTable);
			ret.add(fodf.new Info());
			ret.add(fodf.new Members());
			ret.add(fodf.new Tags());
			// Editing-related tabs appear only when canJ2EEEditContent(feature, true) is true.
			if (canJ2EEEditContent(feature, true))
				ret.add(fodf.new Hierarchy(false, false));
			break;
		case 7:
			final WikisDetailsForm wdf = new WikisDetailsForm(this.messages,
					commandHandler, userName, viewId, updateTable, updateTable);
			ret.add(wdf.new Info());
			ret.add(wdf.new Members());
			ret.add(wdf.new Policy());
			if (canJ2EEEditContent(feature, true))
				ret.add(wdf.new Hierarchy(true, false));
			break;
		case 4:
			final FilesDetailsForm fdf = new FilesDetailsForm(this.messages,
					commandHandler, userName, viewId, updateTable);
			ret.add(fdf.new InfoFeatures());
			break;
		case 3:
			// Code 3 uses the cloud subclass, so item links use cloudHostname and its commands
			// carry the view id. Its inner classes are typed to CommunityTO, hence the casts to T.
			final CloudCommunitiesDetailsForm cdf = new CloudCommunitiesDetailsForm(
					this.messages, commandHandler, userName, viewId,
					updateTable, cloudHostname);
			ret.add((AbstractDetailsForm<T>) cdf.new Info());
			ret.add((AbstractDetailsForm<T>) cdf.new Members());
			ret.add((AbstractDetailsForm<T>) cdf.new Tags());
			if (canJ2EEEditContent(feature, true)) {
				ret.add((AbstractDetailsForm<T>) cdf.new  Widgets());
			}
			break;
		case 0:
			// The activities and blogs constructors take updateTable before viewId, and the
			// folders constructor takes messages last. Arguments must follow each form's own
			// order.
			final ActivitiesDetailsForm adf = new ActivitiesDetailsForm(
					this.messages, commandHandler, userName,
					updateTable, viewId);
			ret.add(adf.new Info());
			ret.add(adf.new Members());
			if (canJ2EEEditContent(feature, true))
				ret.add(adf.new Hierarchy(false));
			ret.add(adf.new Tags());
			break;
		case 1:
			final BlogsDetailsForm bdf = new BlogsDetailsForm(this.messages,
					commandHandler, userName, updateTable, viewId);
			ret.add(bdf.new Info());
			ret.add(bdf.new Members());
			if (canJ2EEEditContent(feature, true))
				ret.add(bdf.new Hierarchy(false, false));
			ret.add(bdf.new Tags());
			break;
		case 12:
			final FoldersDetailsForm folf = new FoldersDetailsForm(
					commandHandler, userName, viewId, updateTable,
					this.messages);
			ret.add(folf.new Info());
			ret.add(folf.new Members());
			ret.add(folf.new Files());
			if (canJ2EEEditContent(feature, true)) {
				ret.add(folf.new Hierarchy());
			}
			break;
		case 2:
			// Bookmarks get no view id and a single Info tab.
			final BookmarksDetailsForm bodf = new BookmarksDetailsForm(
					this.messages, commandHandler, userName,
					updateTable);
			ret.add(bodf.new Info());
			break;
		}// switch
		return ret;

	}// getDefaultDetailsLists
	// ----------------------------------------------------------------------------------------------

}// class
