/*
 * Adds two things to the base state handler: registration of a page under a history id, and the
 * rule that turns view ids into those ids.
 */
package de.ralbevia.connections.cat.client;

import com.google.inject.Inject;
import com.google.inject.name.Named;

import de.ralbevia.base.gwt.ui.configuration.ConfigurationProvider;
import de.ralbevia.base.gwt.ui.events.EventBus;
import de.ralbevia.base.gwt.ui.widgets.state.api.HasHistory;
import de.ralbevia.base.gwt.ui.widgets.state.api.PageProperties;
import de.ralbevia.base.gwt.ui.widgets.state.impl.StateHandlerImpl;

/**
 * The page registry: history page ids and the page properties of their pages.
 */
public class CatStateHandler extends StateHandlerImpl {

	@Inject
	public CatStateHandler(EventBus eventBus, HasHistory hasHistory, @Named("common") ConfigurationProvider userConfigurationProvider) {
		super(eventBus, hasHistory, userConfigurationProvider);
	}

	public void register(String pageId, PageProperties pageProperties) {
		// Both maps are filled, so a page can be found by its id and the id by its properties.
		addToPageIdMap(pageProperties, pageId);
		addToPagePropertiesMap(pageId, pageProperties);
	}

	/**
	 * "MainWindow.Cloud.x.Communities" gives "Cloud-x-Communities".
	 */
	public static String getPageId(String viewId) {
		// Only a leading "MainWindow." is removed; "Cloud.x" keeps every part and gives "Cloud-x".
		// A null viewId throws NullPointerException.
		String path = viewId.startsWith("MainWindow.") ? viewId.substring("MainWindow.".length()) : viewId;
		return path.replace('.', '-');
	}
}
