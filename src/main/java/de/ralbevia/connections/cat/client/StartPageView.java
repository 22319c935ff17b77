/*
 * Start page layout: four widgets in the left panel whose contents are set by show.
 */
package de.ralbevia.connections.cat.client;

import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.Label;

import de.ralbevia.base.gwt.ui.page.BoxWidgetPageView;

/**
 * The start page: title, version, user and the messages of the start-up check.
 */
public class StartPageView extends BoxWidgetPageView {

	private final Label title = new Label();
	private final Label version = new Label();
	private final Label user = new Label();
	private final HTML messages = new HTML();

	@Override
	protected void initPage() {
		title.addStyleName("startTitle");
		messages.addStyleName("startMessages");
		leftPageElementPanel.add(title);
		leftPageElementPanel.add(version);
		leftPageElementPanel.add(user);
		leftPageElementPanel.add(messages);
	}

	public void show(String titleText, String versionText, String userText, String messagesHtml) {
		title.setText(titleText);
		version.setText(versionText);
		user.setText(userText);
		// This is the only field set as HTML, so callers pass already escaped content, as
		// StartPagePresenter does.
		messages.setHTML(messagesHtml);
	}
}
