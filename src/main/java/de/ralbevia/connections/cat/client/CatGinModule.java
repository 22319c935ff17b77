/*
 * Gin bindings for the client. The event bus, the history adapter, the state handler, the command
 * handler and the application presenter are single instances, so every presenter that is injected
 * shares them.
 */
package de.ralbevia.connections.cat.client;

import com.google.gwt.inject.client.AbstractGinModule;
import com.google.inject.Singleton;
import com.google.inject.name.Names;

import de.ralbevia.base.gwt.command.client.CommandHandler;
import de.ralbevia.base.gwt.command.client.CommandHandlerImpl;
import de.ralbevia.base.gwt.ui.configuration.CommonConfigurationProvider;
import de.ralbevia.base.gwt.ui.configuration.ConfigurationProvider;
import de.ralbevia.base.gwt.ui.events.EventBus;
import de.ralbevia.base.gwt.ui.events.EventBusImpl;
import de.ralbevia.base.gwt.ui.page.ApplicationPresenter;
import de.ralbevia.base.gwt.ui.widgets.state.api.HasHistory;
import de.ralbevia.base.gwt.ui.widgets.state.api.PageProperties;
import de.ralbevia.base.gwt.ui.widgets.state.api.StateHandler;
import de.ralbevia.base.gwt.ui.widgets.state.impl.PagePropertiesImpl;
import de.ralbevia.connections.adminui.shared.ViewNames;
import de.ralbevia.connections.adminui.shared.ViewNamesNew;

public class CatGinModule extends AbstractGinModule {

	@Override
	protected void configure() {
		bind(EventBus.class).to(EventBusImpl.class).in(Singleton.class);
		// A named binding; an injection point gets this provider only when it asks for the same
		// name.
		bind(ConfigurationProvider.class).annotatedWith(Names.named(ViewNames.COMMON)).to(CommonConfigurationProvider.class).in(Singleton.class);
		bind(HasHistory.class).to(HistoryAdapter.class).in(Singleton.class);
		// This link has no scope of its own; it resolves to the CatStateHandler binding below, so
		// code asking for StateHandler and the presenter registering pages use one registry.
		bind(StateHandler.class).to(CatStateHandler.class);
		bind(CatStateHandler.class).in(Singleton.class);
		bind(CommandHandler.class).to(CommandHandlerImpl.class).in(Singleton.class);
		bind(ApplicationPresenter.class).to(CatApplicationPresenter.class).in(Singleton.class);
		// All users of the start page's properties share one instance.
		bind(PageProperties.class).annotatedWith(Names.named(ViewNames.START)).to(PagePropertiesImpl.class).in(Singleton.class);
		// one page (and presenter) per cloud instance
		bind(PageProperties.class).annotatedWith(Names.named(ViewNamesNew.CLOUD_COMMUNITIES)).to(PagePropertiesImpl.class);
	}
}
