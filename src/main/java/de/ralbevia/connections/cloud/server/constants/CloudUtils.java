package de.ralbevia.connections.cloud.server.constants;

public class CloudUtils {

	/**
	 * Extract Cloud instance name from the Cloud view ID
	 */
	public static String getCloudInstanceNameFromViewId(String cloudViewId) {
		// ID is assumed to start "MainWindow.Cloud" plus one character; "MainWindow.Cloud.Foo.Bar"
		// yields "Foo".
		if (cloudViewId.contains(".")) {
			// extract cloud instance name from cloud view Id
			cloudViewId = cloudViewId.substring("MainWindow.Cloud".length() + 1);
			int stop = cloudViewId.indexOf('.');
			if (stop > -1) {
				cloudViewId = cloudViewId.substring(0, stop);
			}
		}
		return cloudViewId;
	}

}
