/*
 * Entry point that has GWT create the Gin injector configured by CatGinModule and returns it as
 * the Application to start.
 */
package de.ralbevia.connections.cat.client;

import com.google.gwt.core.client.GWT;

import de.ralbevia.base.gwt.ui.application.Application;
import de.ralbevia.base.gwt.ui.application.ApplicationEntryPoint;

/**
 * Entry point of the administration client.
 */
public class CatEntryPoint extends ApplicationEntryPoint {

	@Override
	protected Application initApplication() {
		return GWT.create(CatInjector.class);
	}
}
