/*
 * Fills the start page from the InitAccess result. The result can arrive before or after the page
 * is first initialised.
 */
package de.ralbevia.connections.cat.client;

import com.google.gwt.safehtml.shared.SafeHtmlUtils;
import com.google.inject.Inject;
import com.google.inject.name.Named;

import de.ralbevia.base.gwt.ui.events.EventBus;
import de.ralbevia.base.gwt.ui.presenter.impl.pages.BoxWidgetPagePresenter;
import de.ralbevia.base.gwt.ui.widgets.state.api.PageProperties;
import de.ralbevia.connections.adminui.shared.ViewNames;
import de.ralbevia.connections.adminui.shared.command.basics.InitAccessCommandReturnValue;

public class StartPagePresenter extends BoxWidgetPagePresenter<StartPageView> {

	/**
	 * Null until the application presenter hands over the start result; init does nothing while it
	 * is null.
	 */
	private InitAccessCommandReturnValue initAccess;

	@Inject
	public StartPagePresenter(StartPageView display, @Named(ViewNames.START) PageProperties pageProperties, EventBus eventBus) {
		super(display, pageProperties, eventBus);
	}

	public void setInitAccess(InitAccessCommandReturnValue initAccess) {
		this.initAccess = initAccess;
		// If the page is already initialised, init runs again so the display shows the new result
		// at once.
		if (isInitialzed())
			init();
	}

	@Override
	protected void init() {
		if (initAccess == null)
			return;
		StringBuilder messages = new StringBuilder();
		// Each non-empty message becomes an escaped paragraph, so "a<b" gives "<p>a&lt;b</p>". The
		// result is set as HTML, which is why the text is escaped first.
		for (String message : new String[] { initAccess.getErrorMessage(), initAccess.getValidationMessage() }) {
			if (message != null && !message.isEmpty())
				messages.append("<p>").append(SafeHtmlUtils.htmlEscape(message)).append("</p>");
		}
		// Null values show as empty text; the version gets a prefix, so "2" shows "Version 2".
		display.show(initAccess.getCatTitle() == null ? "" : initAccess.getCatTitle(),
				initAccess.getVersion() == null ? "" : "Version " + initAccess.getVersion(),
				initAccess.getLoggedInUser() == null ? "" : initAccess.getLoggedInUser(), messages.toString());
	}
}
