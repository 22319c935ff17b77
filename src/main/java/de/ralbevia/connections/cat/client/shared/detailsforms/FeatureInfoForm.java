/*
 * Base for the simple details tabs of the other feature forms. It shows the same general
 * properties of any item as label and value rows, under a title fixed by the subclass. The
 * constructor is package-private, so only forms in this package can extend it.
 */
package de.ralbevia.connections.cat.client.shared.detailsforms;

import com.google.gwt.user.client.ui.FlexTable;

import de.ralbevia.connections.adminui.shared.to.generic.AbstractTO;
import de.ralbevia.connections.cat.client.shared.SharedMessages;
import de.ralbevia.connections.cat.client.shared.generic.AbstractDetailsForm;

/**
 * A details tab showing the properties every feature item has (name, uid, description, creator,
 * dates).
 */
abstract class FeatureInfoForm extends AbstractDetailsForm {

	private final SharedMessages messages;
	private final String title;

	FeatureInfoForm(SharedMessages messages, String title) {
		this.messages = messages;
		this.title = title;
	}

	public String getTabTitle() {
		return title;
	}

	/**
	 * Works on any AbstractTO, so no cast is needed. Missing values show as empty cells, a null
	 * creator as an empty name, and dates of zero or less as empty text.
	 */
	protected void display(AbstractTO item) {
		FlexTable ft = new FlexTable();
		addRow(ft, messages.Details_name_label(), item.getName());
		addRow(ft, messages.Details_uid_label(), item.getUid());
		addRow(ft, messages.Details_description_label(), item.getDescription());
		addRow(ft, messages.Details_creator_label(), formatMember(item.getCreator()));
		addRow(ft, messages.Details_created_label(), formatDate(item.getCreationDateLong()));
		addRow(ft, messages.Details_modified_label(), formatDate(item.getLastModifiedLong()));
		panel.add(ft);
	}
}
