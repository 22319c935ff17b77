/*
 * Runs stored backup schedules on in-process timers: each schedule is loaded by id, and once its
 * fire time has passed this process takes a database lock, exports the configured communities into
 * a dated folder, prunes old backup folders, computes the next fire time and saves the schedule
 * back. A one-shot daemon Timer then reloads the schedule by id at that next time, so a running
 * schedule keeps re-arming itself. startAllSchedules arms every stored schedule and
 * releaseAllLocks clears every lock flag; a failure on one id is logged and does not stop the
 * others.
 */
package de.ralbevia.connections.adminui.service.impl;

import de.ralbevia.connections.adminui.SystemInfo;
import de.ralbevia.connections.adminui.exception.ExportProperties;
import de.ralbevia.connections.adminui.exception.NotFoundException;
import de.ralbevia.connections.adminui.service.ApplicationLoggingService;
import de.ralbevia.connections.adminui.service.ApplicationModelService;
import de.ralbevia.connections.adminui.service.ExportService;
import de.ralbevia.connections.adminui.service.ScheduleDBService;
import de.ralbevia.connections.adminui.service.ScheduleService;
import de.ralbevia.connections.adminui.shared.to.ContentBackupSchedulerTO;
import de.ralbevia.connections.adminui.shared.to.generic.AbstractTO;
import de.ralbevia.connections.adminui.shared.to.generic.CATSchedulerTO;
import de.ralbevia.connections.adminui.shared.utils.DateParser;

import java.io.File;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service("scheduleService")
@Scope("singleton")
public class ScheduleServiceImpl implements ScheduleService {
	
	private Log log = LogFactory.getLog(this.getClass());
	
	@Autowired
	protected ScheduleDBService scheduleDBService;
	@Autowired
	protected ApplicationLoggingService applicationLoggingService;
	@Autowired
	protected ApplicationModelService applicationModelService;
	@Autowired
	protected ExportService exportService;
	
	public void releaseAllLocks() {
		log.trace("entering");
		List<Long> scheduleIds = scheduleDBService.getAllScheduleIDs();
		for (Long id : scheduleIds) {
			try {
				scheduleDBService.setScheduleLock(id, false);
			} catch (Exception e) {
				log.error(e.getMessage(), e);
			}
		}
		log.trace("leaving");
	}
	
	public void startAllSchedules() {
		log.trace("entering");
		List<Long> scheduleIds = scheduleDBService.getAllScheduleIDs();
		for (Long id : scheduleIds) {
			try {
				startSchedule(id);
			} catch (Exception e) {
				log.error(e.getMessage(), e);
			}
		}
		log.trace("leaving");
	}

	/**
	 * Reloads the schedule from the database, so a timer run works on the currently stored values
	 * rather than on the object captured when the timer was set.
	 */
	private void startSchedule(long schedulerId) throws Exception {
		log.trace("entering(" + schedulerId + ")");
		CATSchedulerTO s = scheduleDBService.getSchedule(schedulerId, false);
		startSchedule(s);
		log.trace("leaving");
	}
	
	/**
	 * Dispatches on the runtime type; only ContentBackupSchedulerTO is executed, and any other
	 * type yields an error text instead of an exception. The returned string becomes the schedule
	 * error, with empty meaning success.
	 */
	private String executeSchedule(CATSchedulerTO schedule, long currentTime) throws Exception {
		if (schedule == null)
			return "Execute Schedule: s is null.";
		if (schedule instanceof ContentBackupSchedulerTO) {
			return executeContentBackupScheduler((ContentBackupSchedulerTO)schedule, currentTime);
		} else {
			return "Unknown scheduler class " + schedule.getClass();
		}
	}

	private String executeContentBackupScheduler(ContentBackupSchedulerTO schedule, long currentTime) throws Exception {
		log.trace("entering(" + schedule + ")");
		StringBuilder error = new StringBuilder();
		// The CAT content directory only gates the run; the export target is replaced below by a
		// subfolder of the schedule's own export directory.
		File targetDirectory = new File(SystemInfo.getCatDirectory());
		if (!targetDirectory.isDirectory()) {
			return "No CAT Content Directory set.";
		}
		String catVersion = applicationModelService.getSystemControlValue("catVersion");
		String username = getApplicationLoggingUsername(schedule);
		String connectionsHostname = this.applicationModelService.getUrlBase();
		ExportProperties props = new ExportProperties(catVersion, username, connectionsHostname);
		// One folder per run, named from the run time via DateParser, so a run's exports sit
		// together and are pruned as one entry.
		targetDirectory = new File(schedule.getExportDirectory(), DateParser.longTimeToDate(currentTime));
		if (!targetDirectory.exists())
			targetDirectory.mkdirs();
		if ("communities".equals(schedule.getFeature())) {
			for (AbstractTO backupItem : schedule.getBackupItems()) {
				try {
					File f = exportService.exportCommunities(backupItem.getUid(), true, props, targetDirectory, true);
					log.info("Scheduler " + schedule + ": Successfully started exporting community " + backupItem.getUid() + " to " + f.getAbsolutePath());
				} catch (Exception e) {
					log.error(e.getMessage(), e);
					// Errors are collected per item so one failed community does not stop the
					// others; the messages are joined with <br>.
					error.append(e.getMessage() + "<br>");
				}
			}
		} else {
			error.append("Unknown feature " + schedule.getFeature());
		}
		// Clean up old backups, keeping the newest ones
		if (schedule.getNumberLogs() > -1) {
			File[] backups = new File(schedule.getExportDirectory()).listFiles();
			// Keeps numberLogs + 1 entries, counting the folder just written: numberLogs 3 with 6
			// entries sorts newest first and deletes those at indexes 4 and 5. A value below 0
			// skips pruning.
			if (backups.length > schedule.getNumberLogs() + 1) {
				List<File> files = new ArrayList<File>();
				for (File child : backups)
					files.add(child);
				Collections.sort(files, new Comparator<File>() {
					@Override
					public int compare(File o1, File o2) {
						// Sorts newest first. The long difference is clamped before the cast
						// because a plain int cast of a gap such as 2^32 ms wraps to 0 and would
						// lose the order.
						long ret = o2.lastModified() - o1.lastModified();
						if (ret > Integer.MAX_VALUE)
							return Integer.MAX_VALUE;
						if (ret < Integer.MIN_VALUE)
							return Integer.MIN_VALUE;
						return (int)ret;
					}
				});
				for (int i = schedule.getNumberLogs() + 1; i < files.size(); i++) {
					File f = files.get(i);
					if (deleteFolderAndChildren(f)) {
						log.info("Deleted old backup " + f);
					} else {
						log.error("Could not delete old backup " + f);
					}
				}
			}
		}
		log.trace("leaving: " + error);
		return error.toString();
	}

	/**
	 * Deletes depth first; &= keeps trying every child after a failure, and a directory is removed
	 * only once all its children are gone. A path that is neither file nor directory returns
	 * false.
	 */
	private boolean deleteFolderAndChildren(File file) {
		if (file.isFile()) {
			return file.delete();
		} else if (file.isDirectory()) {
			boolean childrenDeleted = true;
			for (File child : file.listFiles())
				childrenDeleted &= deleteFolderAndChildren(child);
			if (childrenDeleted)
				return file.delete();
			log.error("Could not delete all children of " + file.getAbsolutePath());
			return false;
		} else {
			log.info("Unknown file type, neither file nor directory: " + file.getAbsolutePath());
			return false;
		}
	}

	/**
	 * The same text serves as the export user and as the user of error log entries.
	 */
	private String getApplicationLoggingUsername(CATSchedulerTO schedule) {
		return "Regular Backup Schedule " + schedule;
	}

	/**
	 * A fire time still in the future is left untouched, so only a due schedule is advanced.
	 */
	private void updateNextFiretime(CATSchedulerTO schedule, long currentTime) throws ParseException {
		if (schedule.getNextFireTime() > currentTime)
			return;
		schedule.setNextFireTime(getNextFiretime(schedule, currentTime));
	}

	/**
	 * Does nothing for a schedule that is not running, and returns without arming a timer if
	 * saving fails twice.
	 */
	public void startSchedule(final CATSchedulerTO schedule) throws NotFoundException {
		log.trace("entering(" + schedule + ")");
		if (!schedule.isRunning())
			return;
		long currentTime = System.currentTimeMillis();
		if (currentTime > schedule.getNextFireTime()) {// Time to do something!
			// The database lock decides which process runs a due schedule; a process that does not
			// get it only advances its in-memory fire time, without executing or saving, and still
			// arms its timer.
			boolean locked = scheduleDBService.getSchedulerLock(schedule.getId());
			if (locked) {
				try {
					schedule.setError(executeSchedule(schedule, currentTime));
				} catch (Exception e) {
					log.error(e.getMessage(), e);
					schedule.setError("Executing schedule: " + e.getMessage());
				}
				try {
					updateNextFiretime(schedule, currentTime);
				} catch (Exception e) {
					log.error(e.getMessage(), e);
					schedule.setError("Could not calculate next firetime - disable the scheduler! Error: " + e.getMessage());
					// A fire time that cannot be computed stops the schedule, so no timer is armed
					// below.
					schedule.setRunning(false);
				}
				// Only failed runs produce an application log entry.
				if (!schedule.getError().isEmpty()) {
					applicationLoggingService.logChanges("Execute CAT Scheduler", getApplicationLoggingUsername(schedule), new Date(), "Automatically generated log entry", "Error while running scheduler " + schedule + ": " + schedule.getError());
				}
				try {
					// Saving stores the error, running flag and new fire time; a failed save is
					// retried once.
					scheduleDBService.addEditSchedule(false, schedule);
				} catch (Exception e) {
					log.error(e.getMessage(), e);
					try {
						scheduleDBService.addEditSchedule(false, schedule);
					} catch (Exception e1) {
						log.error(e1.getMessage(), e1);
						return;
					}
				}
			} else {
				log.info("Another JRE has already aquired the lock for scheduler " + schedule);
				schedule.setNextFireTime(getNextFiretime(schedule, currentTime));
			}
		}
		if (schedule.isRunning()) {
			// The delay is measured from the time taken on entry, not from the end of execution.
			long delay = schedule.getNextFireTime() - currentTime;
			log.trace("Set up timer for " + new Date(schedule.getNextFireTime()));
			// A daemon Timer per firing; its single task cancels the Timer afterwards so the
			// thread ends.
			final Timer t = new Timer(true);
			t.schedule(new TimerTask() {
				@Override
				public void run() {
					try {
						startSchedule(schedule.getId());
					} catch (Exception e) {
						log.error(e.getMessage(), e);
					} finally {
						t.cancel();
					}
				}
			}, delay);
		}
		log.trace("leaving");
	}

	public long getNextFiretime(CATSchedulerTO schedule, long currentTime) {
		log.trace("entering(" + schedule + "," + currentTime + ")");
		// Starts from currentTime's date set to the schedule's hour and minute with zero seconds.
		Calendar nextFire = Calendar.getInstance();
		nextFire.setTimeInMillis(currentTime);
		nextFire.set(Calendar.HOUR_OF_DAY, schedule.getHour());
		nextFire.set(Calendar.MINUTE, schedule.getMinute());
		nextFire.set(Calendar.SECOND, 0);
		nextFire.set(Calendar.MILLISECOND, 0);
		switch (schedule.getFrequency()) {
			case 1: // daily
				// Daily: for 02:30 with currentTime at 10:00, today's 02:30 is not after now, so
				// the result is tomorrow at 02:30.
				if (nextFire.getTimeInMillis() <= currentTime)
					nextFire.add(Calendar.DAY_OF_MONTH, 1);
				break;
			case 2: // weekly
				int calendarWeekday = -1;
				// Maps day 1 to 6 to Calendar MONDAY to SATURDAY by adding 1, and 7 to SUNDAY, so
				// the schedule counts Monday as 1.
				switch (schedule.getDay()) {
					case 7:
						calendarWeekday = Calendar.SUNDAY;
						break;
					default:
						calendarWeekday = schedule.getDay() + 1;
						break;
				}
				nextFire.set(Calendar.DAY_OF_WEEK, calendarWeekday);
				// Setting DAY_OF_WEEK moves within the current calendar week, so a time at or
				// before currentTime is pushed one week on.
				if (currentTime >= nextFire.getTimeInMillis())
					nextFire.add(Calendar.DAY_OF_MONTH, 7);
				break;
			default:
				// For any other frequency the result is today's hour and minute, which may lie
				// before currentTime.
				log.error("Invalid frequency " + schedule.getFrequency());
		}
		log.trace("leaving");
		return nextFire.getTimeInMillis();
	}

}
