/*
 * A reply node whose only accepted children are replies and to-dos; any other child, null
 * included, is silently dropped.
 */
package de.ralbevia.connections.adminui.shared.to.activities;

public class ActivityReplyTO extends ActivityNodeTO {

	private static final long serialVersionUID = 1L;

	public ActivityReplyTO() {
		super();
	}

	@Override
	public void addChild(ActivityNodeTO child) {

		if (child instanceof ActivityReplyTO || child instanceof ActivityToDoTO)
			super.addChild(child);
	}

}
