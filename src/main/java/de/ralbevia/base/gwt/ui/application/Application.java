package de.ralbevia.base.gwt.ui.application;

import com.google.gwt.inject.client.Ginjector;

import de.ralbevia.base.gwt.ui.page.ApplicationPresenter;

/**
 * <h3>Applications</h3>
 * Applications should use the Inject API to resolve dependencies. The fitting {@link Ginjector} should be invoked by the
 * {@link ApplicationEntryPoint} and not injected.
 * 
 */
public interface Application extends Ginjector {
    ApplicationPresenter initApplication();
}
