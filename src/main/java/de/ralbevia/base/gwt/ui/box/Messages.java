/*
 * Localized constants for the box widgets, such as the label of the edit button.
 */
package de.ralbevia.base.gwt.ui.box;

import com.google.gwt.i18n.client.Constants;

public interface Messages extends Constants {
    public String placeholderText();
    public String boxwidgetEdit();

}
