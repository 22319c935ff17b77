package de.ralbevia.connections.cat.client.shared.widgets;

import com.google.gwt.user.client.Command;

import de.ralbevia.connections.adminui.shared.to.generic.AbstractTO;

import java.util.List;

/**
 * Dialog that copies or merges items loaded from an import file into a target of type P.
 */
public abstract class CopyMergePopup<P, T extends AbstractTO> extends DialogBox {

	protected final byte mode;
	protected final List<T> loadedItems;
	protected final DialogBox zipFileSelectDialog;
	protected final Command onClose;

	public CopyMergePopup(String caption, byte mode, List<T> loadedItems, DialogBox zipFileSelectDialog, Command onClose) {
		super(caption);
		this.mode = mode;
		this.loadedItems = loadedItems;
		this.zipFileSelectDialog = zipFileSelectDialog;
		this.onClose = onClose;
	}

	/**
	 * Opens the dialog to copy the file's items into target (null: as new items).
	 */
	public abstract void open(P target, String importFilePath);
}
