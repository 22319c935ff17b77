/*
 * Builds the main window in the constructor, adding header, menu, loading label and content panel
 * to the root panel in that order. Page containers added later stack inside content in the order
 * they are created. The loading label is visible from the start until the presenter hides it.
 */
package de.ralbevia.connections.cat.client;

import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.MenuBar;
import com.google.gwt.user.client.ui.RootPanel;
import com.google.gwt.user.client.ui.SimplePanel;

/**
 * Main window: header, menu, the page containers and a loading indicator.
 */
public class CatApplicationView {

	private final Label header = new Label();
	private final MenuBar menu = new MenuBar();
	private final FlowPanel content = new FlowPanel();
	private final Label loading = new Label("Loading ...");

	public CatApplicationView() {
		header.addStyleName("applicationHeader");
		menu.addStyleName("applicationMenu");
		content.addStyleName("applicationContainer");
		loading.addStyleName("loading");
		RootPanel root = RootPanel.get();
		root.add(header);
		root.add(menu);
		root.add(loading);
		root.add(content);
	}

	public void setHeader(String text) {
		header.setText(text);
	}

	public MenuBar getMenu() {
		return menu;
	}

	/**
	 * A new container for one page.
	 */
	public SimplePanel addPageContainer() {
		// Each call adds a new container; the presenter calls this once per page, when the page is
		// first shown.
		SimplePanel container = new SimplePanel();
		content.add(container);
		return container;
	}

	public void showLoading(boolean visible) {
		loading.setVisible(visible);
	}
}
