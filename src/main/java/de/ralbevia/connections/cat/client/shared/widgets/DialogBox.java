package de.ralbevia.connections.cat.client.shared.widgets;

/**
 * A modal, draggable dialog with a caption that is centred when shown.
 */
public class DialogBox extends com.google.gwt.user.client.ui.DialogBox {

	public DialogBox(String caption) {
		super(false, true);
		setText(caption);
		setGlassEnabled(true);
	}
}
