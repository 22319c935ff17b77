/*
 * A section node that cannot contain another section; every other child is added, sorted and
 * linked to this parent.
 */
package de.ralbevia.connections.adminui.shared.to.activities;

public class ActivitySectionTO extends ActivityNodeTO {

	private static final long serialVersionUID = 1L;

	public ActivitySectionTO() {
		super();
	}

	@Override
	public void addChild(ActivityNodeTO child) {
		if (child instanceof ActivitySectionTO)
			return;

		super.addChild(child);
	}
}
