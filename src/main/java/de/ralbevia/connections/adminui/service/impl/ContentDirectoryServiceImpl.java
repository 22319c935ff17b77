/*
 * Manages zip archives of exported content that live in a configured transfer directory, with one
 * subfolder per library type. Type 1 is wikis, 2 blogs, 3 activities, 4 forums and 5 communities.
 * Callers can list, upload, download and delete archives, and read single entries or folders
 * inside them. Listing builds metadata from a type-specific XML entry in each zip. Paths are
 * resolved by getFileFromDirectory, and checkInside then confirms that the canonical path stays
 * under the root. The root is read from the "contentTransferDirectory" system control value on
 * each call, not cached.
 */
package de.ralbevia.connections.adminui.service.impl;

import de.ralbevia.connections.adminui.service.ApplicationModelService;
import de.ralbevia.connections.adminui.service.ContentDirectoryService;
import de.ralbevia.connections.adminui.service.rest.XMLParsingClass;
import de.ralbevia.connections.adminui.shared.to.FileTO;
import de.ralbevia.connections.adminui.shared.to.FilterTO;
import de.ralbevia.connections.adminui.utils.StreamUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xpath.XPathAPI;
import org.jdom2.JDOMException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * Implementation of the content directory service
 */
@Service("contentDirectoryService")
@Scope("singleton")
public class ContentDirectoryServiceImpl implements ContentDirectoryService {

	private static final Log log = LogFactory.getLog(ContentDirectoryService.class);

	/**
	 * These subfolder names are appended to the transfer root by getContentDirectory and
	 * getFileFromDirectory, selected by the same type codes 1 to 5.
	 */
	private static final String DIRECTORY_WIKIS = "/wikis";
	private static final String DIRECTORY_BLOGS = "/blogs";
	private static final String DIRECTORY_ACTIVITIES = "/activities";
	private static final String DIRECTORY_FORUMS = "/forums";
	private static final String DIRECTORY_COMMUNITIES = "/communities";
	@Autowired
	private ApplicationModelService applicationModelService;
	

	/**
	 * Only the "type" value of the first filter is used; an empty list throws
	 * IndexOutOfBoundsException and a non-numeric type throws NumberFormatException. A file whose
	 * metadata cannot be read is logged and left out, so one broken archive does not fail the
	 * whole listing.
	 */
	public List<FileTO> getFiles(List<FilterTO> filters) throws FileNotFoundException {
		log.trace("entering(" + filters + ")");

		String type = filters.get(0).get("type");
		short stype = Short.parseShort(type);
		File dir = getContentDirectory(stype);
		List<FileTO> ret = new ArrayList<FileTO>();
		for (File f : dir.listFiles()) {
			if (!f.isDirectory()) {
				try {
					FileTO file = getFileMetadata(f, stype);
					ret.add(file);
				}
				catch (Exception e) {
					log.error(e.getMessage(), e);
				}
			}
		}
		log.trace("leaving " + ret.size());
		return ret;
	}

	/**
	 * Fills the transfer object from the file system first, then opens the file as a zip and reads
	 * attributes of the root content element from the XML entry that matches the library type. Any
	 * failure is thrown to the caller.
	 */
	private FileTO getFileMetadata(File f, short libraryType) throws Exception {
		FileTO file = new FileTO();
		file.setTitle(f.getName());
		file.setLastModifiedLong(f.lastModified());
		file.setFileSize((int) f.length());
		file.setLibraryType(libraryType);
		file.setFileSystemUrl(f.getPath());
		String xmlName = null;
		// Type codes outside 1 to 5 leave xmlName null, which is rejected just below.
		switch (libraryType) {
		case 1:
			xmlName = "wiki.xml";
			break;
		case 2:
			xmlName = "blog.xml";
			break;
		case 3:
			xmlName = "activity.xml";
			break;
		case 4:
			xmlName = "forum.xml";
			break;
		case 5:
			xmlName = "community.xml";
			break;
		}

		if (xmlName == null) {
			throw new Exception("There is no xml file associated with library type " + libraryType);
		}

		// The entry stream is closed before the zip that owns it, and the nested finally blocks
		// close both even when parsing fails.
		ZipFile zipfile = new ZipFile(f);
		Document doc;
		try {
			InputStream in = getIndividualFileFromZip(zipfile, xmlName);
			try {
				doc = XMLParsingClass.parseXMLFeed(in);
			}
			finally {
				in.close();
			}
		}
		finally {
			zipfile.close();
		}

		// The relative path "content" evaluated from the document node selects the root element
		// only if that element is named content; otherwise content is null and the next line
		// throws.
		Element content = (Element) XPathAPI.selectSingleNode(doc, "content");
		// DOM getAttribute returns an empty string for a missing attribute, so the empty check is
		// what routes archives without exportDate to 0.
		String exportDate = content.getAttribute("exportDate");
		if (exportDate != null && !exportDate.isEmpty()) {
			long d = Long.parseLong(exportDate);
			file.setCreationDateLong(d);
		}
		else {
			file.setCreationDateLong(0L);
		}

		String connectionsVersion = content.getAttribute("connectionsVersion");
		String cr = content.getAttribute("crLevel");
		if (connectionsVersion != null && !connectionsVersion.isEmpty()) {
			// For connectionsVersion "5.0" and crLevel "3", the description becomes "CNX 5.0, CR
			// 3"; a missing crLevel yields "CR " followed by nothing.
			file.setDescription("CNX " + connectionsVersion + ", CR " + cr);
		}
		else {
			file.setDescription("");
		}

		// For a name "a.zip" and lastModified 1700000000000, the uid is "a.zip1700000000000", so
		// the uid changes whenever the file is rewritten.
		file.setUid(file.getName() + file.getLastModifiedLong());
		return file;
	}

	/**
	 * Reads the whole archive into memory and returns it as a byte array, so memory use grows with
	 * the archive size.
	 */
	public byte[] getContentZipFile(FileTO file) throws IOException {
		log.trace("entering(" + file + ")");

		File zipFile = getFileFromDirectory(file, applicationModelService.getSystemControlValue("contentTransferDirectory"));

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		FileInputStream in = new FileInputStream(zipFile);
		try {
			StreamUtils.writeInputStreamToOutputStream(in, out);
		}
		finally {
			in.close();
		}
		byte[] ret = out.toByteArray();
		out.close();
		return ret;
	}

	/**
	 * The root directory is looked up once, on the first element; an empty list therefore does no
	 * lookup and returns "". Each failure adds an HTML line ending in <br>, and an empty result
	 * means every file was deleted.
	 */
	public String deleteFiles(List<FileTO> filesToDelete) {
		log.trace("entering(" + filesToDelete + ")");
		StringBuilder error = new StringBuilder();

		String contentDir = null;
		for (FileTO f : filesToDelete) {

			if (contentDir == null) {
				contentDir = applicationModelService.getSystemControlValue("contentTransferDirectory");
			}
			try {
				File file = getFileFromDirectory(f, contentDir);

				boolean deleted = file.delete();
				if (!deleted) {
					error.append("Could not delete file '" + file.getAbsolutePath() + "'.<br>");
				}
			}
			catch (FileNotFoundException e) {
				error.append(e.getMessage() + "<br>");
			}
		}
		return error.toString();
	}

	/**
	 * A fileSystemUrl that is already set takes precedence; otherwise the path is built from the
	 * root, the type subfolder and the title. For root "/data/cat", type 2 and title "x.zip", that
	 * gives "/data/cat/blogs/x.zip". The built path is written back into f, which changes the
	 * caller's object.
	 */
	private File getFileFromDirectory(FileTO f, String contentDir) throws FileNotFoundException {
		File file;
		String fileUrl = f.getFileSystemUrl();
		if (fileUrl == null || fileUrl.isEmpty()) {
			String name = f.getTitle();
			if (name == null || name.isEmpty()) {
				throw new FileNotFoundException("File '" + f + "' could not be found: neither file URL nor name are set.<br>");
			}
			short type = f.getLibraryType();
			String directory = null;
			switch (type) {
			case 3:
				directory = DIRECTORY_ACTIVITIES;
				break;
			case 2:
				directory = DIRECTORY_BLOGS;
				break;
			case 4:
				directory = DIRECTORY_FORUMS;
				break;
			case 1:
				directory = DIRECTORY_WIKIS;
				break;
			case 5:
				directory = DIRECTORY_COMMUNITIES;
				break;
			default:
				throw new FileNotFoundException("Could not find library type " + type);
			}
			if (directory == null) {
				throw new FileNotFoundException("File '" + f + "' could not be found: neither file URL nor library type are set.<br>");
			}

			if (contentDir == null || contentDir.isEmpty()) {
				throw new FileNotFoundException("Parameter 'contentDir' is null");
			}

			fileUrl = contentDir + directory + "/" + name;
			f.setFileSystemUrl(fileUrl);
		}
		file = new File(fileUrl);

		// This check also covers the branch where a fileSystemUrl was given, because checkInside
		// needs a root even when no path was built.
		if (contentDir == null || contentDir.isEmpty()) {
			throw new FileNotFoundException("Parameter 'contentDir' is null");
		}
		// A given fileSystemUrl is confined to the root as well, so a path that points elsewhere
		// is rejected before any read or delete.
		checkInside(new File(contentDir), file);

		if (!file.exists()) {
			throw new FileNotFoundException("File '" + f + "' could not be found: path '" + fileUrl + "' does not exist.<br>");
		}
		log.trace("return file " + fileUrl);
		return file;
	}

	/**
	 * Canonical paths resolve ".." segments and symbolic links before the comparison. Appending a
	 * separator to the prefix stops "/data/cat2/x" from passing as inside "/data/cat". The root
	 * itself counts as inside.
	 */
	private static void checkInside(File base, File file) throws FileNotFoundException {
		try {
			String basePath = base.getCanonicalPath();
			String path = file.getCanonicalPath();
			String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
			if (!path.equals(basePath) && !path.startsWith(prefix)) {
				throw new FileNotFoundException("File '" + file.getPath() + "' is not located in directory '" + base.getPath() + "'.");
			}
		}
		catch (FileNotFoundException e) {
			throw e;
		}
		catch (IOException e) {
			// IOExceptions from canonicalisation are converted so that callers only need to handle
			// FileNotFoundException.
			throw new FileNotFoundException("File '" + file.getPath() + "' could not be resolved: " + e.getMessage());
		}
	}

	/**
	 * The root must exist, be a directory and be writable. The type subfolder is created with
	 * mkdir when it is missing, so the root has to exist already.
	 */
	private File getContentDirectory(short type) throws FileNotFoundException {
		String contentDir = applicationModelService.getSystemControlValue("contentTransferDirectory");
		if (contentDir == null || contentDir.isEmpty()) {
			throw new FileNotFoundException("There is no CAT directory set. Please set it in Preferences - Installation.");
		}
		File baseDir = new File(contentDir);
		if (!baseDir.exists() || !baseDir.isDirectory() || !baseDir.canWrite()) {
			throw new FileNotFoundException("The CAT directory '" + contentDir
					+ "' is not a valid directory. Please make sure that the directory on that path exists, and that CAT can write to that directory.");
		}

		File ret = null;
		switch (type) {
		case 3:
			// baseDir is concatenated through File.toString, so "/data/cat" becomes
			// "/data/cat/activities".
			ret = new File(baseDir + DIRECTORY_ACTIVITIES);
			break;
		case 2:
			ret = new File(baseDir + DIRECTORY_BLOGS);
			break;
		case 4:
			ret = new File(baseDir + DIRECTORY_FORUMS);
			break;
		case 1:
			ret = new File(baseDir + DIRECTORY_WIKIS);
			break;
		case 5:
			ret = new File(baseDir + DIRECTORY_COMMUNITIES);
			break;
		default:
			throw new FileNotFoundException("Unknown content type '" + type + "'. There is no directory configured for this content type.");
		}

		if (!ret.exists()) {
			ret.mkdir();
		}

		return ret;
	}

	/**
	 * The title is resolved inside the type folder, and checkInside blocks titles such as "../x"
	 * that would leave it. An existing file with the same name is overwritten. fileData is not
	 * closed here, so closing it stays the caller's job.
	 */
	public String uploadFile(FileTO metaData, InputStream fileData) throws IOException {
		// available() reports only what can be read without blocking, not the upload's total size.
		log.trace("entering(" + metaData + ", " + fileData.available() + ")");

		String name = metaData.getTitle();
		if (name == null || name.isEmpty()) {
			throw new FileNotFoundException("There is no name set for the file to upload.");
		}

		File dir = getContentDirectory(metaData.getLibraryType());
		File upload = new File(dir, name);
		checkInside(dir, upload);

		FileOutputStream out = new FileOutputStream(upload);
		long written;
		try {
			written = StreamUtils.writeInputStreamToOutputStream(fileData, out);
			out.flush();
		}
		finally {
			out.close();
		}
		log.trace("leaving. Wrote " + written + " bytes in file " + upload.getAbsolutePath());
		return upload.getAbsolutePath();
	}

	@Override
	public InputStream getIndividualFileFromZip(FileTO zipFile, String internalPath) throws IOException {
		log.trace("entering(" + zipFile + "," + internalPath + " )");

		File f = getFileFromDirectory(zipFile, applicationModelService.getSystemControlValue("contentTransferDirectory"));
		final ZipFile file = new ZipFile(f);
		InputStream in;
		try {
			in = getIndividualFileFromZip(file, internalPath);
		}
		catch (IOException e) {
			file.close();
			throw e;
		}
		return new FilterInputStream(in) {
			@Override
			public void close() throws IOException {
				try {
					super.close();
				}
				finally {
					file.close();
				}
			}
		};
	}

	/**
	 * Returns null, after logging, when the file exists but its metadata cannot be read, so
	 * callers must handle null as well as FileNotFoundException.
	 */
	public FileTO getFile(short feature, String fileName) throws FileNotFoundException {
		log.trace("entering(" + feature + "," + fileName + ")");

		File dir = getContentDirectory(feature);
		File file = new File(dir, fileName);
		checkInside(dir, file);
		if (!file.exists()) {
			throw new FileNotFoundException("There is no file '" + fileName + "' in feature " + feature + "!");
		}
		try {
			return getFileMetadata(file, feature);
		}
		catch (Exception e) {
			log.error(e.getMessage(), e);
		}
		return null;
	}

	/**
	 * The entry is looked up by its exact internal name. The returned stream is only readable
	 * while the given ZipFile remains open.
	 */
	public InputStream getIndividualFileFromZip(ZipFile file, String internalPath) throws IOException {
		ZipEntry entry = file.getEntry(internalPath);
		if (entry == null) {
			throw new FileNotFoundException("The zip-file '" + file.getName() + "' does not contain the entry '" + internalPath + "'.");
		}

		InputStream ret = file.getInputStream(entry);
		log.trace("leaving");
		return ret;
	}

	/**
	 * Returns the cnxHostname attribute of the root content element, or an empty string when that
	 * attribute is absent.
	 */
	public String getConnectionsHostnameFromZipfileXml(FileTO zipFile, String xmlFileName) throws IOException, SAXException, ParserConfigurationException,
			JDOMException, TransformerException {
		InputStream file = getIndividualFileFromZip(zipFile, xmlFileName);
		Document doc;
		try {
			doc = XMLParsingClass.parseXMLFeed(file);
		}
		finally {
			file.close();
		}

		Element el = (Element) XPathAPI.selectSingleNode(doc, "/content");
		String oldHostname = el.getAttribute("cnxHostname");
		return oldHostname;
	}

	/**
	 * Sums the uncompressed sizes of file entries whose name contains folderName anywhere. Because
	 * this is a substring match, "img" also counts entries under "a/img2/".
	 */
	public long getTotalFolderSize(FileTO zipFile, String folderName) throws IOException {
		log.trace("entering(" + zipFile + "," + folderName + ")");

		File f = getFileFromDirectory(zipFile, applicationModelService.getSystemControlValue("contentTransferDirectory"));
		ZipFile file = new ZipFile(f);

		long size = 0;
		try {
			for (Enumeration<? extends ZipEntry> entries = file.entries(); entries.hasMoreElements();) {
				ZipEntry entry = entries.nextElement();
				if (!entry.isDirectory() && entry.getName().contains(folderName)) {
					size = size + entry.getSize();
				}
			}
		}
		catch (Exception e) {
			throw new IOException(e);
		}
		finally {
			file.close();
		}
		log.trace("leaving " + size);
		return size;
	}

	/**
	 * Lists only the direct file children of a folder inside the zip, optionally with their bytes.
	 * Entries that cannot be read are logged and skipped, while a failure to enumerate the zip is
	 * wrapped in an IOException.
	 */
	public List<FileTO> loadAllFilesInFolder(FileTO zipFile, String internalFolderPath, boolean loadBytecontent) throws IOException {
		log.trace("entering(" + zipFile + "," + internalFolderPath + ", " + loadBytecontent + ")");

		File f = getFileFromDirectory(zipFile, applicationModelService.getSystemControlValue("contentTransferDirectory"));
		ZipFile file = new ZipFile(f);
		int internalFolderPathLength = internalFolderPath.length();
		// Ensures a trailing slash, so "files" becomes "files/" and the length grows from 5 to 6.
		// For an empty path both sides are -1, so no slash is added.
		if (internalFolderPath.lastIndexOf('/') != (internalFolderPathLength - 1)) {
			internalFolderPath = internalFolderPath + "/";
			internalFolderPathLength++;
		}

		List<FileTO> ret = new ArrayList<FileTO>();
		try {
			for (Enumeration<? extends ZipEntry> entries = file.entries(); entries.hasMoreElements();) {
				try {
					ZipEntry entry = entries.nextElement();

					// The folder may appear anywhere in the entry name. For "x/files/a.png" and
					// "files/", index is 2 and the name is "a.png". The length check excludes the
					// folder entry itself.
					int index = entry.getName().indexOf(internalFolderPath);

					if (index > -1 && (entry.getName().length() > index + internalFolderPathLength)) {
						String name = entry.getName().substring(index + internalFolderPathLength);
						if (!entry.isDirectory()) {
							// we do not do recursion -> there must not be a slash in the entry 
							if (name.indexOf('/') == -1) {

								FileTO loaded = new FileTO();
								loaded.setName(name);
								if (loadBytecontent) {
									// Each byte load goes through the FileTO overload, which
									// resolves the path again and opens a second ZipFile per
									// entry, closed together with fin.
									InputStream fin = getIndividualFileFromZip(zipFile, entry.getName());
									ByteArrayOutputStream bout = new ByteArrayOutputStream();
									try {
										StreamUtils.writeInputStreamToOutputStream(fin, bout);
									}
									finally {
										fin.close();
									}
									bout.close();

									loaded.setByteContent(bout.toByteArray());
								}
								ret.add(loaded);
							}
						}
					}
				}
				catch (Exception e) {
					// we can ignore errors while trying to load fileTos because if a file cannot be loaded here it is 
					// not included in the rich content widget.
					log.warn("Error while trying to load byte content for rich content widget: " + e.getMessage(), e);
				}
			}
		}
		catch (Exception e) {
			throw new IOException(e);
		}
		finally {
			file.close();
		}
		log.trace("leaving " + ret.size());
		return ret;
	}
}
