package de.ralbevia.connections.adminui.shared;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * All commands that extend this class can be run as background processes, so
 * they can take a really long time
 *
 * Each copy class must implement its own copy command and can use the outside
 * configuration mechanism to get config parameters
 *
 *
 */
public abstract class CopyInBackgroundProcessCommand<R extends JSONCommandReturnValue>
		extends CopyCommand<R> {

	private static final long serialVersionUID = -4894403436797985987L;

	public static final String BACKGROUND_PROCESS_OLD_TO_NEW_UUID = "oldToNewUuid";


	public static final String BACKGROUND_PROCESS_HOSTNAME_ORIGIN = "hostnameOrigin";
	public static final String BACKGROUND_PROCESS_HOSTNAME_TARGET = "hostnameTarget";

	/**
	 * Units are part of the key names: seconds between batches, minutes per batch, milliseconds
	 * per delay.
	 */
	public static final String BACKGROUND_PROCESS_BATCH_WAIT = "waitBetweenBatchesSecs";
	public static final String BACKGROUND_PROCESS_BATCH_EXECUTIONTIME = "batchExecutionTimeMin";
	public static final String BACKGROUND_PROCESS_DELAY = "delayMs";

	public static final String BACKGROUND_PROCESS_ORIGINALLYPOSTED_HTML = "originallyPostedByHTML";
	public static final String BACKGROUND_PROCESS_ORIGINALLYPOSTED_TEXT = "originallyPostedByText";
	
	
	public static final String BACKGROUND_PROCESS_LOG_DESCRIPTION = "logDescription";
	/**
	 * This map key is "userName", while the command's own JSON uses "logUser". The two formats are
	 * separate.
	 */
	public static final String BACKGROUND_PROCESS_LOG_USER = "userName";
	public static final String BACKGROUND_PROCESS_LOG_COMMENT = "logComment";


	public static final String BACKGROUND_PROCESS_CLOUD_VIEW_ID = "cloudViewId";

	public static final String PLACEHOLDER_CONTENT = "($content)";

	/**
	 * Lists every key constant except PLACEHOLDER_CONTENT; add new keys here too. Arrays.asList
	 * gives a fixed-size list, so add and remove throw.
	 */
	public static final List<String> LIST_BACKGROUND_PROCESS_PROPS = Arrays.asList(
			BACKGROUND_PROCESS_BATCH_EXECUTIONTIME,
			BACKGROUND_PROCESS_BATCH_WAIT,
			BACKGROUND_PROCESS_CLOUD_VIEW_ID,
			BACKGROUND_PROCESS_DELAY,
			BACKGROUND_PROCESS_HOSTNAME_ORIGIN,
			BACKGROUND_PROCESS_HOSTNAME_TARGET,
			BACKGROUND_PROCESS_LOG_COMMENT,
			BACKGROUND_PROCESS_LOG_DESCRIPTION,
			BACKGROUND_PROCESS_LOG_USER,
			BACKGROUND_PROCESS_OLD_TO_NEW_UUID,
			BACKGROUND_PROCESS_ORIGINALLYPOSTED_HTML,
			BACKGROUND_PROCESS_ORIGINALLYPOSTED_TEXT);

	/**
	 * This method can be used to get a map, which contains some special keys
	 * for a copy process. A map is returned, which should be sent to server
	 *
	 * @param batchRunTimeMinutes
	 * @param waitAfterRestCallsMs
	 * @param sleepTimeSeconds
	 * @param originallyPostedByHTML 
	 * @param originallyPostedByText 
	 * @return
	 */
	public static HashMap<String, String> getCopyProcessStandardKeys(
			int batchRunTimeMinutes, int waitAfterRestCallsMs,
			int sleepTimeSeconds, String originallyPostedByHTML, String originallyPostedByText) {
		// Numbers are stored as decimal strings, e.g. batchRunTimeMinutes 30 becomes "30". HashMap
		// accepts null, so a null posted-by string is stored as null.
		HashMap<String, String> processMap = new HashMap<String, String>();
		processMap.put(BACKGROUND_PROCESS_BATCH_EXECUTIONTIME,
				batchRunTimeMinutes + "");
		processMap.put(BACKGROUND_PROCESS_DELAY, waitAfterRestCallsMs + "");
		// sleepTimeSeconds goes to the batch wait key, and waitAfterRestCallsMs goes to the delay
		// key.
		processMap.put(BACKGROUND_PROCESS_BATCH_WAIT, sleepTimeSeconds + "");
		
		processMap.put(BACKGROUND_PROCESS_ORIGINALLYPOSTED_HTML, originallyPostedByHTML);
		processMap.put(BACKGROUND_PROCESS_ORIGINALLYPOSTED_TEXT, originallyPostedByText);

		return processMap;
	}

	public HashMap<String, String> getCopyProcessStandardKeysWithLogInfo(
			int batchRunTimeMinutes, int waitAfterRestCallsMs,
			int sleepTimeSeconds, String originallyPostedByHTML, String originallyPostedByText) {
		// The standard keys and the log keys are disjoint, so adding log info overwrites none of
		// them.
		HashMap<String, String> ret = getCopyProcessStandardKeys(batchRunTimeMinutes, waitAfterRestCallsMs, sleepTimeSeconds, originallyPostedByHTML, originallyPostedByText);
		addLogInfoToConfig(ret);
		return ret;
	}

	/**
	 * call this before a process it started, to add user specific logging infos
	 *
	 * @param config
	 */
	public void addLogInfoToConfig(HashMap<String, String> config) {
		// Replaces any existing entries for these four keys. cloudViewId may be null if never set.
		config.put(BACKGROUND_PROCESS_CLOUD_VIEW_ID, getCloudViewId());
		config.put(BACKGROUND_PROCESS_LOG_USER, getLogUser());
		config.put(BACKGROUND_PROCESS_LOG_DESCRIPTION, getLogDescription());
		config.put(BACKGROUND_PROCESS_LOG_COMMENT, getLogComment());
	}

}
