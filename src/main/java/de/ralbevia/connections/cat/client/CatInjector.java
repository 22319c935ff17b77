/*
 * Gin injector built from CatGinModule, handed to the entry point as the Application.
 */
package de.ralbevia.connections.cat.client;

import com.google.gwt.inject.client.GinModules;

import de.ralbevia.base.gwt.ui.application.Application;

@GinModules(CatGinModule.class)
public interface CatInjector extends Application {
}
