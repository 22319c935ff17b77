/*
 * Page view contract: attach into a container, show or hide, and react to resizes.
 */
package de.ralbevia.base.gwt.ui.page;

import com.google.gwt.user.client.ui.HasWidgets;

public interface PageView {

	void setVisible(boolean visible);

	void bindTo(HasWidgets hasWidgets);

	void resized();

}
