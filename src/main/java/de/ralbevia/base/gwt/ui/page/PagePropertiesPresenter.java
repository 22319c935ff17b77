/*
 * Page presenter that also exposes the PageProperties of its page.
 */
package de.ralbevia.base.gwt.ui.page;

import de.ralbevia.base.gwt.ui.widgets.state.api.PageProperties;

public interface PagePropertiesPresenter extends PagePresenter{

	PageProperties getPageProperties();

}
