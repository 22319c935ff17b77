/*
 * Drop controller for positioning dropped widgets on a panel, adding nothing to the gwt-dnd
 * AbstractPositioningDropController it extends.
 */
package de.ralbevia.base.gwt.ui.page;

import com.allen_sauer.gwt.dnd.client.drop.AbstractPositioningDropController;
import com.google.gwt.user.client.ui.Panel;

public class PageDropController extends AbstractPositioningDropController {
	
	public PageDropController(Panel dropTarget) {
		super(dropTarget);
	}

}
