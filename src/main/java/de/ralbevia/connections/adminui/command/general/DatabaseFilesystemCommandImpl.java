package de.ralbevia.connections.adminui.command.general;

import de.ralbevia.base.gwt.command.shared.Procedure;
import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.ProgressState;
import de.ralbevia.connections.adminui.SystemInfo;
import de.ralbevia.connections.adminui.connectionsmodel.service.FilesModelService;
import de.ralbevia.connections.adminui.connectionsmodel.service.WikisModelService;
import de.ralbevia.connections.adminui.shared.command.general.DatabaseFilesystemCommand;
import de.ralbevia.connections.adminui.shared.command.general.DatabaseFilesystemCommandReturnValue;
import de.ralbevia.connections.adminui.shared.to.FileTO;
import de.ralbevia.connections.adminui.shared.to.FilterTO;
import de.ralbevia.connections.adminui.shared.to.generic.AbstractTO;
import de.ralbevia.connections.adminui.shared.to.wikis.WikiPageAttachmentTO;
import de.ralbevia.connections.adminui.shared.to.wikis.WikiPageTO;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Goes through the files, wiki pages and wiki attachments in the database and checks if they are available in the
 * filesystem. In case items are missing in the filesystem the relevant information is written to a csv file for
 * download and further processing.
 */
@Service
@SuppressWarnings("serial")
public class DatabaseFilesystemCommandImpl implements
		Procedure<DatabaseFilesystemCommand, DatabaseFilesystemCommandReturnValue> {

	protected Log log = LogFactory.getLog(this.getClass());

	/** The logged in user. */
	private String loggedInUser = "";

	/** The files model service. */
	@Autowired
	protected FilesModelService filesModelService;

	@Autowired
	protected WikisModelService wikisModelService;

	/**
	 * Rows fetched per database call; every paging loop advances its offset by this amount.
	 */
	private static final int pageSize = 1000;

	private static final char CSV_SEPARATOR = ',';

	/**
	 * Every field is written wrapped in these quotes, so a value containing a comma stays in one
	 * column.
	 */
	private static final String CSV_DELIMITOR = "\"";

	/**
	 * Instantiates a new database filesystem command impl.
	 */
	public DatabaseFilesystemCommandImpl() {
		super();
	}

	@Override
	public synchronized DatabaseFilesystemCommandReturnValue execute(DatabaseFilesystemCommand command) throws SharedException {

		log.trace("entering");

		DatabaseFilesystemCommandReturnValue ret = new DatabaseFilesystemCommandReturnValue();

		try {
			// The user name keys all ProgressState messages for this run, so it is set before any
			// of them is sent.
			loggedInUser = command.getLoggedInUser();

			findDatabaseNotInFilesystem(ret);

		} catch (Exception e) {
			log.error(e.getMessage(), e);
			ret.setError(e.getMessage());
		}

		// Runs after both success and failure, because every exception is caught above and only
		// its message is passed back in ret.
		ProgressState.finish(loggedInUser);

		return ret;
	}

	/**
	 * Does the actual work of looking for database entries without appropriate file system item counterparts.
	 *
	 * @param ret
	 *            the return object, the path to the generated file is set in ret.
	 * @throws Exception
	 *             the exception
	 */
	private void findDatabaseNotInFilesystem(DatabaseFilesystemCommandReturnValue ret) throws Exception {
		log.trace("entering()");

		File catDir = new File(SystemInfo.getCatDirectory());

		// The report is written beneath this directory, so the run stops before any database query
		// when it is unset or does not exist.
		if (SystemInfo.getCatDirectory().isEmpty() || !catDir.exists()) {
			throw new Exception("Please set a CAT Directory in Preferences - Installation.");
		}

		File downloadDir = new File(SystemInfo.getCatDirectory() + "/download");

		// mkdir creates only the last path level, which is enough because catDir was just shown to
		// exist.
		if (!downloadDir.exists()) {
			downloadDir.mkdir();
		}

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HHmmss");
		// The name carries the time to the second, so separate runs get separate files. Two runs
		// in the same second share a name and, since the stream appends, the same file.
		File output = new File(downloadDir, new StringBuilder().append("Report_DbNotFs_").append(sdf.format(new Date())).append(".csv").toString());
		// The link holds only the file name and is set before any checking, so after an error it
		// points to the partly written report.
		ret.setDownloadlink(new StringBuilder().append("/cat/app/download?filename=").append(output.getName()).toString());
		FileOutputStream fout = new FileOutputStream(output, true);
		PrintWriter out = new PrintWriter(fout);
		// The header must be written before any entry, because every check writes rows into the
		// same stream.
		writeReportHeader(out);

		try {

			ProgressState.setProgressMessage(loggedInUser, "Generating Report");
			ProgressState.addProgressMessage(loggedInUser, "Checking files...");

			int filesFound = checkFilesDbToFs(out);

			// Results for each feature are joined onto the existing message with <br> breaks.
			ret.setMessage(new StringBuilder().append(ret.getMessage()).append("<br>Checked ").append(filesFound).append(" files.").toString());

			ProgressState.addProgressMessage(loggedInUser, "Checking files complete.");

			ProgressState.addProgressMessage(loggedInUser, "Checking wikis...");

			int wikisFound = checkWikisDbtoFs(out);

			ret.setMessage(new StringBuilder().append(ret.getMessage()).append("<br>Checked ").append(wikisFound).append(" wiki pages and files.").toString());

			ProgressState.addProgressMessage(loggedInUser, "Checking wikis complete.");

		} finally {
			// Closing flushes and releases the file even when a check throws, so rows written so
			// far are kept.
			out.close();

		}
		log.trace("leaving");
	}

	/**
	 * Go through the wiki pages and attachments and look if they exist in the filesystem.
	 *
	 * @param out
	 *            the writer to which the report lines are written
	 * @return the number of wiki pages and attachments found in the database
	 * @throws Exception
	 *             the exception
	 */
	private int checkWikisDbtoFs(PrintWriter out) throws Exception {
		log.trace("entering");
		// Starting at -1 makes the loop run at least once. It stops only on an empty page, so 2500
		// rows take calls at offsets 0, 1000, 2000 and 3000, and the last returns nothing.
		int numberFound = -1;
		int totalNumber = 0;
		int start = 0;
		int failedFiles = 0;

		while (numberFound != 0) {
			List<WikiPageTO> files = wikisModelService.getWikiPages(start, pageSize);
			numberFound = files.size();
			totalNumber += numberFound;
			for (WikiPageTO f : files) {
				// Each item has its own try, so one bad row is logged and skipped. A null path
				// makes new File throw here. Such a row is still counted in totalNumber but not in
				// failedFiles.
				try {

					File fsFile = new File(f.getFileSystemUrl());
					if (!fsFile.exists()) {
						// Wiki pages always get the fixed type "Wikipage: XHTML" instead of a
						// suffix from their name.
						writeReportEntry(out, new StringBuilder().append(f.getName()).append("(Of wiki ").append(f.getWiki().getName()).append(")").toString(),
								"Wikipage: XHTML", f.getFileSystemUrl(), "wikipages", f.getUid(), "WIKIS.MEDIA", f);
						failedFiles++;
					}

				} catch (Exception e) {
					log.error(new StringBuilder().append("Checking wikis ").append(f).append(": ").append(e.getMessage()).toString(), e);

				}
			}

			start += pageSize;

		}

		// Counters are reset for the attachment pass. totalNumber keeps growing, so the return
		// value counts pages plus attachments.
		start = 0;
		numberFound = -1;
		while (numberFound != 0) {
			List<WikiPageAttachmentTO> files = wikisModelService.getWikiPageAttachments(start, pageSize);
			numberFound = files.size();
			totalNumber += numberFound;
			for (WikiPageAttachmentTO f : files) {
				try {

					File fsFile = new File(f.getFileSystemUrl());
					if (!fsFile.exists()) {
						// The type is taken from the first dot, so "a.tar.gz" gives ".tar.gz", and
						// a name without a dot gives "unknown".
						int index = f.getName().indexOf('.');
						writeReportEntry(out,
								new StringBuilder().append(f.getName()).append("(Of page ").append(f.getWikiPageUuid()).append(", wiki ").append(f.getWikiUuid()).append(")").toString(),
								index > -1 ? f.getName().substring(index) : "unknown", f.getFileSystemUrl(), "wikiattachments", f.getUid(), "WIKIS.MEDIA_ADDITIONAL_FILE", f);
						failedFiles++;
					}

				} catch (Exception e) {
					log.error(new StringBuilder().append("Checking wikis ").append(f).append(": ").append(e.getMessage()).toString(), e);

				}
			}

			start += pageSize;

		}

		// The missing count is only logged; callers get the total checked, not the number missing.
		log.info(new StringBuilder().append("There are ").append(failedFiles).append(" in the database but not in the filesystem.").toString());
		log.trace(new StringBuilder().append("leaving ").append(totalNumber).toString());
		return totalNumber;
	}

	/**
	 * Goes through the files with state 1 and checks if they exist in the file system.
	 *
	 * @param out
	 *            the writer to which we will write the relevant report lines
	 * @return the int number of files found in the database.
	 * @throws Exception
	 *             the exception
	 */
	private int checkFilesDbToFs(PrintWriter out) throws Exception {
		log.trace("entering");
		int numberFound = -1;
		int totalFiles = 0;
		int start = 0;

		int failedFiles = 0;

		List<FilterTO> filters = new ArrayList<FilterTO>();
		FilterTO filter = new FilterTO();
		// Only files whose state filter value is "1" are checked; files in any other state never
		// appear in the report.
		filter.put("state", "1");
		filters.add(filter);

		while (numberFound != 0) {
			List<FileTO> files = filesModelService.getFiles(filters, start, pageSize, "name", true);
			numberFound = files.size();
			totalFiles += numberFound;
			for (FileTO f : files) {
				try {

					File fsFile = new File(f.getFileSystemUrl());
					if (!fsFile.exists()) {
						int index = f.getName().indexOf('.');
						// The same first-dot rule as for wiki attachments applies, e.g.
						// "notes.txt" gives ".txt".
						writeReportEntry(out, f.getName(), index > -1 ? f.getName().substring(index) : "unknown", f.getFileSystemUrl(), "files", f.getUid(), "FILES.MEDIA", f);
						failedFiles++;
					}

				} catch (Exception e) {
					log.error(new StringBuilder().append("Checking file ").append(f).append(": ").append(e.getMessage()).toString(), e);

				}
			}

			start += pageSize;
		}
		log.info(new StringBuilder().append("There are ").append(failedFiles).append(" in the database but not in the filesystem.").toString());
		log.trace(new StringBuilder().append("leaving ").append(totalFiles).toString());
		return totalFiles;
	}

	/**
	 * Writes the csv header line into the open stream.
	 */
	private void writeReportHeader(PrintWriter out) {

		// The column order here must match the order in which writeReportEntry adds its ten
		// values.
		String props[] = { "File name (for wiki pages and attachments, the wiki is added - for wiki pages, the file name is the page title)", "File type", "Creator", "Is Community?",
				"Is Deleted?", "Last Modified Date", "Complete filepath (including file name) to where the file should be in the file system", "Feature", "UUID in the database table",
				"Database table name" };
		for (String prop : props) {
			out.write(new StringBuilder().append(CSV_DELIMITOR).append(prop).append(CSV_DELIMITOR).append(CSV_SEPARATOR).toString());
		}
		out.write("\n");

	}

	/**
	 * Writes an element that was identified in the database but did not exist in the file system to the report.
	 *
	 * @param out
	 *            the out
	 * @param name
	 *            the name
	 * @param mimetype
	 *            the mimetype
	 * @param fileSystemurl
	 *            the file system url that will be expected
	 * @param feature
	 *            the feature
	 * @param dbUuid
	 *            the db uuid
	 * @param dbTable
	 *            the db table
	 * @param f
	 *            the f
	 */
	private void writeReportEntry(PrintWriter out, String name, String mimetype, String fileSystemurl, String feature, String dbUuid, String dbTable, AbstractTO f) {

		List<String> props = new ArrayList<String>();

		props.add(name);
		props.add(mimetype);
		// A missing creator is written as a placeholder so the column count stays at ten.
		props.add(f.getCreator() != null ? f.getCreator().toString() : "- no creator - ");
		props.add(f.isCommunity() + "");
		props.add(f.isDeleted() + "");
		// The stored millisecond value is rendered with Date.toString, in the JVM's default time
		// zone.
		props.add(new Date(f.getLastModifiedLong()).toString());
		props.add(fileSystemurl);
		props.add(feature);
		props.add(dbUuid);
		props.add(dbTable);

		for (String prop : props) {
			out.write(new StringBuilder().append(CSV_DELIMITOR).append(String.valueOf(prop).replace(CSV_DELIMITOR, CSV_DELIMITOR + CSV_DELIMITOR)).append(CSV_DELIMITOR).append(CSV_SEPARATOR).toString());
		}
		out.write("\n");

		// Flushing after each row puts entries into the file as they are found, not only when the
		// writer closes.
		out.flush();
	}
}
