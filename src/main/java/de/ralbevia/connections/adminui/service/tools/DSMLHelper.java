package de.ralbevia.connections.adminui.service.tools;

import de.ralbevia.connections.adminui.service.impl.LCConfigFileReaderUpdater;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import javax.xml.transform.TransformerException;

import org.xml.sax.SAXException;

/**
 * 
 *         Utility with static methods to get E-Mails or login names from a DSML
 *         file.
 */
public final class DSMLHelper {

	/**
	 * Parses the given input stream as DSML data and returns the e-mail
	 * entries
	 * 
	 * @param inputStream
	 *            the raw XML input stream
	 * @throws TransformerException
	 * @throws SAXException
	 * @throws IOException
	 */
	public static List<String> getEMailsFromDSML(InputStream inputStream)
			throws TransformerException, SAXException, IOException {
		// Each call builds its own reader over the given stream, so e-mails and login names cannot
		// both be read from one stream through these helpers.
		LCConfigFileReaderUpdater reader = new LCConfigFileReaderUpdater(
				inputStream);
		return reader.getEmailEntries();
	}

	/**
	 * Parses the given input stream as DSML data and returns the login name
	 * entries
	 * 
	 * @param inputStream
	 *            the raw XML input stream
	 * @throws TransformerException
	 * @throws SAXException
	 * @throws IOException
	 */
	public static List<String> getLoginsFromDSML(InputStream inputStream)
			throws TransformerException, SAXException, IOException {
		LCConfigFileReaderUpdater reader = new LCConfigFileReaderUpdater(
				inputStream);
		return reader.getLoginNameEntries();
	}

}
