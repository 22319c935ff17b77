/*
 * Keeps page properties and history tokens in step in both directions. initState first registers a
 * bus handler that turns a changed, registered PageProperties into a token such as
 * pageId/contentId/key=value. It then registers a history listener that parses tokens back into
 * the registered object and fires a change event, and finally fires the current token once. Pages
 * must be registered through the protected add methods before events arrive. The token
 * "my-profile" stands for the "person" page showing the configured username.
 */
package de.ralbevia.base.gwt.ui.widgets.state.impl;

import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.inject.Inject;
import com.google.inject.name.Named;

import de.ralbevia.base.gwt.logging.Logger;
import de.ralbevia.base.gwt.logging.LoggerFactory;
import de.ralbevia.base.gwt.ui.configuration.ConfigurationProvider;
import de.ralbevia.base.gwt.ui.events.EventBus;
import de.ralbevia.base.gwt.ui.widgets.state.api.HasHistory;
import de.ralbevia.base.gwt.ui.widgets.state.api.PageProperties;
import de.ralbevia.base.gwt.ui.widgets.state.api.PagePropertiesChangedEvent;
import de.ralbevia.base.gwt.ui.widgets.state.api.PagePropertiesChangedEventHandler;
import de.ralbevia.base.gwt.ui.widgets.state.api.StateHandler;

import java.util.HashMap;
import java.util.Map;

public class StateHandlerImpl implements StateHandler {

	private final static Logger logger = LoggerFactory.getLogger(StateHandlerImpl.class);

	private final static String GLOBAL_ROOT_UNIT_ID = "ROOT";
	/**
	 * Maps the first token segment to the properties object it fills.
	 */
	private final Map<String, PageProperties> pagePropertiesMap;
	/**
	 * Reverse lookup used when properties change; for PagePropertiesImpl keys this matches by
	 * identity.
	 */
	private final Map<PageProperties, String> pageIdMap;
	private final EventBus eventBus;
	private final HasHistory hasHistory;
	private final String username;

	@Inject
	public StateHandlerImpl(final EventBus eventBus, final HasHistory hasHistory, @Named("common") final ConfigurationProvider userConfigurationProvider) {

		if (null == eventBus) {
			throw new NullPointerException("Null is not allowed as an EventBus.");
		}

		if (null == hasHistory) {
			throw new NullPointerException("Null is not allowed as a HasHistory.");
		}

		this.eventBus = eventBus;
		this.hasHistory = hasHistory;
		pagePropertiesMap = new HashMap<String,PageProperties>(0,1.0f);
		pageIdMap = new HashMap<PageProperties,String>(0,1.0f);
		// Compared with content ids to map the user's own person page to "my-profile".
		username = userConfigurationProvider.getProperty("username");

		if (logger.isDebugEnabled()) {
			logger.debug(new StringBuilder("username set to ").append(username).toString());
		}
	}

	@Override
	public void initState() {

		eventBus.addHandler(PagePropertiesChangedEvent.getType(), new PagePropertiesChangedEventHandler() {

			@Override
			public void onPagePropertiesChanged(final PagePropertiesChangedEvent event) {

				proccessPagePropertiesChange(event.getProperties());
			}
		});

		hasHistory.addValueChangeHandler(new ValueChangeHandler<String>() {

			@Override
			public void onValueChange(final ValueChangeEvent<String> event) {

				processHistoryChange(event.getValue());
			}
		});

		// Runs last so both listeners are already registered when the initial token is fired.
		initFromHistory();
	}

	protected void addToPageIdMap(final PageProperties pageProperties, final String pageId) {

		pageIdMap.put(pageProperties, pageId);
	}

	protected void addToPagePropertiesMap(final String pageId, final PageProperties pageProperties) {

		pagePropertiesMap.put(pageId, pageProperties);
	}

	private void initFromHistory() {

		// An empty token is replaced by "start" before it is fired.
		if ("".equals(hasHistory.getToken())) {

			hasHistory.newItem("start");

			if (logger.isDebugEnabled()) {
				logger.debug("History set to 'start' as initial value.");
			}
		}

		if (logger.isDebugEnabled()) {
			logger.debug(new StringBuilder("Initial history value '").append(hasHistory.getToken()).append("' will be fired.").toString());
		}

		hasHistory.fireCurrentHistoryState();
	}

	private void proccessPagePropertiesChange(final PageProperties properties) {

		StringBuilder sb = null;

		// Properties objects that were never registered produce no history entry.
		if (pageIdMap.containsKey(properties)) {

			final String pageId = pageIdMap.get(properties);

			if (logger.isDebugEnabled()) {
				logger.debug(new StringBuilder("Page with id '").append(pageId).append("' found.").toString());
			}

			// A person page showing the configured user is written as "my-profile" instead of
			// person/<id>.
			if ("person".equals(pageId) && username.equals(properties.getContentId())) {

				sb = new StringBuilder("my-profile");

				if (logger.isDebugEnabled()) {
					logger.debug("History value 'my-profile' will be used.");
				}
			}
			else {

				// E.g. pageId "article" with contentId "42" and {tab=info} gives
				// "article/42/tab=info"; an empty content id gives just "article".
				sb = new StringBuilder(pageId);

				final String propertyString = properties.toString();

				if (!"".equals(propertyString)) {

					sb.append("/");
					sb.append(propertyString);
				}
			}

			hasHistory.newItem(sb.toString());
		}
	}

	private void processHistoryChange(final String value) {

		if (logger.isDebugEnabled()) {
			logger.debug(new StringBuilder("History value '").append(value).append("' will be parsed.").toString());
		}

		// Parsing writes the content id and properties into the registered object before its event
		// is fired below.
		final String pageId = parseHistoryToken(value);

		// Unknown ids and a null id from an empty token fire nothing.
		if (pagePropertiesMap.containsKey(pageId)) {

			eventBus.fireEvent(new PagePropertiesChangedEvent(pagePropertiesMap.get(pageId)));
		}
		else if ("my-profile".equals(pageId)) {

			// Relies on a "person" page having been registered.
			pagePropertiesMap.get("person").setContentId(username);

			eventBus.fireEvent(new PagePropertiesChangedEvent(pagePropertiesMap.get("person")));
		}
	}

	private String parseHistoryToken(final String historyToken) {

		String pageId = null;

		if (!"".equals(historyToken)) {

			// E.g. "article/42/a=1;b=2" splits into three segments, and any further segments are
			// ignored; "/" splits into an empty array, so the page id stays null.
			final String[] tokenArray = historyToken.split("/");

			if (tokenArray.length > 0) {

				pageId = tokenArray[0];

				if (tokenArray.length > 1) {

					// Without a content segment, the previous content id is kept.
					setContentId(tokenArray[0], tokenArray[1]);

					if (tokenArray.length > 2) {

						// Merges into the existing map; keys missing from the token are not
						// removed.
						setAdditionalProps(pageId, tokenArray[2]);
					}
				}
			}
		}

		return pageId;
	}

	private void setContentId(final String pageId, final String contentId) {

		if (pagePropertiesMap.containsKey(pageId)) {

			pagePropertiesMap.get(pageId).setContentId(contentId);
		}
	}

	private void setAdditionalProps(final String pageId, final String props) {

		if (pagePropertiesMap.containsKey(pageId)) {

			final Map<String, String> propsMap = pagePropertiesMap.get(pageId).getAdditionalPropertiesMap();
			final String[] tokenArray = props.split(";");

			for (final String token : tokenArray) {

				final String[] entryArray = token.split("=");

				// Entries without exactly one '=' are skipped, for example "flag", "a=" or
				// "a=b=c".
				if (entryArray.length == 2) {

					propsMap.put(entryArray[0], entryArray[1]);
				}
			}
		}
	}
}
