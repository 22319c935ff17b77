package de.ralbevia.connections.adminui.servlets;

import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.SystemInfo;
import de.ralbevia.connections.adminui.service.ApplicationLoggingService;
import de.ralbevia.connections.adminui.service.ContentDirectoryService;
import de.ralbevia.connections.adminui.service.MembersImportService;
import de.ralbevia.connections.adminui.shared.to.FileTO;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer;
import de.ralbevia.connections.adminui.shared.utils.MemberListUploadResult;
import de.ralbevia.connections.adminui.utils.StreamUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.Iterator;
import java.util.zip.ZipFile;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.multipart.commons.CommonsMultipartFile;
import org.springframework.web.multipart.support.DefaultMultipartHttpServletRequest;

/**
 * Spring controller for multipart uploads of content zips, member lists and plugin zips. Each
 * upload is read from the request part named "uploadFormElement".
 */
@Controller
public class ImportController {

	private static final Log log = LogFactory.getLog(ImportController.class);

	@Autowired
	private ContentDirectoryService contentDirectoryService;

	@Autowired
	private MembersImportService membersImportService;
	
	@Autowired
	private ApplicationLoggingService applicationLoggingService;


	/**
	 * Import a zipped CAT content-file.
	 * 
	 * @param type the library type of the content file
	 * @param fileName the name of the file to upload
	 * @param logUser the user who has logged in
	 * @param feature is used to identify which individual file should be present in the zipped CAT file (1 to 5)
	 * @param request the servlet request with the requested content file under the parameter uploadFormElement
	 */
	@RequestMapping(value="importZipContent", method=RequestMethod.POST)
	public void importZipContent(
			@RequestParam(value="type", required=true) short type,
			@RequestParam(value="fileName", required=true) String fileName,
			@RequestParam(value="logUser", required=true) String logUser,
			@RequestParam(value="feature", required=true) short feature,
			HttpServletRequest request,
			HttpServletResponse response
			) throws IOException {
		
		// The outer handler catches failures before the inner try, such as building the meta data.
		// Those answer 400 with no body.
		try {
			String contentType = request.getContentType();
			log.trace("entering(" + type + ", " + fileName + ", " + logUser + ", " + contentType + ")");
	
			FileTO metaData = new FileTO();
			metaData.setLibraryType(type);
			// The stored title is the bare name. For example "C:\docs\wiki.zip" becomes
			// "wiki.zip".
			fileName = this.cleanFileName(fileName);
			metaData.setTitle(fileName);

			try {
				// The cast assumes the multipart resolver wrapped the request. A non-multipart
				// request throws ClassCastException and ends as 400 with the message.
				DefaultMultipartHttpServletRequest dmhsp = (DefaultMultipartHttpServletRequest) request;
				CommonsMultipartFile file = (CommonsMultipartFile) dmhsp.getFile("uploadFormElement");
				InputStream in = file.getInputStream();
				
				if (in == null)
					throw new Exception("Inputstream of the uploadFormElement was null");
				
				// Validation and upload happen in one call. The returned id becomes the Location
				// header of the 201 response.
				String filepath = checkCorrectZipFile(in, feature, metaData);
				
				// The change entry is written only after the upload succeeded, so a rejected zip
				// leaves no log entry.
				applicationLoggingService.logChanges("Import Zip Content", logUser, new Date(), "", "Imported new content file '" + fileName + "'");
				
				response.setStatus(HttpServletResponse.SC_CREATED);
				response.setHeader("Location", filepath);
				response.getWriter().write("SUCCESS");
				
			} catch (Exception e) {
				log.error(e.getMessage(), e);
				response.getWriter().write("Could not upload the file " + fileName + ": " + e.getMessage());
				response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
				return;
			}
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
		}
		log.trace("leaving");
	}

	/**
	 * Used to import a new member list. The name of the request param is uploadFormElement, as for the other *Controllers.
	 * A MemberListUploadResult object is sent back as json.
	 *
	 * @param request the http request with the member list
	 * @param resp the http response
	 * @throws IOException
	 * @throws SharedException
	 */
	@RequestMapping(value="importMemberList", method=RequestMethod.POST)
	public void importMembersList(
			HttpServletRequest request,
			HttpServletResponse resp
			) throws IOException, SharedException {
		// The same multipart cast as above, but here a failure is not caught and reaches the
		// container.
		DefaultMultipartHttpServletRequest dmhsp = (DefaultMultipartHttpServletRequest) request;
		// Part names are joined with a trailing ", " only for the trace, e.g. "uploadFormElement,
		// ".
		String filenames = "";
		Iterator<String> getFileNames = dmhsp.getFileNames();
		while (getFileNames.hasNext())
			filenames += getFileNames.next() + ", ";
		log.trace("Loading files " + filenames);
		
		CommonsMultipartFile file = (CommonsMultipartFile) dmhsp.getFile("uploadFormElement");
		InputStream fileImputStream = file.getInputStream();
		
		// create a copy of the content on disk in the CAT temp directory
		MemberListUploadResult ret = new MemberListUploadResult();
		// logUser is required: without it replaceAll throws NullPointerException.
		String logUser = request.getParameter("logUser");
		// Non-alphanumerics are stripped and the millisecond clock appended, so user "j.doe" at
		// 1234 ms gives "memberslist_jdoe_1234.txt".
		String fileName = "memberslist_" + logUser.replaceAll("[^a-zA-Z0-9]", "") + "_" + System.currentTimeMillis() + ".txt";
		// The temp folder under the CAT directory must already exist. Otherwise opening the stream
		// fails and the error goes back in the JSON result.
		File diskFile = new File(SystemInfo.getCatDirectory() + "/temp", fileName);
		FileOutputStream fout = null;
		try {
			fout = new FileOutputStream(diskFile);
			StreamUtils.writeInputStreamToOutputStream(fileImputStream, fout);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			ret.setError("Could not create temporary file. Memberslist cannot be imported: " + e.getMessage());
			writeResponse(resp, ret);
			return;

		} finally {
			// The stream is closed before checkMemberlist reads the file, so all bytes are on disk
			// by then.
			if (fout != null)
				fout.close();
		}
		
		try {
			// On success ret is replaced by the service result. On failure the empty result
			// created above carries the error.
			ret = membersImportService.checkMemberlist(diskFile);
		}
		catch (Exception e) {
			log.error(e.getMessage(), e);
			ret.setError("Cannot import members list: " + e.getMessage());
			writeResponse(resp, ret);
			// The temporary copy is deleted when the check throws.
			diskFile.delete();
			return;
		}

		writeResponse(resp, ret);
	}

	/**
	 * Always answers 201 with JSON, also when ret holds an error, so the client has to inspect the
	 * result, not the status.
	 */
	private void writeResponse(HttpServletResponse resp, MemberListUploadResult ret) throws SharedException,
			IOException {
		
		resp.setStatus(HttpServletResponse.SC_CREATED);
		resp.setContentType("application/json");
		String response = JSONSerializer.parseObjectToJSON(ret, false).toString();
		resp.getWriter().write(response);
	}
	
	/**
	 * Imports a new Connections Administration Tool Plugin.
	 * 
	 * @param fileName the name of the uploadFile
	 * @param logUser the name of the user who uploaded the file. is for logging purposes only.
	 * @param request the servlet request with the requested content file under the parameter uploadFormElement
	 */
	@RequestMapping(value="importZipPlugin", method=RequestMethod.POST)
	public void importZipPlugin(
			@RequestParam(value="fileName", required=true) String fileName,
			@RequestParam(value="logUser", required=true) String logUser,
			HttpServletRequest request,
			HttpServletResponse response
			) throws IOException {
		String contentType = request.getContentType();
		log.trace("entering(" + fileName + ", " + logUser + ", " + contentType + ")");

		// Stripping the client path makes the plugin land directly in the plugin directory.
		fileName = this.cleanFileName(fileName);

		try {
			DefaultMultipartHttpServletRequest dmhsp = (DefaultMultipartHttpServletRequest) request;
			CommonsMultipartFile file = (CommonsMultipartFile) dmhsp.getFile("uploadFormElement");
			InputStream in = file.getInputStream();

			if (in == null)
				throw new Exception("Inputstream of the uploadFormElement was null");

			// FileOutputStream truncates, so a plugin with the same name is replaced.
			this.writePluginZip(fileName, in);
			
			applicationLoggingService.logChanges("Import Zip Plugin", logUser, new Date(), "", "Imported new plugin file '" + fileName + "'");

		} catch (Exception e) {
			log.error(e.getMessage(), e);
			response.getWriter().write("Could not upload the file " + fileName + ": " + e.getMessage());
			response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
			return;
		}

		// Reached only when the write and logging succeeded; every failure returned 400 above.
		response.setStatus(HttpServletResponse.SC_CREATED);
		response.getWriter().write("SUCCESS");
		log.trace("leaving");
	}

	// **************************************************************************
	// *** Private or internal methods ******************************************
	// **************************************************************************

	/**
	 * <p>This will write a plugin zip file to {@link SystemInfo#getCatDirectory()} + '/plugin'.</p>
	 *
	 * @param fileName the name of the zip So not containing any path information
	 * @param in the inputstream of the file to upload
	 * @throws Exception
	 */
	private void writePluginZip(
			String fileName,
			InputStream in
			) throws Exception {
		String name = fileName;

		// An empty name would resolve to the plugin directory itself.
		if (name == null || name.isEmpty())
			throw new FileNotFoundException("There is no name set for the file to upload.");

		File dir = new File(SystemInfo.getCatDirectory() + "/plugin");
		if (!dir.exists()) {
			// The directory is never created here; it must exist under the CAT directory.
			throw new FileNotFoundException("The plugin directory '" + dir + "' does not exist. Please make sure that you have set a value for the CAT Directory in Preferences Installation, and that this directory exists.");
		}

		File upload = new File(dir, name);
		FileOutputStream out = new FileOutputStream(upload);
		// write out the file
		long written = StreamUtils.writeInputStreamToOutputStream(in, out);
		out.flush();
		out.close();
		log.trace("leaving. Wrote " + written + " bytes in file " + upload.getAbsolutePath());
	}

	/**
	 * Ensures that the file name does not contain any path information.
	 * So only use the simple file name of the full path.
	 *
	 * @param fileName the name of the file to upload
	 * @return the cleaned file name without any path information
	 */
	private String cleanFileName(String fileName) {
		// Some web browsers submit the full path of the file... so we remove the file path info
		if (fileName.contains("/"))
			fileName = fileName.substring(fileName.lastIndexOf('/')+1);
		// Both separators are stripped in turn, so "a/b\c.zip" and "C:\x\c.zip" both give "c.zip".
		if (fileName.contains("\\"))
			fileName = fileName.substring(fileName.lastIndexOf('\\')+1);

		return fileName;
	}

	/**
	 * Checks if the given file has an appropriate wiki.xml, blog.xml, activity.xml, forum.xml or community.xml, depending on the "feature" given,
	 * and uploads it to the content directory service.
	 *
	 * @param in the inputstream of the uploaded file
	 * @param feature the admin feature, 1 to 5
	 * @param metaData the meta data of the content file
	 * @return the id, which uniquely identifies the content file on the backend
	 * @throws Exception
	 */
	private String checkCorrectZipFile(InputStream in, short feature, FileTO metaData) throws Exception {
		// The upload is spooled to a temp file because ZipFile needs a file, not a stream.
		File file = File.createTempFile("cat", "content");
		
		FileOutputStream out = null;
		ZipFile zipFile = null;
		
		try {
			out = new FileOutputStream(file);
			StreamUtils.writeInputStreamToOutputStream(in, out);
			out.close();
			zipFile = new ZipFile(file);
			InputStream testIn = null;
			// Feature 1 to 5 selects wiki, blog, activity, forum or community entry. Any other
			// value is rejected before anything is uploaded.
			switch (feature) {
			case 1:
				testIn = contentDirectoryService.getIndividualFileFromZip(zipFile, "wiki.xml");
				break;
			case 2:
				testIn = contentDirectoryService.getIndividualFileFromZip(zipFile, "blog.xml");
				break;
			case 3:
				testIn = contentDirectoryService.getIndividualFileFromZip(zipFile, "activity.xml");
				break;
			case 4:
				testIn = contentDirectoryService.getIndividualFileFromZip(zipFile, "forum.xml");
				break;
			case 5:
				testIn = contentDirectoryService.getIndividualFileFromZip(zipFile, "community.xml");
				break;
			default:
				throw new Exception("Unknown feaure '" + feature + "'. Please make sure you try to upload to one of the existing features!");
			}
			// A null lookup result is tolerated here and does not stop the upload.
			if (testIn != null)
				testIn.close();
			// Closed before the file is re-read for upload. The second close in finally has no
			// effect on an already closed ZipFile.
			zipFile.close();

			// finally deliver it to the content directory service
			String filename = this.contentDirectoryService.uploadFile(metaData, new FileInputStream(file));
			
			log.trace("successfully importet zip-file '" + metaData + "'");
			return filename;
		}
		finally {
			if (out != null)
				out.close();
			if (zipFile != null)
				zipFile.close();
			// The temp file is removed on success and on failure alike.
			file.delete();
		}
	}

}
