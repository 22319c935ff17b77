package de.ralbevia.connections.adminui.background;

import de.ralbevia.connections.adminui.openjpa.model.BackgroundProcesses;
import de.ralbevia.connections.adminui.shared.to.BackgroundProcessTO;
import de.ralbevia.connections.adminui.shared.to.FileReportTO;
import de.ralbevia.connections.adminui.shared.to.FilterTO;

import java.sql.Timestamp;
import java.util.HashMap;
import java.util.List;

/**
 * DAO for the background process and tasks.
 * 
 */
public interface BackgroundDAO {

	/**
	 * Saves the current state of a background process
	 * 
	 * @param processId
	 *            the ID
	 * @param state
	 *            the new state
	 * @param errorMessage
	 *            error message or <code>null</code>
	 * @throws Exception
	 *             if in a corrupt state
	 */
	public void saveProcessState(byte processId, byte state, String errorMessage) throws Exception;

	/**
	 * Saves data associated with a process
	 * 
	 * @param processId
	 *            the process
	 * @param data
	 *            the map of key/values data
	 * @throws Exception
	 *             if in a corrupt state
	 */
	public void saveProcessData(byte processId, HashMap<String, List<String>> data) throws Exception;

	/**
	 * Saves a process percentage status
	 * 
	 * @param processId
	 *            the process ID
	 * @param percentage
	 *            the percentage status
	 */
	public void saveProcessPercentage(byte processId, byte percentage);

	/**
	 * In case of some in progress state we clear to interrupted state.
	 */
	public void markInterruptedTasks();

	/**
	 * Get some detail (or details if values null) of the process
	 * 
	 * @param processId
	 *            the process's ID
	 * @param key
	 *            the detail keys
	 * @param values
	 *            the value
	 * @return the list of details
	 */
	public HashMap<String, List<String>> getDetails(byte processId, List<String> key, List<String> values);

	/**
	 * Gets actual state of a process
	 * 
	 * @param processId
	 *            the process
	 * @return the state
	 */
	public byte getProcessState(byte processId);

	/**
	 * Deletes a background process's details
	 * 
	 * @param processId
	 *            the process ID
	 * @return number of deleted entries
	 */
	public int deleteAllProcessData(byte processId);

	/**
	 * Creates a new process entry
	 * 
	 * @param processId
	 *            the new process ID
	 * @return the new entry
	 */
	public BackgroundProcesses createProcess(byte processId);

	/**
	 * Generic find
	 */
	public <T> T find(Class<T> processClass, Object id);

	/**
	 * Gets amount of profiles in state broken
	 * 
	 * @return the number
	 */
	public long getBrokenProfilesCount();

	/**
	 * Gets broken profiles
	 * 
	 * @param start
	 *            start position
	 * @param items
	 *            number of entries
	 * @return the list of broken users' IDs
	 */
	public List<String> getBrokenProfiles(int start, int items);

	/**
	 * After a process is done it saves a done date field for later reference.
	 * 
	 * @param processId
	 *            the process
	 * @param date
	 *            the done date
	 */
	public void saveProcessDoneDate(byte processId, Timestamp date);

	/**
	 * Saves file report items in DB. Needs that the TO items is already checked for max buffer
	 * length.
	 * 
	 * @param reports
	 *            the report items to save
	 */
	public void saveFileReports(List<FileReportTO> reports);

	/**
	 * Clears the report item table. Normally only called once per file processing. Otherwise the
	 * previous report items of a processing batch are not shown.
	 */
	public void clearFileReportTable();

	/**
	 * Queries the file report items
	 * 
	 * @param filter
	 *            filter table for query
	 * @param start
	 *            start position
	 * @param count
	 *            number of entries
	 * @param ascending
	 *            sort direction
	 * @param sortby
	 *            sort property
	 * @return list of report items
	 */
	public List<FileReportTO> getFileReports(FilterTO filter, int start, int count, boolean ascending, String sortby);

	/**
	 * Get some details of the given process and key
	 * 
	 * @param processId
	 *            the process's ID
	 * @param key
	 *            the value
	 * @return the list of values
	 */
	public List<String> getDetails(byte processId, String key);

	/**
	 * Just deletes the first detail value of a background process
	 * 
	 * @param processId
	 *            the process to work on
	 * @param key
	 *            the details
	 * @param value
	 *            the specific value or <code>null</code> if all values for the key should be deleted
	 * @return the value that is deleted or <code>null</code> if delete didn't success
	 */
	public String delete(byte processId, String key, String value);

	/**
	 * Gets the background processes history from DB.
	 * 
	 * @param filters
	 *            filters for the query
	 * @param start
	 *            start position
	 * @param count
	 *            number of entries
	 * @param ascending
	 *            sort direction
	 * @param sortby
	 *            sort property
	 * @return the list of background processes (actual and important from history)
	 */
	public List<BackgroundProcessTO> getBackgroundProcesses(List<FilterTO> filters, int start, int count, boolean ascending, String sortby);

	/**
	 * Get the background processes length
	 * 
	 * @param filters
	 *            filters for the query
	 * @return the number of background processes
	 */
	public int getBackgroundProcessesCount(List<FilterTO> filters);
}
