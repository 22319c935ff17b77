/*
 * Fetches one page of application log entries plus the total count for the admin UI's log view.
 * The first filter from the command is adjusted in place: the name search gets a leading wildcard
 * and, for time-limited modes, a cutoff in epoch milliseconds is added. The same filter then goes
 * to both the page query and the count query, so the two agree. Any failure, including an unknown
 * mode, ends up as the error message of the returned value.
 */
package de.ralbevia.connections.adminui.command;

import de.ralbevia.base.gwt.command.shared.Procedure;
import de.ralbevia.connections.adminui.openjpa.model.ConfigurationProperty;
import de.ralbevia.connections.adminui.service.ApplicationLoggingService;
import de.ralbevia.connections.adminui.shared.command.logs.GetApplicationLoggingCommand;
import de.ralbevia.connections.adminui.shared.command.logs.GetApplicationLoggingCommandReturnValue;
import de.ralbevia.connections.adminui.shared.to.ConfigurationPropertyTO;
import de.ralbevia.connections.adminui.shared.to.FilterTO;
import de.ralbevia.connections.adminui.shared.to.LogHistoryTO;

import java.util.Date;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class GetApplicationLoggingCommandImpl implements
		Procedure<GetApplicationLoggingCommand, GetApplicationLoggingCommandReturnValue> {
	@Autowired
	private ApplicationLoggingService applicationLoggingService;

	private Log log = LogFactory.getLog(this.getClass());

	private static final long oneDay = 86400000; // 1000l*60*60*24
	private static final long oneWeek = 604800000; // 1000l*60*60*24*7
	/**
	 * Thirty days, so the month window has a fixed length regardless of calendar months.
	 */
	private static final long oneMonth = 2592000000l; // 1000l*60*60*24*30

	@Override
	public GetApplicationLoggingCommandReturnValue execute(GetApplicationLoggingCommand command){
		GetApplicationLoggingCommandReturnValue returnedValue = new GetApplicationLoggingCommandReturnValue();
		try {
			// Without filters an empty FilterTO is used, so the queries are limited only by a
			// possible date cutoff.
			FilterTO filter = command.getFilters().size() > 0 ? command.getFilters().get(0) : new FilterTO();
				String textSearch = filter.get("name");
				// A search such as "smith" becomes "*smith"; empty text or text already starting
				// with '*' is left alone.
				if (textSearch != null && !textSearch.isEmpty()
						&& textSearch.charAt(0) != '*') {
					filter.put("name", '*' + textSearch);
				}

				// This is now, cut to local midnight, plus one day, so it is the start of tomorrow.
				// At 10:00 on day D, mode 0 starts at midnight of D and mode 1 at midnight of D-1.
				Date today = new Date(System.currentTimeMillis());
				today = new Date(new Date(today.getYear(), today.getMonth(),
						today.getDate()).getTime() + oneDay);

				String limitDate = null;

				switch (command.getMode()) {
				case GetApplicationLoggingCommand.MODE_MOST_RECENT:
					limitDate = "" + (today.getTime() - oneDay);
					break;
				case GetApplicationLoggingCommand.MODE_YESTERDAY:
					limitDate = "" + (today.getTime() - 2 * oneDay);
					break;
				case GetApplicationLoggingCommand.MODE_LAST_WEEK:
					// At 10:00 on day D the week window starts at midnight of D-6, and the month
					// window in the next case at midnight of D-29.
					limitDate = "" + (today.getTime() - oneWeek);
					break;
				case GetApplicationLoggingCommand.MODE_LAST_MONTH:
					limitDate = "" + (today.getTime() - oneMonth);
					break;
				case GetApplicationLoggingCommand.MODE_ALL:
					// No need to do anything the default is to return all the
					// logs recorded
					break;
				default:
					throw new Exception("Unknown command mode " + command.getMode());
				}

				// The cutoff is written under the "type" key as a decimal string; MODE_ALL leaves
				// that key as it came in.
				if (limitDate != null) {
					filter.put("type", limitDate);
				}

				List<LogHistoryTO> ret = applicationLoggingService.getLogs(filter,
						command.getStart(), command.getPageSize());
				// The count uses the same modified filter, so totalRows covers all matching
				// entries, not just this page.
				returnedValue.setTotalRows(applicationLoggingService.getLogsCount(filter));
				log.trace("Returned " + ret.size() + " log entries.");
				returnedValue.setFeatures(ret);
			
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			returnedValue.setErrorMessage("Could not load the logs: " + e.getMessage());
		}
		return returnedValue;
	}
	
	private ConfigurationPropertyTO getConfigurationPropertyTO(
			ConfigurationProperty p, Date date) {
		if (p != null) {
			ConfigurationPropertyTO configurationPropertyTO = new ConfigurationPropertyTO(
					p.getUid(), p.getName(), p.getType(), date);
			configurationPropertyTO.setValue(p.getValue());
			return configurationPropertyTO;
		}
		return null;
	}

}
