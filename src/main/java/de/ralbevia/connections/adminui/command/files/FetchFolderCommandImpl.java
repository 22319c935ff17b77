/*
 * Loads one page of folders and the total folder count for a list view. execute keeps the command
 * in a field and, when a view id is given, passes it to the cloud model service and sets the cloud
 * flag. loadResultList then reads paging and sorting from that stored command, so execute must set
 * it first. The flag decides which of the two injected model services answers both the page and
 * the count query. Failures are reported through the result's error message, not thrown.
 */
package de.ralbevia.connections.adminui.command.files;

import de.ralbevia.base.gwt.command.shared.Procedure;
import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.connectionsmodel.service.FilesModelService;
import de.ralbevia.connections.adminui.service.CloudService;
import de.ralbevia.connections.adminui.shared.command.files.FetchFolderCommand;
import de.ralbevia.connections.adminui.shared.command.files.FetchFoldersCommandReturnValue;
import de.ralbevia.connections.adminui.shared.to.FilterTO;
import de.ralbevia.connections.adminui.shared.to.files.FolderTO;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class FetchFolderCommandImpl implements Procedure<FetchFolderCommand, FetchFoldersCommandReturnValue> {
	private Log log = LogFactory.getLog(this.getClass());

	/**
	 * Starts false and is set to true only when a command carries a view id; nothing resets it
	 * afterwards.
	 */
	private boolean cloud = false;

	/**
	 * execute casts this bean to CloudService, so the bean under this qualifier must implement
	 * that type; otherwise the ClassCastException lands in execute's catch.
	 */
	@Autowired
	@Qualifier("cloudFilesModelService")
	protected FilesModelService cloudFilesModelService;

	@Autowired
	@Qualifier("filesModelService")
	private FilesModelService filesModelService;
	/**
	 * Set at the start of execute and read by loadResultList for start, page size and sort
	 * settings.
	 */
	private FetchFolderCommand command;

	@Override
	public FetchFoldersCommandReturnValue execute(FetchFolderCommand command) throws SharedException {
		this.command = command;

		FetchFoldersCommandReturnValue result = new FetchFoldersCommandReturnValue();
		try {
			log.trace("entering");
			if (command.getViewId() != null) {
				((CloudService) this.cloudFilesModelService).setCloudViewId(command.getViewId());
				cloud = true;
			}

			loadResultList(command.getFilters(), result);
		} catch (Exception e) {
			// The message carries the exception's class name and message, and is logged only at
			// trace level.
			String error = "FetchFolderCommand: Could not execute command. Reason: " + e.getClass().getName()
					+ ", message: " + e.getMessage();
			log.trace(error);
			result.setErrorMessage(error);
		}
		log.trace("leaving");
		return result;
	}

	private void loadResultList(List<FilterTO> parameters, FetchFoldersCommandReturnValue result) {
		log.trace("entering( Parameters: " + parameters + ")");
		try {
			// This local deliberately shadows the field of the same name and picks the cloud
			// service when the flag is set.
			FilesModelService filesModelService = cloud ? cloudFilesModelService : this.filesModelService;
			List<FolderTO> ret = filesModelService.getFolders(parameters, command.getStart(), command.getPageSize(),
					command.isSortAscending(), command.getSortOrder());
			// A null list still goes onto the result and the count is still queried, so the caller
			// can get both an error text and a row count.
			if (ret == null) {
				result.setErrorMessage(
						"Problem loading files. Please check the server logs on TRACE for more information.");
			}
			result.setFeatures(ret);
			long total = filesModelService.getNumberFolders(parameters);
			// The long total is narrowed to int for the result.
			result.setTotalRows((int) total);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			result.setErrorMessage("Could not load the files. Exception: " + e.getMessage());
		}
	}

}
