/*
 * Serves the content transfer directory: mode 0 lists files matching the filters, sorted and
 * paged, and mode 1 deletes the given files and writes a change log entry. An unknown mode becomes
 * a SharedException, while failures inside listing or deletion are reported through the error
 * message on the return value.
 */
package de.ralbevia.connections.adminui.command;

import de.ralbevia.base.gwt.command.shared.Procedure;
import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.service.ApplicationLoggingService;
import de.ralbevia.connections.adminui.service.ContentDirectoryService;
import de.ralbevia.connections.adminui.shared.command.ContentTransferDirectoryManageCommand;
import de.ralbevia.connections.adminui.shared.command.ContentTransferDirectoryManageCommandReturnValue;
import de.ralbevia.connections.adminui.shared.to.FileTO;
import de.ralbevia.connections.adminui.shared.utils.DateParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope gives each lookup a fresh instance.
 */
@Service
@Scope("prototype")
public class ContentTransferDirectoryManageCommandImpl implements Procedure<ContentTransferDirectoryManageCommand, ContentTransferDirectoryManageCommandReturnValue>{
	private static final Log log = LogFactory.getLog(ContentTransferDirectoryManageCommandImpl.class);

    @Autowired
    private ContentDirectoryService contentDirectoryService;
    @Autowired
	private ApplicationLoggingService applicationLoggingService;

	@Override
	public ContentTransferDirectoryManageCommandReturnValue execute(
			ContentTransferDirectoryManageCommand command)
			throws SharedException {
		ContentTransferDirectoryManageCommandReturnValue ret = new ContentTransferDirectoryManageCommandReturnValue();
		
		try {
			// Mode 0 loads the file list, mode 1 deletes files; any other value is rejected.
			switch (command.getMode()) {
				case 0: // load filter
					loadFilter(command,ret);
					break;
				case 1: // delete
					deleteFiles(command.getFiles(),command,ret);
					break;
				default:
					throw new Exception("ContentTransferDirectoryManageCommand mode "+command.getMode()+" is unknown.");
			}
		} catch (Exception e) {
			log.error(e.getMessage(),e);
			throw new SharedException("","Could not execute command: "+e.getMessage());
		}
		return ret;
	}

	private void deleteFiles(ArrayList<FileTO> files, ContentTransferDirectoryManageCommand command, ContentTransferDirectoryManageCommandReturnValue ret) {
		log.trace("entering("+files+")");
		// A null list deletes and logs nothing and only sets an error message.
		if(files==null){
			ret.setErrorMessage("Set the 'files' field in the ContentTransferDirectoryManageCommand. It is null.");
			return;
		}
		
		// An empty string means success, as the log text built below shows.
		String error = contentDirectoryService.deleteFiles(files);
		
		StringBuilder info = new StringBuilder();
		for (FileTO f : files) {
			String type = "";
			// Library type codes 1 to 5 map to a label; any other code leaves the label empty.
			switch (f.getLibraryType()) {
				case 1:
					type = "Wiki";
					break;
				case 2:
					type = "Blog";
					break;
				case 3:
					type = "Activity";
					break;
				case 4:
					type = "Forum";
					break;
				case 5:
					type = "Community";
					break;
				default:
					break;
			}
			// For type 2 and title X this appends " - Blog'<b>X</b>'", HTML meant for the change
			// log.
			info.append(" - "+type+"'<b>"+f.getTitle()+"</b>'");
		}
		// The deletion is logged even when the service reported an error; a non-empty error is put
		// first, followed by "<br>".
		applicationLoggingService.logChanges(command.getLogDescription(), command.getLogUser(), new Date(), command.getLogComment(), (error.isEmpty()?"":error+"<br>")+"Deleted content transfer files "+info);
		ret.setErrorMessage(error);
		log.trace("leaving");
	}

	private void loadFilter(ContentTransferDirectoryManageCommand command, ContentTransferDirectoryManageCommandReturnValue ret) {
		log.trace("entering("+command.getFilters()+","+command.getStart()+","+command.getPageSize()+",asc?"+command.isSortAscending()+","+command.getSortOrder()+")");
		try {
			List<FileTO> files = contentDirectoryService.getFiles(command.getFilters());

			// sorting is not 'nullsafe'. will fail, if sorted values are null
			final String sortOrder = command.getSortOrder();
			// The field compared is picked by sortOrder; unknown or null sort orders fall back to
			// the title.
			Collections.sort(files, new Comparator<FileTO>() {
				@Override
				public int compare(FileTO a, FileTO b) {
					int order = 0;
					if("createDate".equals(sortOrder)){
						order = DateParser.compareDates(a.getCreationDateLong(),b.getCreationDateLong());						
					} else if ("usedSize".equals(sortOrder)) {
						int sa = a.getFileSize(); 
						int sb = b.getFileSize();
						// Explicit three-way comparison of the int sizes.
						order = sa == sb ? 0 : sa < sb ? -1 : 1;
					} else if ("modifiedDate".equals(sortOrder)){
						order = DateParser.compareDates(a.getLastModifiedLong(),b.getLastModifiedLong());
					} else if ("type".equals(sortOrder)){
						order = a.getDescription().compareTo(b.getDescription());
					} else { // "name" is the default
						order = a.getTitle().compareTo(b.getTitle());
					}
					// Descending order is obtained by negating the ascending result.
					return command.isSortAscending()?order:-1*order; // ascending
				}
			});

			
			// Paging example: 25 files, start 10, page size 10 gives stop = min(20, 25) = 20, so
			// items 10 to 19 are returned with a total of 25; a start or page size of 0 or less is
			// ignored.
			int start = 0;
			int stop = files.size();
			int count = stop;
			if(command.getStart()>0){
				start = command.getStart();
			}
			if(command.getPageSize()>0){
				stop = Math.min(start+command.getPageSize(), count);
			}

			// The list is only cut when paging actually trims it; a start beyond the list size
			// makes subList throw, which ends in the error message below.
			if(start!=0||stop!=count){
				files = files.subList(start,stop);
			}
			
			// Copied into a new ArrayList so the return value does not hold a subList view of the
			// service's list.
			ret.setFeatures(new ArrayList<>(files));
			// The total is counted before paging so the client can work out the number of pages.
			ret.setTotalRows(count);
		} catch (Exception e) {
			log.error(e.getMessage(),e);
			ret.setErrorMessage("Could not load the files: "+e.getMessage());
		}
		log.trace("leaving");
	}

}
