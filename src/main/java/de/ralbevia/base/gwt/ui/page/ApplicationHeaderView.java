/*
 * Header view that selects a button identified by a ButtonId; ButtonId declares no members, so any
 * implementing type can serve as an id.
 */
package de.ralbevia.base.gwt.ui.page;

public interface ApplicationHeaderView {
	static interface ButtonId {

	}

	public void select(ButtonId buttonId);
}
