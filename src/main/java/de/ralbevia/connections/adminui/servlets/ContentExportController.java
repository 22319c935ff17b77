/*
 * Streams exported content back to HTTP clients: single files from a content directory, zip
 * archives built by an export service for communities, activities, wikis, forums and blogs, ad-hoc
 * zip archives of Files items read straight from the database, and stored zip files from the
 * content directory service. Each handler first stores its response and output stream in instance
 * fields, because writeError and sendFileToUser write through those fields rather than taking them
 * as parameters. Export handlers record progress for the caller's user name through ProgressState
 * and hand the finished archive to sendFileToUser, which either streams it and deletes it or
 * returns only an HTML download link. Any ExportException becomes an error body with the status
 * code carried by the exception.
 */
package de.ralbevia.connections.adminui.servlets;

import de.ralbevia.connections.adminui.Convertor;
import de.ralbevia.connections.adminui.ProgressState;
import de.ralbevia.connections.adminui.SQLHelper;
import de.ralbevia.connections.adminui.SystemInfo;
import de.ralbevia.connections.adminui.connectionsmodel.service.FilesModelService;
import de.ralbevia.connections.adminui.connectionsmodel.service.impl.FilesModelServiceImpl;
import de.ralbevia.connections.adminui.exception.ExportException;
import de.ralbevia.connections.adminui.exception.ExportProperties;
import de.ralbevia.connections.adminui.service.ApplicationModelService;
import de.ralbevia.connections.adminui.service.ContentDirectoryService;
import de.ralbevia.connections.adminui.service.ExportService;
import de.ralbevia.connections.adminui.shared.to.FileTO;
import de.ralbevia.connections.adminui.shared.to.MemberTO;
import de.ralbevia.connections.adminui.shared.to.TagTO;
import de.ralbevia.connections.adminui.shared.to.files.FileCommentTO;
import de.ralbevia.connections.adminui.shared.utils.DateParser;
import de.ralbevia.connections.adminui.utils.ReadManifest;
import de.ralbevia.connections.adminui.utils.StreamUtils;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Reader;
import java.sql.Blob;
import java.sql.Clob;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.util.HtmlUtils;

/**
 * Request scope gives every request its own instance, so the shared out and resp fields below are
 * not overwritten by concurrent requests.
 */
@Controller
@Scope("request")
public class ContentExportController {

	protected static Log log = LogFactory.getLog(ContentExportController.class);
		
	@Autowired
	private ContentDirectoryService contentDirectoryService;
	
	/**
	 * Output stream of the current response; set at the start of each handler and used later by
	 * writeError and sendFileToUser.
	 */
	private ServletOutputStream out;
	
	
	/**
	 * Static and shared by all request instances; SimpleDateFormat is not thread-safe, so every
	 * use is wrapped in synchronized (TIMESTAMP).
	 */
	private static final SimpleDateFormat TIMESTAMP = new SimpleDateFormat("yyyyMMdd-HHmmss");
	
	/**
	 * Response of the current request; writeError and sendFileToUser set status and headers on it,
	 * so it must be assigned before either is called.
	 */
	private HttpServletResponse resp;

	@Autowired
	private ApplicationModelService applicationModelService;
	
	@Autowired
	@Qualifier("filesModelService")
	private FilesModelService filesModelService;
	
	@Autowired
	private ExportService exportService;
		
	/**
	 * Resolves the type to a base directory, appends fileSystemUrl, checks the result with
	 * isInsideDirectory and for existence, then copies the raw bytes to the response. An unknown
	 * type, a path outside the base or a missing file each end in a 400 error.
	 */
	@SuppressWarnings("unused")
	@RequestMapping("exportFileByteContent")
	public void exportFileByteContent(
			@RequestParam(value = "type", required = true) String type,
			@RequestParam(value = "fileSystemUrl",required = true) String fileSystemUrl,
			HttpServletRequest req, HttpServletResponse resp) throws IOException {

		log.trace("type: " + type + ", url: " + fileSystemUrl);

		this.out = resp.getOutputStream();
		this.resp = resp;
		
		String basePath = SystemInfo.getContentDirectory(type);
		if(basePath == null) {
			String error = "Please make sure that the 'type' parameter is one of the WebsphereService.VARIABLE_XXX variables!";
			writeError(error, HttpServletResponse.SC_BAD_REQUEST);
			return;
		}
		
		// A leading literal "null" (four characters) is cut off, e.g. "null/ab/cd.bin" becomes
		// "/ab/cd.bin" before it is appended to the base path.
		if (fileSystemUrl.indexOf("null") == 0) {
			fileSystemUrl = fileSystemUrl.substring(4);
		}
		
		File f = new File(basePath + fileSystemUrl);
		
		// Containment is checked before existence, so a path that escapes the base with ".."
		// segments is rejected whether or not the target exists.
		if(!isInsideDirectory(new File(basePath), f)) {
			writeError("The file " + HtmlUtils.htmlEscape(fileSystemUrl) + " is not located in the content directory", HttpServletResponse.SC_BAD_REQUEST);
			return;
		}
		
		if(!f.exists()) {
			
			writeError("There exists no file " + HtmlUtils.htmlEscape(f.getAbsolutePath()), HttpServletResponse.SC_BAD_REQUEST);
			return;
		}
		
		log.trace("Write byte content of " + f);
		resp.setStatus(HttpServletResponse.SC_OK);
		FileInputStream fin = new FileInputStream(f);
		StreamUtils.writeInputStreamToOutputStream(fin, out);


	}

	/**
	 * Compares canonical paths, which resolve "..", "." and symbolic links. The separator is
	 * appended to the base before the prefix test, so with base "/data/content" the file
	 * "/data/content2/x" fails while "/data/content/x" passes.
	 */
	private static boolean isInsideDirectory(File base, File file) throws IOException {
		String baseDir = base.getCanonicalPath();
		String filePath = file.getCanonicalPath();
		String prefix = baseDir.endsWith(File.separator) ? baseDir : baseDir + File.separator;
		return filePath.equals(baseDir) || filePath.startsWith(prefix);
	}

	/**
	 * Only the exact string "true" enables subcommunities; any other value of
	 * exportSubcommunities, including "TRUE", exports the community alone.
	 */
	@RequestMapping("exportCommunities")
	public void exportCommunities(
			@RequestParam(value = "communityUuid", required = true) String communityUuid,
			@RequestParam(value = "exportSubcommunities", defaultValue = "true") String exportSubcommunities,
			@RequestParam(value = "downloadLinkOnly", defaultValue = "false") boolean downloadLinkOnly,
			HttpServletRequest request,
			HttpServletResponse response
			)  throws IOException 
	{
		log.trace("communityUuid: " + communityUuid + ", exportSubcommunities: "
				+ exportSubcommunities);

		this.resp = response;
		this.out = resp.getOutputStream();
		
		if (communityUuid == null) {
			
			writeError("Please set parameter 'communityUuid'.", HttpServletResponse.SC_BAD_REQUEST);
		return;
		}
	
		try {
			
			String user = getUser(request);
			ProgressState.setProgressMessage(user, "Starting community export...");
			
			sendFileToUser(exportService.exportCommunities(communityUuid,
										"true".equals(exportSubcommunities),
										getExportProperties(user), null, downloadLinkOnly), user, downloadLinkOnly);
			
			
		} catch (ExportException e) {
			writeError(e.getMessage(), e.getStatuscode());
		} 
		
	}

	/**
	 *
	 * @param export		file, that should be downloaded, after this call it will be deleted from the system
	 * @param user			User, that called this operation - is used to update the progressState
	 * @param downloadlinkOnly		do not send the file content to the user, just return a download link
	 * @throws IOException		exception while writing the file - the file will not be deleted in this case
	 */
	private void sendFileToUser(File export, String user, boolean downloadlinkOnly) throws IOException {
		
		//only send back a download link if that parameter is set
		if(downloadlinkOnly) {
			// In link mode the archive is neither sent nor deleted; it stays on disk for a later
			// request to the download endpoint.
			resp.setContentType("text/html;charset=utf-8"); //$NON-NLS-1$
			
			//Use only the path relative to the download directory as filename-parameter
			String [] relativeToDownload = export.getAbsolutePath().replace("\\", "/").split("/download");
			// Everything after the last "/download" in the path becomes the parameter, e.g.
			// "/opt/cat/download/temp/2020/Files_x.zip" yields
			// "/cat/app/download?filename=/temp/2020/Files_x.zip".
			String downloadUrl = "/cat/app/download?filename=" + relativeToDownload[relativeToDownload.length - 1];
			String downloadLink = "<a href='" + downloadUrl + "'>" + downloadUrl + "</a>";
			String message = "<p>You can download the export zip file here as soon as the export has finished: " + downloadLink + "</p>";
			out.write(message.getBytes("UTF-8"));
			ProgressState.finish(user);
			return;
		}

		ProgressState.addProgressMessage(user, "Sending back zip-file...");
		resp.setStatus(HttpServletResponse.SC_OK);
		resp.setContentType("application/zip");
		
		// The length is cast to int, so the header value only matches the file for sizes below 2
		// GiB.
		resp.setContentLength((int) export.length());
		resp.setHeader("Content-Disposition", "attachment; filename=\""
				+ export.getName() + "\"");
		
		FileInputStream fin = new FileInputStream(export);

		boolean transferSuccess = false;
		StreamUtils.writeInputStreamToOutputStream(fin, out);
		transferSuccess = true;
		out.close();
		ProgressState.finish(user);
		// Deletion happens only after the content has been copied and the stream closed; if
		// copying throws, the method leaves early and the file remains.
		if(transferSuccess && !export.delete()) {
			log.error("Could not delete temporary file " + export);
		}
	}

	/**
	 * Same flow as exportCommunities, with the archive produced by exportService.exportActivities.
	 */
	@RequestMapping("exportActivities")
	public void exportActivities(
			@RequestParam(value = "activityUuid", required = true) String activityUuid,
			@RequestParam(value = "downloadLinkOnly", defaultValue = "false") boolean downloadLinkOnly,
			HttpServletRequest request, HttpServletResponse response
			)  throws IOException 
	{
		log.trace("activityUuid: " + activityUuid);

		this.resp = response;
		this.out = resp.getOutputStream();
		
		if (activityUuid == null) {
			
			writeError("Please set parameter 'activityUuid'.", HttpServletResponse.SC_BAD_REQUEST);
		return;
		}
		
		try {
			String user = getUser(request);
			ProgressState.setProgressMessage(user, "Starting community export...");
			sendFileToUser(
					exportService.exportActivities(activityUuid, getExportProperties(user), downloadLinkOnly), user, downloadLinkOnly);
		} catch (ExportException e) {
			writeError(e.getMessage(), e.getStatuscode());
		} 
		
	}

	/**
	 * Builds a zip of the requested Files items in a temporary file, closes it, then hands it to
	 * sendFileToUser. A missing file_id parameter gives 400, and failures while building the zip
	 * are turned into 500 errors.
	 */
	@RequestMapping("exportFilesZip")
	public void exportFilesAsZip(
			HttpServletRequest request,
			@RequestParam(required = true, value = "isAllVersions") boolean isAllVersions,
			@RequestParam(value = "downloadLinkOnly", defaultValue = "false") boolean downloadLinkOnly,
			HttpServletResponse response)
					throws IOException {
		try {
			resp = response;
			out = response.getOutputStream();
			String[] fileIds = request.getParameterValues("file_id");
			if (fileIds == null || fileIds.length == 0) {
				throw new ExportException(HttpServletResponse.SC_BAD_REQUEST,
						"At least 1 query parameter 'file_id' is expected.");
			}

			log.trace("entering(" + isAllVersions + "," + fileIds.length);

			String userName = getUser(request);
			ProgressState.setProgressMessage(userName, "Starting export...");

			//Create a zip file in the temporary download directory.
			//It is important that the zipOutputStream is closed after it has really finished.
			//In the next step, the zip file will be downloaded by the user.
			
			long currentTime = System.currentTimeMillis();
			String formattedDate;
			// TIMESTAMP is a static SimpleDateFormat shared across requests and not thread-safe,
			// hence the lock around format.
			synchronized (TIMESTAMP) {
				formattedDate = TIMESTAMP.format(new Date(currentTime));
			}
			String fileName = "Files_" + formattedDate + ".zip";
			
			// The file name carries the second-level time stamp, e.g. "Files_20200131-142501.zip";
			// two exports in the same second for the same day's directory resolve to the same
			// path.
			File temp = createTemporaryFile(fileName, userName);
			ZipOutputStream zipOut = new ZipOutputStream(new FileOutputStream(temp));
			try {
				
				// A HashSet drops repeated ids, so each item is written once; its iteration order,
				// and therefore the order of folders in the zip, is unspecified.
				Set<String> uniqueFileIds = new HashSet<String>(); 
				//use only unique file ids for downloads - there can be a folder with the same item multiple times inside
				for(String fileId: fileIds) {
					uniqueFileIds.add(fileId);
				}
				
				createZipfileContent(uniqueFileIds, userName, isAllVersions, zipOut);
				zipOut.flush();
			} catch(ExportException e) {
				// ExportException is rethrown unchanged so its own status code reaches writeError;
				// other exceptions are wrapped as 500.
				throw e;
			} catch (Exception e) {
				log.error(e.getMessage(), e);
				throw new ExportException("Could not return the files as zip: " + e.getMessage(),
						HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			} finally {
				// Closing in finally writes the zip's central directory before sendFileToUser
				// reads the file; a zip that was only flushed would be incomplete.
				zipOut.close();
			}
			
			sendFileToUser(temp, userName, downloadLinkOnly);
			
		} catch (ExportException e) {
			writeError(e.getMessage(), e.getStatuscode());
		}
		catch (Exception e) {
			log.error(e.getMessage(), e);
			writeError("Unexpected exception: " + e.getMessage()
			+ "<br>Please check the server logs for more information.", HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		
		}

	}

	/**
	 * For each id: loads details and tags, queries its revisions and their last editors, loads the
	 * comments, then writes a README.txt followed by one entry per revision, all under a folder
	 * "<name with dots as underscores>/<id>/". Database problems and missing items abort with 500;
	 * README failures are only logged.
	 */
	private void createZipfileContent(Set<String> fileIds, String userName,
			boolean isAllVersions, ZipOutputStream zipOut) throws ExportException {
		for(String fileId : fileIds) {
			FileTO originalFile = new FileTO();
			originalFile.setUid(fileId);
			
			filesModelService.loadDetails(originalFile);
			
			// Columns by index: 0 revision file id, 1 current flag, 2 revision number, 3
			// extension, 4 label, 5 created, 6 updated, 7 to 10 editor id, email, name and state,
			// 11 change summary.
			String sqlFileId = "SELECT "
					+ "MEDIA_FILE_ID, IS_CURRENT_REVISION, REVISION_NUMBER, "
					+ "MEDIA_FILE_EXTENSION, MEDIA_LABEL, r.CREATE_DATE, r.LAST_UPDATE, "
					+ "u.DIRECTORY_ID, u.EMAIL, u.NAME, u.STATE, "
					+ "CHANGE_SUMMARY from \"FILES\".MEDIA_REVISION r "
					+ "join \"FILES\".USER u on LAST_UPDATE_USER_ID = u.ID "
					+ "where MEDIA_ID="
					+ SQLHelper.getDatabaseSensitiveByteArray(fileId.replace("-",""));
			// Without all versions only the current revision is returned, so versions then holds
			// at most that revision.
			if(!isAllVersions) {
				sqlFileId += " AND IS_CURRENT_REVISION=1";
			}

			List<FileTO> versions = new ArrayList<FileTO>();
			List<FileCommentTO> comments = new ArrayList<FileCommentTO>();
			// Stays -1 in the README if no returned row has the current-revision flag set.
			int currentVersion = -1;
			try {
				List<Object[]> result = filesModelService.executeNativeQuery(Object[].class, sqlFileId);

				if (!result.isEmpty()) {
					for (Object[] o : result) {

						FileTO file = new FileTO();
						file.setUid(fileId);
						file.setFileId(FilesModelServiceImpl.convertUuidObjectToUUIDString(o[0]));

						// The current-revision flag is stored in the external property, and the
						// row carrying it provides currentVersion.
						file.setExternal(Integer.parseInt("" + o[1]) == 1);
						file.setNumberVersions(Integer.parseInt("" + o[2]));
						if(file.isExternal()) {
							currentVersion = file.getNumberVersions();
						}
						// The extension column is stored as the file system id; it is later
						// appended to the entry name when all versions are exported.
						file.setFileSystemId("" + o[3]);
						file.setName("" + o[4]);
						file.setFileSystemUrl(Convertor
								.convertFileIdToFilePath("FILES_CONTENT_DIR", file.getFileId()));
						file.setCreationDateLong(FilesModelServiceImpl.getLongFromDBDate(o[5]));
						file.setLastModifiedLong(FilesModelServiceImpl.getLongFromDBDate(o[6]));

						// set deleted and last_update_user
						MemberTO lastUpdateUser = new MemberTO();
						lastUpdateUser.setMemberId("" + o[7]);
						lastUpdateUser.setEmail("" + o[8]);
						lastUpdateUser.setName("" + o[9]);
						lastUpdateUser.setDeleted(Integer.parseInt("" + o[10]) == 1);
						file.setModifier(lastUpdateUser);

						file.setDescription(o[11] + "");

						versions.add(file);
					}

					FileTO detailsFile = new FileTO();
					detailsFile.setUid(fileId);
					comments = filesModelService.getCommentsForFile(detailsFile);

				} else {
					//file not found in Connections
					throw new Exception("Could not find UUID " + fileId);
				}			
			} catch (Exception e) {
				log.error(e.getMessage(), e);
				throw new ExportException("Could not load files from DB: " + e.getMessage(), HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			}
			String fileName = originalFile.getName();
			ProgressState.addProgressMessage(userName, "Loaded all versions for " + fileName + ". Writing to zip...");
			// Dots in the name become underscores, e.g. "report.pdf" with id "ab12" gives the
			// folder "report_pdf/ab12/".
			String zipfilePath = fileName.replace('.', '_') + "/" +fileId + "/";


			try {
				List<String> tags = new ArrayList<String>();
				for(TagTO t: originalFile.getTags()) { tags.add(t.getName());}

				zipOut.putNextEntry(new ZipEntry(zipfilePath + "README.txt"));
				String content = "Filename: " + fileName +
						"\nSummary: " + originalFile.getDescription() +
						"\nDeleted: " + originalFile.isDeleted() +
						"\nTags: " + tags +
						"\nCurrent version: " + currentVersion;

				for(FileTO f: versions) {
					content += "\nVersion "+ f.getNumberVersions() + ":"
							+ "\n\tCreated: " + DateParser.longTimeToTimestamp(f.getCreationDateLong())
							+ "\n\tUpdated: " + DateParser.longTimeToTimestamp(f.getLastModifiedLong())
							+ "\n\tUser: " + f.getModifier()
							+ "\n\tChange summary: " + f.getDescription()
							+ "\n\tComments:"
							;

					// With all versions a comment appears only under the revision whose number
					// equals the comment's id; with the current revision only, every comment is
					// listed under it.
					for(FileCommentTO c: comments) {
						//when exporting all versions, only list the comments that belong to this version
						if(isAllVersions && c.getId() != f.getNumberVersions()) {
							continue;
						}
						content += "\n\t\t" + DateParser.longTimeToTimestamp(c.getCreationDateLong()) +
								"\n\t\t\tTitle: " + c.getName() +
								"\n\t\t\tContent: " + c.getDescription() +
								"\n\t\t\tUpdated: " + DateParser.longTimeToTimestamp(c.getLastModifiedLong()) +
								"\n\t\t\tUser: " + c.getModifier()
								;
					}
				}
				StreamUtils.writeInputStreamToOutputStream(new ByteArrayInputStream(content.getBytes()), zipOut);
			} catch(Exception e) {
				log.error("Could not write readme.txt: " + e.getMessage(), e);
			}

			for (FileTO version : versions) {
				try {

					// With all versions the entry name is "Version_" followed by the revision
					// number and the extension column value directly, so revisions of one item get
					// distinct names; otherwise the revision's label is used.
					zipOut.putNextEntry(new ZipEntry(zipfilePath
							+ (isAllVersions ? "Version_" + version.getNumberVersions() + version.getFileSystemId() : version.getName())));
					File fileContent = new File(version.getFileSystemUrl());
					FileInputStream fin = new FileInputStream(fileContent);

					StreamUtils.writeInputStreamToOutputStream(fin, zipOut);
					zipOut.flush();
				} catch (IOException e) {
					log.error("Could not add version: "+e.getMessage(), e);
					throw new ExportException("Could not add file " + version + " to zip-file: " + e.getMessage(), HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
				}
			}

			ProgressState.addProgressMessage(userName,"Done writing "+ fileName);
		}
	}


	
	@SuppressWarnings("unused")
	private String getStringFromDBClob(Object object) {
		if(object instanceof Clob) {
			
			String content = "";
			BufferedReader br = null;
			try {
				
				Reader reader = ((Clob) object).getCharacterStream();
			    br = new BufferedReader(reader);
			    String line;
			    while(null != (line = br.readLine())) {
			    	content += line + System.getProperty("line.separator");
			    }
			    return content;
			} catch (Exception e) {
			    e.printStackTrace();
			}
			finally {
			    if (br != null) {
			     try {
			    	 br.close();
			     }
			     catch (Exception e) {
			    	 e.printStackTrace();
			     }
			    }
			}
			
		} else if(object instanceof Blob) {
			try {
				return StreamUtils.writeInputStreamToString(((Blob) object).getBinaryStream(), "UTF-8");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return object+"";
	}

	/**
	 * Returns a path under "<cat dir>/download/temp/<date>/" without creating the file itself.
	 * Existence is checked again after mkdirs, because mkdirs can fail without throwing; a missing
	 * directory then gives a 500 ExportException.
	 */
	private File createTemporaryFile(String fileName, String userName) throws ExportException, FileNotFoundException {
		ProgressState.addProgressMessage(userName, "Creating temporary file...");
		
		long currentTime = System.currentTimeMillis();
		String formattedDate = DateParser.longTimeToDate(currentTime);
		
		File dir = new File(SystemInfo.getCatDirectory() + "/download" + "/temp/" + formattedDate);
						
		if(!dir.exists()) {
			dir.mkdirs();
		}
		
		if(!dir.exists()) {
			throw new ExportException(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "Could not create directory " + dir);
		}
		return new File(dir, fileName);
	}
	
	/**
	 * A missing doHtmlExport parameter is not required and binds as false for the primitive
	 * boolean.
	 */
	@RequestMapping("exportWikis")
	public void exportWikis(
			@RequestParam(value = "wikiLabel", required = true) String wikiLabel,
			@RequestParam(value = "doHtmlExport", required = false) boolean doHtmlExport,
			@RequestParam(value = "downloadLinkOnly", defaultValue = "false") boolean downloadLinkOnly,
			HttpServletRequest request,
			HttpServletResponse response)  throws IOException 
			{
			log.trace("WikiLabel: " + wikiLabel);
			
			this.resp = response;
			this.out = response.getOutputStream();
			
			try {
				
				String user = getUser(request);
				ProgressState.setProgressMessage(user, "Starting wikis export...");
				sendFileToUser(exportService.exportWikis(wikiLabel,
						getExportProperties(user), doHtmlExport, downloadLinkOnly), user, downloadLinkOnly);
				
			} catch (ExportException e) {
				writeError(e.getMessage(), e.getStatuscode());
			} 
	}
		
	/**
	 * Returns the "username" request parameter, or an empty string when it is absent; that value
	 * keys the ProgressState messages.
	 */
	private String getUser(HttpServletRequest request) {
		if (request.getParameter("username") != null) {
			return request.getParameter("username");
		}
		return "";
	}

	/**
	 * Bundles the application version from the manifest, the user name and the base URL; any
	 * failure in gathering them becomes a 500 ExportException.
	 */
	private ExportProperties getExportProperties(String user) throws ExportException {
		try {
			String username = user;
			String catVersion = ReadManifest.getVersion();
			String connectionsHostname = applicationModelService.getUrlBase();
			return new ExportProperties(catVersion, username, connectionsHostname);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			throw new ExportException(e.getMessage(),
					HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}
	}
	
	/**
	 * Reads the whole zip into memory as a byte array before writing it; any exception, including
	 * a missing file, is answered with 400.
	 */
	@RequestMapping("downloadZipFile")
	public void downloadZipFile(@RequestParam(value = "filename", required = true) String fileName,
								@RequestParam(value = "feature", required = true) short feature,
			HttpServletRequest request, HttpServletResponse response)
			throws IOException {
		log.trace("entering(" + fileName + "," + feature + ")");
		resp = response;
		out = resp.getOutputStream();
		try {
			log.trace("Retrieve file from content directory");

			FileTO file = contentDirectoryService.getFile(feature, fileName);
			byte[] byteContent = contentDirectoryService.getContentZipFile(file);

			resp.setContentType("application/zip");
			resp.setHeader("Content-Disposition", "attachment; filename=\""
					+ fileName + "\"");

			StreamUtils.writeInputStreamToOutputStream(new ByteArrayInputStream(byteContent), out);
			out.flush();

			resp.setStatus(HttpServletResponse.SC_OK);

		} catch (Exception e) {
			log.error(e.getMessage(), e);
			writeError(e.getMessage(), HttpServletResponse.SC_BAD_REQUEST);
			return;
		}
	}
		
	@RequestMapping("exportForums")
	public void exportForums(
			@RequestParam(value = "forumUuid", required = true) String forumUuid,
			@RequestParam(value = "downloadLinkOnly", defaultValue = "false") boolean downloadLinkOnly,
			HttpServletRequest request,
			HttpServletResponse response)  throws IOException
	{
		log.trace("ForumUuid: " + forumUuid);
		
		this.resp = response;
		out = resp.getOutputStream();

		if (forumUuid == null) {
			writeError("Please set parameter 'forumUuid'.", HttpServletResponse.SC_BAD_REQUEST);
			return;
		}

		try {
			String user = getUser(request);
			ProgressState.setProgressMessage(user, "Starting community export...");
			sendFileToUser(exportService.exportForums(forumUuid, getExportProperties(user), downloadLinkOnly), 
							user, downloadLinkOnly);
		} catch (ExportException e) {
			writeError(e.getMessage(), e.getStatuscode());
		}
	}

	@RequestMapping("exportBlogs")
	public void exportBlogs(
			@RequestParam(value = "blogHandle", required = true) String blogHandle,
			@RequestParam(value = "downloadLinkOnly", defaultValue = "false") boolean downloadLinkOnly,
			HttpServletRequest request,
			HttpServletResponse response)  throws IOException
	{
		log.trace("BlogHandle: " + blogHandle);
		
		this.resp = response;
		out = resp.getOutputStream();

		if (blogHandle == null) {
			writeError("Please set parameter 'blogHandle'.", HttpServletResponse.SC_BAD_REQUEST);
			return;
		}

		try {
			String user = getUser(request);
			ProgressState.setProgressMessage(user, "Starting community export...");
			sendFileToUser(exportService.exportBlogs(blogHandle, getExportProperties(user), downloadLinkOnly), 
							user, downloadLinkOnly);
		} catch (ExportException e) {
			writeError(e.getMessage(), e.getStatuscode());
		}
	}

	/**
	 * Writes "<status> ERROR - <message>" as text/html; callers escape user-supplied parts with
	 * HtmlUtils before passing them in.
	 */
	private void writeError(String errorMessage, int statusCode)
			throws IOException {
		log.error("Could not service request: " + statusCode + " - " + errorMessage);
		resp.setStatus(statusCode);
		resp.setContentType("text/html");
		out.write((statusCode + " ERROR - ").getBytes());
		out.write(errorMessage.getBytes());
		out.flush();
	}
}
