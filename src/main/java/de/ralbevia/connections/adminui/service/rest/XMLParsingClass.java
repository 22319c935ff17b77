/*
 * Parses XML input into DOM documents, creates empty documents, and serializes nodes as indented
 * UTF-8 XML or HTML to a string, stream or file. Parsing builds a fresh factory on each call with
 * external DTD and entity loading turned off. createEmptyDocumnet reconfigures and reuses the
 * shared static builder factory. All serialization goes through the three-argument
 * writeDocumentToOutputStream, which takes a new Transformer from the shared static factory each
 * time. On failure, the string methods return an error text, writeDocumentToFile returns false,
 * and the stream writer throws TransformerException.
 */
package de.ralbevia.connections.adminui.service.rest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public class XMLParsingClass {
	private static final TransformerFactory TRANSFORMERFACTORY = TransformerFactory.newInstance();
	private static final DocumentBuilderFactory DOCUMENT_BUILDER_FACTORY = DocumentBuilderFactory.newInstance();
	
	public static Document parseXMLFeed(final InputStream in) throws SAXException, IOException, ParserConfigurationException {
		DocumentBuilderFactory domFactory = null;
		DocumentBuilder builder = null;
		Document doc = null;
		
		domFactory = DocumentBuilderFactory.newInstance();
		domFactory.setNamespaceAware(true);
		domFactory.setValidating(false);
		// Stops the parser from fetching a DTD named in a DOCTYPE. If the parser does not support
		// this feature name, setFeature throws ParserConfigurationException.
		domFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		// do not resolve external entities in incoming feeds
		domFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		domFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		// This later call overrides the setNamespaceAware(true) above, so documents are parsed
		// without namespace awareness and elements keep their prefixed names.
		domFactory.setNamespaceAware(false);

		builder = domFactory.newDocumentBuilder();
		
		doc = builder.parse(in);
		
		try{
			// Rewinds the stream so callers that marked it can read it again. Streams without mark
			// support throw here, and that exception is ignored.
			in.reset();
		}catch(Exception e){
			
		}

		return doc;
	}

	public static Element createElement(final Node parent, final String elmentName, final Document doc) {
		// Appends the new element as the last child of parent. doc must own parent, or appendChild
		// throws a DOMException.
		Element newChild = doc.createElement(elmentName);
		parent.appendChild(newChild);
		return newChild;
	}

	public static Document createEmptyDocumnet(){
		DocumentBuilder builder = null;
		Document doc = null;
		
		// Reconfigures the shared static factory on every call. If building fails, the error is
		// printed and null is returned.
		DOCUMENT_BUILDER_FACTORY.setValidating(false);
		try {
			DOCUMENT_BUILDER_FACTORY.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			DOCUMENT_BUILDER_FACTORY.setNamespaceAware(false);
			builder = DOCUMENT_BUILDER_FACTORY.newDocumentBuilder();
			doc = builder.newDocument();
		} catch(final Exception e) {
			System.out.print("XMLParsingClass.createEmptyDocument");
			e.printStackTrace();
		}
		return doc;
	}

	
	
	public static String nodeToString(final Node input) {
		try {
		    ByteArrayOutputStream out = new ByteArrayOutputStream();
		    writeDocumentToOutputStream(input, out);
		    // Decodes the bytes with the same UTF-8 charset the writer used to encode them. On any
		    // failure an error text is returned instead of an exception, so callers always get a
		    // string.
		    return out.toString("UTF-8");
		} catch(Exception e) {
			return "Could not parse node " + input + ": " + e.getMessage();
		}
	}
	
	public static String nodeToHtmlString(final Node input) {
		try {
		    ByteArrayOutputStream out = new ByteArrayOutputStream();
		    writeDocumentToOutputStream(input, out, true);
		    return out.toString("UTF-8");
		} catch(Exception e) {
			return "Could not parse node " + input + ": " + e.getMessage();
		}
	}
	
	public static void writeDocumentToOutputStream(final Node doc, final OutputStream out) throws TransformerException, UnsupportedEncodingException {
		writeDocumentToOutputStream(doc, out, false);
	}
		
	public static void writeDocumentToOutputStream(final Node doc, final OutputStream out, final boolean formatHtml) throws TransformerException, UnsupportedEncodingException {
		if (doc == null) {
			// Null arguments are rejected up front as TransformerException, the same exception
			// type the rest of the method throws.
			throw new TransformerException("The document must not be null!");
		}
		if (out == null) {
			throw new TransformerException("The outputstream must not be null!");
		}
		try {
			Transformer serializer = TRANSFORMERFACTORY.newTransformer();
			// Turns on indentation, with the two-space amount set through the Apache XSLT
			// extension property.
			serializer.setOutputProperty(OutputKeys.INDENT, "yes");
			serializer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
			if (formatHtml) {
				// Switches the output method from the default to html.
				serializer.setOutputProperty(OutputKeys.METHOD, "html");
			}
			
			// Wraps the caller's stream in a UTF-8 writer. The stream itself is not closed here,
			// so closing it is left to the caller.
			final StreamResult res = new StreamResult(new OutputStreamWriter(out, "UTF-8"));

			serializer.transform(new DOMSource(doc), res);
		} catch (Exception e) {
			System.out.println("ERROR XMLParsingClass.writeDocumentToOutputStream");
			// Any failure is printed as a marker line and rethrown wrapped in a
			// TransformerException.
			throw new TransformerException(e);
		}
	}
	
	public static boolean writeDocumentToFile(final Document doc, File file) {
		// Opening the stream creates or truncates the file, so a failed write can leave it empty
		// or partial. try-with-resources closes the stream on both paths.
		try (FileOutputStream fos = new FileOutputStream(file)) {
			writeDocumentToOutputStream(doc, fos);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
