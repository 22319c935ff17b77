package de.ralbevia.connections.cat.client.shared.widgets;

/**
 * A filter input: the value sent to the server and the text shown for it.
 */
public interface ValueAndDisplayWidget {

	String getValueString();

	String getDisplayString();

	public static class TextBox extends com.google.gwt.user.client.ui.TextBox implements ValueAndDisplayWidget {

		public String getValueString() {
			return getValue().trim();
		}

		public String getDisplayString() {
			return getValue();
		}
	}
}
