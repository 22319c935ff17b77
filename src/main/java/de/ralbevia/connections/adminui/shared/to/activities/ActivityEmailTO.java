/*
 * An email node that silently drops section children; every other child is added, sorted and
 * linked to this parent.
 */
package de.ralbevia.connections.adminui.shared.to.activities;

public class ActivityEmailTO extends ActivityNodeTO {

	private static final long serialVersionUID = 1L;

	public ActivityEmailTO() {
		super();
	}

	@Override
	public void addChild(ActivityNodeTO child) {
		if (child instanceof ActivitySectionTO)
			return;

		super.addChild(child);
	}

}
