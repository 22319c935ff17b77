/*
 * Modal dialogs built on demand. Each call creates a new DialogBox with the message as HTML and a
 * close button, then centres it. The texts come from SharedMessages, which is created on first use
 * and then reused.
 */
package de.ralbevia.connections.cat.client.shared;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.safehtml.shared.SimpleHtmlSanitizer;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.DialogBox;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.VerticalPanel;

import de.ralbevia.base.gwt.command.shared.SharedException;

/**
 * Modal message boxes for information, success and errors.
 */
public class PopUp {

	private static SharedMessages messages;

	public static void messagePopUp(String msg, String header) {
		// Not auto-hiding and modal, so only the button closes it.
		final DialogBox box = new DialogBox(false, true);
		box.setText(header);
		box.addStyleName("popUp");
		VerticalPanel vp = new VerticalPanel();
		// msg is rendered as HTML without escaping.
		vp.add(new HTML(msg));
		vp.add(new Button(getMessages().close_button(), new ClickHandler() {
			public void onClick(ClickEvent event) {
				box.hide();
			}
		}));
		box.setWidget(vp);
		box.center();
	}

	public static void errorPopup(String msg, SharedException e) {
		// The exception text is sanitized before it is joined: msg "Failed" and message "x" give
		// "Failed<br>x". A null exception or a null message shows msg alone.
		errorPopup(e == null || e.getMessage() == null ? msg : msg + "<br>" + SimpleHtmlSanitizer.sanitizeHtml(e.getMessage()).asString());
	}

	public static void errorPopup(String msg) {
		messagePopUp(msg, getMessages().error_header());
	}

	public static void successPopup() {
		messagePopUp(getMessages().success_text(), getMessages().success_header());
	}

	private static SharedMessages getMessages() {
		if (messages == null)
			messages = GWT.create(SharedMessages.class);
		return messages;
	}
}
