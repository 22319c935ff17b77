/*
 * Manages content backup schedules and the backup zip files they produce. Depending on the mode it
 * loads paged schedules, adds or edits a schedule and starts it, deletes schedules, lists the
 * backups for one item, or deletes backup files. execute stores the command in a field, and the
 * helpers read paging, filters and the log description, user and comment from that field. The bean
 * has no prototype scope, so it is a shared singleton, and execute is synchronized to keep the
 * stored command consistent. Every exception is logged and appended to the return value's error
 * message.
 */
package de.ralbevia.connections.adminui.command.content;

import de.ralbevia.base.gwt.command.shared.Procedure;
import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.SystemInfo;
import de.ralbevia.connections.adminui.exception.NotFoundException;
import de.ralbevia.connections.adminui.service.ApplicationLoggingService;
import de.ralbevia.connections.adminui.service.ScheduleDBService;
import de.ralbevia.connections.adminui.service.ScheduleService;
import de.ralbevia.connections.adminui.shared.command.contentManage.ContentBackupSchedulerCommand;
import de.ralbevia.connections.adminui.shared.command.contentManage.ContentBackupSchedulerCommandReturnValue;
import de.ralbevia.connections.adminui.shared.to.ContentBackupSchedulerTO;
import de.ralbevia.connections.adminui.shared.to.FileTO;
import de.ralbevia.connections.adminui.shared.to.generic.AbstractTO;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ContentBackupSchedulerCommandImpl implements Procedure<ContentBackupSchedulerCommand, ContentBackupSchedulerCommandReturnValue>
{
	protected Log log = LogFactory.getLog(getClass());

	/**
	 * Set at the start of each execute call and read by every helper; it is valid only during that
	 * synchronized call.
	 */
	private ContentBackupSchedulerCommand command;

	@Autowired
	protected ApplicationLoggingService applicationLoggingService;

	@Autowired
	protected ScheduleDBService scheduleDBService;

	@Autowired
	protected ScheduleService scheduleService;

	@Override
	public synchronized ContentBackupSchedulerCommandReturnValue execute(ContentBackupSchedulerCommand command) throws SharedException
	{
		ContentBackupSchedulerCommandReturnValue ret = new ContentBackupSchedulerCommandReturnValue();
		this.command = command;

		try
		{
			switch (command.getMode())
			{
			case ContentBackupSchedulerCommand.MODE_LOAD:
				loadSchedulers(ret);
				break;
			case ContentBackupSchedulerCommand.MODE_EDIT:
			case ContentBackupSchedulerCommand.MODE_ADD:
			{
				// Only the first schedule is added or edited; for example, in a list of three only
				// index 0 is used.
				if (command.getSchedules().isEmpty())
					throw new Exception("There are no schedules to add or edit.");
				addEditScheduler(command.getMode() == ContentBackupSchedulerCommand.MODE_ADD, command.getSchedules().get(0),
						ret);
				break;
			}
			case ContentBackupSchedulerCommand.MODE_DELETE:
				deleteSchedules(command.getSchedules(), ret);
				break;
			case ContentBackupSchedulerCommand.MODE_LOAD_BACKUPS:
				List<ContentBackupSchedulerTO> schedules = command.getSchedules();
				if (schedules == null || schedules.isEmpty())
					throw new Exception("There is no schedule set to load.");
				loadBackups(schedules.get(0), ret);
				break;
			case ContentBackupSchedulerCommand.MODE_DELETE_BACKUPS:
				schedules = command.getSchedules();
				if (schedules == null || schedules.isEmpty())
					throw new Exception("There is no schedule set with items to delete.");
				// Only the backup items of the first schedule are deleted.
				deleteBackups(schedules.get(0).getBackupItems(), ret);
				break;
			default:
				// An unknown mode becomes an exception, so it reaches the caller as an error
				// message.
				throw new Exception("Unknown ContentBackupSchedulerCommand mode '" + command.getMode() + "'");
			}
		}
		catch (Exception e)
		{
			log.error(e.getMessage(), e);
			ret.setErrorMessage(ret.getErrorMessage() + "<br>" + e.getMessage());
		}

		return ret;
	}

	private void deleteBackups(List<AbstractTO> filesToDelete, ContentBackupSchedulerCommandReturnValue ret) throws IOException
	{
		log.trace("entering("+filesToDelete.size()+")");

		List<String> success = new ArrayList<String>();
		List<String> failure = new ArrayList<String>();
		// the schedules' export directories, in which the backups are listed, lie in this directory
		String backupDirectory = new File(SystemInfo.getCatDirectory() + SystemInfo.DIRECTORY_RELATIVE_BACKUPS).getCanonicalPath() + File.separator;
		
		for (AbstractTO item : filesToDelete)
		{
			if (!(item instanceof FileTO))
			{
				log.info("Item " + item + " is not a FileTO.");
				continue;
			}
			
			FileTO file = (FileTO) item;

			String systemPath = file.getFileSystemUrl();
			File systemFile = new File(systemPath);
			// Canonicalizing resolves ".." and symbolic links, so a path such as
			// "backups/../other/f.zip" fails this check.
			if (!systemFile.getCanonicalPath().startsWith(backupDirectory))
			{
				String error = "File '" + systemFile.getAbsolutePath() + "' is not located in the backup directory.";
				log.error(error);
				ret.setErrorMessage(ret.getErrorMessage() + error + "<br>");
				failure.add(systemFile.getName());
				continue;
			}
			if (!systemFile.exists())
			{
				String error = "File '" + systemFile.getAbsolutePath() + "' does not exist.";
				log.error(error);
				ret.setErrorMessage(ret.getErrorMessage() + error + "<br>");
				failure.add(systemFile.getName());
				continue;
			}
			
			boolean deleted = systemFile.delete();
			if (deleted)
				success.add(systemFile.getName());
			else
			{
				String error = "File " + systemFile + " could not be deleted.";
				log.error(error);
				ret.setErrorMessage(ret.getErrorMessage() + error + "<br>");
				failure.add(systemFile.getName());
			}
		}
		
		// The change log lists only deleted files. When some deletions also failed, the successes
		// are appended to the error message so the user sees both outcomes.
		if (!success.isEmpty())
		{
			applicationLoggingService.logChanges(command.getLogDescription(), command.getLogUser(), new Date(), command.getLogComment(),
					"Deleted backup files " + success);
			if (!failure.isEmpty())
				ret.setErrorMessage(ret.getErrorMessage() + "Successfully deleted <b>" + success + "</b>");
		}

		log.trace("leaving success:" + success.size()+", failure:" +failure.size());
	}

	private void loadBackups(ContentBackupSchedulerTO schedule, ContentBackupSchedulerCommandReturnValue ret) throws Exception
	{
		log.trace("entering(" + schedule + ")");

		ContentBackupSchedulerTO retSchedule = new ContentBackupSchedulerTO();
		// The returned schedule is added before the checks below, so an error still leaves an
		// empty schedule in features.
		ret.getFeatures().add(retSchedule);

		List<AbstractTO> backupItems = schedule.getBackupItems();
		if (backupItems == null || backupItems.isEmpty())
			throw new Exception("There is no details backup item set.");

		AbstractTO item = backupItems.get(0);
		log.trace("Loading backups for " + item);

		// now look which backups exist for this item
		String itemNameBackupFile = item.getName().replaceAll("\\W", "");

		File directory = new File(schedule.getExportDirectory());
		if (!directory.exists())
		{
			throw new Exception("Export directory '" + directory + "' (" + schedule.getExportDirectory() + ") does not exist.");
		}

		// iterate over all dates in this directory
		for (File subdir : directory.listFiles())
		{
			if (!subdir.isDirectory())
			{
				continue;
			}
			// the subdirectory name is the date
			String date = subdir.getName();
			for (File backupZip : subdir.listFiles())
			{
				String fileName = backupZip.getName();
				int underscoreIndex = fileName.indexOf('_');
				if (underscoreIndex == -1)
					log.trace("Filename '" + fileName + "' does not contain an underscore.");
				else
				{
					// File names are expected to be a prefix, an underscore, the item name, one
					// separator and then the date folder's name. Starting the search two
					// characters after the underscore requires at least one character of item
					// name. For example, in folder "D" the file "x_MyWiki1_D.zip" has its
					// underscore at 1 and the date at 10, and substring(2, 9) gives "MyWiki1".
					int dateIndex = fileName.indexOf(date, underscoreIndex + 2);
					if (dateIndex == -1)
						log.trace("Filename '" + fileName + "' does not contain the download date...");
					else
					{
						String itemInFilename = fileName.substring(underscoreIndex + 1, dateIndex - 1);
						if (itemNameBackupFile.equalsIgnoreCase(itemInFilename))
						{
							FileTO backupFile = new FileTO();
							retSchedule.getBackupItems().add(backupFile);

							String relativePath = backupZip.getAbsolutePath();
							// Keeps everything after the first "backups" in the path; for example
							// "/a/backups/D/f.zip" becomes "/D/f.zip".
							relativePath = relativePath.substring(relativePath.indexOf("/backups".substring(1)) + "/backups".length() - 1);
							// The one-argument URLEncoder.encode uses the platform's default
							// charset.
							String downloadUrl = "/cat/app/download?backup=true&filename=" + URLEncoder.encode(relativePath);

							// The uid field carries an HTML download link for display instead of
							// an id.
							backupFile.setUid("<a href='" + downloadUrl + "' target='_blank'>download</a>");
							backupFile.setName(backupZip.getName());
							backupFile.setFileSystemUrl(backupZip.getAbsolutePath());

							backupFile.setLastModifiedLong(backupZip.lastModified());
							// The length is cut to an int, so a file larger than Integer.MAX_VALUE
							// bytes wraps to a wrong size.
							backupFile.setFileSize(new Long(backupZip.length()).intValue());
							log.trace("Found backup file " + backupZip);
						}
					}
				}
			}
		}
		log.trace("leaving");
	}

	/**
	 * Each schedule is deleted on its own, so one failure does not stop the others.
	 */
	private void deleteSchedules(List<ContentBackupSchedulerTO> schedules, ContentBackupSchedulerCommandReturnValue ret)
	{
		log.trace("entering(" + schedules + ")");

		List<ContentBackupSchedulerTO> success = new ArrayList<ContentBackupSchedulerTO>();
		List<ContentBackupSchedulerTO> failure = new ArrayList<ContentBackupSchedulerTO>();

		for (ContentBackupSchedulerTO s : schedules)
		{
			try
			{
				scheduleDBService.deleteSchedule(s.getId());
				success.add(s);
			}
			catch (Exception e)
			{
				log.error(e.getMessage(), e);
				failure.add(s);
			}
		}
		log.trace("Success: " + success + ", failure: " + failure);

		if (!success.isEmpty())
			applicationLoggingService.logChanges(command.getLogDescription(), command.getLogUser(), new Date(), command.getLogComment(),
					"Deleted schedulers <br>" + getHTMLListString(success));
		if (!failure.isEmpty())
			ret.setErrorMessage("Could not delete following schedules:<br>" + getHTMLListString(failure)
					+ (success.isEmpty() ? "" : "Successfully deleted schedules <br>" + getHTMLListString(success)));

		log.trace("leaving");
	}

	/**
	 * Joins each element's toString with a trailing <br>; an empty list gives "".
	 */
	private String getHTMLListString(List<? extends Object> list)
	{
		String ret = "";
		for (Object o : list)
			ret += o + "<br>";
		return ret;
	}

	private void addEditScheduler(boolean add, ContentBackupSchedulerTO contentBackupSchedulerTO, ContentBackupSchedulerCommandReturnValue ret)
			throws NotFoundException
	{
		log.trace("entering( add?" + add + "," + contentBackupSchedulerTO + ")");

		// The next fire time is computed from the current time and stored with the schedule, and
		// the schedule is started only after it has been saved.
		contentBackupSchedulerTO.setNextFireTime(scheduleService.getNextFiretime(contentBackupSchedulerTO, System.currentTimeMillis()));
		scheduleDBService.addEditSchedule(add, contentBackupSchedulerTO);
		scheduleService.startSchedule(contentBackupSchedulerTO);

		applicationLoggingService.logChanges(command.getLogDescription(), command.getLogUser(), new Date(), command.getLogComment(),
				(add ? "Created new schedule " : "Edited schedule ") + contentBackupSchedulerTO + command.getLogHTMLChanges());

		log.trace("leaving");
	}

	private void loadSchedulers(ContentBackupSchedulerCommandReturnValue ret)
	{
		log.trace("entering");

		// The count uses the same filters as the page query, so totalRows covers all matches for
		// paging.
		ret.setTotalRows(scheduleDBService.getContentBackupSchedulesCount(command.getFilters()));
		List<ContentBackupSchedulerTO> schedules = scheduleDBService.getContentBackupSchedules(command.getFilters(), command.getStart(), command.getPageSize(), command.isSortAscending(), command.getSortOrder(), true);
		ret.setFeatures(schedules);

		log.trace("leaving");
	}
}
