/*
 * Runs the client from its first request to page switching. The constructor sends the auth
 * request, the answer feeds InitAccessCommand, and the command's result builds the menu and the
 * page registry. Each page is recorded in the state handler and in the local map keyed by its
 * PageProperties, so a PagePropertiesChangedEvent can be turned back into its presenter. Menu
 * items never show a page directly: they only set a history token. Only the start page and the
 * per-instance cloud communities views get presenters.
 */
package de.ralbevia.connections.cat.client;

import com.google.gwt.core.client.GWT;
import com.google.gwt.http.client.Request;
import com.google.gwt.http.client.RequestBuilder;
import com.google.gwt.http.client.RequestCallback;
import com.google.gwt.http.client.RequestException;
import com.google.gwt.http.client.Response;
import com.google.gwt.json.client.JSONArray;
import com.google.gwt.json.client.JSONObject;
import com.google.gwt.json.client.JSONParser;
import com.google.gwt.user.client.Command;
import com.google.gwt.user.client.History;
import com.google.gwt.user.client.ui.MenuBar;
import com.google.gwt.user.client.ui.MenuItem;
import com.google.inject.Inject;
import com.google.inject.Provider;

import de.ralbevia.base.gwt.command.client.CommandHandler;
import de.ralbevia.base.gwt.command.shared.CommandCallback;
import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.base.gwt.ui.events.EventBus;
import de.ralbevia.base.gwt.ui.page.ApplicationPresenter;
import de.ralbevia.base.gwt.ui.page.PagePropertiesPresenter;
import de.ralbevia.base.gwt.ui.widgets.state.api.PageProperties;
import de.ralbevia.base.gwt.ui.widgets.state.api.PagePropertiesChangedEvent;
import de.ralbevia.base.gwt.ui.widgets.state.api.PagePropertiesChangedEventHandler;
import de.ralbevia.connections.adminui.shared.ViewNames;
import de.ralbevia.connections.adminui.shared.ViewNamesNew;
import de.ralbevia.connections.adminui.shared.command.basics.InitAccessCommand;
import de.ralbevia.connections.adminui.shared.command.basics.InitAccessCommandReturnValue;
import de.ralbevia.connections.adminui.shared.to.ApplicationViewTO;
import de.ralbevia.connections.cat.client.shared.PopUp;
import de.ralbevia.connections.cat.client.shared.utils.CATAuthorityGranter;
import de.ralbevia.connections.cloud.client.presenters.CloudCommunitiesPresenter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Starts the client: reads the user and roles from the server's auth answer, sends
 * InitAccessCommand, builds the menu from the views it returns, registers the pages that have
 * client code and shows the page of the current history token.
 */
public class CatApplicationPresenter implements ApplicationPresenter {

	private final CatApplicationView view;
	private final EventBus eventBus;
	private final CommandHandler commandHandler;
	private final CatStateHandler stateHandler;
	private final StartPagePresenter startPage;
	/**
	 * A Provider, so createPage calls get() once for each matching view.
	 */
	private final Provider<CloudCommunitiesPresenter> cloudCommunities;
	/**
	 * Filled before initState runs; showPage ignores properties that are not in this map.
	 */
	private final Map<PageProperties, PagePropertiesPresenter> pages = new HashMap<PageProperties, PagePropertiesPresenter>();
	/**
	 * Null until the first page is shown.
	 */
	private PagePropertiesPresenter currentPage;

	@Inject
	public CatApplicationPresenter(CatApplicationView view, EventBus eventBus, CommandHandler commandHandler, CatStateHandler stateHandler,
			StartPagePresenter startPage, Provider<CloudCommunitiesPresenter> cloudCommunities) {
		this.view = view;
		this.eventBus = eventBus;
		this.commandHandler = commandHandler;
		this.stateHandler = stateHandler;
		this.startPage = startPage;
		this.cloudCommunities = cloudCommunities;
		// The start sequence begins during injection; the view's loading label stays visible until
		// one of the callbacks hides it.
		loadAuthentication();
	}

	private void loadAuthentication() {
		// The URL is relative to the host page: a base ending in "/app/" gives ".../app/auth".
		RequestBuilder rb = new RequestBuilder(RequestBuilder.GET, GWT.getHostPageBaseURL() + "auth");
		try {
			rb.sendRequest(null, new RequestCallback() {
				public void onResponseReceived(Request request, Response response) {
					// Non-200 answers go through the same onError path as transport failures, so
					// the loading label is hidden and the status code is shown.
					if (response.getStatusCode() != Response.SC_OK) {
						onError(request, new RequestException("auth: HTTP " + response.getStatusCode()));
						return;
					}
					// [{"role":"ROLE_X"}, ..., {"loggedIn":"user"}]
					JSONArray entries = JSONParser.parseStrict(response.getText()).isArray();
					List<String> roles = new ArrayList<String>();
					String user = null;
					// An entry holding both keys counts as a role, entries with neither key are
					// skipped, and a later loggedIn entry overwrites an earlier one.
					for (int i = 0; i < entries.size(); i++) {
						JSONObject entry = entries.get(i).isObject();
						if (entry.containsKey("role"))
							roles.add(entry.get("role").isString().stringValue());
						else if (entry.containsKey("loggedIn"))
							user = entry.get("loggedIn").isString().stringValue();
					}
					// user stays null when no loggedIn entry arrived, and it is passed on as it
					// is.
					initAccess(user, roles);
				}

				public void onError(Request request, Throwable exception) {
					view.showLoading(false);
					PopUp.errorPopup(exception.getMessage());
				}
			});
		} catch (RequestException e) {
			// sendRequest itself threw, so neither callback will run for this request.
			PopUp.errorPopup(e.getMessage());
		}
	}

	private void initAccess(String user, List<String> roles) {
		InitAccessCommand command = new InitAccessCommand();
		command.setLoggedInUser(user);
		command.setRoles(roles);
		commandHandler.execute(command, new CommandCallback<InitAccessCommandReturnValue>() {
			public void onSuccess(InitAccessCommandReturnValue result) {
				// The label is hidden before start runs, so it goes away even if building the menu
				// throws.
				view.showLoading(false);
				start(result);
			}

			public void onFailure(SharedException e) {
				view.showLoading(false);
				PopUp.errorPopup("Could not start the application.", e);
			}
		});
	}

	private void start(InitAccessCommandReturnValue result) {
		CATAuthorityGranter.init(result.getRoles(), result.getAuthorities());
		// A null title gives " - admin"; title "CAT" and user "admin" give "CAT - admin".
		view.setHeader((result.getCatTitle() == null ? "" : result.getCatTitle()) + " - " + result.getLoggedInUser());
		startPage.setInitAccess(result);
		// The start page is registered and gets the first menu entry before any of the server's
		// views.
		addPage(ViewNames.START, startPage);
		view.getMenu().addItem("Start", navigateTo(ViewNames.START));
		if (result.getApplicationView() != null)
			addMenuItems(view.getMenu(), result.getApplicationView().getChildrenViewList());
		// Registered after every page is added and before initState, so an event for the current
		// token can find its presenter in pages.
		eventBus.addHandler(PagePropertiesChangedEvent.getType(), new PagePropertiesChangedEventHandler() {
			public void onPagePropertiesChanged(PagePropertiesChangedEvent event) {
				showPage(pages.get(event.getProperties()));
			}
		});
		// Runs last, once every page is registered and the handler above is listening.
		stateHandler.initState();
	}

	/**
	 * One menu entry per view; views without client code stay disabled.
	 */
	private void addMenuItems(MenuBar menu, List<ApplicationViewTO> views) {
		if (views == null)
			return;
		for (ApplicationViewTO child : views) {
			// A view with children becomes a submenu built by recursion; the parent view itself
			// gets no page.
			if (child.getChildrenViewList() != null && !child.getChildrenViewList().isEmpty()) {
				MenuBar sub = new MenuBar(true);
				addMenuItems(sub, child.getChildrenViewList());
				menu.addItem(child.getName(), sub);
				continue;
			}
			PagePropertiesPresenter page = createPage(child);
			if (page == null) {
				// The cast selects the addItem overload that takes a Command; a null command plus
				// setEnabled(false) gives a greyed-out entry.
				menu.addItem(child.getName(), (Command) null).setEnabled(false);
			} else {
				// For example "MainWindow.Cloud.x.Communities" becomes "Cloud-x-Communities",
				// which is the token that navigateTo sets.
				String pageId = CatStateHandler.getPageId(child.getViewID());
				addPage(pageId, page);
				MenuItem item = menu.addItem(child.getName(), navigateTo(pageId));
				// The tooltip shows the raw view id.
				item.setTitle(child.getViewID());
			}
		}
	}

	private PagePropertiesPresenter createPage(ApplicationViewTO view) {
		String id = view.getViewID();
		// Accepts any id that starts with ViewNamesNew.CLOUD plus a dot and ends with
		// ".Communities", except CLOUD_COMMUNITIES itself, so each cloud instance view gets its
		// own presenter with its id set.
		if (id != null && id.startsWith(ViewNamesNew.CLOUD + ".") && id.endsWith(".Communities") && !id.equals(ViewNamesNew.CLOUD_COMMUNITIES)) {
			CloudCommunitiesPresenter presenter = cloudCommunities.get();
			presenter.setApplicationViewTO(view);
			presenter.setCloudViewId(id);
			return presenter;
		}
		return null;
	}

	/**
	 * Registers both ways: the state handler maps the id to the properties, and pages maps the
	 * properties back to the presenter. Adding the same properties again replaces the presenter.
	 */
	private void addPage(String pageId, PagePropertiesPresenter page) {
		stateHandler.register(pageId, page.getPageProperties());
		pages.put(page.getPageProperties(), page);
	}

	private Command navigateTo(final String pageId) {
		return new Command() {
			public void execute() {
				// Only the history token changes here; no page is shown directly.
				History.newItem(pageId);
			}
		};
	}

	private void showPage(PagePropertiesPresenter page) {
		// Unknown properties, and selecting the page already shown, do nothing, so the page is not
		// refreshed twice.
		if (page == null || page == currentPage)
			return;
		if (currentPage != null)
			currentPage.getDisplay().setVisible(false);
		// A page gets its container only on first display, so pages that are never opened add no
		// widget.
		if (!page.isInitialzed())
			page.init(view.addPageContainer());
		page.getDisplay().setVisible(true);
		// refreshState runs every time the page is shown, not only the first time.
		page.refreshState();
		currentPage = page;
	}
}
