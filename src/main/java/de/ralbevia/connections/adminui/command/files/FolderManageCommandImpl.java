/*
 * Handles folder commands selected by an integer mode. Mode 0 writes one change-log entry per file
 * in each given folder, mode 1 fills each folder with its files, libraries and sharing members,
 * and modes 2 and 3 copy folders with their file contents into a community, with 3 also descending
 * into subfolders. execute stores the command in a field before dispatching, and the copy path
 * stores a REST service in another field; the private helpers read both, so they work only inside
 * an execute call. Progress messages are keyed on the logged-in user and closed after dispatch,
 * and per-item failures are appended to the return value's error text, separated by <br>.
 */
package de.ralbevia.connections.adminui.command.files;

import de.ralbevia.base.gwt.command.shared.Procedure;
import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.ProgressState;
import de.ralbevia.connections.adminui.connectionsmodel.service.FilesModelService;
import de.ralbevia.connections.adminui.service.ApplicationLoggingService;
import de.ralbevia.connections.adminui.service.LoadService;
import de.ralbevia.connections.adminui.service.rest.FilesRestService;
import de.ralbevia.connections.adminui.service.rest.RestServiceFactory;
import de.ralbevia.connections.adminui.shared.command.files.FolderManageCommand;
import de.ralbevia.connections.adminui.shared.command.files.FolderManageCommandReturnValue;
import de.ralbevia.connections.adminui.shared.to.FileTO;
import de.ralbevia.connections.adminui.shared.to.MemberTO;
import de.ralbevia.connections.adminui.shared.to.files.FolderTO;
import de.ralbevia.connections.adminui.utils.StreamUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope matters here: command and filesRestService are per-call fields, so each lookup
 * needs its own instance to keep concurrent calls apart.
 */
@Service
@Scope("prototype")
public class FolderManageCommandImpl implements
		Procedure<FolderManageCommand, FolderManageCommandReturnValue> {

	private static final Log log = LogFactory
			.getLog(FolderManageCommandImpl.class);

	@Autowired
	private FilesModelService filesModelService;

	@Autowired
	private ApplicationLoggingService applicationLoggingService;

	@Autowired
	@Qualifier("restServiceFactory")
	private RestServiceFactory restServiceFactory;

	@Autowired
	private LoadService loadService;

	/**
	 * Set at the start of execute; helpers read its log location, log user, log comment and
	 * logged-in user.
	 */
	private FolderManageCommand command;

	/**
	 * Created once per copy run in copyFoldersToCommunity and reused by the recursive copy of
	 * every folder and file.
	 */
	private FilesRestService filesRestService;

	@Override
	public FolderManageCommandReturnValue execute(
			FolderManageCommand command) throws SharedException {

		// Setup the return value object
		FolderManageCommandReturnValue ret = new FolderManageCommandReturnValue();
		this.command = command;

        ProgressState.setProgressMessage(command.getLoggedInUser(), "Starting...");
		try {
			log.trace("entering(" + command.getMode() + ")");
			switch (command.getMode()) {

			case 0:
				addToFolder(command.getFolders(), ret);
				break;
			case 1:
				loadFolderDetails(command.getFolders(), ret);
				break;
			case 2:
				// mode 2 copies only the given folders, mode 3 also their
				// subfolders
			case 3:
				// The mode itself becomes the subfolder flag, true only for 3.
				copyFoldersToCommunity(
						command.getMode() == 3,
						command.getFolders(), command.getCommunityUuid(), ret);
				break;
			default:
				// Thrown inside the try, so an unknown mode ends up as an appended error message
				// rather than leaving execute.
				throw new Exception(
						"FolderManageCommand: unknown command mode "
								+ command.getMode());
			}
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			// Appends rather than replaces, keeping errors the helpers already collected before
			// the failure.
			ret.setErrorMessage(ret.getErrorMessage() + "<br>"
					+ e.getMessage());
		}

        // Runs after the catch, so progress is finished whether the mode succeeded or failed.
        ProgressState.finish(command.getLoggedInUser());

		log.trace("leaving");
		return ret;
	}

	private void copyFoldersToCommunity(boolean isCopySubfolders, List<FolderTO> folders,
			String communityUuid,
			FolderManageCommandReturnValue ret) throws Exception {
		log.trace("entering(" + isCopySubfolders + "," + folders + ", "
				+ communityUuid + ")");

		filesRestService = restServiceFactory.createFilesRestService();

		// Each top-level folder is tried separately; a failure is recorded and the loop continues
		// with the next folder, and the change-log entry is written only for folders whose copy,
		// subfolders included, returned without throwing.
		for (FolderTO f : folders) {
			try {
				// create folder
				copyFolderToCommunity(isCopySubfolders, f, null, communityUuid, ret);
				applicationLoggingService
						.logChanges(
								command.getLogLocation(),
								command.getLogUser(),
								new Date(),
								command.getLogComment(),
								"Copy folder " + f + " to community "
										+ communityUuid);

			} catch (Exception e) {
				String errorMessage = "Could not copy folder " + f
						+ " to community " + communityUuid + ": "
						+ e.getMessage();
				log.error(errorMessage, e);
				ret.setErrorMessage(ret.getErrorMessage() + "<br>"
						+ errorMessage);
			}
		}

		log.trace("leaving");
	}

	/**
	 * Only writes change-log entries, one per file per folder, so two folders with 3 and 2 files
	 * give 5 entries; no files service is called here.
	 */
	private void addToFolder(List<FolderTO> folderList,
			FolderManageCommandReturnValue result) {
		for (int z = 0; z < folderList.size(); z++) {

			FolderTO folder = folderList.get(z);

			for (int x = 0; x < folder.getFiles().size(); x++) {
				String fileName = folder.getFiles().get(x).getName();
				String fileID = folder.getFiles().get(x).getFileId();

				applicationLoggingService.logChanges(command.getLogLocation(),
						command.getLogUser(), new Date(),
						command.getLogComment(), "Added File: \"" + fileName
								+ "\" (" + fileID + ") to Folder: \""
								+ folder.getName() + "\"("
								+ folder.getLibraryUuid() + ")");
			}
		}
	}

	private void copyFolderToCommunity(boolean isCopySubfolders, FolderTO folder,
			FolderTO parent, String communityUuid,
			FolderManageCommandReturnValue ret) throws Exception {
		log.trace("entering(" + isCopySubfolders + "," + folder + "," + parent + "," + communityUuid + ")");
        ProgressState.addProgressMessage(command.getLoggedInUser(), "Copy folder "+folder+"...");

		// A top-level copy becomes a community folder; a nested one is created under the uid of
		// its parent's new copy, which the recursion passes in as parent.
		FolderTO copy = parent == null ? filesRestService
				.createCommunityFolder(folder, communityUuid)
				: filesRestService.createFolder(folder, parent.getUid());

		// get all files in folder
		List<FileTO> files = filesModelService.getFilesForFolder(folder);
		List<FileTO> copiedFiles = new ArrayList<>();

		// read files
		for (FileTO f : files) {
			InputStream in = null;
			// A file without an id aborts this folder and its unvisited subfolders with an
			// exception; files already created in the community stay.
			if (f.getFileId() != null && !f.getFileId().isEmpty()) {
				in = loadService.loadFileByteContent(f.getFileId());
				// The whole content is buffered in memory and attached to the file object before
				// upload.
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				StreamUtils.writeInputStreamToOutputStream(in, out);
				f.setByteContent(out.toByteArray());
				out.close();
				// copy file
				FileTO copyFile = filesRestService.createCommunityFile(f,
						communityUuid);
				// A null result is taken as a failed create; the retry prefixes the index, so for
				// "plan.pdf" the names tried are "0plan.pdf" through "9plan.pdf", and the FileTO
				// keeps the last tried name afterwards.
				if (copyFile == null) {
					// try to copy the file with a different name
					String fileName = f.getName();

					int i = 0;
					while (i < 10 && copyFile == null) {
						f.setName(i + fileName);
						copyFile = filesRestService.createCommunityFile(f,
								communityUuid);
						i++;
					}
				}
				if (copyFile != null) {
					copiedFiles.add(copyFile);
				} else {
					ret.setErrorMessage(ret.getErrorMessage()
							+ "<br>Could not copy file " + f
							+ " of folder " + folder
							+ " because there are more than 10 files with the same name.");
				}

			} else {
				throw new Exception("File " + f + " does not have a fileId!");
			}
		}

		// Files are attached to the new folder in one call; a non-empty returned string is treated
		// as error text.
		if (copiedFiles.size() > 0) {
			// add file to folder
			String result = filesRestService.addFilesToFolder(copiedFiles, copy,
					false);
			if (!result.isEmpty()) {
				ret.setErrorMessage(ret.getErrorMessage()
						+ "<br>Could not add files to folder "
						+ copy + ": " + result);
			}
		}

        ProgressState.addProgressMessage(command.getLoggedInUser(), "Done copying folder "+folder+".");

		// Subfolders come from the TO's own children list, not from the service, and each is
		// copied with true so the whole tree below it is copied.
		if (isCopySubfolders) {
			// copy subfolders
			List<FolderTO> subfolders = folder.getChildrens();
			for (FolderTO subFolder : subfolders) {
				copyFolderToCommunity(true, subFolder, copy, communityUuid, ret);
			}
		}

		log.trace("leaving");
	}

	private void loadFolderDetails(List<FolderTO> folders,
			FolderManageCommandReturnValue ret) {
		log.trace("entering(" + folders + ")");

		for (FolderTO f : folders) {
			try {
				// A folder given with no name is loaded first, so an id alone is enough to start.
				if (f.getName() == null || f.getName().isEmpty()) {
					filesModelService.loadDetails(f);
				}
				List<FileTO> files = this.filesModelService
						.getFilesForFolder(f);
				f.setFiles(files);
				// Sharing members are looked up on the object getFolderLibraries returns.
				f = this.filesModelService.getFolderLibraries(f);
				List<MemberTO> members = filesModelService.getMembersSharedWith(f);
				f.setSharedWith(members);
			} catch (Exception e) {
				// One failing folder is recorded and the loop goes on with the rest.
				log.error(e.getMessage(), e);
				ret.setErrorMessage(ret.getErrorMessage()
						+ "<br>Could not load details of folder "
						+ f + ": " + e.getMessage());
			}
		}
		// The input list is returned as given, with whatever each folder received before any
		// failure.
		ret.setFolders(folders);

		log.trace("leaving");
	}

}
