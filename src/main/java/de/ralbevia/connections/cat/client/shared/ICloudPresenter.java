package de.ralbevia.connections.cat.client.shared;

/**
 * Presenter of a view that belongs to one cloud instance, named by its cloud view id.
 */
public interface ICloudPresenter {

	String getCloudViewId();

	void setCloudViewId(String cloudViewId);
}
