package de.ralbevia.connections.adminui.service;

import de.ralbevia.connections.adminui.shared.to.FileTO;
import de.ralbevia.connections.adminui.shared.to.FilterTO;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.zip.ZipFile;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.jdom2.JDOMException;
import org.xml.sax.SAXException;

public interface ContentDirectoryService {

	public static final String COMMUNITIES_XML = "community.xml";
	public static final String ACTIVITIES_XML = "activity.xml";
	public static final String BLOGS_XML = "blog.xml";
	public static final String FORUMS_XML = "forum.xml";
	public static final String WIKIS_XML = "wiki.xml";

	/**
	 * get a list of files from the content directory.<br>
	 * The filters should determine which files are excluded and which are included in the list.<br>
	 * @param filters - the list of filters to apply to the files we'll eventually add to the list.
	 * @return the list of files filtered with the provided filters.
	 */
	public  List<FileTO> getFiles(List<FilterTO> filters) throws FileNotFoundException;


	/**
	 * Get the information of a particular file from the content directory.<br>
	 * @param whichFeature determines in which folder to look for the file with the given name.<br>
	 * @param fileName
	 * @return the file found
	 * @throws FileNotFoundException
	 */
	public FileTO getFile(short whichFeature, String fileName) throws FileNotFoundException;


	/**
	 * get the content of the provided file as a byte array.<br>
	 * reads the content and writes it in the byte array.
	 * @param contentFile
	 * @return the content of the provided file in a byte array.
	 * @throws IOException
	 */
	public byte[] getContentZipFile(FileTO contentFile)  throws FileNotFoundException, IOException;


	/**
	 * delete the content of the provided file list.
	 * @param contentFilesToDelete
	 * @return an empty string if successful, or delete commands for each file that could not be deleted.
	 */
	public String deleteFiles(List<FileTO> contentFilesToDelete);


	/**
	 * Upload the content provided as an inputStream into the direcotry, with the file name as provided in fileTo.<br>
	 * DOES NOT CLOSE THE INPUT STREAM as soon as it's finished.<br> 
	 * @param fileTO - the type of file to upload.
	 * @param content - the inputstream with the content from the upload
	 * @return an empty string if successful, and an error message if unsuccessful.
	 * @throws IOException
	 */
	public String uploadFile(FileTO fileTO, InputStream content) throws IOException;


	/**
	 * Gets an individual file from the zip file indicated in the fileTO.<br>
	 * Opens the zip file, then gets the file from within that zip file that is called fileName.
	 * @param fileTO is the zip file from which we will extract the file.
	 * @param fileName is the file name of the file we want to extract.
	 * @return an input stream of the individual file.
	 * @throws IOException gets thrown if the individual file could not be found.
	 */
	public InputStream getIndividualFileFromZip(FileTO fileTO, String fileName) throws IOException;

	/**
	 * <p>gets an individual file from the zipfile<p>finds the file with that name<br>return that file as an input stream.
	 * @param thisZipFile the zip file to extract from.
	 * @param fileName the name of the file to extract.
	 * @return the input stream of the file found.
	 * @throws IOException if the file could not be found.
	 */
	public InputStream getIndividualFileFromZip(ZipFile thisZipFile, String fileName) throws IOException;





	/**
	 * Parses the xml file (with the name recFile) from the zip file indicated in zipFileToParse.<br>
	 * Returns the content of the <code>\<names\></code>-tag.<br>
	 * @param zipFileToParse the zip file from which we want to parse one of the xml files.
	 * @param recFile the name of the xml file we want to acquire.
	 * @return the content of the names tag, its most likely the hostname of the source connections instance.
	 * @throws IOException
	 * @throws SAXException
	 * @throws ParserConfigurationException
	 * @throws JDOMException
	 * @throws TransformerException
	 */
	public String getConnectionsHostnameFromZipfileXml(
			FileTO zipFileToParse, String recFile)
					throws IOException, SAXException,
					ParserConfigurationException, JDOMException,
					TransformerException;




	/**
	 * Calculates the sum of all files in a folder including sub folders and zip files.<br>
	 * @param folder - the FileTo object folder to get the size from.
	 * @param dateString - a file name in the folder, that lets us check if the file has time (is from an import).
	 * @return the total size of the folder
	 */
	public long getTotalFolderSize(FileTO folder, String dateString) throws IOException;



	/**
	 * Loads all files in a single folder.<br>
	 * @param folder to get files from.
	 * @param importDateString to skip folders with that date
	 * @param isZip whether the folder is a zip file
	 * @return a list of files from that folder.
	 */
	public List<FileTO> loadAllFilesInFolder(FileTO folder, String importDateString, boolean isZip) throws IOException;



}
