/*
 * Holds one XML configuration document in memory, lets callers read and edit it through XPath
 * queries and DOM calls, and writes it back to the file it came from. The file-based constructor
 * sets up the shared static parsers, then loadFile parses the file into doc. All getters and
 * updaters work on that doc, and edits reach disk only when saveDoc runs. Settings that may sit
 * inside XML comments are handled in both directions: comment text is reparsed into an element and
 * spliced in (insertUncommentedCommentNodeIntoDoc), or an element is written out as comment text
 * (nodeToString). Parsing in doParse and validate is serialized on parserLock because the static
 * BUILDER is shared by every instance.
 */
package de.ralbevia.connections.adminui.service.impl;

import de.ralbevia.connections.adminui.connectionsmodel.service.impl.Constants;
import de.ralbevia.connections.adminui.openjpa.model.ConfigurationProperty;
import de.ralbevia.connections.adminui.openjpa.model.XPathCommentableConfigurationProperty;
import de.ralbevia.connections.adminui.openjpa.model.XPathConfigurationProperty;
import de.ralbevia.connections.adminui.service.exceptions.ConfigurationInvalidException;
import de.ralbevia.connections.adminui.service.rest.XMLParsingClass;
import de.ralbevia.connections.adminui.shared.to.ConfigurationGroupTO;
import de.ralbevia.connections.adminui.shared.to.ConfigurationPropertyTO;
import de.ralbevia.connections.adminui.shared.to.DictionaryTO;
import de.ralbevia.connections.adminui.shared.to.EventHandlerTO;
import de.ralbevia.connections.adminui.shared.to.FlagCategoryTO;
import de.ralbevia.connections.adminui.shared.to.MimeTypeTO;
import de.ralbevia.connections.adminui.shared.to.MobileNavigationGroupTO;
import de.ralbevia.connections.adminui.shared.to.RestrictedFileTypesTO;
import de.ralbevia.connections.adminui.shared.to.SchedulerTO;
import de.ralbevia.connections.jmx.BreakPoint;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xpath.XPathAPI;
import org.w3c.dom.Attr;
import org.w3c.dom.Comment;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Utility to update a loaded config file: Updating nodes by xpath, adding new
 * nodes.
 */
public class LCConfigFileReaderUpdater {

	/** Local LOG **/
	protected Log log = LogFactory.getLog(getClass());
	/** Local inputFile **/
	private File inputFile;

	/**
	 * Schema or helper file names resolved relative to the input file's directory; close deletes
	 * each of them. Only the file-based constructor assigns it, so it is null for instances built
	 * from a stream.
	 */
	private String[] validators;

	/** Local doc **/
	protected Document doc;
	/**
	 * Static monitor shared by all instances; doParse and validate hold it while parsing, because
	 * BUILDER is one static object that every instance parses with.
	 */
	private final static Object parserLock = new Object();
	/**
	 * Replaced by every call of the file-based constructor. The namespace awareness passed to the
	 * most recent such call therefore applies to later parses in every instance, including the
	 * stream constructor, getStringAsNode and resetReader.
	 */
	private static DocumentBuilder BUILDER;
	/**
	 * Validating SAX factory used only by validate; it is reassigned together with BUILDER by the
	 * file-based constructor.
	 */
	private static SAXParserFactory FACTORY;
	/**
	 * Creates the transformers used by dumpDOMTrace for trace output and by saveDoc for writing
	 * the file.
	 */
	private static TransformerFactory TRANSFORMERFACTORY = TransformerFactory.newInstance();

	/**
	 * Constructor
	 * 
	 * @param inputStream
	 * @throws IOException
	 * @throws SAXException
	 */
	public LCConfigFileReaderUpdater(final InputStream inputStream) throws SAXException, IOException {
		// Parses with the static BUILDER, so a file-based instance must have been constructed
		// earlier in the same class loader. inputFile and validators stay null, so getFile returns
		// null, and close, validate, validateCurrentXml, saveDoc and resetReader need a file this
		// instance does not have.
		this.doc = this.doParse(inputStream);
	}

	/**
	 * Removes the working copy from disk. Call it only when the in-memory doc is no longer needed
	 * or has already been saved elsewhere, because the input file itself is deleted.
	 */
	public void close() {
		BreakPoint.stop();
		// The directory is taken before any deletion; it is removed last, after the files inside
		// it.
		final File dir = this.inputFile.getParentFile();
		for (final String validator : validators) {
			// Return values of delete are ignored, so a validator file that does not exist is
			// skipped without error.
			new File(dir, validator).delete();
		}
		this.inputFile.delete();
		// File.delete removes a directory only when it is empty, so this succeeds only if the
		// input file and the validators were its last entries.
		dir.delete();
	}

	/**
	 * Constructor
	 * 
	 * @param inputFile
	 * @param validators
	 * @param nameSpaceAware
	 */
	public LCConfigFileReaderUpdater(final File inputFile, final String[] validators, final boolean nameSpaceAware) {
		// Feature names the parser does not recognize fall into the generic catch below, and both
		// catches turn configuration failures into unchecked exceptions, so the constructor never
		// yields an instance without parsers.
		try {
			final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(nameSpaceAware);
			// do not resolve external entities
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
			// Assigned to the static field, so every instance from now on parses with this
			// builder.
			BUILDER = factory.newDocumentBuilder();
			FACTORY = SAXParserFactory.newInstance();
			FACTORY.setNamespaceAware(nameSpaceAware);
			// Enables both DTD validation and W3C XML Schema validation on the SAX side; validate
			// sets the schema language property on each parser it creates.
			FACTORY.setValidating(true);
			FACTORY.setFeature("http://xml.org/sax/features/validation", true); //$NON-NLS-1$
			FACTORY.setFeature("http://apache.org/xml/features/validation/schema", true); //$NON-NLS-1$
			FACTORY.setFeature("http://apache.org/xml/features/validation/schema-full-checking", true); //$NON-NLS-1$
			FACTORY.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
			FACTORY.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
		} catch (final ParserConfigurationException e) {
			throw new RuntimeException("cannot initialize document builder", e); //$NON-NLS-1$
		} catch (final Exception e) {
			// Any other failure, such as a rejected SAX feature, is reported with this message.
			throw new RuntimeException("error creating validator factory", e); //$NON-NLS-1$
		}
		// These assignments must precede loadFile, which opens inputFile.
		this.inputFile = inputFile;
		this.validators = validators;
		this.loadFile();
	}

	/**
	 * Parses inputFile into doc. If the first parse fails, it reads the file again as text, drops
	 * everything before the XML declaration and parses the rest. Failures end in a
	 * RuntimeException that names the file.
	 */
	private void loadFile() {
		try {
			final FileInputStream fin = new FileInputStream(this.inputFile);
			try {
				// The stream is closed in the finally block even when parsing throws, so the retry
				// below can reopen the file.
				this.doc = this.doParse(fin);
			} finally {
				fin.close();
			}
		} catch (final FileNotFoundException e) {
			// A missing file is not retried; it fails at once.
			throw new RuntimeException("The file could not be found " + this.inputFile.getName(), e);
		} catch (final SAXException e) {
			// Retry with any content before the XML declaration stripped
			try {
				// This message is logged at trace level even though it is a recovery path.
				log.trace("SAXException. Trying now circumvent [Fatal Error] :1:1: Content is not allowed in prolog."); //$NON-NLS-1$
				// The file is decoded as UTF-8, and the text is re-encoded as UTF-8 for doParse.
				BufferedReader read = new BufferedReader(new InputStreamReader(new FileInputStream(inputFile), "UTF-8")); //$NON-NLS-1$
				// Content is built by repeated concatenation; each line's own terminator is
				// replaced by a single line feed.
				String s = ""; //$NON-NLS-1$
				String content = ""; //$NON-NLS-1$
				while ((s = read.readLine()) != null) {
					// Lines are joined with line feeds, so the reparsed document keeps its line
					// breaks.
					content = content + s + "\n"; //$NON-NLS-1$
				}
				read.close();
				// Keeps text from the first "<?xml" onwards: for "junk<?xml
				// version='1.0'?><config/>" the parse starts at "<?xml". Without any declaration,
				// indexOf gives -1 and substring throws StringIndexOutOfBoundsException, which
				// these catches do not handle.
				content = content.substring(content.indexOf("<?xml")); //$NON-NLS-1$
				final ByteArrayInputStream b = new ByteArrayInputStream(content.getBytes("UTF-8")); //$NON-NLS-1$
				doc = doParse(b);
				// On success the first SAXException is discarded and doc holds the reparsed tree.
				return;
			} catch (final FileNotFoundException e1) {
				e1.printStackTrace();
			} catch (final IOException e1) {
				log.error(e1.getMessage(), e1);
			} catch (SAXException e1) {
				log.error("Still a SAXException. " + e1.getMessage(), e1); //$NON-NLS-1$
			}
			// Every failed retry ends here, and the original SAXException, not the retry's, is
			// carried as the cause.
			throw new RuntimeException("error parsing file " + this.inputFile.getName(), e);
		} catch (final IOException e) {
			throw new RuntimeException("error accessing file " + this.inputFile.getName(), e);
		}
	}

	/**
	 * Parses one stream into a new Document with the shared builder. The caller keeps ownership of
	 * the stream and must close it.
	 */
	private Document doParse(final InputStream fin) throws SAXException, IOException {
		Document doc = null;
		// Holding the static lock keeps two instances from using BUILDER at the same time.
		synchronized (LCConfigFileReaderUpdater.parserLock) {
			// parse through a UTF-8 reader
			final InputSource inSource = new InputSource(new InputStreamReader(fin, "UTF-8")); //$NON-NLS-1$
			// Because the InputSource carries a character stream, the parser takes its characters
			// as they are, so an encoding in the XML declaration has no effect on decoding.
			doc = LCConfigFileReaderUpdater.BUILDER.parse(inSource);
		}
		return doc;
	}

	/**
	 * Returns the requested node value.
	 *
	 * @param xpathExpression
	 * @param attribute
	 * @return
	 */
	public String getNode(final String xpathExpression, final String attribute) {
		// getDocumentNode returns either the first child of the matched element or an attribute
		// node. getNodeValue then yields the text for <port>80</port>, the attribute value for an
		// attribute, and null when the element is empty or its first child is an element.
		String returnedValue = null;
		final Node n = this.getDocumentNode(xpathExpression, attribute);
		if (null != n) {
			returnedValue = n.getNodeValue();
		}
		return returnedValue;
	}

	/**
	 * Returns the requested node value considering a commented node within the
	 * config file.
	 * 
	 * @param pathCommentExpression
	 *            xpath to a comment node
	 * @param xpathExpression
	 *            Standard node path
	 * @param attribute
	 *            is usually null. Must be set, if the node is an attribute
	 * @return
	 */
	public String getNode(final String pathCommentExpression, final String xpathExpression, final String attribute) {
		// Looks up the plain setting first. Only when it is absent does it fall back to the
		// comment at pathCommentExpression, which it uncomments permanently in doc before querying
		// again, so a later saveDoc keeps the uncommented form.
		final Element config = this.doc.getDocumentElement();
		try {
			// An empty string counts as found here; only null moves on to the comment lookup.
			final String uncommentedNode = this.getNode(xpathExpression, attribute);
			if (null != uncommentedNode) {
				return uncommentedNode;
			}

			// Returns the first node the comment expression selects; the expression is expected to
			// select a comment node, for example with comment().
			final Node commentNode = this.getCommentNode(config, pathCommentExpression, doc);
			if (null == commentNode) {
				return null;
			}
			// inserts an uncommented copy of the comment node
			this.insertUncommentedCommentNodeIntoDoc(commentNode, doc);
			// The second lookup uses the same expression and attribute, so it succeeds only if the
			// uncommented markup contains the path being searched.
			return this.getNode(xpathExpression, attribute);
		} catch (final TransformerException e) {
			this.log.error("getNode comment ", e); //$NON-NLS-1$
		} catch (final IOException e) {
			this.log.error("Error releasing the comment InputStream", e); //$NON-NLS-1$
		} catch (final SAXException e) {
			this.log.error("Error parsing the comment InputStream", e); //$NON-NLS-1$
		}
		// Parse and XPath errors are logged and reported to the caller as null, the same result as
		// a missing setting.
		return null;
	}

	/*
	 * Inserts a copy of applied xmlNode to the applied Document object
	 */
	private void insertUncommentedCommentNodeIntoDoc(final Node commentNode, final Document theDoc) throws IOException, SAXException {

		// 2. Uncomment the comment
		final String newValue = this.getFormatedComment(commentNode);

		// 3. Add the new node as normal children
		final Element commentDocumentElement = this.getStringAsNode(newValue);

		// The parsed element belongs to the separate Document made by getStringAsNode; it must be
		// imported, because appending a node from another document throws a WRONG_DOCUMENT_ERR
		// DOMException.
		final Node importNode = theDoc.importNode(commentDocumentElement, true);
		// The new element goes at the end of the comment's parent, not at the comment's position.
		// The comment is removed only afterwards, because once detached its getParentNode returns
		// null and there would be no parent to append to.
		commentNode.getParentNode().appendChild(importNode);
		// 4. finally Remove the comment node - get another child node for e.g.
		// option node
		commentNode.getParentNode().removeChild(commentNode);

		if (this.log.isDebugEnabled()) {
			this.log.debug("inserted Uncommented CommentNode"); //$NON-NLS-1$
		}
		// The dump is produced only when trace logging is enabled.
		this.dumpDOMTrace(theDoc);
	}

	/**
	 * Returns the uncommented node of the tree without considering any comment
	 * 
	 * @param xpathExpression
	 * @param attribute
	 * @return
	 */
	private Node getDocumentNode(final String xpathExpression, final String attribute) {
		// Uses only the first node the expression selects; updateNode(String, String, String), in
		// contrast, changes every match.
		final Element config = this.doc.getDocumentElement();
		try {
			// Null or empty expressions return null without querying.
			if ((null == xpathExpression) || xpathExpression.equals("")) { //$NON-NLS-1$
				return null;
			}

			// doc is passed as the namespace node, so prefixes in the expression are resolved
			// against the document's declarations.
			final NodeList nl = XPathAPI.selectNodeList(config, xpathExpression, this.doc);
			if (nl.getLength() > 0) {
				Node node = nl.item(0);
				// Without an attribute name, the caller gets the element's first child: the text
				// node for <a>1</a>, or null for <a/>.
				if ((null == attribute) || (attribute.length() <= 0)) {
					node = node.getFirstChild();
					if (this.log.isDebugEnabled()) {
						this.log.debug("Document Node found for " + xpathExpression); //$NON-NLS-1$
					}
					return node;
				}

				// The attribute is looked up by its full name; a missing attribute leads to the
				// "NOT found" path and a null result.
				final Node attNode = node.getAttributes().getNamedItem(attribute);
				if (attNode != null) {
					if (this.log.isDebugEnabled()) {
						this.log.debug("Document Node found for " + xpathExpression); //$NON-NLS-1$
					}
					return attNode;
				}
			}
		} catch (final TransformerException e) {
			this.log.error("getDocumentNode comment ", e); //$NON-NLS-1$
		}
		if (this.log.isDebugEnabled()) {
			this.log.debug("Document Node NOT found for " + xpathExpression); //$NON-NLS-1$
		}
		return null;
	}

	/**
	 * Inserts or removes, depending of the isCommented flag, a document node
	 * from the comment tree.
	 * 
	 * @param isCommented
	 *            the flag specifies if the applied 'xPathExpression' is a
	 *            comment or a child of a not commented flag TODO compare the
	 *            comment.getValue() and document.node.getValue to transform
	 *            only configured valued comments
	 * @param pathCommentExpression
	 *            the xPath to specifies which node to insert into the document
	 * @param xpathExpression
	 *            the xPath of a node inside a comment command to remmove from
	 *            the document after removing the comment
	 * @param attribute
	 *            the attribute of the node, if any
	 * @param value
	 *            finally the value to write in the specified Node
	 * @throws SAXException
	 * @throws IOException
	 * @throws TransformerException
	 */
	public void updateNode(final boolean isCommented, final String pathCommentExpression, final String xpathExpression, final String attribute,
			final String value) throws TransformerException, IOException, SAXException {
		// With isCommented true, the uncommented copy of the setting is removed and the comment is
		// expected to remain as the only copy. With false, the comment is uncommented if needed
		// and then value is written. Both branches need the comment node to exist whenever they
		// use it.
		final Element config = this.doc.getDocumentElement();
		if (isCommented) {
			// remove if the comment is moved from not commented node
			final Node commentNode = this.getCommentNode(config, pathCommentExpression, doc);
			// For a plain element this is its first child, usually a text node; for an attribute
			// it is the Attr node, handled in the walk below.
			final Node uncommentedNode = this.getDocumentNode(xpathExpression, attribute);
			if (null != uncommentedNode) {
				// TODO searches for a more Object oriented DOM API solution
				Node parentNode = commentNode.getParentNode();

				// walk up to the ancestor that is a direct child of the
				// comment's parent
				// An attribute has no parent, so the climb starts from the element that owns it.
				Node toBeRemoved = (uncommentedNode instanceof Attr) ? ((Attr) uncommentedNode).getOwnerElement() : uncommentedNode;
				// Holds the last node below the comment's parent seen so far; it is the node that
				// is finally removed.
				Node toBeRemoved2 = toBeRemoved;
				// Climbs until the next ancestor is the comment's parent. Example: a comment under
				// <proxy> and the text inside <proxy><host>x</host></proxy>: it starts at the
				// text, moves up to <host>, then stops at <proxy>, so <host> is removed. The
				// uncommented node must lie below the comment's parent; otherwise the climb runs
				// past the root and removeChild throws a DOMException.
				while (null != (toBeRemoved = toBeRemoved.getParentNode()) && !toBeRemoved.equals(parentNode)) {
					toBeRemoved2 = toBeRemoved;
				}
				// Removes the whole uncommented subtree as one child of the comment's parent,
				// leaving the comment beside it.
				parentNode.removeChild(toBeRemoved2);
			}
		} else {
			final Node commentNode = this.getCommentNode(config, pathCommentExpression, doc);
			final Node uncommentedNode = this.getDocumentNode(xpathExpression, attribute);
			// Without an uncommented copy, the comment's content becomes real markup first, so the
			// write below has a node to change.
			if (null == uncommentedNode) {
				// simply copy and uncomment the comment into the xml file
				this.insertUncommentedCommentNodeIntoDoc(commentNode, doc);
			}
			// Writes every node that the expression matches, not only the first one.
			this.updateNode(xpathExpression, attribute, value);
		}

	}

	/**
	 * Updates a node in the tree without handling with comments.
	 * 
	 * @param xpathExpression
	 * @param attribute
	 * @param value
	 */
	public void updateNode(final String xpathExpression, final String attribute, final String value) {
		// Sets value on every node the expression selects. With an attribute name, it changes that
		// attribute where it exists and never creates it. Without one, it changes the element's
		// text. XPath errors are logged and the document is left as far as it got.
		final Element config = this.doc.getDocumentElement();
		try {
			// No namespace node is passed, so prefixes are resolved against the root element
			// instead of the document, unlike getDocumentNode.
			final NodeList nl = XPathAPI.selectNodeList(config, xpathExpression);
			// Guards the call; when nothing matches the list is empty, and the loop below does
			// nothing.
			if (nl == null) {
				return;
			}

			for (int i = 0; i < nl.getLength(); i++) {
				Node node = nl.item(i);
				// An empty attribute name is treated like null and selects the text branch.
				if ((null != attribute) && (attribute.length() > 0)) {
					final Node attNode = node.getAttributes().getNamedItem(attribute);
					// Matches without the attribute are skipped silently.
					if (attNode != null) {
						this.log.trace("Changing attribute \"" + attribute + "\" from \"" + attNode.getNodeValue() + "\" to \"" + value + "\"."); //$NON-NLS-1$
						attNode.setNodeValue(value);
					}
				} else {
					// are node have a ':' inside the node name
					final Node parent = nl.item(i);
					// nodeName is built only for the trace message below and does not affect the
					// update.
					String nodeName = null;
					if (parent != null) {
						nodeName = parent.getLocalName();
					}
					// getLocalName is null for nodes built without namespace support, so the plain
					// node name is used instead.
					if (nodeName == null) {
						nodeName = node.getNodeName();
					} else {
						nodeName = nodeName + "." + node.getLocalName(); //$NON-NLS-1$
					}

					// For an element this is null, so the trace shows the old value as "null".
					final String nodeVal = node.getNodeValue();
					if (this.log.isInfoEnabled()) {
						this.log.trace("Changing node \"" + nodeName + "\" from \"" + nodeVal + "\" to \"" + value + "\"."); //$NON-NLS-1$
					}

					// handles with nodes without subtree
					if (node.getFirstChild() == null) {
						// An empty element has no text node, so setTextContent creates one: <a/>
						// becomes <a>v</a>.
						node.setTextContent(value);
					} else {
						// Otherwise only the first child changes. This replaces the text of
						// <a>old</a>; when the first child is an element, setNodeValue on an
						// element has no effect under DOM rules.
						node = node.getFirstChild();
						node.setNodeValue(value);
					}
				}
			}
		} catch (final TransformerException e) {
			this.log.error("updateNode", e); //$NON-NLS-1$
		}
	}

	/**
	 * Returns the values of all 'mail' entries.
	 */
	public List<String> getEmailEntries() throws TransformerException {
		// Collects, in document order, the text of each value child of any element whose name
		// attribute is "mail". Each matched value element must have content, because an empty one
		// has no first child and the call fails with a NullPointerException.
		final List<String> mails = new ArrayList<String>();
		final Element config = this.doc.getDocumentElement();
		// descendant:: from the root element finds matches at any depth, but not on the root
		// element itself.
		final NodeList nl = XPathAPI.selectNodeList(config, "descendant::*[attribute::name='mail']/value"); //$NON-NLS-1$
		for (int i = 0; i < nl.getLength(); i++) {
			// Only the first child's text is taken, so mixed content keeps just its first text
			// segment.
			mails.add(nl.item(i).getFirstChild().getNodeValue());
		}
		return mails;
	}

	/**
	 * Returns the values of all 'uid' entries.
	 */
	public List<String> getLoginNameEntries() throws TransformerException {
		// Same lookup as getEmailEntries, for elements whose name attribute is "uid"; the same
		// non-empty value rule applies.
		final List<String> logins = new ArrayList<String>();
		final Element config = this.doc.getDocumentElement();
		// Only the attribute value differs from the mail query.
		final NodeList nl = XPathAPI.selectNodeList(config, "descendant::*[attribute::name='uid']/value"); //$NON-NLS-1$
		for (int i = 0; i < nl.getLength(); i++) {
			logins.add(nl.item(i).getFirstChild().getNodeValue());
		}
		return logins;
	}

	/**
	 * Returns an extended list json property list.
	 * 
	 * @param prop
	 *            The current property
	 * @param subgroup
	 *            Is usually the source type. However also optional..
	 * @return list of XPath properties containing list values
	 */
	public List<ConfigurationProperty> getNodes(final XPathConfigurationProperty prop, final String subgroup) {
		// Expands one template property into one property per source type. The i-th node matched
		// by the template's expression is paired with the i-th type name of the source named by
		// subgroup. Returns null, not an empty list, when nothing matches or XPath fails.
		final Element config = this.doc.getDocumentElement();
		final List<ConfigurationProperty> returnValues = new ArrayList<ConfigurationProperty>();
		try {
			// doc is the namespace node, as in getDocumentNode.
			final NodeList nl = XPathAPI.selectNodeList(config, prop.getXPathExpression(), this.doc);

			// get e.g. all active sources
			final NodeList names = XPathAPI.selectNodeList(config, "/config/templates/source[@name='" + subgroup + "']/type/@name"); //$NON-NLS-1$ //$NON-NLS-2$
			// Gives the list of type names in document order; a null subgroup is inserted as the
			// text "null".
			if (nl.getLength() > 0) {
				for (int i = 0; i < nl.getLength(); i++) {
					// The pairing by index assumes both lists come in the same order and that
					// names has at least as many entries; a missing name gives null and the first
					// getNodeValue on it throws.
					Node node = nl.item(i);
					final Node name = names.item(i); // to extract the source
														// name
					if ((null != prop.getXPathValue()) && (prop.getXPathValue().length() > 0)) {
						// With an XPath attribute configured, the node is included only if it
						// carries that attribute.
						final Node attNode = node.getAttributes().getNamedItem(prop.getXPathValue());

						// Matches without the attribute are left out of the result, so the result
						// can be shorter than nl.
						if (attNode != null) {
							// Note: replace [@name] from the expression with
							// the source type name
							// to create a full list of all nodes within many
							// sources
							final String newXpath = prop.getXPathExpression().replace("type[@name]", "type[@name='" + name.getNodeValue() + "']"); //$NON-NLS-1$ //$NON-NLS-2$
							if (this.log.isDebugEnabled()) {
								this.log.debug("Document Node found for " + prop.getXPathExpression()); //$NON-NLS-1$
								this.log.debug("Changing type[@name] to type[@name='" + name.getNodeValue() + "'] "); //$NON-NLS-1$ //$NON-NLS-2$
							}
							final XPathConfigurationProperty configProperty = new XPathConfigurationProperty();
							configProperty.setUid(prop.getUid());
							// Names get the type name as a suffix: "a.b" with type "t1" becomes
							// "a.b.t1".
							configProperty.setName(prop.getName() + "." + name.getNodeValue());
							configProperty.setType(prop.getType());
							configProperty.setValue(node.getNodeValue());
							configProperty.setXPathExpression(newXpath);
							configProperty.setXPathValue(prop.getXPathValue());
							configProperty.setLabel(prop.getLabel());
							configProperty.setDefaultValues(prop.getDefaultValues());
							// For names containing ".enable", the label set above is replaced by
							// the quoted type name, e.g. 't1'; other properties keep the
							// template's label.
							if (prop.getName().contains(".enable")) {
								configProperty.setLabel("'" + name.getNodeValue() + "'");
							} else {
								configProperty.setLabel(prop.getLabel());
							}
							returnValues.add(configProperty);
						}
					} else {
						// Without an XPath attribute, the value is taken from the element's first
						// child, which must exist, because getNodeName is called on it next.
						node = node.getFirstChild();
						// a hook to check the node content
						log.trace("Prop " + prop.getName() + " - xpath: " + prop.getXPathExpression() + ", nodename: " + node.getNodeName());

						// Same rewrite as in the attribute branch; here the config file is also
						// copied to each result.
						String newXpath = prop.getXPathExpression().replace("type[@name]", "type[@name='" + name.getNodeValue() + "']");
						final XPathConfigurationProperty configProperty = new XPathConfigurationProperty();
						configProperty.setUid(prop.getUid());
						configProperty.setName(prop.getName() + "." + name.getNodeValue());
						configProperty.setType(prop.getType());
						configProperty.setValue(node.getNodeValue());
						configProperty.setXPathExpression(newXpath);
						configProperty.setXPathValue(prop.getXPathValue());
						// Only this branch copies the config file reference to the generated
						// properties.
						configProperty.setConfigFile(prop.getConfigFile());

						configProperty.setDefaultValues(prop.getDefaultValues());

						configProperty.setLabel(prop.getLabel());
						if (prop.getName().contains(".enable")) {
							configProperty.setLabel("'" + name.getNodeValue() + "'");
						} else {
							configProperty.setLabel(prop.getLabel());
						}
						returnValues.add(configProperty);
						if (this.log.isDebugEnabled()) {
							this.log.debug("Document Node found for " + prop.getXPathExpression()); //$NON-NLS-1$
						}
					}
				}
				// Returned even if every node was filtered out, so an empty list means matches
				// without the attribute, and null means no matches.
				return returnValues;
			}
		} catch (final TransformerException e) {
			this.log.error("getDocumentNode comment ", e); //$NON-NLS-1$
		}
		if (this.log.isDebugEnabled()) {
			this.log.debug("Document Node NOT found for " + prop.getXPathExpression()); //$NON-NLS-1$
		}
		// Reached when nothing matched or an XPathException was logged.
		return null;
	}

	/**
	 * The string "true" moves the element at xPathExpression into a comment; any other value,
	 * including "TRUE", turns the comment at xPathCommentExpression back into markup. A null value
	 * throws before the try block. Errors are logged and not rethrown.
	 */
	public void updateCommentNotification(final String xPathExpression, final String xPathCommentExpression, final String value) {

		// The comparison is case-sensitive and uses exactly "true".
		final boolean auskommentieren = value.equals("true");

		try {
			// Root element used as the XPath context for both directions.
			final Element config = this.doc.getDocumentElement();

			// An absent element means there is nothing to comment out, and the call changes
			// nothing.
			if (auskommentieren) {
				// Node holen und in ein Kommentarknoten umwandeln
				final Node uncommentedNode = XPathAPI.selectSingleNode(config, xPathExpression, doc);

				// Serializes with the class's own nodeToString, not with a transformer, so the
				// comment holds that method's rendering of the element.
				if (uncommentedNode != null) {
					// The text is used as it is as the comment body.
					final String ausgabe = nodeToString(uncommentedNode);
					// Created in doc, so it can be inserted without importing.
					final Comment commentedNode = doc.createComment(ausgabe);

					// Kommentarknoten innerhalb des Parent Knoten einsetzen
					final Node parent = uncommentedNode.getParentNode();
					// replaceChild keeps the comment at the element's former position. The reverse
					// direction appends at the end of the parent, so a round trip can move the
					// setting.
					parent.replaceChild(commentedNode, uncommentedNode);
				}
			} else {
				// Kommentarknoten raussuchen und diesen einsetzen entfernen
				final Node commentNode = getCommentNode(config, xPathCommentExpression, doc);
				// When no comment is found, the call changes nothing.
				if (commentNode != null) {
					insertUncommentedCommentNodeIntoDoc(commentNode, doc);
				}
			}
		} catch (final TransformerException e) {
			this.log.error("updateCommentNotification", e); //$NON-NLS-1$
		} catch (final DOMException e) {
			this.log.error("updateCommentNotification", e); //$NON-NLS-1$
		} catch (final IOException e) {
			this.log.error("updateCommentNotification", e); //$NON-NLS-1$
		} catch (final SAXException e) {
			this.log.error("updateCommentNotification", e); //$NON-NLS-1$
		}
	}

	/**
	 * Removes all languages from the languageSelector node and adds the active
	 * ones again.
	 *
	 * @param languages
	 * @throws Exception
	 */
	public void updateLanguages(final List<ConfigurationPropertyTO> languages) throws Exception {
		// Rebuilds the children of the languageSelector element from the entries that are not
		// commented. Commented entries are not written here, and the comment that getLanguages
		// reads next to the selector is left as it is.
		final Element config = this.doc.getDocumentElement();

		// The relative path finds only a languageSelector that is a direct child of the root
		// element.
		final NodeList parentNode = XPathAPI.selectNodeList(config, "languageSelector", doc);
		// Exactly one match is required; zero or several matches both end in the exception below.
		if ((null != parentNode) && (parentNode.getLength() == 1)) {
			// Only this single selector element is cleared and refilled.
			final Node parent = parentNode.item(0);
			// remove all nodes within this node
			while (parent.hasChildNodes()) {
				// Removes every child, including whitespace text and comments, so the new language
				// elements come without indentation until saveDoc indents them.
				parent.removeChild(parent.getFirstChild());
			}

			// List order becomes document order of the new language elements.
			for (final ConfigurationPropertyTO p : languages) {
				log.trace("Language " + p.getName() + " : active?" + !p.isCommented());
				// Only entries whose commented flag is false are written.
				if (!p.isCommented()) {
					final String value = p.getValue();
					// Values follow the "short.long.comment" form that getLanguages produces. For
					// "en.English." the long name is the text between the first and last dot,
					// "English". A value with only one dot makes the end index smaller than the
					// start, and substring throws.
					final String langLong = value.substring(value.indexOf(".") + 1, value.lastIndexOf("."));
					// The short form is everything before the first dot: "en" in the example
					// above.
					final String langShort = value.substring(0, value.indexOf("."));
					final Element newNode = doc.createElement("language");
					newNode.appendChild(doc.createTextNode(langLong));
					newNode.setAttribute("lang", langShort);
					// Produces <language lang="en">English</language> as the last child of the
					// selector.
					parent.appendChild(newNode);
				}
			}
		} else {
			// Thrown when the selector is missing or appears more than once, before any change to
			// the document.
			throw new Exception("Problems finding the languageSelector node!");
		}
	}

	/**
	 * Lists all enabled languages
	 * @param prop
	 * @return
	 */
	public List<ConfigurationProperty> getLanguages(final XPathCommentableConfigurationProperty prop) {
		// to extract the comment nodes
		Element config = this.doc.getDocumentElement();
		// getLanguages lists every language found in the comment next to languageSelector. Those
		// also present as active language elements come first, in document order, with the
		// commented flag cleared, and the rest follow in comment order. Languages that are active
		// but absent from the comment are not listed. Any exception is logged and ends with the
		// list built so far.
		final List<ConfigurationProperty> returnValues = new ArrayList<ConfigurationProperty>();
		// ordered list for returning
		final List<ConfigurationProperty> ordered = new ArrayList<ConfigurationProperty>();

		// One catch covers the whole method, so a malformed comment ends the scan and returns only
		// what was collected before it.
		try {
			// get all commented languages from the config file
			final NodeList comments = config.getChildNodes();
			// Scans the root element's direct children by index; n always holds item(i).
			Node n = comments.item(0);
			int i = 0;
			// item(length) would be null, but the loop stops before n is used at that index.
			while ((i < comments.getLength())) {

				// Matches the selector by its plain node name, without namespace handling.
				if (n.getNodeName().equals("languageSelector")) {
					// The comment is expected two positions before the selector, with the
					// whitespace text between them at i-1. If the selector is the first or second
					// child, item(i-2) is null and the call ends in the catch. Splitting on
					// "<language" leaves one piece per entry, each starting with that entry's
					// attributes.
					final String[] base = comments.item(i - 2).getNodeValue().split("<language");
					for (final String lang : base) {
						// Only pieces that contain a closing tag are treated as languages; the
						// leading piece before the first entry is skipped.
						if (lang.contains("</language>")) {
							// For the piece ` lang="fr">French</language>`, the text between the
							// first and last double quote is "fr". Any other double quote later in
							// the piece changes this result.
							final String langShort = lang.substring(lang.indexOf("\"") + 1, lang.lastIndexOf("\""));
							// The long name runs from the first ">" to the first "</": "French" in
							// the example above.
							final String langLong = lang.substring(lang.indexOf(">") + 1, lang.indexOf("</"));
							String langComment = "";
							// An optional note after the entry is read from single-dash markers:
							// "<!- note ->" gives " note ". A missing marker makes substring
							// throw, and the escaped form is tried next.
							try {
								// The +3 skips the three characters "<!-".
								langComment = lang.substring(lang.indexOf("<!-") + 3, lang.indexOf("->"));
							} catch (Exception e) {
								// Tries the entity-escaped form "&lt;!- note -&gt;", skipping the
								// five characters "lt;!-". If that also fails, langComment stays
								// empty.
								try {
									// escaped comment form
									langComment = lang.substring(lang.indexOf("lt;!-") + 5, lang.indexOf("-gt;"));
								} catch (Exception e1) {
									// there is no comment
								}
							}

							// Every language found in the comment starts out as commented; the
							// active scan below clears the flag.
							final XPathCommentableConfigurationProperty configProperty = new XPathCommentableConfigurationProperty();
							configProperty.setUid(prop.getUid());
							configProperty.setName(prop.getName() + "." + langShort);
							configProperty.setType(prop.getType());
							// Marked commented until the active scan finds a matching language
							// element.
							configProperty.setCommented(true);
							// Builds "fr.French. note ", the form updateLanguages parses back; the
							// two dots are always present, even with an empty note.
							configProperty.setValue(langShort + "." + langLong + "." + langComment);
							// Narrows the template expression to this language, e.g. [@lang="fr"].
							configProperty.setXPathExpression(prop.getXPathExpression()+"[@lang=\""+langShort+"\"]");
							configProperty.setXPathCommentExpression(prop.getXPathCommentExpression());
							configProperty.setLabel(StringEscapeUtils.unescapeJava(langLong));
							configProperty.setDefaultValues(prop.getDefaultValues());

							configProperty.setConfigFile(prop.getConfigFile());
							//take away the namespace check to prevent warnings when opening the xml document
							configProperty.getConfigFile().setNameSpaceAware(false);
							returnValues.add(configProperty);

							log.trace("language in comment: " + configProperty.getName());
						}
					}
				}
				// Moves to the next child; the loop test stops before a null item is used.
				n = comments.item(++i);
			}

			// get all active languages from the config file
			NodeList nodelistLanguages = XPathAPI.selectNodeList(config, prop.getXPathExpression(), this.doc);

			// The nodes come from the template expression; only nodes named "language" are
			// considered.
			for (int i1 = 0; i1 < nodelistLanguages.getLength(); i1++) {
				Node node = nodelistLanguages.item(i1);
				// Other matches, such as text or other elements, are ignored.
				if (node.getNodeName().equals("language")) {
					// Each active language must carry a lang attribute; otherwise getNamedItem
					// returns null and the call ends in the catch.
					String val = node.getAttributes().getNamedItem("lang").getNodeValue();
					// Matches by the suffix after the last dot of the generated name, so the
					// template name itself may contain dots.
					XPathCommentableConfigurationProperty p = (XPathCommentableConfigurationProperty) getFromList(returnValues, val);
					if (p != null) {
						log.trace("language " + val + ": active");
						p.setCommented(false);
						// Moving the entry from returnValues to ordered keeps a language from
						// being listed twice.
						returnValues.remove(p);
						ordered.add(p);
					} else {
						log.trace("language " + val + ": !found");
					}
				}
			}

			// Languages still in returnValues are those only in the comment; they follow the
			// active ones.
			for (final ConfigurationProperty p : returnValues) {
				ordered.add(p);
			}

		} catch (Exception e) {
			this.log.error("getDocumentNode comment ", e); //$NON-NLS-1$

			if (this.log.isDebugEnabled()) {
				this.log.debug("Document Node NOT found for " + prop.getXPathExpression()); //$NON-NLS-1$
			}

		}

		// Returns a new list, so later changes by the caller do not touch ordered.
		return new ArrayList<ConfigurationProperty>(ordered);
	}

	/**
	 * Returns one ConfigurationProperty from a list based on its langShort
	 * value. Required to order checked elements before unchecked elements.
	 *
	 * @param list
	 *            In our use-case this will be all commentable languages.
	 * @param langShort
	 *            The short form of the language you are looking for.
	 * @return the ConfigurationProperty inside the list that matches the
	 *         langShort
	 */
	private ConfigurationProperty getFromList(final List<ConfigurationProperty> list, final String langShort) {
		// Returns the first property whose name ends with "." plus langShort, e.g. "languages.fr"
		// for "fr"; null when there is none.
		log.trace("getFromList : " + langShort);
		for (final ConfigurationProperty p : list) {
			// A name without a dot is compared as a whole, because lastIndexOf gives -1 and the
			// substring starts at 0.
			if (p.getName().substring(p.getName().lastIndexOf(".") + 1, p.getName().length()).equals(langShort)) {
				return p;
			}
		}
		return null;
	}

	/**
	 * Reads the enabled and mode attributes of /config/file/restrictions and the texts of its
	 * extension elements. Any failure, including a missing element or attribute, returns null
	 * instead of a partly filled object.
	 */
	public RestrictedFileTypesTO getRestrictedFileTypes() {
		final Element config = this.doc.getDocumentElement();
		RestrictedFileTypesTO file = new RestrictedFileTypesTO();
		try {
			// A missing restrictions element makes the next line throw, which leads to the null
			// result.
			final Node files = XPathAPI.selectSingleNode(config, "/config/file/restrictions", doc);

			// Both attributes are required; getNamedItem returns null for a missing one.
			final NamedNodeMap attr = files.getAttributes();
			file.setEnabled(attr.getNamedItem("enabled").getNodeValue());
			file.setMode(attr.getNamedItem("mode").getNodeValue());

			final NodeList filesliste = XPathAPI.selectNodeList(config, "/config/file/restrictions/extensions/extension", doc);

			final List<String> rft = new ArrayList<String>();
			// Extensions keep document order.
			for (int i = 0; i < filesliste.getLength(); i++) {
				// skip empty extensions
				if (!filesliste.item(i).getTextContent().equals("")) {
					// Extensions whose whole text content is empty are skipped, so <extension/>
					// does not show up in the list.
					rft.add(filesliste.item(i).getTextContent());
				}
			}
			// The list is set only after all extensions were read.
			file.setFields(rft);
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception, including a NullPointerException from a missing node, gives null.
			file = null;
		}

		return file;
	}

	/**
	 * Writes the enabled and mode attributes and replaces every extension element with one element
	 * per entry of getFields. Returns an empty string on success, or the exception message on
	 * failure, which can be null for some exceptions.
	 */
	public String updateRestrictedFileTypes(final RestrictedFileTypesTO restrictedFileTypes) {
		try {
			final Element config = this.doc.getDocumentElement();
			final Node files = XPathAPI.selectSingleNode(config, "/config/file/restrictions", doc);

			final NamedNodeMap attr = files.getAttributes();
			// Both attributes must already exist; they are changed and never created.
			attr.getNamedItem("enabled").setNodeValue(restrictedFileTypes.getEnabled());
			attr.getNamedItem("mode").setNodeValue(restrictedFileTypes.getMode());

			final NodeList filesliste = XPathAPI.selectNodeList(config, "/config/file/restrictions/extensions/extension", doc);

			final Node vaterKnoten = XPathAPI.selectSingleNode(config, "/config/file/restrictions/extensions", doc);

			// The list from XPath is not changed by these removals, so every old extension is
			// removed; whitespace text between them stays.
			for (int i = 0; i < filesliste.getLength(); i++) {
				final Node oldChild = filesliste.item(i);
				vaterKnoten.removeChild(oldChild);
			}

			final List<String> fileTypes = restrictedFileTypes.getFields();
			// Empty strings are written as empty extension elements; getRestrictedFileTypes skips
			// them when reading back.
			for (int i = 0; i < fileTypes.size(); i++) {
				// neuer Knoten ohne Attribute
				final Node newnode = doc.createElement("extension");
				// setTextContent gives each new element one text node holding the extension.
				newnode.setTextContent(fileTypes.get(i));
				// Nach dem Vaterknoten anbinden
				vaterKnoten.appendChild(newnode);
			}
			// The empty string is the success signal for callers.
			return "";
		} catch (Exception e) {
			log.error(e.getMessage(), e);

			// The document may already be partly changed when an exception is reported here.
			return e.getMessage();
		}
	}

	/**
	 * Builds one MimeTypeTO per /config/mapping element, with its extensions and the subset marked
	 * openFromWeb="true". XPath errors are printed and the list built so far is returned.
	 */
	public List<MimeTypeTO> getMimeTypes() {
		final Element config = this.doc.getDocumentElement();
		final List<MimeTypeTO> file = new ArrayList<MimeTypeTO>();
		try {
			// Mappings are read in document order.
			final NodeList nl = XPathAPI.selectNodeList(config, "/config/mapping", doc);

			for (int i = 0; i < nl.getLength(); i++) {
				MimeTypeTO mimeType = new MimeTypeTO();
				final Node n = nl.item(i);
				final NamedNodeMap attr = n.getAttributes();

				// mediaType is optional and stays unset when the attribute is missing.
				if (attr.getNamedItem("mediaType") != null) {
					mimeType.setMediaType(attr.getNamedItem("mediaType").getNodeValue());
				}
				if (attr.getNamedItem("mimeType") != null) {
					mimeType.setMimeType(attr.getNamedItem("mimeType").getNodeValue());
					// The mime type doubles as the uid.
					mimeType.setUid(mimeType.getMimeType());
				}

				final List<String> ext = new ArrayList<String>();
				final List<String> openFromWeb = new ArrayList<String>();
				// Extensions are collected by mime type across the whole document, so two mappings
				// with the same mimeType each receive the extensions of both. Without a mimeType
				// attribute, the query looks for the literal 'null'.
				final NodeList extensions = XPathAPI.selectNodeList(config, "/config/mapping[@mimeType='" + mimeType.getMimeType() + "']/extension", doc);
				// Extensions
				for (int j = 0; j < extensions.getLength(); j++) {
					// The expression selects elements by name, so the cast holds.
					final Element e = (Element) extensions.item(j);
					ext.add(e.getTextContent());
					// Extensions which can be opened in the Browser
					if (e.getAttribute("openFromWeb").equals("true")) {
						// getAttribute returns "" when the attribute is missing, so only an
						// explicit "true" counts.
						openFromWeb.add(e.getTextContent());
					}
				}

				mimeType.setExtensions(ext);
				mimeType.setOpenFromWeb(openFromWeb);

				file.add(mimeType);
			}
		} catch (TransformerException e) {
			e.printStackTrace();
		}
		return file;
	}

	/**
	 * Applies edits keyed by a mapping's current mimeType value, so a TO stored under the old type
	 * can rename it. Mappings without a map entry are left unchanged. XPath errors are printed and
	 * not rethrown.
	 */
	public void updateMimeTypes(final Map<String, MimeTypeTO> updatedMimeTypeMap) {
		final Element config = this.doc.getDocumentElement();
		try {
			// The mappings are selected once, before any node is replaced.
			final NodeList nl = XPathAPI.selectNodeList(config, "/config/mapping", doc);

			// The /config element is used as the parent for the clone-and-replace steps below.
			final Node root = XPathAPI.selectSingleNode(config, "/config", doc);

			for (int i = 0; i < nl.getLength(); i++) {
				// Nach dem MimeType kann das aktuelle Objekt angezogen werden.
				// Dann muss nur noch verglichen werden ob die Äste
				// übereinstimmen oder geändert werden müssen
				Node n = nl.item(i);
				// Reassigned whenever the mapping node is replaced, so later steps edit the node
				// that is now in the tree.
				NamedNodeMap attr = n.getAttributes();

				String mediaType = null;
				String mimeType = null;

				if (attr.getNamedItem("mediaType") != null) {
					mediaType = attr.getNamedItem("mediaType").getNodeValue();
				}
				if (attr.getNamedItem("mimeType") != null) {
					mimeType = attr.getNamedItem("mimeType").getNodeValue();
				}

				// A mapping without a mimeType attribute looks up the null key, which HashMap
				// allows.
				final MimeTypeTO updateFile = updatedMimeTypeMap.get(mimeType);

				// Mappings with no matching entry are left exactly as they are.
				if (updateFile != null) {
					// mediaType prüfen und ändern
					if (mediaType != null) {
						// A null or empty mediaType in the update means the attribute is removed.
						if ((updateFile.getMediaType() == null) || updateFile.getMediaType().isEmpty()) {
							// das Attribut wurde gelöscht --> hier kann einfach
							// ein Clone des Knoten gebaut und ersetzt werden.
							// Im anderen Fall muss jede Extension separat
							// angefasst werden (vor allem wegen gelöschten oder
							// neu hinzugefügten Extensions)
							final Element ohneMediaTypeAttr = (Element) n.cloneNode(true);
							// The clone is a deep copy, so extensions and other attributes carry
							// over.
							ohneMediaTypeAttr.removeAttribute("mediaType");
							// The mapping must be a direct child of /config, which the selection
							// path guarantees.
							root.replaceChild(ohneMediaTypeAttr, n);
							// From here on, n and attr point at the replacement node in the
							// document.
							n = ohneMediaTypeAttr;
							attr = n.getAttributes();
						} else if (!mediaType.equals(updateFile.getMediaType())) {
							// alte Media Type hat sich geändert ---> Attribut
							// ändern
							log.trace("mediaType: " + mediaType + "; update: " + updateFile.getMediaType());
							// Changes the attribute in place when it exists and its value differs.
							attr.getNamedItem("mediaType").setNodeValue(updateFile.getMediaType());
						}
					} else {
						// Adds mediaType only when the update brings a non-empty value and the
						// mapping had none.
						if ((updateFile.getMediaType() != null) && !updateFile.getMediaType().isEmpty()) {
							// Uses the same deep clone and replace as the removal branch above.
							final Element mitMediaTypeAttr = (Element) n.cloneNode(true);
							mitMediaTypeAttr.setAttribute("mediaType", updateFile.getMediaType());
							root.replaceChild(mitMediaTypeAttr, n);
							n = mitMediaTypeAttr;
							attr = n.getAttributes();
						}
					}

					// MimeType hat sich geändert ---> Attribut ändern
					if (!mimeType.equals(updateFile.getMimeType())) {
						// The mimeType attribute must exist on this mapping, because mimeType is
						// dereferenced in the test.
						attr.getNamedItem("mimeType").setNodeValue(updateFile.getMimeType());
					}

					// Only direct children named "extension" are collected.
					final NodeList childNodes = n.getChildNodes();
					// jeder Knoten kann 1x mit alten Kindern abgebildet werden
					// und wird dann separat gelöscht
					final Map<String, Node> childMap = new HashMap<String, Node>();
					// When two extension elements have the same text, the later one wins the map
					// slot; the earlier one is neither reused nor removed.
					for (int j = 0; j < childNodes.getLength(); j++) {
						if (childNodes.item(j).getNodeName().equals("extension")) {
							// The map is keyed by text content, the same value the TO carries.
							childMap.put(childNodes.item(j).getTextContent(), childNodes.item(j));
						}
					}

					// neue Extensions zum Fachen transformieren
					final List<String> newExt = updateFile.getExtensions();
					// Extensions import Browser
					final List<String> newOpenFromWeb = updateFile.getOpenFromWeb();

					// Example: existing {jpg, png}, update [jpg, gif] with openFromWeb [gif]: jpg
					// is kept without openFromWeb, gif is created with openFromWeb="true", and png
					// stays in the map and is removed below.
					for (final String extension : newExt) {
						Element ext = (Element) childMap.get(extension);

						// New elements are appended at the end of the mapping; an empty string
						// never creates one.
						if ((ext == null) && !extension.equals("")) {
							final Element e = doc.createElement("extension");
							e.appendChild(doc.createTextNode(extension));
							n.appendChild(e);
							ext = e;
						} else {
							// Removing the key marks the existing element as kept.
							childMap.remove(extension);
						}

						// empty extensions have no node
						if (ext == null) {
							// An empty extension has no element, so there is no openFromWeb flag
							// to set.
							continue;
						}

						// The flag is set or removed on every kept or new element, so a stale flag
						// is cleared.
						if (newOpenFromWeb.contains(extension)) {
							ext.setAttribute("openFromWeb", "true");
						} else {
							ext.removeAttribute("openFromWeb");
						}
					}

					// Entferne alle Knoten die sich noch in der Map befinden
					final Set<String> entferneKeys = childMap.keySet();
					// What is left in the map are elements the update no longer lists.
					final Iterator<String> itr = entferneKeys.iterator();
					while (itr.hasNext()) {
						final String s = itr.next();
						final Node oldChild = childMap.get(s);
						// Only the extension element goes; whitespace text around it stays.
						n.removeChild(oldChild);
					}
				}
			}
		} catch (final TransformerException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Appends one new mapping element per map value at the end of /config. Empty extensions are
	 * skipped, and an extension gets openFromWeb="true" when the TO lists it as such. XPath errors
	 * are printed.
	 */
	public void createMimeTypes(final Map<String, MimeTypeTO> newMimeTypes) {
		final Element config = this.doc.getDocumentElement();

		try {

			// The new mappings are attached to /config.
			final Node root = XPathAPI.selectSingleNode(config, "/config", doc);

			// alle Werte der Map müssen in das XML eingetragen werden
			for (final String s : newMimeTypes.keySet()) {
				// The map keys serve only for iteration; all data comes from the value.
				final MimeTypeTO neuerKnoten = newMimeTypes.get(s);
				final Element mapping = doc.createElement("mapping");
				// mediaType is written only when it is non-empty.
				if ((neuerKnoten.getMediaType() != null) && !neuerKnoten.getMediaType().isEmpty()) {
					mapping.setAttribute("mediaType", neuerKnoten.getMediaType());
				}

				// mimeType is written even when null; setAttribute is called with whatever
				// getMimeType returns.
				mapping.setAttribute("mimeType", neuerKnoten.getMimeType());

				final List<String> neueExtensions = neuerKnoten.getExtensions();
				// Extensions keep list order inside the mapping.
				for (int i = 0; i < neueExtensions.size(); i++) {
					final String ext = neueExtensions.get(i);
					// Empty strings produce no element.
					if (!ext.equals("")) {
						final Element extension = doc.createElement("extension");
						extension.appendChild(doc.createTextNode(neueExtensions.get(i)));

						// getOpenFromWeb must not be null when the TO has non-empty extensions.
						if (neuerKnoten.getOpenFromWeb().contains(ext)) {
							extension.setAttribute("openFromWeb", "true");
						}
						// Each new mapping is filled before it is attached, so it is added in one
						// step.
						mapping.appendChild(extension);
					}
				}

				// neuen Knoten dem XML hinzufügen
				root.appendChild(mapping);
			}
		} catch (final TransformerException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Removes every /config/mapping whose mimeType value is in the list; mappings without the
	 * attribute are removed only if the list contains null. XPath errors are printed.
	 */
	public void deleteMimeTypes(final List<String> deletedMimeTypes) {
		final Element config = this.doc.getDocumentElement();

		try {
			// Alle Knoten der deletedListe müssen gelöscht werden
			final NodeList nl = XPathAPI.selectNodeList(config, "/config/mapping", doc);

			// Mappings are removed from /config, the parent that the selection path implies.
			final Node root = XPathAPI.selectSingleNode(config, "/config", doc);

			// The selected list is fixed before the loop, so removing entries does not skip any.
			for (int i = 0; i < nl.getLength(); i++) {
				final Node n = nl.item(i);
				final NamedNodeMap attr = n.getAttributes();

				String mimeType = null;

				if (attr.getNamedItem("mimeType") != null) {
					mimeType = attr.getNamedItem("mimeType").getNodeValue();
				}

				// contains uses equals, so the match is exact and case-sensitive.
				if (deletedMimeTypes.contains(mimeType)) {
					// Whitespace text around the removed mapping stays in the document.
					root.removeChild(n);
				}
			}

		} catch (final TransformerException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the default locale and a locale-to-path map from /config/languageSupport. Exceptions
	 * are printed, and the object is returned with whatever was set before the failure.
	 */
	public DictionaryTO getDictionarys() {
		final Element config = this.doc.getDocumentElement();
		final DictionaryTO file = new DictionaryTO();
		try {
			// A missing languageSupport element makes the next line throw, which leaves the object
			// empty.
			final Node files = XPathAPI.selectSingleNode(config, "/config/languageSupport", doc);

			final NamedNodeMap attr = files.getAttributes();
			// defaultLocale is required; a missing attribute ends the read before any dictionary
			// is read.
			file.setDefaultLocale(attr.getNamedItem("defaultLocale").getNodeValue());

			// Schleife für die Locales
			final NodeList dictionaryListe = XPathAPI.selectNodeList(config, "/config/languageSupport/dictionary", doc);

			// HashMap gives no order, so callers must not rely on the dictionary order.
			final HashMap<String, String> map = new HashMap<String, String>();

			for (int i = 0; i < dictionaryListe.getLength(); i++) {
				final Node n = dictionaryListe.item(i);
				final NamedNodeMap attrDictionary = n.getAttributes();

				// Dictionaries lacking locale or path are skipped.
				if ((attrDictionary.getNamedItem("locale") != null) && (attrDictionary.getNamedItem("path") != null)) {
					// A repeated locale keeps the path of the later element.
					map.put(attrDictionary.getNamedItem("locale").getNodeValue(), attrDictionary.getNamedItem("path").getNodeValue());
				}
			}

			// The map is attached only after all dictionaries were read.
			file.setLocale(map);
		} catch (Exception e) {
			// Exceptions are printed and not rethrown, so callers cannot tell a partial result
			// from a complete one.
			e.printStackTrace();
		}

		return file;
	}

	/**
	 * Replaces the whole languageSupport element with a new one that holds only defaultLocale and
	 * one dictionary per map entry. Any other attributes, children or comments of the old element
	 * are lost. Only XPathException is caught; a missing element fails with a
	 * NullPointerException.
	 */
	public void updateDictionary(final DictionaryTO updatedDictionary) {
		try {
			final Element config = this.doc.getDocumentElement();
			// normalize merges adjacent text nodes in the whole tree below the root element.
			config.normalize();

			// The replacement is done through /config, so languageSupport must be its direct
			// child.
			final Node root = XPathAPI.selectSingleNode(config, "/config", doc);

			// The old element is only replaced, not edited.
			final Node vaterKnotenOld = XPathAPI.selectSingleNode(config, "/config/languageSupport", doc);
			vaterKnotenOld.normalize();

			// Map iteration order decides the order of the new dictionary elements.
			final HashMap<String, String> map = updatedDictionary.getLocale();

			// Vater neu anlegen
			final Element vaterKnotenNew = doc.createElement("languageSupport");
			// The attribute is set even when the value is null.
			vaterKnotenNew.setAttribute("defaultLocale", updatedDictionary.getDefaultLocale());

			// Each entry becomes <dictionary locale="key" path="value"/>.
			for (final Map.Entry<String, String> e : map.entrySet()) {
				final Element dictionary = doc.createElement("dictionary");
				dictionary.setAttribute("locale", e.getKey());
				dictionary.setAttribute("path", e.getValue());
				vaterKnotenNew.appendChild(dictionary);
			}

			// The new element has no text children, so this call changes nothing here.
			vaterKnotenNew.normalize();

			// alten Vater mit dem neuen Ersetzen
			root.replaceChild(vaterKnotenNew, vaterKnotenOld);

		} catch (final TransformerException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds one SchedulerTO per /config/scheduledTasks/task. Every task must carry name,
	 * description, interval, scope and enabled, and each recognised property needs text, or a
	 * NullPointerException leaves the method. Only XPathException is caught.
	 */
	public List<SchedulerTO> getSchedulerData() {
		final Element config = this.doc.getDocumentElement();
		final List<SchedulerTO> schedulers = new ArrayList<SchedulerTO>();
		try {
			// Tasks are read in document order.
			final NodeList tasks = XPathAPI.selectNodeList(config, "/config/scheduledTasks/task", doc);
			for (int i = 0; i < tasks.getLength(); i++) {
				final SchedulerTO scheduler = new SchedulerTO();
				final Node task = tasks.item(i);
				final NamedNodeMap atts = task.getAttributes();

				// Each required attribute is read through getNamedItem, so a missing one throws
				// here.
				scheduler.setName(atts.getNamedItem("name").getNodeValue());
				scheduler.setDescription(atts.getNamedItem("description").getNodeValue());
				scheduler.setInterval(atts.getNamedItem("interval").getNodeValue());
				scheduler.setScope(atts.getNamedItem("scope").getNodeValue());
				// Only the exact string "true" enables the task.
				scheduler.setEnabled(atts.getNamedItem("enabled").getNodeValue().equals("true"));

				// Properties are found again by task name, so tasks sharing a name also share each
				// other's properties.
				final NodeList args = XPathAPI.selectNodeList(config, "/config/scheduledTasks/task[@name='" + scheduler.getName() + "']/args/property", doc);
				for (int j = 0; j < args.getLength(); j++) {
					final Node arg = args.item(j);
					final Node attNode = arg.getAttributes().getNamedItem("name");

					// Properties with other names are ignored.
					if (attNode.getNodeValue().equals("autoCompletionPeriod")) {
						scheduler.setAutoCompletionPeriod(arg.getFirstChild().getNodeValue());
					} else if (attNode.getNodeValue().equals("prenotification")) {
						scheduler.setPrenotification(arg.getFirstChild().getNodeValue().equals("true"));
					} else if (attNode.getNodeValue().equals("trashRetentionInDays")) {
						scheduler.setTrashRetentionInDays(arg.getFirstChild().getNodeValue());
					}
				}
				// Added after all properties were read.
				schedulers.add(scheduler);
			}
		} catch (final TransformerException e) {
			// XPath errors are printed and the list so far is returned.
			e.printStackTrace();
		}

		return schedulers;
	}

	/**
	 * Updates every task whose name matches; the name itself is never changed. Only properties
	 * that already exist are written, and missing ones are not created. A missing attribute throws
	 * a NullPointerException that is not caught.
	 */
	public void updateScheduler(final SchedulerTO scheduler) {
		final Element config = this.doc.getDocumentElement();
		try {
			// The scheduler name is used as the key into the task list.
			final NodeList tasks = XPathAPI.selectNodeList(config, "/config/scheduledTasks/task[@name='" + scheduler.getName() + "']", doc);
			// Each matching task is updated, not just the first.
			for (int i = 0; i < tasks.getLength(); i++) {
				final Node task = tasks.item(i);
				final NamedNodeMap atts = task.getAttributes();

				// name und beschreibung einsetzen
				atts.getNamedItem("description").setNodeValue(scheduler.getDescription());
				atts.getNamedItem("interval").setNodeValue(scheduler.getInterval());
				atts.getNamedItem("scope").setNodeValue(scheduler.getScope());
				// Boolean.toString writes "true" or "false", the values getSchedulerData reads.
				atts.getNamedItem("enabled").setNodeValue(Boolean.toString(scheduler.isEnabled()));

				// Nun noch die Daten ändern (FirstChilds)
				final NodeList args = XPathAPI.selectNodeList(config, "/config/scheduledTasks/task[@name='" + scheduler.getName() + "']/args/property", doc);
				// Each property must already hold a text node, because its first child is written.
				for (int j = 0; j < args.getLength(); j++) {
					final Node arg = args.item(j);
					final Node attNode = arg.getAttributes().getNamedItem("name");

					if (attNode.getNodeValue().equals("autoCompletionPeriod")) {
						// The value is written as given, even when it is null.
						arg.getFirstChild().setNodeValue(scheduler.getAutoCompletionPeriod());
					} else if (attNode.getNodeValue().equals("prenotification")) {
						arg.getFirstChild().setNodeValue(Boolean.toString(scheduler.isPrenotification()));
					} else if (attNode.getNodeValue().equals("trashRetentionInDays")) {
						arg.getFirstChild().setNodeValue(scheduler.getTrashRetentionInDays());
					}
				}
			}
		} catch (final TransformerException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads each flagCategory element into a FlagCategoryTO with its id and a description per
	 * xml:lang value. It also records an HTML-style trace of what was parsed. Any exception is
	 * logged and the categories read so far are returned.
	 */
	public List<FlagCategoryTO> getContentModerationFlagCategories() {
		final Element config = this.doc.getDocumentElement();
		final List<FlagCategoryTO> flagList = new ArrayList<FlagCategoryTO>();
		try {
			// Get all flagCategory Nodes
			final NodeList flags = XPathAPI.selectNodeList(config, "/config/flagCategories/flagCategory", doc);

			// iterate through all flagCategory nodes and look for id and description nodes
			for (int i = 0; flags != null && i < flags.getLength(); i++) {
				// Child nodes include whitespace text; their names only go into the debug text.
				final NodeList flag = flags.item(i).getChildNodes();
				// The debug text uses "<br>" as a line separator for display.
				String debug = flags.item(i).getNodeName() + ":<br>";
				final FlagCategoryTO flagCategory = new FlagCategoryTO();

				for (int j = 0; flag != null && j < flag.getLength(); j++) {
					final Node flagNode = flag.item(j); // id or description node

					debug += flagNode.getNodeName();

					// Names are compared case-insensitively; with several id children, the last
					// one wins.
					if (flagNode.getNodeName().equalsIgnoreCase("id")) {
						// Stores the id
						final String id = flagNode.getTextContent();
						flagCategory.setFlagCategoryId(id);

						debug += ": " + id + "<br>";
					} else if (flagNode.getNodeName().equalsIgnoreCase("description")) {
						// takes the 'xml:lang' attribute and stores the locale
						// and the flagNode's value in flagCategory.descriptions
						final NamedNodeMap langAttribute = flagNode.getAttributes();

						String language = "No Locale Found?";
						// xml:lang is looked up by its qualified name, so this also works without
						// namespace support.
						if ((langAttribute != null) && (langAttribute.getNamedItem("xml:lang") != null)) {
							// Without the attribute, the placeholder "No Locale Found?" is used as
							// the locale key.
							language = langAttribute.getNamedItem("xml:lang").getTextContent();
						}
						final String description = flagNode.getTextContent();

						flagCategory.addDescription(language, description);

						debug += ": " + language + " - " + description + "<br>";
					}
				}
				// Stores the trace text even when the category has no id.
				flagCategory.setDebugXMLParsing(debug);
				flagList.add(flagCategory);
			}
		} catch (final Exception e) {
			// Logs and prints, then falls through to return what was read before the failure.
			this.log.error(e.getMessage(), e);
			e.printStackTrace();
			e.printStackTrace(System.out);
		}

		return flagList;
	}

	/**
	 * Replaces all children of /config/flagCategories with the given categories, sorted. Each
	 * category becomes an id element followed by one description per locale. Returns a status
	 * text; on a failure inside the loop, the document keeps the categories written so far.
	 */
	public String updateContentModerationFlagCategories(final List<FlagCategoryTO> flagCategories) throws TransformerException {
		final Element config = this.doc.getDocumentElement();

		// find <flagCategories> node
		final Node root = XPathAPI.selectSingleNode(config, "/config/flagCategories", this.doc);

		// The node name is checked without regard to case before any change is made.
		if ((root != null) && root.getNodeName().equalsIgnoreCase("FlagCategories")) {

			// remove all flag categories and the lines in between from the config file
			Node child;
			// Removes every child, including whitespace and comments.
			while ((child = root.getFirstChild()) != null) {
				root.removeChild(child);
			}

			// sort flagCategories list
			Collections.sort(flagCategories);

			// i advances only after a category was fully appended.
			int i = 0;
			// The null check runs after the sort, so a null list never reaches this loop.
			while (flagCategories != null && i < flagCategories.size()) {
				final FlagCategoryTO flag = flagCategories.get(i);
				try {
					// The category element is built completely before it is attached.
					final Element flagCategory = this.doc.createElement("flagCategory");

					final Element id = this.doc.createElement("id");
					id.appendChild(this.doc.createTextNode(flag.getFlagCategoryId()));
					flagCategory.appendChild(id);

					// Every flag has a list descriptions
					for (final String loc : flag.getDescriptions().keySet()) {
						final Element description = this.doc.createElement("description");
						description.setAttribute("xml:lang", loc);
						description.appendChild(this.doc.createTextNode(flag.getDescription(loc)));
						flagCategory.appendChild(description);
					}

					// Categories are appended in sorted order.
					root.appendChild(flagCategory);

					// Not reached when an exception occurs, which returns below instead.
					i++;
				} catch (final Exception e) {
					this.log.error(e.getMessage(), e);
					e.printStackTrace();
					// Stops at the first failing category; earlier ones stay in the document.
					return "LCConfigFileReaderUpdater: other exception";
				}
			}

			// Status text shown to the caller on success.
			return "Successfully saved changes in contentModerationFlagCategories.";
		} else {
			this.log.error("Trouble finding <flagCategory>");
			return "Could not find Node flagCategory!";
		}
	}

	/**
	 * Validates the input file against its schema
	 *
	 * @throws ConfigurationInvalidException
	 */
	public void validate() throws ConfigurationInvalidException {
		// Validates the file on disk, not the in-memory doc, so saveDoc must run first if edits
		// should be checked. Every failure becomes a ConfigurationInvalidException with code
		// CATCONF001, without the original cause.
		try {
			// A new parser is made for each call from the shared validating factory.
			final SAXParser parser = LCConfigFileReaderUpdater.FACTORY.newSAXParser();
			// Sets the JAXP schema language property to W3C XML Schema for this parser.
			parser.setProperty("http://java.sun.com/xml/jaxp/properties/schemaLanguage", "http://www.w3.org/2001/XMLSchema"); //$NON-NLS-1$
			// Parsing holds the same lock as doParse.
			synchronized (LCConfigFileReaderUpdater.parserLock) {
				parser.parse(this.inputFile, new DefaultHandler());
			}
		} catch (final SAXException e) {
			// The SAX error details are not carried in the exception.
			throw new ConfigurationInvalidException("CATCONF001", "error parsing file " + this.inputFile.getAbsolutePath()); //$NON-NLS-1$ //$NON-NLS-2$
		} catch (final ParserConfigurationException e) {
			throw new ConfigurationInvalidException("CATCONF001", "error creating validation parser" + this.inputFile.getAbsolutePath()); //$NON-NLS-1$ //$NON-NLS-2$
		} catch (final IOException e) {
			throw new ConfigurationInvalidException("CATCONF001", "error parsing file " + this.inputFile.getAbsolutePath()); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	/**
	 * Checks if the current XML file content is valid for an update using the
	 * original XML schema
	 *
	 * @throws SAXException
	 * @throws IOException
	 */
	public void validateCurrentXml() throws SAXException, IOException {
		// Validates the in-memory doc against the schema next to the input file. The schema name
		// is the file name with every "xml" replaced by "xsd", so "a-config.xml" uses
		// "a-config.xsd". A failure is logged with the current document at trace level and
		// rethrown.
		final SchemaFactory factory = SchemaFactory.newInstance("http://www.w3.org/2001/XMLSchema");
		// The schema is looked up in the same directory as the input file.
		final File fdir = this.inputFile.getParentFile();
		// String.replace changes every occurrence, including any "xml" inside the base name.
		final String validatorFile = this.inputFile.getName().replace("xml", "xsd");
		final File schemaLocation = new File(fdir, validatorFile);

		// The schema is compiled on every call.
		final Schema schema = factory.newSchema(schemaLocation);
		final Validator validator = schema.newValidator();
		// Validates the DOM directly, so unsaved edits are included.
		final Source source = new DOMSource(doc);

		try {
			// Warnings do not stop validation; errors end it with a SAXException.
			validator.validate(source);
		} catch (final SAXException e) {
			// The document is dumped only when validation fails.
			log.trace("Current document: " + XMLParsingClass.nodeToString(doc));
			throw e;
		}
	}

	/**
	 * Returns the file reference as stored; it is null for instances created from a stream.
	 */
	public File getFile() {
		return this.inputFile;
	}

	/**
	 * Discards all unsaved edits by parsing the file again.
	 */
	public void resetReader() {
		// Replaces doc; nodes taken from the old document no longer belong to the current one.
		this.loadFile();
	}

	/**
	 * Returns a deep copy of file whose fields element lists exactly the names in
	 * updateFilesFields; the original node is not changed, and the caller must put the copy in
	 * place. The node must have a child named "fields", and each of its field elements needs text.
	 */
	protected Node mergeFields(final List<String> updateFilesFields, final Node file) {
		// All changes below go to this copy.
		final Node clone = file.cloneNode(true);
		final NodeList children = clone.getChildNodes();
		// Keyed by node name, so among repeated names the last child wins.
		final Map<String, Node> childMap = new HashMap<String, Node>();
		for (int j = 0; j < children.getLength(); j++) {
			// Whitespace children are stored too, under "#text".
			childMap.put(children.item(j).getNodeName(), children.item(j));
		}

		// list of fields
		final HashMap<String, Boolean> originalFields = new HashMap<String, Boolean>();
		// A missing fields child makes this throw a NullPointerException.
		final NodeList fieldNodes = childMap.get("fields").getChildNodes();
		for (int j = 0; j < fieldNodes.getLength(); j++) {
			final Node field = fieldNodes.item(j);
			if (field.getNodeName().equals("field")) {
				final Node fieldValue = field.getFirstChild();
				// The Boolean values are unused; the map only provides the set of original names.
				originalFields.put(fieldValue.getNodeValue(), false);
			}
		}

		// The same size and containing every original means the same set, as long as the update
		// has no duplicates; the copy is returned unchanged.
		if ((updateFilesFields.size() == originalFields.size()) && updateFilesFields.containsAll(originalFields.keySet())) {
			// No fields have been additionally added or removed

		} else {
			// fields which have to be added
			final List<String> inserts = new ArrayList<String>(updateFilesFields);
			// inserts = requested minus original. Example: original [a, b, c], update [a, c, d, e]
			// gives inserts [d, e].
			inserts.removeAll(originalFields.keySet());
			// fields which have to be deleted
			final List<String> deletes = new ArrayList<String>(originalFields.keySet());
			// deletes = original minus requested: [b] in the example above.
			deletes.removeAll(updateFilesFields);
			// Counts down as inserts are used up.
			int ins = inserts.size();
			Node cloneTemp = null;

			// delete the fields
			for (int j = 0; j < fieldNodes.getLength(); j++) {
				// Walks the live child list of the copied fields element.
				final Node field = fieldNodes.item(j);
				if (field.getNodeName().equals("field")) {
					// Remembers the last field seen as a template for appended fields, keeping its
					// attributes.
					cloneTemp = field.cloneNode(true);
					final String fieldValue = field.getFirstChild().getNodeValue();
					// A field to delete is reused for the next insert when one is pending: in the
					// example, b is renamed to d in place.
					if (deletes.contains(fieldValue)) {
						// Renaming keeps the old position, so fewer nodes move.
						if (ins > 0) {
							// rename the field, if there is something to be
							// inserted
							field.getFirstChild().setNodeValue(inserts.get(0));
							inserts.remove(0);
							ins--;
						} else {
							// With no inserts left, the field is removed.
							field.getParentNode().removeChild(field);
						}
					}
				} else {
					// normalize the whitespace between the fields
					field.setNodeValue(Constants.newline);
				}
			}

			// If there were no field elements at all, an empty field element is made as the
			// template.
			if (cloneTemp == null) {
				cloneTemp = clone.getOwnerDocument().createElement("field");
				cloneTemp.appendChild(clone.getOwnerDocument().createTextNode(""));
			}
			// continue adding fields to our xml
			while (ins > 0) {
				// if there are values to be inserted
				final Node fieldClone = cloneTemp.cloneNode(true);
				// The template's first child, a text node, takes the new name.
				fieldClone.getFirstChild().setNodeValue(inserts.get(0));
				// Remaining inserts are appended at the end: e after c in the example, giving [a,
				// d, c, e].
				childMap.get("fields").appendChild(fieldClone);
				inserts.remove(0);
				ins--;
			}
		}
		// The copy is returned even when nothing changed.
		return clone;
	}

	/**
	 * Turns a comment node's text into markup that can be parsed. It trims the text and adds a
	 * leading "<" or trailing ">" when missing, so "option value='1'/" becomes "<option
	 * value='1'/>".
	 */
	protected String getFormatedComment(final Node node) {
		// Comment text usually has spaces around the markup, e.g. " <a>1</a> ".
		String returnValue = node.getNodeValue().trim();

		if (returnValue != null) {
			// A body that already starts with "<" is left as it is.
			if (!returnValue.startsWith("<")) {
				returnValue = "<" + returnValue;
			}
			// The same applies to the closing ">".
			if (!returnValue.endsWith(">")) {
				returnValue = returnValue + ">";
			}
		}
		// The result is meant to be a document with one root element, as getStringAsNode needs.
		return returnValue;
	}

	/**
	 * Parses a string as a complete document and returns its root element. The element belongs to
	 * a new Document, so callers must import it before inserting it into doc.
	 */
	protected Element getStringAsNode(final String newValue) throws IOException, SAXException {
		// Encoded as UTF-8 to match the reader doParse puts around the stream.
		final InputStream is = new ByteArrayInputStream(newValue.getBytes("UTF-8")); //$NON-NLS-1$
		// Uses the shared builder under the lock; text with more than one top-level element fails
		// with a SAXException.
		final Document commentDoc = this.doParse(is);
		is.close();

		if (this.log.isTraceEnabled()) {
			this.dumpDOMTrace(commentDoc);
		}
		// Only the root element is returned; comments or processing instructions outside it are
		// dropped.
		return commentDoc.getDocumentElement();
	}

	/**
	 * Parses the child-nodes of the node and returns it as a String
	 *
	 * @param node
	 * @return String representation of the node and its children
	 */
	protected String nodeToString(final Node node) {
		// Builds markup text for a node by hand and recursively. Elements with children become
		// start tag, children and end tag; text nodes become their text; other nodes with a value
		// are wrapped in tags named after the node; childless elements with attributes become
		// self-closing tags.
		String comment = ""; //$NON-NLS-1$
		// Only nodes with children go through this branch.
		if (node.hasChildNodes()) {
			// Uses the qualified node name, so a prefix is kept.
			comment = "<" + node.getNodeName(); //$NON-NLS-1$
			if (node.hasAttributes()) {
				final NamedNodeMap m = node.getAttributes();
				for (int i = 0; i < m.getLength(); i++) {
					comment = comment + " " + m.item(i).getNodeName() + "=\"" + m.item(i).getNodeValue() + "\""; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				}
			}
			comment = comment + ">"; //$NON-NLS-1$
			final NodeList nl = node.getChildNodes();
			for (int i = 0; i < nl.getLength(); i++) {
				// Each child is serialized by the same rules and appended in order.
				comment = comment + this.nodeToString(nl.item(i));
			}
			comment = comment + "</" + node.getNodeName() + ">"; //$NON-NLS-1$
		} else {
			// Text, comment and CDATA nodes have a value; elements have none.
			if (node.getNodeValue() != null) {
				// "#text" is the DOM name of every text node.
				if (!node.getNodeName().equals("#text")) { //$NON-NLS-1$
					comment = "<" + node.getNodeName() + ">" + node.getTextContent() + "</" + node.getNodeName() + ">"; //$NON-NLS-1$
				} else {
					// The text is taken as it stands.
					comment = node.getTextContent();
				}
			} else if (node.getAttributes().getLength() > 0) { // empty node
																// with
																// attributes,
																// i.e. <option
																// attr="" />
				final StringBuffer commentStringBuffer = new StringBuffer();
				// Matches an empty element with attributes, e.g. <option attr="x"/>, written as a
				// self-closing tag.
				commentStringBuffer.append("<").append(node.getNodeName()).append(" ");
				for (int i = 0; i < node.getAttributes().getLength(); i++) {
					final Node attr = node.getAttributes().item(i);
					commentStringBuffer.append(attr.getNodeName()).append("=\"").append(attr.getNodeValue()).append("\" ");
				}
				// A space separates attributes and also comes before "/>".
				commentStringBuffer.append("/>");

				comment = commentStringBuffer.toString();
			} else {
				// ignore close tag
				comment = "</" + node.getNodeName() + ">";
			}
		}
		return comment;
	}

	/**
	 * Returns the first node that pathCommentExpression selects below config, or null. The
	 * expression is expected to select a comment node; theDoc resolves namespace prefixes. XPath
	 * errors propagate to the caller.
	 */
	private Node getCommentNode(final Element config, final String pathCommentExpression,final Document theDoc) throws TransformerException {
		// All matches are computed, but only the first is used.
		final NodeList nl1 = XPathAPI.selectNodeList(config, pathCommentExpression, theDoc);
		// An empty result leads to the "not found" log and null.
		if (nl1.getLength() > 0) {
			final Node node = nl1.item(0); // TODO select all nodes except
											// e.g.
											// '/config/proxy/proxyDomains/*'

			if (this.log.isDebugEnabled()) {
				this.log.debug("Comment found for " + pathCommentExpression); //$NON-NLS-1$
			}
			return node;
		}

		if (this.log.isDebugEnabled()) {
			this.log.debug("Comment not found for " + pathCommentExpression); //$NON-NLS-1$
		}
		return null;
	}

	/**
	 * Writes the whole document, indented, to the trace log; does nothing unless trace is enabled.
	 * Failures are logged and not rethrown, so tracing never interrupts an edit.
	 */
	private void dumpDOMTrace(final Document theDocument) {
		if (this.log.isTraceEnabled()) {
			try {
				// A new transformer is made per call from the shared factory.
				final Transformer transformer = LCConfigFileReaderUpdater.TRANSFORMERFACTORY.newTransformer();
				// Indentation makes the dump readable; the amount is the transformer's default.
				transformer.setOutputProperty(OutputKeys.INDENT, "yes"); //$NON-NLS-1$

				final StringWriter res = new StringWriter();
				final StreamResult result = new StreamResult(res);
				final DOMSource source = new DOMSource(theDocument);
				transformer.transform(source, result);
				this.log.trace(res.toString());
			} catch (final Exception e) {
				// Any serialization error is only logged.
				this.log.error("dumpDOMTrace", e); //$NON-NLS-1$
			}
		}
	}

	/**
	 * Changes only the direct children of node: every text child gets the value Constants.newline,
	 * and every child element named "language" is removed. Deeper descendants are left untouched.
	 */
	public void cleanupTextNodes(final Node node) {
		final NodeList children = node.getChildNodes();

		Node n = null;
		int i = 0;
		while (i < children.getLength()) {
			// Only direct children are touched. The index only advances when the child stays,
			// because a removal shifts the following children down.
			n = children.item(i);
			log.trace(" ~*~> Node " + ((n != null) ? n.getNodeName() : "null"));
			if (n != null) {
				// The value of whitespace text is replaced, collapsing indentation to that
				// newline.
				if (n.getNodeName().equals("#text")) {
					// Non-whitespace text is replaced as well, so mixed content below node loses
					// its text.
					n.setNodeValue(Constants.newline);
				}
				// removes the language nodes
				if (n.getNodeName().equals("language")) {
					// Skips i++, because removal shifts the next child into position i.
					node.removeChild(n);
					continue;
				}
			}
			i++;
		}
	}

	/**
	 * Saves the doc to the inputFile
	 */
	public void saveDoc() {
		// Writes the whole in-memory doc to inputFile as UTF-8, indented by two spaces. Errors are
		// turned into RuntimeExceptions. This is the only method that persists edits.
		try {
			// A new transformer is made per save from the shared factory.
			final Transformer transformer = TRANSFORMERFACTORY.newTransformer();
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			// This output property key sets the indent width; transformers that do not know it may
			// reject it or ignore it.
			transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");

			// Overwrites the input file; the writer's UTF-8 matches the reading in doParse.
			final OutputStreamWriter fw = new OutputStreamWriter(new FileOutputStream(this.inputFile), "UTF-8");
			final StreamResult result = new StreamResult(fw);
			final DOMSource source = new DOMSource(doc);
			transformer.transform(source, result);
			// The writer is closed only after a successful transform.
			fw.close();
		} catch (final TransformerConfigurationException e) {
			// Each failure type is wrapped with its own message.
			throw new RuntimeException("error getting transformer", e);
		} catch (final IOException e) {
			throw new RuntimeException("error writing document", e);
		} catch (final TransformerException e) {
			throw new RuntimeException("error generating document", e);
		}
	}

	//////////////////////////////////////////////////
	////// Anfang Content Moderation bereich //////
	//////////////////////////////////////////////////

	public List<ConfigurationGroupTO> getContentFlaggingReviewers(final String feature) throws TransformerException {
		// Builds one group per flag category, named by its id. Each group holds the category's
		// descriptions keyed by locale, then one "email" property per reviewer configured for that
		// category under the service whose id is feature. XPath errors propagate.
		final List<ConfigurationGroupTO> groups = new ArrayList<ConfigurationGroupTO>();
		final Element config = this.doc.getDocumentElement();

		// 1. Bauschleife für die Gruppennamen
		final List<FlagCategoryTO> flagCategories = getContentModerationFlagCategories();
		for (final FlagCategoryTO flag : flagCategories) {
			final ConfigurationGroupTO group = new ConfigurationGroupTO();
			// Groups take the flag category's id as their name, which is also the key for the
			// reviewer query.
			group.setName(flag.getFlagCategoryId());
			groups.add(group);

			// Nun noch die Beschreibungen als Properties hinzufügen
			for (final String loc : flag.getDescriptions().keySet()) {
				// Each description becomes a property named by its locale.
				final ConfigurationPropertyTO prop = new ConfigurationPropertyTO();
				prop.setValue(flag.getDescription(loc));
				prop.setName(loc);

				// Descriptions come before reviewer emails in each group's property list.
				group.getProperties().add(prop);
			}
		}

		// 2. Innere Schleife für die Reviewer Properties
		for (final ConfigurationGroupTO configurationGroupTO : groups) {
			// 3. Properties in den einzelnen Gruppen anlegen
			final String xpath = "/config/serviceConfiguration/service[attribute::id='" + feature + "']/contentFlagging/issueCategorization/flagCategory[attribute::id='"
					+ configurationGroupTO.getName() + "']/reviewer";
			// No namespace node is passed, so prefixes are resolved against the root element.
			final NodeList n = XPathAPI.selectNodeList(config, xpath);

			if ((n != null) && (n.getLength() > 0)) {
				for (int i = 0; i < n.getLength(); i++) {
					final Node node = n.item(i);

					// Every reviewer element must carry an email attribute; otherwise getNamedItem
					// returns null and the call fails.
					final String email = node.getAttributes().getNamedItem("email").getTextContent();

					final ConfigurationPropertyTO prop = new ConfigurationPropertyTO();
					prop.setName("email");
					prop.setValue(email);

					configurationGroupTO.getProperties().add(prop);
				}
			}
		}

		return groups;
	}

	/**
	 * Replaces the reviewer list of one group. For groupID "moderator", in any case, moderator
	 * elements directly under the service are replaced. For any other id, the children of that
	 * flagCategory under issueCategorization are replaced, and the category is created when
	 * missing. The service, and for the second case issueCategorization, must exist.
	 */
	public void manageReviewers(final ArrayList<String> reviewers, final String groupID, final String feature) throws TransformerException, IOException, SAXException {
		// get current document
		final Element config = this.doc.getDocumentElement();
		// Receives the node that the new reviewer elements are appended to.
		Node root;

		// distinguish if moderators are sought
		if (groupID.equalsIgnoreCase("moderator")) {
			// nodename
			final String parent = "/config/serviceConfiguration/service" + "[attribute::id='" + feature + "']";
			// <service> with id feature
			root = XPathAPI.selectSingleNode(config, parent, this.doc);

			// delete all moderators
			log.trace("Removing all 'moderator' elements from " + parent);
			// The service must exist and have at least one child; a missing service or empty
			// service throws here.
			Node child = root.getFirstChild();
			Node next;
			// The first child is never tested; the walk looks only at its following siblings.
			while ((next = child.getNextSibling()) != null) {
				// Matches moderator elements without regard to case.
				if (next.getNodeName().equalsIgnoreCase("moderator")) {
					root.removeChild(next);
				} else {
					// child moves on only when next stays, because after a removal child's next
					// sibling is already the following node.
					child = next;
				}
			}
		} else {
			// or non-moderators are sought
			final String parent = "/config/serviceConfiguration/service" + "[attribute::id='" + feature + "']" + "/contentFlagging" + "/issueCategorization";

			// find out which flagCategory == groupID
			log.trace("Removing all reviewers from flagCategory " + groupID);
			// The flagCategory is looked up by its id under issueCategorization.
			root = XPathAPI.selectSingleNode(config, parent + "/flagCategory" + "[attribute::id='" + groupID + "']", this.doc);
			// A missing category is created empty and appended at the end of issueCategorization.
			if (root == null) {
				// if not existing already
				final Element flag = this.doc.createElement("flagCategory");
				flag.setAttribute("id", groupID);
				// issueCategorization must exist, or appendChild is called on null.
				XPathAPI.selectSingleNode(config, parent, this.doc).appendChild(flag);
				root = flag;
			} else if ((root.getChildNodes() != null)) {
				// Clears the existing category fully, including whitespace and comments.
				while (root.hasChildNodes()) {
					root.removeChild(root.getFirstChild());
				}
			}
		}

		// write current description (groupID), email of manager
		for (final String email : reviewers) {
			// The order of the list becomes the order of the elements.
			log.trace("Create node " + groupID + ", email " + email);
			// The element is named with groupID itself, so "Moderator" creates <Moderator>; other
			// groups get <reviewer>.
			final Element reviewer = this.doc.createElement((groupID.equalsIgnoreCase("moderator") ? groupID : "reviewer"));
			reviewer.setAttribute("email", email);
			// New elements go at the end of the chosen parent.
			root.appendChild(reviewer);
		}
	}

	public List<ConfigurationGroupTO> getFeatureModerationGroups(final String feature) {
		// Collects the moderation settings of the service whose id is feature. The result lists
		// the flag category groups, then the moderator group, then Pre-Moderation and
		// Post-Moderation. Any exception is logged and gives null.
		final String service = "/config/serviceConfiguration" + "/service[attribute::id='" + feature + "']";
		try {
			// 1. Create Content Pre-Moderation section
			final ConfigurationGroupTO preMod = new ConfigurationGroupTO();
			// Each property stores its XPath, which updateFeatureModerationGroup later uses to
			// write it back.
			preMod.setName("Pre-Moderation");
			final List<ConfigurationPropertyTO> preModProps = new ArrayList<ConfigurationPropertyTO>();
			// getFeatureModerationConfigProp returns null for a missing node, and that null is
			// added as it is.
			preModProps.add(getFeatureModerationConfigProp(service + "/contentApproval", "contentApproval", "enabled"));
			preModProps.add(getFeatureModerationConfigProp(service + "/contentApproval/ownerModerate", "ownerModerate", "enabled"));
			preMod.setProperties(preModProps);

			// 2. Create Content Post-Moderation section
			final ConfigurationGroupTO postMod = new ConfigurationGroupTO();
			postMod.setName("Post-Moderation");
			final List<ConfigurationPropertyTO> postModProps = new ArrayList<ConfigurationPropertyTO>();
			// Post-moderation starts with the flagging switch itself.
			postModProps.add(getFeatureModerationConfigProp(service + "/contentFlagging", "flagging", "enabled"));
			postModProps.add(getFeatureModerationConfigProp(service + "/contentFlagging/ownerModerate", "flagOwnerModerate", "enabled"));
			postModProps.add(getFeatureModerationConfigProp(service + "/contentFlagging/automaticQuarantine", "automaticQuarantine", "enabled"));
			// Same node as the quarantine switch, but it reads the threshold attribute and is
			// typed Integer.
			postModProps.add(getFeatureModerationConfigProp(service + "/contentFlagging/automaticQuarantine", "automaticQuarantineThreshold", "threshold"));

			// 2.a. Add issue categorization property only if it's set
			final ConfigurationPropertyTO issueCatEnabled = getFeatureModerationConfigProp(service + "/contentFlagging/issueCategorization", "issueCategorization", "enabled");
			// Only this lookup is skipped when its node is missing.
			if (issueCatEnabled != null) {
				postModProps.add(issueCatEnabled);
			}
			postMod.setProperties(postModProps);

			// 3. Set up section for content flag review assignment
			final List<ConfigurationGroupTO> allConfigGroups = getContentFlaggingReviewers(feature);

			// 4. Set up section for content moderators
			final ConfigurationGroupTO moderator = new ConfigurationGroupTO();
			// The name "moderator" is what manageReviewers recognises for this group.
			moderator.setName("moderator");
			final List<ConfigurationPropertyTO> moderationProps = new ArrayList<ConfigurationPropertyTO>();

			// Evaluated from the document node, so the absolute path selects the service element.
			final Element modParent = (Element) XPathAPI.selectSingleNode(doc, service);
			if (modParent != null) {
				final NodeList moderatorList = modParent.getChildNodes();
				for (int i = 0; i < moderatorList.getLength(); i++) {
					final Node child = moderatorList.item(i);
					// Only direct children with the exact lower-case name are read.
					if (child.getNodeName().equals("moderator")) {
						final ConfigurationPropertyTO m = new ConfigurationPropertyTO();
						m.setName("email");
						// Each moderator must carry an email attribute.
						final String email = child.getAttributes().getNamedItem("email").getTextContent();
						log.trace("Moderator Email: " + email);
						m.setValue(email);
						moderationProps.add(m);
					}
				}
			} else {
				log.error("Couldn't reach node '" + service + "' - something's seriously wrong with your contentreview-config.xml");
			}
			moderator.setProperties(moderationProps);

			// 5. Finalise collection of groups
			allConfigGroups.add(moderator);
			// Appended after the flag category groups and the moderator group.
			allConfigGroups.add(preMod);
			allConfigGroups.add(postMod);

			// The list returned by getContentFlaggingReviewers is extended and returned.
			return allConfigGroups;
		} catch (final Exception e) {
			log.error(e.getMessage(), e);
			// Callers receive null on any error rather than a partial list.
			return null;
		}
	}

	/**
	 * Reads one attribute of the element at xPathExpression into a property. The type is Boolean
	 * for "enabled" and Integer for "threshold", and the XPath is kept for saving. Returns null
	 * when the element is missing.
	 */
	private ConfigurationPropertyTO getFeatureModerationConfigProp(final String xPathExpression, final String name, final String attribute) throws TransformerException {
		final ConfigurationPropertyTO ret = new ConfigurationPropertyTO();
		// The cast requires the expression to select an element.
		final Element retContent = (Element) XPathAPI.selectSingleNode(doc, xPathExpression);
		if (retContent == null) {
			log.trace("Could not find " + xPathExpression);
			return null;
		}
		ret.setName(name);
		// getAttribute yields "" for a missing attribute, so an existing element without the
		// attribute gives an empty value.
		ret.setValue(retContent.getAttribute(attribute));
		// The type decides which attribute updateFeatureModerationGroup writes back.
		if (attribute.equals("enabled")) {
			ret.setType("Boolean");
		}
		if (attribute.equals("threshold")) {
			ret.setType("Integer");
		}

		// The XPath lets the change be applied to the same element later.
		ret.setXpath(xPathExpression);
		return ret;
	}

	/**
	 * Writes each change to the element at its XPath: Boolean types set enabled, Integer types set
	 * threshold, and other types are ignored. For example, type "Integer" with value "5" sets
	 * threshold="5". Missing elements are skipped and errors are logged per change, so the other
	 * changes are still applied.
	 */
	public void updateFeatureModerationGroup(final List<ConfigurationPropertyTO> changes) {
		for (final ConfigurationPropertyTO change : changes) {
			try {
				// Evaluated from the document node, so the stored absolute paths work as they are.
				final Element nodeToChange = (Element) XPathAPI.selectSingleNode(doc, change.getXpath());
				if (nodeToChange != null) {
					// A null type throws a NullPointerException here, which the catch below logs.
					if (change.getType().equals("Boolean")) {
						nodeToChange.setAttribute("enabled", change.getValue());
						log.trace("Saved " + change.getXpath() + ": enabled = " + change.getValue());
					}

					// The checks are independent of each other; a type matches at most one of
					// them.
					if (change.getType().equals("Integer")) {
						nodeToChange.setAttribute("threshold", change.getValue());
						log.trace("Saved " + change.getXpath() + ": threshold = " + change.getValue());
					}
				}
			} catch (final Exception e) {
				// A failure affects only this change.
				log.error(e.getMessage(), e);
			}
		}
	}

	/**
	 * Writes newValue to the node at xPath, creating the path when needed. If newValue equals
	 * defaultValue and the node at defaultXPath exists, it removes that attribute or node instead
	 * of writing the default. Returns false when the node cannot be found or created, or on an
	 * XPath error.
	 */
	public boolean saveAdvancedPropertyNode(final String xPath, final String xPathNamespacePrefix, final String xPathValue, final String defaultXPath, final String removeEntireNode, final String defaultValue, final String newValue, final boolean extrawurst, final String extrawurstReferenceXPath, final int extrawurstRelationToReference) {
		try {
			// Logs every argument at trace level.
			log.trace("XPAth: " + xPath + ", xPathNamespace: " + xPathNamespacePrefix + ", xPathValue: " + xPathValue + ", " + defaultXPath + ", remove entire node?" + removeEntireNode + ", defaultValue: " + defaultValue + ", new Value: " + newValue);

			// is new value equal to default value?
			if ((defaultValue != null) && defaultValue.equals(newValue)) {
				// Is the current node set by default?
				if ((defaultXPath != null) && !defaultXPath.isEmpty()) {
					log.trace("Trying to delete node " + defaultXPath + ", Attribute '" + xPathValue + "'");
					// Evaluated from the document; the cast requires an element.
					final Element nodeToDelete = (Element) XPathAPI.selectSingleNode(this.doc, defaultXPath);
					if (nodeToDelete != null) {
						// does the node need to stay but only one attribute of
						// it to be deleted?
						if ((xPathValue != null) && (xPathValue.length() > 0) && xPath.equals(defaultXPath) && !"true".equals(removeEntireNode)) {
							// Only the attribute goes when the attribute path equals the default
							// path and removeEntireNode is not "true".
							nodeToDelete.removeAttribute(xPathValue);
							log.trace("Removed attribute '" + xPathValue + "'");
							return true;
						} else { // otherwise delete that node
							// Otherwise the whole element at defaultXPath is removed from its
							// parent.
							final Node parent = nodeToDelete.getParentNode();
							parent.removeChild(nodeToDelete);
							log.trace("Removed the node at " + defaultXPath);
							return true;
						}
					}
				} else {
					log.trace("Couldn't find a node at " + defaultXPath + ". Since the job is to delete this node, it is assumed that the deletion has already taken place.");
				}
			}

			// Set this value to a new node
			log.trace("Trying to create node " + xPath + ", xPathValue='" + xPathValue + "', defaultXPath=" + defaultXPath + ", defaultVAlue=" + defaultValue + ", newValue=" + newValue);
			// Reached when newValue differs from the default, when defaultXPath is empty, or when
			// the default node was not found.
			Element nodeToChange = (Element) XPathAPI.selectSingleNode(this.doc, xPath);
			if (nodeToChange == null) {
				// Couldn't find node at path xPath -> Create this node.
				log.trace("Couldn't find node at path " + xPath + ". Create this node.");

				// A plain path is created under its deepest existing ancestor; a path with a
				// reference is placed next to that reference node.
				if (!extrawurst) {
					this.createNode(xPath);
				} else {
					this.createExtrawurstNode(xPath, xPathNamespacePrefix, extrawurstReferenceXPath, extrawurstRelationToReference);
				}

				log.trace("Now, after creation, trying to find node at path " + xPath);
				// The node is looked up again, because neither creation method returns it.
				nodeToChange = (Element) XPathAPI.selectSingleNode(this.doc, xPath);
				if (nodeToChange == null) {
					log.trace("Despite trying to create this node, it still isn't available.");
					return false;
				}
			}
			// Blank or one-character attribute names fall through to setting the element text.
			if ((xPathValue != null) && !xPathValue.trim().equals("") && (xPathValue.length() > 1)) {
				log.trace("Attribute-length: " + xPathValue.length());
				log.trace("Set attribute '" + xPathValue + "' to '" + newValue + "' in node '" + nodeToChange.getNodeName() + "'");
				// Sets the attribute, creating it when it is missing.
				nodeToChange.setAttribute(xPathValue, newValue);
			} else {
				log.trace("Set text content of node " + nodeToChange.getNodeName());
				// setTextContent replaces all children of the element with one text node.
				nodeToChange.setTextContent(newValue);
			}
			// true means the document was changed or was already as required.
			return true;
		} catch (final TransformerException e) {
			log.trace(e.getMessage(), e);
			// XPath errors are logged at trace level only and reported as false; other exceptions
			// propagate.
			return false;
		}
	}

	// Creates the node at path next to a reference node (0 = before, 1 = after)
	private void createExtrawurstNode(final String path, final String xPathNamespacePrefix, final String extrawurstReferenceXPath, final int extrawurstRelationToReference) throws TransformerException {
		// Logged twice at trace level: the path, then the full arguments.
		log.trace("Extrawurst at " + path);
		log.trace("entering (path: " + path + ", referencePath: " + extrawurstReferenceXPath + ", before? " + (extrawurstRelationToReference == 0) + ")");
		// The reference node must exist; without it, nothing is created and only an error is
		// logged.
		final Element extrawurstReference = (Element) XPathAPI.selectSingleNode(this.doc, extrawurstReferenceXPath);
		if (extrawurstReference == null) {
			this.log.error("Could not find property " + extrawurstReferenceXPath + ". This means that " + path + " couldn't be saved.");
			return;
		}
		// find common ancestor of both properties
		String parentXPath = "";
		// The reference path without its last step gives the shared parent path: "/config/a/b"
		// gives "/config/a".
		if (extrawurstReferenceXPath.lastIndexOf('/') != -1) {
			// Example: reference "/config/a/b" and path "/config/a/c[@id='x']/d" give "/config/a"
			// here and "c[@id='x']/d" below.
			parentXPath = extrawurstReferenceXPath.substring(0, extrawurstReferenceXPath.lastIndexOf('/'));
		}
		// Creation starts from the reference's actual parent node, not from a parent path lookup.
		Node parent = extrawurstReference.getParentNode();
		// Only logged; the loop below still runs with this parent.
		if (parent == null) {
			log.error("Could not find the common ancestor of path and referencePath.");
		}

		// Takes the part of path after the first occurrence of parentXPath. With no "/" in the
		// reference path, parentXPath is "" and the whole path is kept.
		String toBeCreated = path.substring(path.indexOf(parentXPath) + parentXPath.length());
		// Drops the separator left after the parent path.
		if (toBeCreated.charAt(0) == '/') {
			toBeCreated = toBeCreated.substring(1);
		}
		log.trace("Node that will be created starting from " + parentXPath + ": " + toBeCreated);
		// find needed nodes
		final String[] split = toBeCreated.split("/");
		// Each step is either found under the current parent or created, and becomes the parent
		// for the next step.
		for (int i = 0; i < split.length; i++) {
			// The step is evaluated as a relative XPath, predicate included, from the current
			// parent.
			final Node check = XPathAPI.selectSingleNode(parent, split[i]);
			if (check == null) {
				String nodeName = split[i];
				String[] attribute = null;
				// Only the form name[@attr='value'] is understood.
				if (nodeName.contains("[")) {
					nodeName = nodeName.substring(0, nodeName.indexOf('['));
					attribute = new String[2];
					// Takes the text after "@": "id='x']" for "c[@id='x']".
					String attributeKey = split[i].substring(split[i].indexOf('@') + 1);
					// Skips "=" and the opening quote and drops the closing quote and "]", giving
					// "x".
					final String attributeValue = attributeKey.substring(attributeKey.indexOf('=') + 2, attributeKey.length() - 2);
					// The key is the text before "=": "id".
					attributeKey = attributeKey.substring(0, attributeKey.indexOf('='));
					attribute[0] = attributeKey;
					attribute[1] = attributeValue;
				}

				// The prefix goes only into the created element's name; the lookup above uses the
				// step without it.
				if ((xPathNamespacePrefix != null) && !xPathNamespacePrefix.isEmpty()) {
					nodeName = xPathNamespacePrefix + ":" + nodeName;
				}
				final Element extrawurst = this.doc.createElement(nodeName);
				if (attribute != null) {
					extrawurst.setAttribute(attribute[0], attribute[1]);
				}
				// The test concerns the first step of the split, not the first node created; when
				// step 0 already exists, deeper new nodes are appended inside it instead.
				if (i == 0) {
					switch (extrawurstRelationToReference) {
						case 0: // before the reference
							// Places the new node directly before the reference, under the
							// reference's parent.
							parent.insertBefore(extrawurst, extrawurstReference);
							break;
						case 1: // after the reference
							// Places the new node after the reference; insertBefore with a null
							// next sibling appends at the end.
							parent = extrawurstReference.getParentNode();
							parent.insertBefore(extrawurst, extrawurstReference.getNextSibling());
							break;
						// Any other relation value inserts nothing, but the new node still becomes
						// the parent for the following steps.
						default:
							break;
					}
				} else {
					// Deeper steps go at the end of the node created or found in the previous
					// step.
					parent.appendChild(extrawurst);
				}
				// The next step is created inside the node just made.
				parent = extrawurst;
			} else {
				// An existing step is reused and searched further.
				parent = check;
			}
		}
		log.trace("leaving");
	}

	private void createNode(String path) throws TransformerException {
		log.trace("entering (" + path + ")");
		// A leading slash is removed so that split does not produce an empty first part.
		if (path.indexOf('/') == 0) {
			path = path.substring(1);
		}
		// Predicates that contain "/" would be split apart here as well.
		final String[] parts = path.split("/");

		// find the first node
		Node lastAvailableNode = XPathAPI.selectSingleNode(this.doc, '/' + parts[0]);
		// Index of the next step to look for below lastAvailableNode.
		int currentValue = 1;
		// When the first step is not the root element, the downward search below is skipped.
		boolean foundChild = lastAvailableNode != null;

		// The fallback below finds an element with that name anywhere in the document.
		if (!foundChild) {
			log.trace("Couldn't find basic node " + parts[0]);
			// "getElementsByTagName" searches the whole document without the
			// XPath root, like an XPath of "//parts[0]"
			final NodeList config = this.doc.getElementsByTagName(parts[0]);
			// With no such element, lastAvailableNode stays null, and appending the first new
			// child fails.
			if ((config == null) || (config.getLength() == 0)) {
				log.trace("There is no " + parts[0] + "-node in the document.");
			} else {
				log.trace("There are " + config.getLength() + " " + parts[0] + "-nodes in the document.");
				// The first match in document order becomes the base, and creation starts at the
				// second step below it.
				lastAvailableNode = config.item(0);
			}
		}

		// Look for the deepest available node
		while (foundChild && (currentValue < parts.length)) {
			// Each step is matched relative to the last found node, predicate included.
			final Node nextNode = XPathAPI.selectSingleNode(lastAvailableNode, parts[currentValue]);
			if (nextNode == null) {
				foundChild = false;
			} else {
				// found another available node, continue search
				lastAvailableNode = nextNode;
				currentValue++;
			}
		}

		// create this node
		for (int i = currentValue; i < parts.length; i++) {
			// Example: with /config/a present, "config/a/b[@k='v']/c" creates <b k="v"> under a,
			// then c under b.
			String tag = parts[i];
			String attribute = "";
			String attributeValue = "";
			// Predicates are parsed as in createExtrawurstNode: the text after "@", the value
			// between the quotes, and the key before "=".
			if (tag.contains("[")) {
				// split "tag[@attr='value']" into tag, attribute and value
				attribute = tag.substring(tag.indexOf('@') + 1);
				// Drops the quote after "=" and the closing "']".
				attributeValue = attribute.substring(attribute.indexOf('=') + 2, attribute.length() - 2);
				attribute = attribute.substring(0, attribute.indexOf('='));
				tag = tag.substring(0, tag.indexOf('['));
			}
			// The tag is the step without its predicate.
			final Element newChild = this.doc.createElement(tag);
			if (attribute != "") {
				newChild.setAttribute(attribute, attributeValue);
			}
			// Each new element becomes the parent of the next one.
			lastAvailableNode.appendChild(newChild);
			lastAvailableNode = newChild;
		}
		log.trace("leaving");
	}

	/**
	 * Returns the stored array itself, so changes by the caller affect what close deletes.
	 */
	public String[] getValidators() {
		return this.validators;
	}

	// ////////////////////////////////////////////////////
	// / Below file upload size restrictions for activities
	// ///////////////////////////////////////////////////
	/**
	 * Read all file size limit nodes and extracts their regex and their limit.
	 * Adds them to the Map used to create a {@link RestrictedFileTypesTO}
	 * instance.
	 *
	 * @return a {@link RestrictedFileTypesTO} instance with nodes that will
	 *         serve as items it its map field.
	 */
	public RestrictedFileTypesTO getActivitiesRestrictedFileTypes() {
		// Reads each /config/objectStore/sizeLimits/limit into a map from display regex to size.
		// ".*\.jpg" becomes ".jpg", and ".*" is kept. Non-numeric sizes are logged and skipped,
		// and other errors are logged with the partly filled map still returned.
		log.trace("entering");
		final RestrictedFileTypesTO file = new RestrictedFileTypesTO();
		try {
			// Evaluated from the document node.
			final NodeList filesliste = XPathAPI.selectNodeList(this.doc, "/config/objectStore/sizeLimits/limit");

			final HashMap<String, Integer> rft = new HashMap<String, Integer>();
			// Attached before the loop, so the same map is in the result even when an exception
			// stops the loop.
			file.setFileLimits(rft);
			// XPathAPI returns an empty list rather than null for no matches, so this path is only
			// a guard.
			if (filesliste == null) {
				log.error("No nodes found in oa-config.xml /config/objectStore/sizeLimits/limit ");
				return file;
			}
			log.trace("number of limits: " + filesliste.getLength());
			// Non-element matches are skipped by the check below.
			for (int i = 0; i < filesliste.getLength(); i++) {
				final Node limit = filesliste.item(i);
				if (limit instanceof Element) {
					// A missing attribute reads as "".
					String regex = ((Element) limit).getAttribute("mimeFilenameRegex");
					log.trace("regex: " + regex);
					// beautify something like ".*\.jpg" to ".jpg"
					if (!regex.equals(".*")) {
						// Removes the literal prefix ".*\" but keeps the dot: ".*\.png" becomes
						// ".png".
						regex = regex.replace(".*\\.", ".");
					}
					// The text is parsed as a whole; surrounding whitespace makes parseInt fail.
					final String limitSize = ((Element) limit).getTextContent();
					log.trace("limit: " + limitSize);

					try {
						// Repeated regexes keep the limit of the later element.
						final int ls = Integer.parseInt(limitSize);
						rft.put(regex, ls);
					} catch (final NumberFormatException e) {
						// Only this entry is skipped; the rest are still read.
						log.error(e.getMessage(), e);
					}
				}
			}

			// Sets the same map again; it was already attached above.
			file.setFileLimits(rft);
		} catch (final Exception e) {
			log.error(e.getMessage(), e);
		}
		log.trace("leaving");
		return file;
	}

	/**
	 * Replaces the size limits in the oa-config.xml with the given ones.</br>
	 * Sample regex: ".jpg" or ".*" </br>
	 * Sample limit: "16000"
	 *
	 * @param restricted
	 */
	public String updateActivitiesRestrictedFileTypes(final RestrictedFileTypesTO restricted) {
		// Rebuilds sizeLimits from restricted.getFileLimits(), which it empties as a side effect.
		// Existing limits keep their regex and take the new size, or are dropped when the map
		// lacks them. Remaining keys are added as new limits. Returns "" on success or the
		// exception message.
		log.trace("entering");
		try {
			// Evaluated from the document node.
			final NodeList sizeLimits = XPathAPI.selectNodeList(this.doc, "/config/objectStore/sizeLimits/limit");

			// The caller's map is changed: every processed key is removed.
			final HashMap<String, Integer> rft = restricted.getFileLimits();
			// A detached staging element collects the new limits before the real parent is
			// cleared.
			final Node newSizeLimits = this.doc.createElement("sizeLimits");
			// Existing limits are processed in document order.
			for (int i = 0; i < sizeLimits.getLength(); i++) {
				final Node limit = sizeLimits.item(i);
				if (limit instanceof Element) {
					// remove processed entries from the Restricted Filetypes
					final String regex = ((Element) limit).getAttribute("mimeFilenameRegex");

					// The display form is what getActivitiesRestrictedFileTypes produced, so keys
					// from that method match here.
					String displayRegex = regex;
					if (regex.equals(".*")) {
						displayRegex = regex;
					} else {
						// Removing ".*\" turns ".*\.jpg" into ".jpg", the same form as reading
						// uses.
						displayRegex = regex.replace(".*\\", "");
					}

					// A missing key means this limit was deleted in the update.
					final Integer limitSize = rft.get(displayRegex);
					// The remove has no effect here; the limit is simply not copied into the
					// staging element.
					if (limitSize == null) {
						rft.remove(displayRegex);
						log.trace("Remove limit " + regex);
					} else {
						// The kept limit keeps its original regex text and receives the new size.
						final Element newLimit = this.doc.createElement("limit");
						newLimit.setAttribute("mimeFilenameRegex", regex);
						newLimit.setTextContent(limitSize + "");
						newSizeLimits.appendChild(newLimit);
						// Removing the key leaves only new entries for the loop below.
						rft.remove(displayRegex);
						log.trace("Change limit " + regex + " to " + limitSize);
					}
				}
			}
			// Add new size limits
			for (final String displayRegex : rft.keySet()) {
				// Converts a display key back into a regex: "jpg" becomes ".jpg", then ".*\.jpg".
				String regex = displayRegex;
				// An empty key throws here, before the document is changed.
				if (regex.charAt(0) != '.') {
					regex = "." + regex;
				}
				// ".*" is kept as it stands, matching every file.
				if (!regex.equals(".*")) {
					regex = ".*\\" + regex;
				}
				final Element newLimit = this.doc.createElement("limit");
				newLimit.setAttribute("mimeFilenameRegex", regex);
				newLimit.setTextContent(rft.get(displayRegex) + "");
				// Each new limit goes in front, so new limits come before kept ones, in reverse
				// map iteration order.
				newSizeLimits.insertBefore(newLimit, newSizeLimits.getFirstChild());
				log.trace("Add limit " + regex + " with sizelimit " + rft.get(displayRegex));
			}

			// The real parent must exist; otherwise the loop below throws and the message is
			// returned.
			final Node parent = XPathAPI.selectSingleNode(this.doc, "/config/objectStore/sizeLimits");
			// Removes every child, including whitespace and comments.
			while (parent.hasChildNodes()) {
				parent.removeChild(parent.getFirstChild());
			}

			// Moving nodes out of the staging element one by one keeps their order.
			while (newSizeLimits.hasChildNodes()) {
				// removeChild returns the detached node, which is appended to the real parent.
				parent.appendChild(newSizeLimits.removeChild(newSizeLimits.getFirstChild()));
			}
		} catch (final Exception e) {
			log.error(e.getMessage(), e);
			// An error before the clearing step leaves the document unchanged.
			return e.getMessage();
		}
		log.trace("leaving");
		// The empty string is the success signal.
		return "";
	}

	////////////////////////////////////
	///// Mobile Layout Configuration
	///////////////////////////////////

	/**
	 * Read all Mobile Navigation Group nodes and create mobile nagivation
	 * groups for them
	 * 
	 * @return the corresponding mobile navigation groups
	 * @throws Exception
	 */
	public List<MobileNavigationGroupTO> loadMobileNavigationGroups() throws Exception {
		// Reads each /config/NavigationGroups/NavigationGroup into a TO. Label, accessList,
		// HideNavGroup and ApplicationsList are set only when present, so
		// saveMobileNavigationGroups can leave out absent ones. The Expanded child is required.
		log.trace("entering");
		final List<MobileNavigationGroupTO> ret = new ArrayList<MobileNavigationGroupTO>();

		// Evaluated from the document node.
		final NodeList groups = XPathAPI.selectNodeList(this.doc, "/config/NavigationGroups/NavigationGroup");
		for (int i = 0; i < groups.getLength(); i++) {
			final MobileNavigationGroupTO m = new MobileNavigationGroupTO();

			// The path selects elements by name, so the cast holds.
			final Element node = (Element) groups.item(i);
			// A missing name reads as "".
			m.setName(node.getAttribute("name"));
			// hasAttribute separates a missing label, left null, from an empty one.
			if (node.hasAttribute("label")) {
				m.setLabel(node.getAttribute("label"));
			}
			if (node.hasAttribute("accessList")) {
				m.setAccessList(node.getAttribute("accessList"));
			}

			// A group without Expanded returns null here and the next line throws.
			final Node expanded = XPathAPI.selectSingleNode(node, "Expanded");
			// parseBoolean is true only for "true", ignoring case.
			m.setExpanded(Boolean.parseBoolean(expanded.getTextContent()));

			final Node hideNavGroup = XPathAPI.selectSingleNode(node, "HideNavGroup");
			// The set flag records that HideNavGroup was present, so a save writes it back only
			// then.
			if (hideNavGroup != null) {
				m.setHideNavGroupSet(true);
				m.setHideNavGroup(Boolean.parseBoolean(hideNavGroup.getTextContent()));
			}

			// The list text is copied as it stands.
			final Node applicationsList = XPathAPI.selectSingleNode(node, "ApplicationsList");
			if (applicationsList != null) {
				m.setApplicationsList(applicationsList.getTextContent());
			}

			// Groups keep document order.
			ret.add(m);
		}

		return ret;
	}

	/**
	 * Save the Mobile Navigation groups (i.e. delete and recreate all nodes)
	 * 
	 * @param groups
	 * @throws Exception
	 */
	public void saveMobileNavigationGroups(final List<MobileNavigationGroupTO> groups) throws Exception {
		// Deletes all children of /config/NavigationGroups and writes one NavigationGroup per TO.
		// Expanded is always written, and HideNavGroup, label, accessList and ApplicationsList
		// only when set. The element must exist.
		log.trace("entering");

		// delete all
		final Element navigationGroups = (Element) XPathAPI.selectSingleNode(this.doc, "/config/NavigationGroups");
		// Removes whitespace and comments as well as groups.
		while (navigationGroups.hasChildNodes()) {
			navigationGroups.removeChild(navigationGroups.getFirstChild());
		}

		// write new ones
		for (final MobileNavigationGroupTO m : groups) {
			// The helper is given the parent, tag name and document.
			final Element el = XMLParsingClass.createElement(navigationGroups, "NavigationGroup", doc);
			el.setAttribute("name", m.getName());
			// A null label leaves the attribute out, matching how loading treats a missing one.
			if (m.getLabel() != null) {
				el.setAttribute("label", m.getLabel());
			}
			if (m.getAccessList() != null) {
				el.setAttribute("accessList", m.getAccessList());
			}

			// Expanded is written for every group, since loading requires it.
			final Element expanded = XMLParsingClass.createElement(el, "Expanded", doc);
			// Writes "true" or "false".
			expanded.setTextContent(m.isExpanded() + "");

			// Only groups loaded with HideNavGroup, or flagged as set, get the element.
			if (m.isHideNavGroupSet()) {
				final Element hideNavGroup = XMLParsingClass.createElement(el, "HideNavGroup", doc);
				hideNavGroup.setTextContent(m.isHideNavGroup() + "");
			}

			// A null list leaves the element out.
			if (m.getApplicationsList() != null) {
				final Element appList = XMLParsingClass.createElement(el, "ApplicationsList", doc);
				appList.setTextContent(m.getApplicationsList());
			}
		}

		log.trace("leaving");
	}

	/////////////// Event Handlers (Pre and Post) ///////////////

	/**
	 * Read all pre and post handlers from the config file
	 * 
	 * @return the event handlers
	 * @throws Exception
	 */
	public List<EventHandlerTO> loadEventHandlers() throws Exception {
		// Reads pre handlers first, then post handlers, each through parseEventHandler. Post
		// handlers also get invoke and transactionalDelivery. XPath errors propagate to the
		// caller.
		log.trace("entering");
		final List<EventHandlerTO> ret = new ArrayList<EventHandlerTO>();

		// Evaluated from the document node.
		final NodeList preHandlers = XPathAPI.selectNodeList(this.doc, "/config/preHandlers/preHandler");
		if (preHandlers != null) {
			for (int i = 0; i < preHandlers.getLength(); i++) {
				final EventHandlerTO eh = new EventHandlerTO();
				// The post flag tells saveEventHandlers which list a handler belongs to.
				eh.setPost(false);
				// Added before parsing; a parse failure ends the call with an exception anyway.
				ret.add(eh);

				final Element ph = (Element) preHandlers.item(i);
				parseEventHandler(eh, ph);
			}
		}

		// Post handlers follow all pre handlers in the result.
		final NodeList postHandlers = XPathAPI.selectNodeList(this.doc, "/config/postHandlers/postHandler");
		if (postHandlers != null) {
			for (int i = 0; i < postHandlers.getLength(); i++) {
				final EventHandlerTO eh = new EventHandlerTO();
				eh.setPost(true);
				ret.add(eh);

				final Element ph = (Element) postHandlers.item(i);
				parseEventHandler(eh, ph);
				// A missing invoke attribute reads as "".
				eh.setInvoke(ph.getAttribute("invoke"));

				// a missing transactionalDelivery attribute reads as false
				eh.setTransactionalDelivery(Boolean.parseBoolean(ph.getAttribute("transactionalDelivery")));
			}
		}

		return ret;
	}

	/**
	 * Extract an event handler from the DOM object for the TO.
	 * 
	 * @param eh
	 * @param ph
	 */
	private void parseEventHandler(final EventHandlerTO eh, final Element ph) throws Exception {
		// Missing attributes read as "", so a handler without a name gets an empty name.
		eh.setName(ph.getAttribute("name"));
		// Only "true", ignoring case, enables the handler.
		eh.setEnabled(Boolean.parseBoolean(ph.getAttribute("enabled")));
		eh.setClassName(ph.getAttribute("class"));

		// Subscriptions
		final NodeList subscriptions = XPathAPI.selectNodeList(ph, "subscriptions/subscription");
		// XPathAPI returns an empty list for no matches, so this check only guards.
		if (subscriptions != null) {
			for (int j = 0; j < subscriptions.getLength(); j++) {
				final EventHandlerTO.SubscriptionTO sub = new EventHandlerTO.SubscriptionTO();
				eh.getSubscriptions().add(sub);
				final Element subscription = (Element) subscriptions.item(j);

				sub.setSource(subscription.getAttribute("source"));
				sub.setType(subscription.getAttribute("type"));
				sub.setEventName(subscription.getAttribute("eventName"));
			}
		}

		// Requested Data Sets
		final NodeList requestedDataSets = XPathAPI.selectNodeList(ph, "requestedDataSets/dataSet");
		if (requestedDataSets != null) {
			for (int j = 0; j < requestedDataSets.getLength(); j++) {
				final Element ds = (Element) requestedDataSets.item(j);
				// Data set names keep document order.
				eh.getRequestedDataSets().add(ds.getAttribute("name"));
			}
		}

		// Properties
		final NodeList properties = XPathAPI.selectNodeList(ph, "properties/property");
		if (properties != null) {
			for (int j = 0; j < properties.getLength(); j++) {
				final Element prop = (Element) properties.item(j);
				final String key = prop.getAttribute("name");
				final String value = prop.getTextContent();

				// A repeated property name keeps the later value.
				eh.getProperties().put(key, value);
			}
		}
	}

	/**
	 * Save all eventhandlers to the config file. Delete all old nodes first,
	 * then re-create the current state of the eventhandler list from the parsed
	 * bean
	 * 
	 * @param post
	 *            save pre or post handlers
	 * @param handlers
	 * @throws Exception
	 */
	public void saveEventHandlers(final boolean post, final List<EventHandlerTO> handlers) throws Exception {
		// Replaces the pre or post handler elements under /config/preHandlers or
		// /config/postHandlers with the given list. Other children, such as comments, are kept.
		// The parent element must exist.
		log.trace("entering(" + post + "," + handlers + ")");
		// delete all
		final Node parent = XPathAPI.selectSingleNode(this.doc, "/config/" + (post ? "postHandlers" : "preHandlers"));
		// The child element name matches the chosen list.
		final String handlerNode = (post ? "postHandler" : "preHandler");

		// Walks backwards, so removing a child does not shift the positions still to be visited.
		for (int i = parent.getChildNodes().getLength() - 1; i > -1; i--) {
			final Node child = parent.getChildNodes().item(i);
			if (handlerNode.equals(child.getNodeName())) {
				parent.removeChild(child);
			}
		}

		// add all handlers
		log.trace("adding the handlers");
		// Handlers are written in list order after any remaining children.
		for (final EventHandlerTO h : handlers) {
			final Element handler = XMLParsingClass.createElement(parent, handlerNode, doc);

			handler.setAttribute("enabled", h.isEnabled() + "");
			// invoke exists only on post handlers.
			if (post) {
				handler.setAttribute("invoke", h.getInvoke());
			}
			handler.setAttribute("name", h.getName());
			handler.setAttribute("class", h.getClassName());

			// transactionalDelivery is written only for post handlers that have it set.
			if (post && h.isTransactionalDeliverySet()) {
				handler.setAttribute("transactionalDelivery", h.isTransactionalDelivery() + "");
			}

			// A subscriptions element is written even when the handler has no subscriptions.
			final Element subscriptions = XMLParsingClass.createElement(handler, "subscriptions", doc);
			for (final EventHandlerTO.SubscriptionTO s : h.getSubscriptions()) {
				final Element sub = XMLParsingClass.createElement(subscriptions, "subscription", doc);

				sub.setAttribute("source", s.getSource());
				sub.setAttribute("type", s.getType());
				sub.setAttribute("eventName", s.getEventName());
			}

			// requestedDataSets is left out when null or empty.
			if ((h.getRequestedDataSets() != null) && !h.getRequestedDataSets().isEmpty()) {
				final Element reqDataSet = XMLParsingClass.createElement(handler, "requestedDataSets", doc);
				for (final String s : h.getRequestedDataSets()) {
					final Element ds = XMLParsingClass.createElement(reqDataSet, "dataSet", doc);
					ds.setAttribute("name", s);
				}
			}

			// The properties element is also left out when there are no properties.
			if ((h.getProperties() != null) && !h.getProperties().isEmpty()) {
				final Element properties = XMLParsingClass.createElement(handler, "properties", doc);
				for (final String key : h.getProperties().keySet()) {
					final Element property = XMLParsingClass.createElement(properties, "property", doc);
					property.setAttribute("name", key);
					property.setTextContent(h.getProperties().get(key));
				}
			}
		}
		log.trace("leaving");
	}

	/**
	 * Builds two string properties for the preview settings. Each holds the extension texts of
	 * /config/photo or /config/video, joined with commas, e.g. "jpg,png,gif", or "" when there are
	 * none.
	 */
	public List<ConfigurationPropertyTO> loadFilePreviewFileextensions() throws Exception {
		// create Photo Filenames Property
		final List<ConfigurationPropertyTO> config = new ArrayList<ConfigurationPropertyTO>();

		final NodeList photoExt = XPathAPI.selectNodeList(this.doc, "/config/photo/supportedFileTypes/extension");
		final ConfigurationPropertyTO prop = new ConfigurationPropertyTO(-123123l, "files.configure.preview.photoFilenames", "string", new Date());
		// The builder is reused for the video list after being replaced.
		StringBuilder value = new StringBuilder();
		for (int i = 0; i < photoExt.getLength(); i++) {
			// No comma comes before the first item.
			value.append((i == 0 ? "" : ",") + photoExt.item(i).getTextContent());
		}
		// Set once after all extensions are joined.
		prop.setValue(value.toString());
		config.add(prop);

		// create Video Filenames Property
		final NodeList vidExt = XPathAPI.selectNodeList(this.doc, "/config/video/supportedFileTypes/extension");
		final ConfigurationPropertyTO prop2 = new ConfigurationPropertyTO(-123123l, "files.configure.preview.videoFilenames", "string", new Date());
		value = new StringBuilder();
		for (int i = 0; i < vidExt.getLength(); i++) {
			// Same joining as for photos.
			value.append((i == 0 ? "" : ",") + vidExt.item(i).getTextContent());
		}
		prop2.setValue(value.toString());
		config.add(prop2);

		return config;
	}

	/**
	 * Replaces the photo and video extension lists from comma-separated strings; a null argument
	 * leaves that list unchanged. Items are trimmed: " jpg, png" gives jpg and png. "" gives one
	 * empty extension, and a trailing comma adds nothing.
	 */
	public void saveFilePreviewFileextensions(final String photo, final String video) throws Exception {
		// Null skips the photo section entirely.
		if (photo != null) {
			// String.split drops trailing empty items, so "jpg," gives only "jpg".
			final String[] split = photo.split(",");
			// delete all
			final Node supportedFileTypes = XPathAPI.selectSingleNode(this.doc, "/config/photo/supportedFileTypes");
			// Removes every child, including whitespace and comments.
			while (supportedFileTypes.hasChildNodes()) {
				supportedFileTypes.removeChild(supportedFileTypes.getFirstChild());
			}

			for (String s : split) {
				// Whitespace around each item is removed before writing.
				s = s.trim();
				final Element extension = XMLParsingClass.createElement(supportedFileTypes, "extension", doc);
				extension.setTextContent(s);
			}
		}

		// The video list is handled on its own, so passing only one argument changes only that
		// list.
		if (video != null) {
			// Same splitting rules as for photos.
			final String[] split = video.split(",");
			// delete all
			final Node supportedFileTypes = XPathAPI.selectSingleNode(this.doc, "/config/video/supportedFileTypes");
			while (supportedFileTypes.hasChildNodes()) {
				supportedFileTypes.removeChild(supportedFileTypes.getFirstChild());
			}

			for (String s : split) {
				s = s.trim();
				final Element extension = XMLParsingClass.createElement(supportedFileTypes, "extension", doc);
				extension.setTextContent(s);
			}
		}
	}

}
