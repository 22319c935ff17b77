/*
 * Notified by executeEnqueued once a bundled request succeeds.
 */
package de.ralbevia.base.gwt.command.client;

public interface PageLoadingCallback
{
	void onSuccess();

}
