package de.ralbevia.connections.cat.client.shared.utils;

/**
 * Describes where in the application a logged change was made.
 */
public class ApplicationLogUtils {

	/**
	 * "MainWindow.Cloud.Communities" gives "Cloud > Communities".
	 */
	public static String getLogDescription(String viewId) {
		if (viewId == null)
			return "";
		String path = viewId.startsWith("MainWindow.") ? viewId.substring("MainWindow.".length()) : viewId;
		return path.replace(".", " > ");
	}
}
