/*
 * Runs one of two news email digest maintenance tasks, chosen by the command's mode: resetting
 * digest frequency defaults for a list of features, or load balancing email addresses across email
 * address groups. Each task calls the digest MBean service and then records a change-log entry
 * through the application logging service. Task failures are reported by setting an error message
 * on the returned value, not by throwing. An unknown mode also only sets an error message, and an
 * exception that escapes the dispatch is rewrapped as a SharedException carrying the original
 * message.
 */
package de.ralbevia.connections.adminui.command.news;

import de.ralbevia.base.gwt.command.shared.Procedure;
import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.service.ApplicationLoggingService;
import de.ralbevia.connections.adminui.service.news.NewsEmailDigestMBeanService;
import de.ralbevia.connections.adminui.shared.command.news.NewsScheduledTasksCommand;
import de.ralbevia.connections.adminui.shared.command.news.NewsScheduledTasksCommandReturnValue;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class NewsScheduledTasksCommandImpl implements Procedure<NewsScheduledTasksCommand,	NewsScheduledTasksCommandReturnValue> {

	private final Log log = LogFactory.getLog(this.getClass());

	@Autowired
	private NewsEmailDigestMBeanService newsEmailDigestMBean;

	@Autowired
	private ApplicationLoggingService applicationLoggingService;

	@Override
	public NewsScheduledTasksCommandReturnValue execute(NewsScheduledTasksCommand command)
			throws SharedException {

		log.trace("entering");
		NewsScheduledTasksCommandReturnValue ret = new NewsScheduledTasksCommandReturnValue();
		try {
			switch(command.getMode()) {
			case NewsScheduledTasksCommand.MODE_RESET_DIGEST_FREQUENCY : resetDigestFrequency(command, ret); break;
			case NewsScheduledTasksCommand.MODE_LOAD_BALANCE_EMAIL_DIGEST : loadbalanceEmailDigest(command, ret); break;
			default:
				String error = "Mode " + command.getMode() + " is unknown.";
				log.error(error);
				ret.setErrorMessage(error);
			}
		}
		catch (Exception e) {
			// Both task methods catch their own exceptions, so this handler mainly sees failures
			// raised while reading the mode or dispatching; the first SharedException argument is
			// passed as an empty string.
			throw new SharedException("", "Could not perform the action: " + e.getMessage());
		}
		log.trace("leaving");
		return ret;
	}

	/**
	 * The change-log entry is written only after the MBean call succeeds; if writing the log
	 * throws, the catch below still reports it as a load-balancing failure, although the balancing
	 * has already run.
	 */
	private void loadbalanceEmailDigest(NewsScheduledTasksCommand command, NewsScheduledTasksCommandReturnValue ret) {
		log.trace("entering");

		try {
			int result = newsEmailDigestMBean.loadBalanceEmailDigest();
			// The count of reassigned addresses goes both to the return value and into the log
			// text; for a result of 12 the entry reads "Activated load balancing ... <b>12</b>
			// email addresses have been reassigned ...".
			ret.setLoadBalancedEmails(result);

			applicationLoggingService.logChanges(
					command.getLogDescription(),
					command.getLogUser(),
					new Date(),
					command.getLogComment(),
					"Activated load balancing for email addresses. <b>" + result + "</b> email addresses have been reassigned to different email address groups."
				);

		}
		catch (Exception e) {
			log.error(e.getMessage(), e);
			ret.setErrorMessage("Could not load balance the email adresses: " + e.getMessage());
		}

		log.trace("leaving");
	}

	private void resetDigestFrequency(NewsScheduledTasksCommand command, NewsScheduledTasksCommandReturnValue ret) {
		log.trace("entering(" + command.getFeatures() + ")");

		List<String> successFeatures = new ArrayList<String>();
		// Each feature is reset on its own, so one failing feature does not stop the loop for the
		// rest.
		for(String feature : command.getFeatures()) {
			try {
				log.trace("Resetting " + feature + "...");
				int result = newsEmailDigestMBean.resetDigestFrequencyDefaultsForUsers(feature);
				// Only a result of exactly 1 counts as success; any other value is just traced and
				// the feature is left out of the change log.
				if(result == 1) {
					successFeatures.add(feature);
				}
				else {
					log.trace("Returned 0.");
				}
			}
			catch (Exception e) {
				// Errors accumulate as one "<br>" segment per failed feature, appended to whatever
				// message the return value already holds.
				ret.setErrorMessage(ret.getErrorMessage() + "<br>Could not reset digest frequency for feature " + feature);
				log.error(e.getMessage(), e);
			}
		}

		// One combined change-log entry covers all successful features, printed through the list's
		// toString; for features [a, b, c] where a returns 1, b returns 0 and c throws, the entry
		// reads "<b>[a]</b>" and the error message gets one segment for c.
		if(successFeatures.size() > 0) {
			applicationLoggingService.logChanges(
					command.getLogDescription(),
					command.getLogUser(),
					new Date(),
					command.getLogComment(),
					"Reset digest frequency default for <b>" + successFeatures + "</b>."
				);
		}
		else {
			// Also reached when the feature list is empty or when every call returned something
			// other than 1.
			log.info("No features have been reset because of errors.");
		}
		log.trace("leaving");
	}

}
