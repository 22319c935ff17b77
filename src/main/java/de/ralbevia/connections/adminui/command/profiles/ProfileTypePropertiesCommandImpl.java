package de.ralbevia.connections.adminui.command.profiles;

import de.ralbevia.base.gwt.command.shared.Procedure;
import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.service.ApplicationLoggingService;
import de.ralbevia.connections.adminui.service.ConfigurationService;
import de.ralbevia.connections.adminui.service.rest.XMLParsingClass;
import de.ralbevia.connections.adminui.shared.command.profiles.ProfileTypePropertiesCommand;
import de.ralbevia.connections.adminui.shared.command.profiles.ProfileTypePropertiesCommandReturnValue;
import de.ralbevia.connections.adminui.shared.to.ProfileTypePropertyTO;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xpath.XPathAPI;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads and writes profile types in profiles-types.xml. Each /config/type element has an id, an
 * optional parentId and property children. Mode 0 saves and mode 1 loads.
 */
@Service
@Scope("prototype")
public class ProfileTypePropertiesCommandImpl implements
	Procedure<ProfileTypePropertiesCommand, ProfileTypePropertiesCommandReturnValue> {

    /**
     * Log
     */
    private static final Log log = LogFactory
	    .getLog(ProfileTypePropertiesCommandImpl.class);
    @Autowired
    private ConfigurationService configurationService;
    @Autowired
    private ApplicationLoggingService applicationLoggingService;

    @Override
    public ProfileTypePropertiesCommandReturnValue execute(
	    ProfileTypePropertiesCommand command) throws SharedException {
	log.trace("entering");

	ProfileTypePropertiesCommandReturnValue ret = new ProfileTypePropertiesCommandReturnValue();
	try {
	    switch (command.getMode()) {
	    case 0: {
		save(command.getProfileTypesToDelete(),
			command.getProfileTypeToParentMapping(),
			command.getProfileTypeToPropertiesMapping(), command,
			ret);
		break;
	    }
	    case 1: {
		load(ret);
		break;
	    }

	    // An unknown mode is returned as an error message. Any other exception is rethrown as
	    // SharedException.
	    default:
		log.error("ProfileTypePropertiesCommand mode "
			+ command.getMode() + " is unknown.");
		ret.setErrorMessage("ProfileTypePropertiesCommand mode "
			+ command.getMode() + " is unknown.");
	    }
	} catch (Exception e) {
	    log.error(e.getMessage(), e);
	    throw new SharedException("",
		    "Unexpected error in ProfileTypePropertiesCommandImpl: "
			    + e.getMessage());
	}

	log.trace("leaving");
	return ret;
    }

    /**
     * Save the changed entries to the file system
     * 
     * @param profileTypesToDelete
     *            A list of profile types that shall be deleted
     * @param profileTypeToParentMapping
     *            A mapping between a Profile Type's id to its parent type
     * @param profileTypeToPropertiesMapping
     *            A mapping between a Profile Type's id and a list of its
     *            properties
     * @param command
     *            The command that shall be executed
     * @param ret
     *            The return value object
     * @throws Exception
     *             A general exception
     */
    private void save(ArrayList<String> profileTypesToDelete,
	    HashMap<String, String> profileTypeToParentMapping,
	    HashMap<String, ArrayList<ProfileTypePropertyTO>> profileTypeToPropertiesMapping,
	    ProfileTypePropertiesCommand command,
	    ProfileTypePropertiesCommandReturnValue ret) throws Exception {
	log.trace("entering");

	// The whole document is changed in memory and written back once at the end. An exception
	// before the save leaves the file unchanged.
	Document doc = configurationService
		.loadXmlConfigurationDocument("profiles-types.xml");
	NodeList types = XPathAPI.selectNodeList(doc, "/config/type");
	List<Node> nodesToDelete = new ArrayList<Node>();
	for (int i = 0; i < types.getLength(); i++) {
	    Element type = (Element) types.item(i);
	    Node id = XPathAPI.selectSingleNode(type, "id");
	    String name = id.getTextContent();
	    if (profileTypesToDelete.contains(name)) {
		// remember that this node has to be deleted
		nodesToDelete.add(type);
	    } else {
		// HasMap.remove will return the remaining mapeed parent or null
		// if there is none. Also, remove it from the list which leaves
		// only new parent entries that have to be added later.
		if (profileTypeToParentMapping.containsKey(name)) {
		    // The containsKey check is needed because a null value means "remove the parent",
		    // which remove alone could not tell apart from a missing key.
		    String newParent = profileTypeToParentMapping.remove(name);
		    Node parent = XPathAPI
			    .selectSingleNode(type, "parentId");
		    if (newParent == null && parent != null) {
			// parent has to be removed
			type.removeChild(parent);
		    } else if (newParent != null) {
			if (parent == null) {
			    // create new <parentId> elem
			    parent = XMLParsingClass.createElement(type,
				    "parentId", doc);
			}
			parent.setTextContent(newParent);
		    }
		}
		// HashMap.remove will return the remaining mapeed property list
		// or null if there is none. Also, remove it from the list which
		// leaves only new lists of properties that have to be added
		// later.
		if (profileTypeToPropertiesMapping.containsKey(name)) {
		    // The existing property elements are replaced as a whole by the mapped list, in list
		    // order.
		    List<ProfileTypePropertyTO> props = profileTypeToPropertiesMapping
			    .remove(name);
		    NodeList properties = XPathAPI.selectNodeList(type,
			    "property");
		    // delete old property nodes
		    for (int j = 0; j < properties.getLength(); j++) {
			type.removeChild(properties.item(j));
		    }
		    // add new property nodes
		    for (ProfileTypePropertyTO p : props) {
			createPropertyNode(type, doc, p);
		    }
		}
	    }
	}
	// delete nodes with types that should be deleted
	if (!nodesToDelete.isEmpty()) {
	    // Every type was selected under /config, so the first node's parent is the parent of all
	    // of them.
	    Node parent = nodesToDelete.get(0).getParentNode();
	    for (Node n : nodesToDelete) {
		parent.removeChild(n);
	    }
	}
	// add all remaining entries from profileTypeToParentMapping
	if (!profileTypeToParentMapping.isEmpty()) {
	    Node config = XPathAPI.selectSingleNode(doc, "/config");
	    for (String name : profileTypeToParentMapping.keySet()) {
		Node type = XMLParsingClass.createElement(config, "type", doc);
		String parent = profileTypeToParentMapping.get(name);
		if (parent != null) {
		    Node parentNode = XMLParsingClass.createElement(type,
			    "parentId", doc);
		    parentNode.setTextContent(parent);
		}

		Node id = XMLParsingClass.createElement(type, "id", doc);
		id.setTextContent(name);

		// Every new type needs a property list (possibly empty) in profileTypeToPropertiesMapping.
		// A missing list throws and aborts the save before anything is written.
		for (ProfileTypePropertyTO p : profileTypeToPropertiesMapping
			.get(name)) {
		    createPropertyNode(type, doc, p);
		}
	    }
	}

	// A failure while saving or logging is returned as an error message rather than thrown.
	try {
	    // save XML to file system
	    configurationService.saveXmlConfigurationDocument(
		    "profiles-types.xml", doc);

	    applicationLoggingService.logChanges(command.getLogDescription(),
		    command.getLogUser(), new Date(), command.getLogComment(),
		    command.getLogInformation());
	} catch (Exception e) {
	    log.error(e.getMessage(), e);
	    ret.setErrorMessage("Could not save the changes to profiles-types.xml: "
		    + e.getMessage());
	}

	log.trace("leaving");
    }

    /**
     * Add a new <property> node to a parent node
     * 
     * @param type
     *            The parent node
     * @param doc
     *            The current XML document
     * @param p
     *            The ProfileTypePropertyTO that provides the information
     */
    private void createPropertyNode(Node type, Document doc,
	    ProfileTypePropertyTO p) {
	// The ref, updatability and hidden elements are always written. richText and fullTextIndexed
	// are written only when their "set" flags are true, and mapToNameTable only when it is
	// non-null. The load method sets those flags only when the elements exist, so a round trip
	// keeps them absent.
	Node property = XMLParsingClass.createElement(type, "property", doc);
	Node ref = XMLParsingClass.createElement(property, "ref", doc);
	ref.setTextContent(p.getName());

	Node update = XMLParsingClass.createElement(property, "updatability",
		doc);
	update.setTextContent(p.getUpdatability());

	Node hidden = XMLParsingClass.createElement(property, "hidden", doc);
	// Booleans are written as "true" or "false" and read back with Boolean.parseBoolean.
	hidden.setTextContent(p.isHidden() + "");

	if (p.isRichTextSet()) {
	    Node richText = XMLParsingClass.createElement(property, "richText",
		    doc);
	    richText.setTextContent(p.isRichText() + "");
	}
	if (p.isFullTextIndexedSet()) {
	    Node ftI = XMLParsingClass.createElement(property, "fullTextIndexed",
		    doc);
	    ftI.setTextContent(p.isFullTextIndexed() + "");
	}
	if (p.getMapToNameTable() != null) {
	    Node mapNameTable = XMLParsingClass.createElement(property, "mapToNameTable",
		    doc);
	    mapNameTable.setTextContent(p.getMapToNameTable());
	}
    }

    /**
     * Load the configuration from the file system
     * 
     * @param ret
     *            The return value object
     * @throws Exception
     *             A general exception
     */
    private void load(ProfileTypePropertiesCommandReturnValue ret)
	    throws Exception {
	log.trace("entering");

	Document doc = configurationService
		.loadXmlConfigurationDocument("profiles-types.xml");
	NodeList types = XPathAPI.selectNodeList(doc, "/config/type");
	for (int i = 0; i < types.getLength(); i++) {
	    Element type = (Element) types.item(i);
	    // Every type must have an id child, or getTextContent fails on null.
	    Node id = XPathAPI.selectSingleNode(type, "id");
	    String name = id.getTextContent();
	    ret.getProfileTypes().add(name);

	    Node parent = XPathAPI.selectSingleNode(type, "parentId");
	    if (parent != null) {
		ret.getProfileTypeToParentMapping().put(name,
			parent.getTextContent());
	    }

	    NodeList properties = XPathAPI.selectNodeList(type, "property");
	    // A type without properties still gets an empty list in the mapping.
	    ArrayList<ProfileTypePropertyTO> props = new ArrayList<ProfileTypePropertyTO>();
	    for (int j = 0; j < properties.getLength(); j++) {
		Node property = properties.item(j);
		ProfileTypePropertyTO p = new ProfileTypePropertyTO();
		p.setProfileType(name);
		props.add(p);
		for (int k = 0; k < property.getChildNodes().getLength(); k++) {
		    Node n = property.getChildNodes().item(k);
		    // Only element children are read, so whitespace text between them is skipped. Unknown
		    // element names are ignored.
		    if (n instanceof Element) {
			String textContent = n.getTextContent();
			if (n.getNodeName().equals("ref")) {
			    p.setName(textContent);
			    // The uid of a property is its ref name.
			    p.setUid(p.getName());
			}
			if (n.getNodeName().equals("updatability")) {
			    p.setUpdatability(textContent);
			}
			if (n.getNodeName().equals("hidden")) {
			    p.setHidden(Boolean.parseBoolean(textContent));
			}
			if (n.getNodeName().equals("richText")) {
			    p.setRichTextSet(true);
			    p.setRichText(Boolean.parseBoolean(textContent));
			}
			if (n.getNodeName().equals("fullTextIndexed")) {
			    p.setFullTextIndexedSet(true);
			    p.setFullTextIndexed(Boolean.parseBoolean(textContent));
			}
			if (n.getNodeName().equals("mapToNameTable")) {
			    p.setMapToNameTable(textContent);
			}
		    }
		}
	    }
	    ret.getProfileTypeToPropertiesMapping().put(name, props);
	}
	log.trace("leaving");
    }
}
