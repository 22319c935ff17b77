package de.ralbevia.connections.adminui.service.impl;

import de.ralbevia.connections.adminui.SQLHelper;
import de.ralbevia.connections.adminui.openjpa.model.LogEntry;
import de.ralbevia.connections.adminui.service.ApplicationLoggingService;
import de.ralbevia.connections.adminui.shared.to.FilterTO;
import de.ralbevia.connections.adminui.shared.to.LogHistoryTO;
import de.ralbevia.connections.adminui.shared.utils.DateParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;
import javax.persistence.TemporalType;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Transactional(value = "txManager")
@Service("applicationLoggingService")
@Scope("singleton")
public class ApplicationLoggingServiceImpl implements ApplicationLoggingService {

	private Log log = LogFactory.getLog(getClass());

	/**
	 * Each entry stores at most this many characters of comment and of information; the rest goes
	 * into continuation entries written by recursive calls.
	 */
	private static final int COMMENT_CAP = 1800;
	private static final int INFO_CAP = 1800;

	@PersistenceContext(unitName = "cat")
	protected EntityManager em;


	/**
	 * Logs a change as one or more log entries.
	 * 
	 * @param description
	 *            The absolutely necessary description of the actions taken
	 * @param user
	 *            The application user account triggering the event, or null to use a dummy user
	 * @param comment
	 *            An optional free text user comment
	 * @param information
	 *            The additional optional data containing the data to be logged. Long data shall be automatically split into multiple
	 *            entries
	 */
	@Override
	public void logChanges(String description, String user, Date date, String comment, String information) {
		log.trace("in logChanges(" + description + ", " + user + ", " + date + ", " + comment + ", " + information + ")");

		if (log.isDebugEnabled()) {
			StringBuffer buff = new StringBuffer("logChanges");
			buff.append(" - description: ");
			buff.append(description);
			buff.append(" - user: ");
			buff.append(user);
			log.debug(buff.toString());
		}
		if (description == null) {
			description = "";
		}
		if (user == null) {
			user = "Unknown";
		}
		if (comment == null) {
			comment = "";
		}
		if (information == null) {
			information = "";
		}

		final LogEntry historyCapped = new LogEntry();
		// An empty user is stored as "Unknown" just like null.
		historyCapped.setApplicationUser(user.equals("") ? "Unknown" : user);
		if (date == null) {
			date = new Date(System.currentTimeMillis());
		}
		historyCapped.setDate(date);
		// The description is cut at 2048 characters and never continued; every continuation entry
		// repeats the same cut description.
		historyCapped.setDescription(description.substring(0, Math.min(description.length(), 2048)));
		historyCapped.setComment(comment.substring(0, Math.min(comment.length(), COMMENT_CAP)));

		String info = information.substring(0, Math.min(information.length(), INFO_CAP));
		String lowercase = info.toLowerCase();
		// balance table markup broken by capping
		if (lowercase.contains("<table") && !lowercase.contains("</table>")) {
			info += "</table>";
		}
		if (!lowercase.contains("<table") && lowercase.contains("</table>")) {
			info = "<table border='1'>" + info;
		}

		historyCapped.setInformation(info);

		em.persist(historyCapped);

		// If this is a very long log entry: remove the info that was
		// capped and log the rest.
		final String logDate = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(date);
		if (information.length() > INFO_CAP) {
			information = information.substring(INFO_CAP);
			// The prefix counts against the next entry's cap: it is 55 characters, so 4000
			// characters of information give entries holding 1800, 1745 and 455 original
			// characters.
			information = "Continuation of log entry " + logDate + "<br>--<br>" + information;
			// Comment overflow rides along with the information continuation instead of getting
			// its own entry.
			comment = (comment.length() > COMMENT_CAP) ? comment.substring(COMMENT_CAP) : "";
			logChanges(description, user, date, comment, information);
		} else if (comment.length() > COMMENT_CAP) {
			information = "New logentry to retain rest of user comment logged with logentry " + logDate;
			logChanges(description, user, date, comment.substring(COMMENT_CAP), information);
		}
	}

	/**
	 * Removes all old logs in the log history.
	 */
	@Override
	public void removeOldLogs() {
		em.createQuery("delete from LogHistory").executeUpdate();
	}

	private static LogHistoryTO getLogHistoryTO(LogEntry latestLogHistory) {
		Date jpalogDate = latestLogHistory.getDate();
		String dateStr = "Date not found";

		// A missing date is shown as the current time rather than left empty.
		if (jpalogDate == null) {
			jpalogDate = (new Date());
		}
		dateStr = DateParser.longTimeToTimestamp(jpalogDate.getTime());
		final LogHistoryTO logHistoryTO = new LogHistoryTO(latestLogHistory.getUid() == null ? 0L : latestLogHistory.getUid().longValue(),
				latestLogHistory.getApplicationUser() == null ? "" : latestLogHistory.getApplicationUser(), dateStr, latestLogHistory
						.getDescription() == null ? "" : latestLogHistory.getDescription(),
				jpalogDate);
		logHistoryTO.setComment(latestLogHistory.getComment() == null ? "" : latestLogHistory.getComment());
		logHistoryTO.setInformation(latestLogHistory.getInformation() == null ? "" : latestLogHistory.getInformation());
		return logHistoryTO;
	}

	/**
	 * Retrieves a list of log history entries.
	 * 
	 * @param filter
	 *            The filter used to limit the query
	 * @param startPage
	 *            The index of the first entry to retrieve
	 * @param pageSize
	 *            The amount of logs per page
	 * @return The list of log history entries found
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List<LogHistoryTO> getLogs(FilterTO filter, int startPage, int pageSize) {
		log.trace("entering(" + filter + "," + startPage + "," + pageSize + ")");

		final Query q = createQuery(filter, startPage, pageSize, false);
		List<LogEntry> results = q.getResultList();
		final List<LogHistoryTO> ret = new ArrayList<LogHistoryTO>();
		for (LogEntry entry : results) {
			ret.add(getLogHistoryTO(entry));
		}
		log.trace("leaving " + ret.size());
		return ret;

	}

	/**
	 * count=true selects count(g) without ORDER BY; startPage and pageSize of 0 or less leave the
	 * query unpaged.
	 */
	private Query createQuery(FilterTO filter, int startPage, int pageSize, boolean count) {
		final StringBuilder sqlString = new StringBuilder("SELECT ");

		if (count) {
			sqlString.append("count(g )");
		} else {
			sqlString.append("g");
		}

		sqlString.append(" FROM LogEntry g");

		if ((filter != null) && (!filter.isEmpty())) {
			sqlString.append(" WHERE " + parseFilter(filter));
		}

		if (!count) {
			sqlString.append(" ORDER BY g.date DESC");
		}

		final String qlString = sqlString.toString();
		log.trace("SQL: " + qlString);

		final Query q = em.createQuery(qlString);

		// Binds the placeholders parseFilter wrote. "type" holds epoch milliseconds; a createDate
		// key holds a comparator character then milliseconds, so key createDateFrom with ">1000"
		// binds :createDateFrom. TemporalType.DATE compares without time of day.
		if (filter != null) {
			for (String key : filter.keySet()) {
				if ("type".equals(key)) {
					Date t = new Date(Long.parseLong(filter.get(key)));
					q.setParameter("filterTypeDate", t, TemporalType.DATE);
				} else if (key.contains("createDate")) {
					Date t = new Date(Long.parseLong(filter.get(key).substring(1)));
					q.setParameter("createDate" + key.substring("createDate".length()), t, TemporalType.DATE);
				}
			}
		}

		// startPage is a row offset for setFirstResult, not a page number.
		if (startPage > 0) {
			q.setFirstResult(startPage);
		}

		if (pageSize > 0) {
			q.setMaxResults(pageSize);
		}
		return q;
	}

	/**
	 * Parses filterstrings and turns them into proper SQL queries syntaxes
	 */
	private String parseFilter(FilterTO filter) {

		List<String> andList = new ArrayList<String>();

		for (String key : filter.keySet()) {
			String value = filter.get(key);
			if (key.contains("name")) {
				value = SQLHelper.escapeStringAndWildcards(value.toLowerCase());
				// The same lowercased pattern is matched against user, information and
				// description.
				andList.add("(lower(g.applicationUser) LIKE '" + value + "' OR " + "lower(g.information) LIKE '" + value + "' OR "
						+ "lower(g.description) LIKE '" + value + "')");
			} else if (key.contains("createDate")) {
				final String comparator = value.substring(0, 1);
				final String suffix = key.substring("createDate".length());
				// Comparator and suffix are spliced into the query text, so only one of <, > or =
				// and word characters pass; an empty value throws before this check.
				if (!"<>=".contains(comparator) || !suffix.matches("\\w*")) {
					throw new IllegalArgumentException("Invalid date filter: " + key);
				}
				andList.add("g.date " + comparator + ":createDate" + suffix);
			} else if ("type".equals(key)) {
				andList.add("g.date > :filterTypeDate");
			}
		}

		StringBuilder ret = new StringBuilder();
		for (String s : andList) {
			ret.append((ret.length() == 0 ? "" : " AND ") + s);
		}
		return ret.toString();
	}

	/**
	 * Counts the log history entries matching the filter.
	 * 
	 * @param filter
	 *            The filter used to limit the query
	 * @return The number of log history entries found
	 */
	@SuppressWarnings("unchecked")
	@Override
	public int getLogsCount(FilterTO filter) {
		log.trace("entering(" + filter + ")");

		final Query q = createQuery(filter, 0, 0, true);
		final List<Long> ret = q.getResultList();

		if ((ret == null) || ret.isEmpty()) {
			return 0;
		} else {
			final long count = ret.get(0);
			return (int) count;
		}
	}
}
