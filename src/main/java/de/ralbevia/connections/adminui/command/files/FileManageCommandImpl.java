/*
 * Carries out one file administration action chosen by the command's mode: listing files, loading
 * one file's shares, adding, removing or changing shares, bulk sharing from an imported member
 * list, and moving files to a new owner. execute stores the command in a field that the helpers
 * later read for paging and audit text, and switches listing to the cloud model service when a
 * view id is given. The share modes first build a REST client through createRestService, which
 * their helpers call. Writing actions collect per-file success and error text, record successes
 * through the application logging service and append failures to the result's error message.
 */
package de.ralbevia.connections.adminui.command.files;

import de.ralbevia.base.gwt.command.shared.Procedure;
import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.SystemInfo;
import de.ralbevia.connections.adminui.connectionsmodel.service.FilesModelService;
import de.ralbevia.connections.adminui.connectionsmodel.service.ProfilesModelService;
import de.ralbevia.connections.adminui.service.ApplicationLoggingService;
import de.ralbevia.connections.adminui.service.CloudService;
import de.ralbevia.connections.adminui.service.ConfigurationService;
import de.ralbevia.connections.adminui.service.MembersImportService;
import de.ralbevia.connections.adminui.service.SystemControlService;
import de.ralbevia.connections.adminui.service.files.FilesUtilMBeanService;
import de.ralbevia.connections.adminui.service.rest.FilesRestService;
import de.ralbevia.connections.adminui.service.rest.RestServiceFactory;
import de.ralbevia.connections.adminui.shared.command.files.FileManageCommand;
import de.ralbevia.connections.adminui.shared.command.files.FileManageCommandReturnValue;
import de.ralbevia.connections.adminui.shared.to.FileTO;
import de.ralbevia.connections.adminui.shared.to.FilterTO;
import de.ralbevia.connections.adminui.shared.to.LibraryTO;
import de.ralbevia.connections.adminui.shared.to.MemberTO;
import de.ralbevia.connections.adminui.shared.utils.MemberListUploadResult;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class FileManageCommandImpl implements Procedure<FileManageCommand, FileManageCommandReturnValue> {

  private Log log = LogFactory.getLog(this.getClass());

  @Autowired
  @Qualifier("restServiceFactory")
  private RestServiceFactory rsf;
  @Autowired
  private SystemControlService applicationModelService;
  @Autowired
  private MembersImportService membersImportService;
  @Autowired
  private ApplicationLoggingService applicationLoggingService;
  @Autowired
  private ProfilesModelService profilesModelService;
  @Autowired
  private FilesUtilMBeanService filesUtilMBeanService;
  /**
   * Null until createRestService runs; only the share modes call it, so the REST helpers must only
   * be reached from those modes.
   */
  protected FilesRestService restService;
  @Autowired
  private ConfigurationService configurationService;

  @Autowired
  @Qualifier("filesModelService")
  private FilesModelService filesModelService;
  /**
   * Set in execute and read by loadResultList for paging and sorting and by the writing actions
   * for the audit-log fields.
   */
  private FileManageCommand command;
  @Autowired
  @Qualifier("cloudFilesModelService")
  protected FilesModelService cloudFilesModelService;

  /**
   * Only loadResultList consults this flag; the other modes use the plain files model service even
   * when a view id is set.
   */
  private boolean cloud = false;

  @Override
  public FileManageCommandReturnValue execute(FileManageCommand command) throws SharedException {
    log.trace("enter mode " + command.getMode());
    FileManageCommandReturnValue result = new FileManageCommandReturnValue();

    this.command = command;

    try {
      if (command.getViewId() != null) {
        ((CloudService) this.cloudFilesModelService).setCloudViewId(command.getViewId());
        cloud = true;
      }

      switch (command.getMode()) {
        case FileManageCommand.MODE_LOAD_RESULTLIST:
          loadResultList(command.getFilters(), result);
          break;
        case FileManageCommand.MODE_LOAD_DETAILS:
          // Only the first file is used; an empty file list throws here and ends up as the error
          // message through the catch below.
          loadDetails(command.getFiles().get(0), result);
          break;
        case FileManageCommand.MODE_SHARE_FILES:
          // The REST client is built before the share call; if building it throws, the mode fails
          // through the outer catch without touching any share.
          createRestService();
          shareFiles(command.getFiles(), command.getShareEditors(), command.getShareReaders(), result);
          break;
        case FileManageCommand.MODE_REMOVE_FILE_SHARES:
          createRestService();
          deleteFileShare(command.getFiles(), command.getShareEditors(), command.getShareReaders(), result);
          break;
        case FileManageCommand.MODE_CHANGE_FILE_SHARE:
          createRestService();
          changeFileShare(command.getFiles(), command.getShareEditors(), command.getShareReaders(), result);
          break;
        case FileManageCommand.MODE_REPLACE_OWNER:
          // Owner replacement goes through the files model service rather than REST, so no client
          // is built for this mode.
          replaceOwner(command.getFiles(), command.getOwner(), result);
          break;
        case FileManageCommand.MODE_SHARE_FILES_BULK:
          createRestService();
          shareFilesInBulk(command.getFiles(), command.getMemberListUploadResult(), result);
          break;
        default:
          // An unknown mode is thrown so that it reaches the same catch and becomes the result's
          // error message.
          throw new Exception(this.getClass() + ": Unknown command mode " + command.getMode());
      }
      log.trace("leaving");
    } catch (Exception e) {
      String error = "FileManageCommand: Could not execute command " + command.getMode() + ". Reason: " + e.getClass()
          .getName() + ", message: " + e.getMessage();
      log.trace(error);
      // Failures are logged only at trace level here; the details reach the caller through the
      // result.
      result.setErrorMessage(error);
    }
    return result;
  }

  /**
   * Loads the members from the uploaded list, splits them by role and hands both lists to
   * shareFiles; if loading fails, no file is shared and only the error message is set.
   */
  private void shareFilesInBulk(List<FileTO> files, MemberListUploadResult memberListUploadResult,
                                FileManageCommandReturnValue result) {
    log.trace("entering(" + files + "," + memberListUploadResult + ")");

    List<MemberTO> members;
    try {
      members = membersImportService.loadMembers(memberListUploadResult);
    } catch (Exception e) {
      log.error(e.getMessage(), e);
      result.setErrorMessage("Could not load imported members: " + e.getMessage());
      return;
    }

    List<MemberTO> editors = new ArrayList<MemberTO>();
    List<MemberTO> readers = new ArrayList<MemberTO>();

    // role "2" marks editors, everyone else gets read access
    for (MemberTO m : members) {
      if ("2".equals(m.getRole())) {
        editors.add(m);
      } else {
        readers.add(m);
      }
    }

    // Example: members with roles "2", "1" and "2" give two editors and one reader, and both lists
    // go to shareFiles.
    shareFiles(files, editors, readers, result);
    log.trace("leaving");
  }

  /**
   * Requires database write permission, resolves the new owner's single personal library to get
   * the target library id and owner user id, then moves each non-community file one by one, so one
   * failing file does not stop the rest.
   */
  private void replaceOwner(List<FileTO> files, MemberTO owner, FileManageCommandReturnValue result) {
    log.trace("entering(" + files + ", " + owner + ")");

    if (!SystemInfo.isWriteToDatabase()) {
      result.setErrorMessage(
          "This function requires writing into the Connections FILES database. The CAT Administrator has not allowed write-access for Connections databases. To change this, edit the CAT settings in the 'Installation' view.");
      return;
    }

    String newLibId = null;
    String newOwnerId = null;

    try {
      List<FilterTO> filterSets = new ArrayList<FilterTO>();
      FilterTO nameFilter = new FilterTO();
      // The library is looked up by the owner's string form under the "memberNameEmail" filter
      // key.
      nameFilter.put("memberNameEmail", owner.toString());
      filterSets.add(nameFilter);

      // Starts at 0 with page size -1, ascending by name; exactly one match is required, and zero
      // or several matches abort before any file is changed.
      List<LibraryTO> libraries = filesModelService.getLibraries(filterSets, null, 0, -1, "ASC", "name", false);
      if (libraries.isEmpty())
        throw new Exception("No personal user library found for user " + owner);
      if (libraries.size() > 1)
        throw new Exception("Multiple personal user libraries found for user " + owner);

      LibraryTO lib = libraries.get(0);
      newLibId = lib.getUid();
      newOwnerId = lib.getOwnerUserId();
    } catch (Exception e) {
      log.error(e.getMessage(), e);
      result.setErrorMessage("Could not load the file user library: " + e.getMessage());
      return;
    }

    List<FileTO> success = new ArrayList<FileTO>();
    for (FileTO f : files) {
      // A community file only adds a note; the owner change is skipped for it.
      if (f.isCommunity()) {
        result.setErrorMessage(
            result.getErrorMessage() + "<br>File " + f.getName() + " is a community file - no replacing possible.");
        continue;
      }
      try {
        // An empty response means the move worked; any other text is appended as that file's error
        // and the loop goes on with the next file.
        String resp = filesModelService.setNewFileOwner(f, newOwnerId, newLibId);
        if (!resp.isEmpty()) {
          result.setErrorMessage(result.getErrorMessage() + "<br>" + resp);
        } else {
          success.add(f);
        }
      } catch (Exception e) {
        log.error(e.getMessage(), e);
        result.setErrorMessage(result.getErrorMessage() + "<br>" + e.getMessage());
      }
    }

    // The audit entry is written only when at least one file moved, and lists only the moved
    // files.
    if (!success.isEmpty())
      applicationLoggingService.logChanges(command.getApplicationLogDescription(), command.getApplicationLogUser(),
          new Date(), command.getApplicationLogComment(),
          "Replaced the original file owner of files " + success + " with " + owner);
  }

  /**
   * Editors get Edit granted directly on each file; for readers, each reader's existing share on
   * each file is removed first and then View is granted to the whole reader list. A null list is
   * skipped, but an empty one still reaches the REST helper, unlike in shareFiles.
   */
  private void changeFileShare(List<FileTO> files, List<MemberTO> shareEditors, List<MemberTO> shareReaders,
                               FileManageCommandReturnValue result) {
    log.trace("entering(" + files + "," + shareEditors + "," + shareReaders + ")");

    StringBuilder errorBuilder = new StringBuilder();
    StringBuilder informationBuilder = new StringBuilder();

    if (shareEditors != null) {
      for (FileTO f : files) {
        shareFilesHelper(f, shareEditors, "Edit", errorBuilder, informationBuilder);
      }
    }

    if (shareReaders != null) {
      for (FileTO f : files) {
        for (MemberTO m : shareReaders) {
          // Removal errors go into the same error text, and the View grant is still attempted when
          // a removal failed.
          deleteFileShareHelp(f, m, errorBuilder, informationBuilder);
        }
        shareFilesHelper(f, shareReaders, "View", errorBuilder, informationBuilder);
      }
    }

    // Only successful grants and removals are audited; failures go to the result's error message
    // below.
    if (informationBuilder.length() > 0)
      applicationLoggingService.logChanges(command.getApplicationLogDescription(), command.getApplicationLogUser(),
          new Date(), command.getApplicationLogComment(), informationBuilder.toString());

    if (errorBuilder.length() > 0)
      result.setErrorMessage(result.getErrorMessage() + "<br>" + errorBuilder.toString());
  }

  /**
   * Grants Edit to the editors and View to the readers on every file, with one REST call per file
   * and permission; a null or empty list skips that permission. Example: three files with both
   * lists given make six calls.
   */
  private void shareFiles(List<FileTO> files, List<MemberTO> shareEditors, List<MemberTO> shareReaders,
                          FileManageCommandReturnValue result) {
    log.trace("entering(" + files + "," + shareEditors + "," + shareReaders + ")");

    StringBuilder errorBuilder = new StringBuilder();
    StringBuilder informationBuilder = new StringBuilder();

    if (shareEditors != null && !shareEditors.isEmpty()) {
      for (FileTO f : files) {
        shareFilesHelper(f, shareEditors, "Edit", errorBuilder, informationBuilder);
      }
    }
    if (shareReaders != null && !shareReaders.isEmpty()) {
      for (FileTO f : files) {
        shareFilesHelper(f, shareReaders, "View", errorBuilder, informationBuilder);
      }
    }

    if (informationBuilder.length() > 0)
      applicationLoggingService.logChanges(command.getApplicationLogDescription(), command.getApplicationLogUser(),
          new Date(), command.getApplicationLogComment(), informationBuilder.toString());

    if (errorBuilder.length() > 0)
      result.setErrorMessage(result.getErrorMessage() + "<br>" + errorBuilder.toString());
  }

  private void shareFilesHelper(FileTO file, List<MemberTO> shareUsers, String sharePermission,
                                StringBuilder errorBuilder, StringBuilder informationBuilder) {
    // An empty returned string counts as success; any other text is taken as the error message for
    // this file.
    String error = restService.shareFile(file, shareUsers, sharePermission, "");
    if (error.isEmpty()) {
      informationBuilder.append("File " + file.getName() + " (" + file.getUid() + "):<br> Gave " + sharePermission
          + " to users " + shareUsers + "<br>");
    } else {
      errorBuilder.append(error + "<br>");
    }
  }

  /**
   * When both lists are null, each file gets one removal call with a null user, recorded as
   * removing all user shares. Otherwise readers, then editors, are merged and removed one at a
   * time per file. Example: readers null, editors [a, b], two files gives four calls.
   */
  private void deleteFileShare(List<FileTO> files, List<MemberTO> shareEditors, List<MemberTO> shareReaders,
                               FileManageCommandReturnValue result) {
    log.trace("entering(" + files + ", " + shareEditors + "," + shareReaders + ")");

    List<MemberTO> remove = new ArrayList<MemberTO>();
    // An empty but non-null list does not count as "remove all"; it just removes nobody for that
    // role.
    boolean removeAll = (shareEditors == null && shareReaders == null);

    if (!removeAll) {
      if (shareReaders != null)
        remove.addAll(shareReaders);
      if (shareEditors != null)
        remove.addAll(shareEditors);
    }

    StringBuilder errorBuilder = new StringBuilder();
    StringBuilder informationBuilder = new StringBuilder();

    for (FileTO f : files) {
      if (removeAll) {
        deleteFileShareHelp(f, null, errorBuilder, informationBuilder);
        continue;
      }

      for (MemberTO m : remove) {
        deleteFileShareHelp(f, m, errorBuilder, informationBuilder);
      }
    }

    if (informationBuilder.length() > 0)
      applicationLoggingService.logChanges(command.getApplicationLogDescription(), command.getApplicationLogUser(),
          new Date(), command.getApplicationLogComment(), informationBuilder.toString());

    if (errorBuilder.length() > 0)
      result.setErrorMessage(result.getErrorMessage() + "<br>" + errorBuilder.toString());
  }

  private void deleteFileShareHelp(FileTO file, MemberTO user, StringBuilder errorBuilder,
                                   StringBuilder informationBuilder) {
    String error = restService.removeFileShare(file, user);
    if (!error.isEmpty()) {
      errorBuilder.append(error + "<br>");
    } else {
      // A null user stands for the remove-all case, so the audit text names no member.
      if (user != null)
        informationBuilder.append(
            "File " + file.getName() + " (" + file.getUid() + "):<br> removed share with user " + user + "<br>");
      else
        informationBuilder.append("File " + file.getName() + " (" + file.getUid() + "):<br> removed all user shares<br>");
    }
  }

  /**
   * The file is added to the result before its shares are loaded, so on failure the result still
   * holds the file but without a share list.
   */
  private void loadDetails(FileTO detailsFile, FileManageCommandReturnValue result) {
    log.trace("entering(" + detailsFile + ")");

    try {
      result.getFeatures().add(detailsFile);
      List<MemberTO> shares = filesModelService.getMembersSharedWith(detailsFile);
      detailsFile.setSharedWith(shares);
    } catch (Exception e) {
      log.error(e.getMessage(), e);
      result.setErrorMessage("Could not load the details to the file " + detailsFile + ". Cause: " + e.getMessage());
    }
    log.trace("leaving");
  }

  /**
   * Same flow as the folder listing but for files; note that getFiles takes the sort order before
   * the ascending flag.
   */
  private void loadResultList(List<FilterTO> parameters, FileManageCommandReturnValue result) {
    try {
      FilesModelService filesModelService = cloud ? cloudFilesModelService : this.filesModelService;
      List<FileTO> ret = filesModelService
          .getFiles(parameters, command.getStart(), command.getPageSize(), command.getSortOrder(),
              command.isSortAscending());
      if (ret == null) {
        result.setErrorMessage(
            "Problem loading files. Please check the server logs on TRACE for more information.");
      }
      result.setFeatures(ret);
      // The count uses the same filters but no paging, so it gives the total across all pages.
      long total = filesModelService.getNumberFiles(parameters);
      result.setTotalRows((int) total);
    } catch (Exception e) {
      log.error(e.getMessage(), e);
      result.setErrorMessage("Could not load the files. Exception: " + e.getMessage());
    }
  }

  /**
   * Each share mode calls this afresh, replacing any client built earlier; a failure propagates to
   * execute's catch.
   */
  protected void createRestService() throws Exception {
    log.trace("create RESTService");
    restService = rsf.createFilesRestService();
    log.trace("RestService successfully created");
  }

}
