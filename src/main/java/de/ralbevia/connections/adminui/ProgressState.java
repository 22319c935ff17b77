package de.ralbevia.connections.adminui;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Provides exchange of progress messages/state between running processes in the application and the
 * status display update requests. This is a singleton class.
 * 
 * Provides also an {@link #abortServerProgress} method for a user to abort his currently running
 * server processes.
 * 
 */
public final class ProgressState {

	/**
	 * User progress messages
	 */
	private HashMap<String, String> progressMessage = new HashMap<String, String>();
	/**
	 * Saving users who wants to abort their server processes
	 */
	private HashSet<String> abortServerProgress = new HashSet<String>();

	/**
	 * The only instance of this class
	 */
	private static final ProgressState INSTANCE = new ProgressState();

	/**
	 * Force the application to abort the currently running user bound server process.
	 * 
	 * @param userName
	 *            the user to abort the process
	 */
	public static void abortServerProgress(String userName) {
		// Every static method delegates to the single instance. All callers therefore share one
		// monitor and one pair of maps.
		INSTANCE.abortServerProgressIntern(userName);
	}

	/**
	 * Query the current progress message of the user
	 * 
	 * @param userName
	 *            which user to query
	 * @return the current progress message for the user, empty string if unknown user
	 */
	public static String getProgressMessage(String userName) {
		return INSTANCE.getProgressMessageIntern(userName);
	}

	/**
	 * Sets a new progress message for the user
	 * 
	 * @param userName
	 *            which user to change
	 * @param progress
	 *            the new progress message
	 */
	public static void setProgressMessage(String userName, String progress) {
		INSTANCE.setProgressMessageIntern(userName, progress);
	}

	/**
	 * Adds a new progress message for the user, automatically appends a <code>br</code> newline
	 * before the message.
	 * 
	 * @param userName
	 *            which user to change
	 * @param progress
	 *            the new progress message
	 */
	public static void addProgressMessage(String userName, String progress) {
		INSTANCE.addProgressMessageIntern(userName, progress);
	}

	/**
	 * Remove the user progress from the user messages
	 * 
	 * @param userName
	 *            which user to change
	 */
	public static void removeUserProgress(String userName) {
		INSTANCE.removeUserProgressIntern(userName);
	}

	/**
	 * <p>
	 * Force the application to abort the currently running user bound server process.
	 * </p>
	 * 
	 * <p>
	 * Note: Only forceful message passing, the threads itself aren't killed or something like that
	 * </p>
	 * 
	 * @param userName
	 *            the user to abort the process
	 */
	private synchronized void abortServerProgressIntern(String userName) {
		abortServerProgress.add(userName);
	}

	/**
	 * Query the current progress message of the user
	 * 
	 * @param userName
	 *            which user to query
	 * @return the current progress message for the user, empty string if unknown user
	 */
	private synchronized String getProgressMessageIntern(String userName) {

		// Returns "" for an unknown user. A null message stored through setProgressMessage still
		// comes back as null.
		return progressMessage.containsKey(userName) ? progressMessage.get(userName) : "";
	}

	/**
	 * Sets a new progress message for the user
	 * 
	 * 
	 * @param userName
	 *            which user to change
	 * @param progress
	 *            the new progress message
	 */
	private synchronized void setProgressMessageIntern(String userName, String progress) {

		// A pending abort is consumed by the user's next set or add call. The flag is removed and
		// the calling thread gets a RuntimeException instead of storing its message. A later call
		// proceeds normally.
		if (abortServerProgress.remove(userName)) {
			throw new RuntimeException("User " + userName + " aborted the process.");
		} else {
			progressMessage.put(userName, progress);
		}
	}

	/**
	 * Adds a new progress message for the user, automatically appends a <code>br</code> newline
	 * before the message.
	 * 
	 * @param userName
	 *            which user to change
	 * @param progress
	 *            the new progress message
	 */
	private synchronized void addProgressMessageIntern(String userName, String progress) {

		if (abortServerProgress.remove(userName)) {
			throw new RuntimeException("User " + userName + " aborted the process.");
		} else {
			// Calling the static getter re-enters this same monitor, which Java allows. The first
			// add after a clear yields "<br>A" for message "A", so the text always starts with a
			// break.
			progressMessage.put(userName, getProgressMessage(userName) + "<br>" + progress);
		}
	}

	/**
	 * Remove the user progress from the user messages
	 * 
	 * @param userName
	 *            which user to change
	 */
	private synchronized void removeUserProgressIntern(String userName) {
		// Also drops a pending abort, so a request made before removal cannot stop the user's next
		// process.
		abortServerProgress.remove(userName);
		progressMessage.remove(userName);
	}

	/**
	 * To signalize the UI the progress is here and everything is over.
	 * 
	 * @param userName
	 *            the user to finish
	 */
	public static void finish(String userName) {
		// State is cleared first, so the stored text becomes "<br>" plus the marker, and a pending
		// abort is discarded rather than thrown. The two calls are not atomic together, so another
		// thread's write can fall between them.
		INSTANCE.removeUserProgressIntern(userName);
		addProgressMessage(userName, "!§$§!FINISHED!§$§!");
	}

}
