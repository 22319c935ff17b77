/*
 * Top-level application view: binds to a page element by id and exposes the header, the container
 * for page content, page mode, a loading indicator and a popup for new entities.
 */
package de.ralbevia.base.gwt.ui.page;

import com.google.gwt.user.client.ui.HasWidgets;
import com.google.gwt.user.client.ui.PopupPanel;

public interface ApplicationView {
	void bindTo(String pageId);

	ApplicationHeaderView getHeaderView();

	HasWidgets getApplicationContainer();

	void setPageMode(boolean pageMode);

	void showLoading(boolean visible);

	PopupPanel getNewEntityPopup();
}
