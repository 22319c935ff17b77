package de.ralbevia.connections.cat.client.shared.widgets;

import com.google.gwt.user.client.Command;

import de.ralbevia.connections.adminui.shared.to.generic.AbstractTO;

import java.util.List;

/**
 * A copy/merge dialog that runs the copy as a background process on the server.
 */
public abstract class CopyMergePopup2<P, T extends AbstractTO> extends CopyMergePopup<P, T> {

	public CopyMergePopup2(String caption, byte mode, List<T> loadedItems, DialogBox zipFileSelectDialog, Command onClose) {
		super(caption, mode, loadedItems, zipFileSelectDialog, onClose);
	}
}
