/*
 * Serves a file from the download area, or from the backups area when backup=true, below the
 * application directory. Parent-directory sequences are stripped from the name first; an existing
 * zip file is streamed as is, while any other file is wrapped on the fly into a zip with a single
 * entry, and a missing file gives 404.
 */
package de.ralbevia.connections.adminui.servlets;

import de.ralbevia.connections.adminui.SystemInfo;
import de.ralbevia.connections.adminui.utils.StreamUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;

@Controller
@Scope("session")
public class DownloadController {

	protected Log log = LogFactory.getLog(getClass());

	@RequestMapping("download")
	public void download(
			@RequestParam(value = "filename", required = true) String filename,
			HttpServletRequest request, HttpServletResponse response)
			throws IOException {
		log.trace("entering(" + filename + ")");

		//repeat until no parent directory references remain
		String previous;
		// Removal repeats until nothing changes, because one pass can form a new sequence:
		// "....//x" becomes "../x" after the first pass and "x" after the second.
		do {
			previous = filename;
			filename = filename.replace("../", "");
			filename = filename.replace("..\\", "");
		} while (!filename.equals(previous));

		File file = null;
		//For requesting backups
		String backup = request.getParameter("backup");
		if ("true".equals(backup)) {
			// No separator is inserted here, so for backups the file name must start with "/" to
			// land inside the backups directory.
			file = new File(SystemInfo.getCatDirectory() + "/backups"
					+ filename);
		} else {
			file = new File(SystemInfo.getCatDirectory() + "/download" + "/"
					+ filename);
		}

		if (file.exists() && file.isFile()) {

			response.setStatus(HttpServletResponse.SC_OK);

			response.setContentType("application/zip");
			String fname = file.getName();
			boolean isAlreadyZip = fname.toLowerCase().endsWith(".zip"); //$NON-NLS-1$
			// The download name always ends in .zip, e.g. "log.txt" is offered as "log.txt.zip".
			String cleanedFilename = fname + (isAlreadyZip ? "" : ".zip"); //$NON-NLS-1$
			response.setHeader("Content-Disposition",
					"attachment; filename=\"" + cleanedFilename + "\"");
			
			if (isAlreadyZip) {
				ServletOutputStream out = response.getOutputStream();
				try {
					StreamUtils.writeInputStreamToOutputStream(new FileInputStream(file), out);
				} finally {
					out.close();
				}
			} else {
				
				ZipOutputStream zipOut = new ZipOutputStream(response.getOutputStream());
				try {
					// The entry is named after the cleaned request parameter, which may include
					// subdirectories, not only the bare file name.
					zipOut.putNextEntry(new ZipEntry(filename));
					StreamUtils.writeInputStreamToOutputStream(new FileInputStream(file), zipOut);
					zipOut.flush();
				} finally {
					zipOut.close();
				}
			}
			
			log.trace("leaving");
		} else {
			log.error("Requested file " + file + " does not exist.");
			response.sendError(404, "The file '" + filename
					+ "' that you requested does not exist on the server.");
		}
	}

}
