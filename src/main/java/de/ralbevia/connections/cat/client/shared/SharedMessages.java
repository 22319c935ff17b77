/*
 * GWT Messages interface: GWT generates the implementation, each method returns its text from the
 * properties file, and selectOnlyOne_dtext places its argument into that text.
 */
package de.ralbevia.connections.cat.client.shared;

import com.google.gwt.i18n.client.Messages;

/**
 * Texts shared by the screens; the values are in SharedMessages.properties.
 */
public interface SharedMessages extends Messages {

	String selectOnlyOne_dtext(String addition);

	String info_header();

	String error_header();

	String success_header();

	String success_text();

	String close_button();

	String details_label();

	String Feature_Communities_label();

	String Details_uid_label();

	String Details_name_label();

	String Details_description_label();

	String Details_creator_label();

	String Details_created_label();

	String Details_modified_label();

	String Details_link_label();

	String Details_members_label();

	String Details_tags_label();

	String Details_widgets_label();

	String Details_hierarchy_label();

	String export_button();

	String import_label();
}
