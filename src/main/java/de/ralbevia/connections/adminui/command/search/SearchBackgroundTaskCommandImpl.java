/*
 * Starts one of four background search jobs (crawl, file content extraction, indexing or SAND) on
 * a chosen Search node, picked by the command's type string. execute stores the command in a
 * field, points the shared interceptor registered under "Search" at the requested node, runs the
 * matching start method, then clears the node again. Each start method reads its directories from
 * fixed slots of the command's directory array and calls the MBean. On success it writes an audit
 * entry through log; on a false return or an exception it sets the result's error message. No
 * exception from a start method reaches the caller; failures come back only as that message.
 */
package de.ralbevia.connections.adminui.command.search;

import de.ralbevia.base.gwt.command.shared.Procedure;
import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.service.ApplicationLoggingService;
import de.ralbevia.connections.adminui.service.impl.GenericJMXMethodInterceptorImpl;
import de.ralbevia.connections.adminui.service.search.SearchServiceMBeanService;
import de.ralbevia.connections.adminui.shared.command.search.SearchBackgroundTaskCommand;
import de.ralbevia.connections.adminui.shared.command.search.SearchBackgroundTaskCommandReturnValue;

import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * @see SearchBackgroundTaskCommand
 */
@Service
public class SearchBackgroundTaskCommandImpl
		implements
		Procedure<SearchBackgroundTaskCommand, SearchBackgroundTaskCommandReturnValue> {

	private Log log = LogFactory.getLog(this.getClass());
	/**
	 * Set by execute and read by the start methods and by log, so those must only run inside
	 * execute; synchronized execute keeps concurrent calls on this single bean from overwriting it
	 * mid-run.
	 */
	private SearchBackgroundTaskCommand command;

	@Autowired
	private SearchServiceMBeanService searchServiceMBean;
	@Autowired
	private ApplicationLoggingService applicationLoggin;
	/**
	 * Read only within execute, to pass to the interceptor.
	 */
	private String searchNode;

	@Override
	public synchronized SearchBackgroundTaskCommandReturnValue execute(
			SearchBackgroundTaskCommand command) throws SharedException {
		// Each start method sets at most one error message, replacing rather than appending, so
		// the returned text describes only the single job attempted.
		SearchBackgroundTaskCommandReturnValue ret = new SearchBackgroundTaskCommandReturnValue();
		this.command = command;
		searchNode = command.getSearchNode();
		// The node selection is set on the interceptor mapped to "Search" for this call only.
		GenericJMXMethodInterceptorImpl searchInterceptor = (GenericJMXMethodInterceptorImpl) GenericJMXMethodInterceptorImpl.FeatureToMethodInterceptorMap.get("Search");
		searchInterceptor.setSelectedNode(searchNode);
		// A type matching no branch returns a result with no error message.
		if (command.getType().equals("BackgroundCrawl")) {
			startBackgroundCrawl(ret);
		} else if (command.getType().equals(
				"BackgroundFileContentRetrievalTask")) {
			startFileContentExtraction(ret);
		} else if (command.getType().equals("BackgroundIndexingTask")) {
			startBackgroundIndex(ret);
		} else if (command.getType().equals("BackgroundSaNDTask")) {
			startBackgroundSAND(ret);
		}
		// The start methods catch their own exceptions, so the selection is cleared before
		// returning in those cases too.
		searchInterceptor.setSelectedNode(null);
		return ret;
	}

	private void startFileContentExtraction(
			SearchBackgroundTaskCommandReturnValue ret) {
		log.trace("entering");
		try {
			// File content extraction needs slots 0 and 1.
			String persistenceLocation = command.getDirectories()[0];
			String extractedFileContentLocation = command.getDirectories()[1];
			String services = command.getFeaturesToIndex();
			log.trace("persistencelocation: " + persistenceLocation
					+ ", service: " + services);
			// The thread count comes from the command. The two locations are passed in a different
			// order from how they are read: persistence, services, then extracted content.
			boolean result = searchServiceMBean
					.startBackgroundFileContentExtraction(persistenceLocation,
							services, extractedFileContentLocation, command
									.getNumberThreads(), true);
			if (result) {
				// The audit heading is built from the command type, as in "Search - Manage -
				// BackgroundFileContentRetrievalTask".
				log("Started background file content extraction through services "
						+ services
						+ ". Result will be saved in "
						+ persistenceLocation);
			} else {
				String errorMessage = "Could not start File content extraction. MBean returned 'false'.";
				log.error(errorMessage);
				ret.setErrorMessage(errorMessage);
			}
		} catch (Exception e) {
			String error = "Could not start Background File content extraction. Reason: "
					+ e.getMessage();
			log.error(error, e);
			ret.setErrorMessage(error);
		}
		log.trace("leaving");
	}

	private void startBackgroundCrawl(SearchBackgroundTaskCommandReturnValue ret) {
		log.trace("entering");
		try {
			// A crawl uses only slot 0.
			String persistenceLocation = command.getDirectories()[0];
			String services = command.getFeaturesToIndex();
			log.trace("persistencelocation: " + persistenceLocation
					+ ", service: " + services);
			// Only the persistence location and services are sent; slots 1 and 2 of the array are
			// ignored for a crawl.
			boolean result = searchServiceMBean.startBackgroundCrawl(
					persistenceLocation, services);
			if (result) {
				log("Started background crawl through services "
						+ services + ". Result will be saved in "
						+ persistenceLocation);
			} else {
				String errorMessage = "Could not start background crawl. MBean returned 'false'.";
				log.error(errorMessage);
				ret.setErrorMessage(errorMessage);
			}
		} catch (Exception e) {
			String error = "Could not start Background Crawl. Reason: "
					+ e.getMessage();
			log.error(error, e);
			ret.setErrorMessage(error);
		}
		log.trace("leaving");
	}

	private void startBackgroundIndex(SearchBackgroundTaskCommandReturnValue ret) {
		log.trace("entering");
		try {
			// Indexing needs all three slots.
			String persistenceLocation = command.getDirectories()[0];
			String extractedFileContentLocation = command.getDirectories()[1];
			String indexLocation = command.getDirectories()[2];
			String services = command.getFeaturesToIndex();
			boolean addSAND = command.isAddSANDTask();
			log.trace("persistencelocation: " + persistenceLocation
					+ ", extractedFileContent: "
					+ extractedFileContentLocation + ", indexlocation: "
					+ indexLocation + ", service: " + services
					+ ", add SAND? " + addSAND);
			// Stays false only if neither branch assigns it, which cannot happen, so it always
			// ends up holding the MBean's answer.
			boolean result = false;
			// With addSAND set, the overload that also takes the SAND job list is used.
			if (!addSAND) {
				result = searchServiceMBean.startBackgroundIndex(
						persistenceLocation, extractedFileContentLocation,
						indexLocation, services);
			} else {
				log.trace("add SAND");
				// The SAND job list comes from the command, and the last two arguments are fixed
				// at true and null.
				result = searchServiceMBean.startBackgroundIndex(
						persistenceLocation, extractedFileContentLocation,
						indexLocation, services, command.getSandJobs(), true,
						null);
			}
			if (result) {
				// With services "wikis", addSAND true and index location "/idx", this logs
				// "Started background index with services wikis. Afterwards, a social analytics
				// task will be run. Result will be saved in /idx".
				log("Started background index with services "
						+ services
						+ ". "
						+ (addSAND ? "Afterwards, a social analytics task will be run. "
								: "")
						+ "Result will be saved in "
						+ indexLocation);
			} else {
				String errorMessage = "Could not start background index. MBean returned 'false'.";
				log.error(errorMessage);
				ret.setErrorMessage(errorMessage);
			}
		} catch (Exception e) {
			String error = "Could not start Background index. Reason: "
					+ e.getMessage();
			log.error(error, e);
			ret.setErrorMessage(error);
		}
		log.trace("leaving");
	}

	private void startBackgroundSAND(SearchBackgroundTaskCommandReturnValue ret) {
		log.trace("entering");
		try {
			// SAND reads only slot 2, the index location.
			String indexLocation = command.getDirectories()[2];
			String services = command.getFeaturesToIndex();
			log.trace("persistencelocation: " + indexLocation + ", service: "
					+ services);
			// Receives the index location where the other jobs receive the persistence location.
			boolean result = searchServiceMBean.startBackgroundSandIndex(
					indexLocation, services);
			if (result) {
				log("Started background SAND through services "
						+ services + ". Result will be saved in "
						+ indexLocation);
			} else {
				// Names the index directory so the user can check that an index exists there.
				String errorMessage = "Could not start background SAND. MBean returned 'false'. Please make sure that there is a Search index in directory "
						+ indexLocation
						+ " present and that no other SAND task is currently running. Also, check the server-logs of the server on which you have installed the Search application for more information on why the background SAND indexing task failed.";
				log.error(errorMessage);
				ret.setErrorMessage(errorMessage);
			}
		} catch (Exception e) {
			String error = "Could not start Background SAND. Reason: "
					+ e.getMessage();
			log.error(error, e);
			ret.setErrorMessage(error);
		}
		log.trace("leaving");
	}

	/**
	 * Audit entries from this class use the current time and the command's application log
	 * comment. The heading is the command type.
	 */
	private void log(String logInformation) {
		// Unlike the audit entries in the task command, this uses the application log comment
		// rather than the plain comment, and the time of logging rather than a date from the
		// command.
		applicationLoggin.logChanges("Search - Manage - "
				+ command.getType(), command.getApplicationLogUser(),
				new Date(), command.getApplicationLogComment(),
				logInformation);
	}

}
