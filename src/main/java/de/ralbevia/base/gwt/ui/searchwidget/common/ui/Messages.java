/*
 * Localized texts for the search box placeholder and the button label.
 */
package de.ralbevia.base.gwt.ui.searchwidget.common.ui;

import com.google.gwt.i18n.client.Constants;

public interface Messages extends Constants {

    String searchBoxDefaultText();
    
    String search();
}
