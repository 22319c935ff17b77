/*
 * Reads and edits a profiles configuration XML document held in the inherited doc, selecting nodes
 * with Xalan's XPathAPI. Read methods turn the selected elements and attributes into
 * ConfigurationGroupTO and ConfigurationPropertyTO objects, split per profile type. Write methods
 * take those objects back and set attributes on the nodes their xpath finds. Where a node is
 * missing, they build feature, profileType and acl elements as XML text, parse it with
 * getStringAsNode and import the result into doc. Report-structure widgets are switched off and on
 * by swapping an element with a comment that holds its serialized text.
 */
package de.ralbevia.connections.adminui.service.impl;

import de.ralbevia.connections.adminui.openjpa.model.ConfigurationGroup;
import de.ralbevia.connections.adminui.openjpa.model.ConfigurationProperty;
import de.ralbevia.connections.adminui.openjpa.model.XPathConfigurationProperty;
import de.ralbevia.connections.adminui.shared.to.ConfigurationGroupTO;
import de.ralbevia.connections.adminui.shared.to.ConfigurationPropertyTO;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import javax.xml.transform.TransformerException;

import org.apache.xpath.XPathAPI;
import org.w3c.dom.Comment;
import org.w3c.dom.DOMException;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Every method works on the doc and log fields and the string/node helpers inherited from
 * LCConfigFileReaderUpdater, so a reader must be built through one of the super constructors
 * before any call.
 */
public class LCProfilesConfigFileReader extends LCConfigFileReaderUpdater {
	

	public LCProfilesConfigFileReader(File inputFile, String[] validators,boolean nameSpaceAware) {
		super(inputFile, validators,nameSpaceAware);
	}
		
	public LCProfilesConfigFileReader(InputStream inputStream) throws SAXException, IOException {
		super(inputStream);
	}
	
	/**
	 * Replaces each element matched by the property's XPath expression with a comment holding that
	 * element's serialized text, which hides it from readers of the configuration. An invalid
	 * expression only prints the TransformerException and leaves doc unchanged.
	 */
	public void findAndCommentReportStructureWidget(XPathConfigurationProperty configurationPropertyTO) {
		Element config = doc.getDocumentElement();
		try {
			NodeList nl = XPathAPI.selectNodeList(config, configurationPropertyTO.getXPathExpression(), doc);		
			if(nl.getLength()>0){
   				for (int i = 0; i < nl.getLength(); i++) { 					
	   				Node node = nl.item(i);			
	   				String nodeToString = nodeToString(node);
	   				Comment commentedNode = doc.createComment(nodeToString);
	   				Node parent = node.getParentNode();
	   				parent.removeChild(node);
	   				// The comment becomes the parent's last child, so the widget's position among
	   				// its siblings is not kept.
	   				parent.appendChild(commentedNode);	   		
	   			}
			}
		} catch (TransformerException e) {
			e.printStackTrace();
		}
	}
	
	
	public void findAndUncommentReportStructureWidget(XPathConfigurationProperty configurationPropertyTO) throws IOException, SAXException {
		Element config = doc.getDocumentElement();
		try {
			String xPathExpression = configurationPropertyTO.getXPathExpression();
			// Comments are searched under the widget's parent: for example "/a/b/widget[@id='x']"
			// becomes "/a/b/comment()".
			String commentedExpression = xPathExpression.substring(0,xPathExpression.lastIndexOf("/")).concat("/comment()");		
			NodeList nl = XPathAPI.selectNodeList(config, commentedExpression, doc);		
			if(nl.getLength()>0){
   				for (int i = 0; i < nl.getLength(); i++) { 					
	   				Node node = nl.item(i);			
	   				// Every comment under that parent is tried, not just those created by
	   				// findAndCommentReportStructureWidget.
	   				String newValue = getFormatedComment(node);	   		
	   				Element commentDocumentElement;
	   				try {
	   					commentDocumentElement = getStringAsNode(newValue);
	   				} catch (SAXException e) {
	   					// Comments whose text does not parse as XML are skipped rather than
	   					// failing the whole call.
	   					continue;
	   				}
	   				for(int j =0; j< commentDocumentElement.getAttributes().getLength(); j++){	   				
	   					Node attr = commentDocumentElement.getAttributes().item(j);	
	   					// Only a parsed element carrying defIdRef="reportStructure" is restored.
	   					// An element has at most one such attribute, so each comment is restored
	   					// at most once.
	   					if(attr.getNodeName().equals("defIdRef") && attr.getNodeValue().equals("reportStructure")){
	   					Node importNode = doc.importNode(commentDocumentElement, true);
	   					// The restored element is appended at the end of the parent before the
	   					// comment is removed, so it does not return to its former position.
	   					node.getParentNode().appendChild(importNode);
	   					node.getParentNode().removeChild(node);
	   					}
	   				}
	   			}
			}
		} catch (TransformerException e) {
			e.printStackTrace();
		}
	}

	
	/**
	 * Builds one group per matched node. Its first property is the element name with the value of
	 * its first child, or "" when the element is empty, followed by one property per attribute.
	 * For example, <property name="x">t</property> gives the properties property=t and name=x. An
	 * empty list is returned when nothing matches.
	 */
	public List<ConfigurationGroupTO> getAdvancedSearchPropertiesProfileConfigure(XPathConfigurationProperty configurationProperty) throws TransformerException {
		List<ConfigurationGroupTO> groups = new ArrayList<ConfigurationGroupTO>();
		Element config = doc.getDocumentElement();
		NodeList nl = XPathAPI.selectNodeList(config, configurationProperty.getXPathExpression(), doc);
		if(nl.getLength()>0){
			for (int i = 0; i < nl.getLength(); i++) { 
				Node node = nl.item(i);
				ConfigurationGroupTO group = new ConfigurationGroupTO();
				ConfigurationPropertyTO property = new ConfigurationPropertyTO();					
				property.setName(node.getNodeName());
				property.setValue(node.getFirstChild()!=null?node.getFirstChild().getNodeValue():"");
				group.getProperties().add(property);
				NamedNodeMap attrs = node.getAttributes();
				for(int j =0; j< attrs.getLength(); j++){
					Node attr = attrs.item(j);	
					ConfigurationPropertyTO attrProperty = new ConfigurationPropertyTO();					
					attrProperty.setName(attr.getNodeName());
					attrProperty.setValue(attr.getNodeValue());
					group.getProperties().add(attrProperty);
				}
				groups.add(group);			
			}
		}			
		return groups;
	}

	private String createXPathExpression(String xPath, String featureName, String profileType) {
		// Example: ("/f", "profile.x", "default") gives
		// "/f[attribute::name='profile.x']/profileType[attribute::type='default']".
		String xpathExpr = xPath + "[attribute::name='" + featureName+"']"+"/profileType[attribute::type='" + profileType+"']";
		return xpathExpr;
	}

	private String getAttrValue(Node node, String name) {
		// Returns "" when the node has no attributes at all. Otherwise it looks up the named
		// attribute.
		String value = node.getAttributes().getLength()> 0 ? node.getAttributes().getNamedItem(name).getNodeValue(): "";
		return value;
	}

	

	/**
	 * Every node matched by each property's xpath is updated. Any xpath containing "acl" goes to
	 * the scope update, and any other xpath sets the attribute named by the property's name.
	 */
	public void editBoardSettings(List<ConfigurationPropertyTO> configurationProperties) throws TransformerException, IOException, SAXException {
		Element config = doc.getDocumentElement();
		for (ConfigurationPropertyTO xPathConfigurationProperty : configurationProperties) {
			NodeList nl = XPathAPI.selectNodeList(config, xPathConfigurationProperty.getXpath(), doc);
			for (int i = 0; i < nl.getLength(); i++) {
				Node node = nl.item(i);
				if (xPathConfigurationProperty.getXpath().contains("acl")) {
					updateACLProfileBoardSettingNode(node, xPathConfigurationProperty.getName(), xPathConfigurationProperty.getValue());
				} else {
					updateProfileBoardSettingNode(node, xPathConfigurationProperty.getName(), xPathConfigurationProperty.getValue());
				}
			}
		}
	}

	/**
	 * Finds an attribute whose value equals name, then takes the attribute at the next index in
	 * the map and sets its value only if that attribute is named "scope".
	 */
	private void updateACLProfileBoardSettingNode(Node node, String name, String value) {		
		if (node.getAttributes() != null) {
			for (int i = 0; i < node.getAttributes().getLength(); i++) {
				Node attr = node.getAttributes().item(i);					
				if (attr.getNodeValue().equals(name)) {
					Node scopeNode = node.getAttributes().item(i + 1);
					if (scopeNode != null && scopeNode.getNodeName().equals("scope")) {
						scopeNode.setNodeValue(value);
					}
				}
			}
		}
	}
	
	/**
	 * Rebuilds the node as XML text, putting value into the attribute called name. Element
	 * children are written as empty self-closing tags with only their own attributes, and text
	 * children are copied as text. For example, <a x="1" y="2">t</a> with name "y" and value "5"
	 * gives <a x="1" y="5" >t</a>.
	 */
	private String createNewValueNode(Node node, String name, String value) {
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append("<").append(node.getNodeName()).append(" ");
		if(node.getAttributes() != null){		
			for(int i =0; i< node.getAttributes().getLength(); i++){
				Node attr = node.getAttributes().item(i);
				if(attr.getNodeName().equals(name)){
					stringBuffer.append(attr.getNodeName()).append("=").append("\"" + value + "\"").append(" ");
				}else{
					stringBuffer.append(attr.getNodeName()).append("=").append("\"" + attr.getNodeValue() + "\"").append(" ");
				}
			}				
		}
		stringBuffer.append(">");
		if(node.getChildNodes() != null){		
			for(int i =0; i< node.getChildNodes().getLength(); i++){
				Node child = node.getChildNodes().item(i);
				if(!child.getNodeName().equals("#text")){					
					stringBuffer.append("<" +child.getNodeName() + " ");
					if(child.getAttributes() != null){					
						for(int j =0; j< child.getAttributes().getLength(); j++){
							Node childAttr = child.getAttributes().item(j);
							stringBuffer.append(childAttr.getNodeName()).append("=").append("\"" + childAttr.getNodeValue() + "\"").append(" ");
						}				
					}
					stringBuffer.append(" />");
				}else{
					stringBuffer.append(child.getTextContent());
				}
			}				
		}
		stringBuffer.append("</" + node.getNodeName() +">");
		return stringBuffer.toString();
	}
	
	/**
	 * Sets every attribute named name. A node without a matching attribute is left unchanged, and
	 * no attribute is added.
	 */
	private void updateProfileBoardSettingNode(Node node, String name, String value) {
		if (node.getAttributes() != null) {
			for (int i = 0; i < node.getAttributes().getLength(); i++) {
				Node attr = node.getAttributes().item(i);
				if (attr.getNodeName().equals(name)) {
					attr.setNodeValue(value);
				}
			}
		}

	}
	
	public void updateOrCreateAdvancedProfileProperties(List<XPathConfigurationProperty> advancedProperties) {
		Element config = doc.getDocumentElement();
		try {
			log.trace("update advanced properties");
			for (XPathConfigurationProperty xPathConfigurationProperty : advancedProperties) {
				String xPathExpression = xPathConfigurationProperty.getXPathExpression();
				String name = xPathExpression.substring(xPathExpression.indexOf("'") + 1, xPathExpression.lastIndexOf("'"));
				log.trace("xPath: "+ xPathExpression + ", name: " + name);
				NodeList parents = XPathAPI.selectNodeList(config, xPathExpression.substring(0, xPathExpression.lastIndexOf("/")), doc);
				NodeList nl = XPathAPI.selectNodeList(config, xPathExpression, doc);
				if (nl.getLength() > 0) {
					Node node = nl.item(0);
					// A non-empty value other than "false" updates the existing node. An empty
					// value or "false" removes it.
					if (!xPathConfigurationProperty.getValue().isEmpty() && !xPathConfigurationProperty.getValue().equals("false")) {
						// Only nodes with more than one attribute are touched, and only their
						// existing value attribute changes.
						if (node.getAttributes().getLength() > 1) { // update the node - only if needed
							Node valueAttr = node.getAttributes().getNamedItem("value");
							if (valueAttr != null) {
								valueAttr.setNodeValue(xPathConfigurationProperty.getValue());
							}
							log.trace("changing advanced property node ");
						}
					} else { //this means we remove the node
						log.trace("removing advanced property node ");
						// Removal goes through the first node matched by the parent path.
						Node parent = parents.item(0);						
						parent.removeChild(node);
					}
				} else { //node does not exist, so we create it
					// When the parent path matches nothing, the property is skipped without
					// creating anything.
					if (parents.getLength() > 0) { // ONLY CREATE IF WE HAVE A PARENT
						StringBuffer stringBuffer = new StringBuffer();
						stringBuffer.append("<property name =\"" + name + "\" value=\"" + xPathConfigurationProperty.getValue() + "\"").append(" />");
						Element stringAsNode = getStringAsNode(stringBuffer.toString());
						Node importNode = doc.importNode(stringAsNode, true);
						Node parent  = parents.item(0);
						parent.appendChild(importNode);
						log.trace("creating advanced property node ");
					}						
				}
			}
		} catch (TransformerException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		}

	}

	private void appendNewACLNode(Element config, ConfigurationGroupTO configurationGroupTO, ConfigurationPropertyTO xPathConfigurationProperty) throws TransformerException, IOException, SAXException {
		// Cutting at indexOf("acl") - 1 also drops the slash before acl. For example,
		// "/x/profileType[@type='t']/acl[@name='n']" becomes "/x/profileType[@type='t']".
		String aclNewNode = xPathConfigurationProperty.getXpath().substring(0, xPathConfigurationProperty.getXpath().indexOf("acl") - 1);
		NodeList profileTypeNode = XPathAPI.selectNodeList(config, aclNewNode, doc);
		StringBuffer node = new StringBuffer();
		// There are three cases. If the profileType exists, the acl tag goes into it. If only the
		// feature exists, a disabled profileType wrapping the acl goes into the feature. Otherwise
		// a whole feature goes under the features parent.
		Node nodeThatGetsNewElement = profileTypeNode.item(0);
		if (nodeThatGetsNewElement != null) {
			node.append(createACLPropertyTag(xPathConfigurationProperty));
		} else {
			String profilesTypexPath = xPathConfigurationProperty.getXpath().substring(0, xPathConfigurationProperty.getXpath().indexOf("profileType") - 1);
			NodeList featureNode = XPathAPI.selectNodeList(config, profilesTypexPath, doc);
			if (featureNode.item(0) != null) {
				// The profile type is the third dot-separated part of the group name: "a.b.c"
				// gives "c". A name with fewer than three parts throws
				// ArrayIndexOutOfBoundsException.
				node.append("<profileType type='" + configurationGroupTO.getName().split("[.]")[2] + "' ").append("enabled='false' >");
				node.append(createACLPropertyTag(xPathConfigurationProperty)).append("</profileType>");
				nodeThatGetsNewElement = featureNode.item(0);

			} else {
				node.append(" <feature name='" + configurationGroupTO.getName() + "'> ");
				node.append(" <profileType type='" + configurationGroupTO.getName().split("[.]")[2] + "' ").append("enabled='false' >");
				node.append(createACLPropertyTag(xPathConfigurationProperty)).append("</profileType>");
				node.append(" </feature>");
				String featuresXPath = xPathConfigurationProperty.getXpath().substring(0, xPathConfigurationProperty.getXpath().indexOf("feature[") - 1);
				NodeList parent = XPathAPI.selectNodeList(config, featuresXPath, doc);
				if (parent != null) {
					nodeThatGetsNewElement = parent.item(0);
				}
			}
		}
		Element stringAsNode = getStringAsNode(node.toString());
		Node importNode = doc.importNode(stringAsNode, true);
		nodeThatGetsNewElement.appendChild(importNode);
	}

	/**
	 * Adds an empty profileType whose enabled attribute is the property value. It goes into the
	 * feature found above the profileType step, or inside a new feature under the element before
	 * the "feature[" step when the feature is missing.
	 */
	private void appendNewEnabledProperty(Element config, ConfigurationGroupTO configurationGroupTO, ConfigurationPropertyTO xPathConfigurationProperty) throws TransformerException, IOException, SAXException {
		String profilesTypexPath = xPathConfigurationProperty.getXpath().substring(0, xPathConfigurationProperty.getXpath().indexOf("profileType") - 1);
		NodeList featureNode = XPathAPI.selectNodeList(config, profilesTypexPath, doc);		
		if (featureNode.item(0) != null) {
			StringBuffer node = new StringBuffer();			
			node.append("<profileType type='" + configurationGroupTO.getName().split("[.]")[2] + "' ");
			node.append("enabled='" + xPathConfigurationProperty.getValue() + "' >");
			node.append("</profileType>");	
			Element stringAsNode = getStringAsNode(node.toString());
			Node importNode = doc.importNode(stringAsNode, true);
			featureNode.item(0).appendChild(importNode);
		} else {
			StringBuffer node = new StringBuffer();		
			node.append(" <feature name='" + configurationGroupTO.getName() + "'>");
			node.append("<profileType type='" + configurationGroupTO.getName().split("[.]")[2] + "' ");
			node.append("enabled='" + xPathConfigurationProperty.getValue() + "' >");
			node.append("</profileType>");	
			node.append(" </feature>");	
			Element stringAsNode = getStringAsNode(node.toString());
			Node importNode = doc.importNode(stringAsNode, true);
			String featuresXPath = xPathConfigurationProperty.getXpath().substring(0, xPathConfigurationProperty.getXpath().indexOf("feature[") - 1);		
			NodeList parent = XPathAPI.selectNodeList(config, featuresXPath, doc);
			if (parent != null) {
				parent.item(0).appendChild(importNode);				
			}
		}
	}
	
	
	
	/**
	 * Produces one group per source group and profile type, named "<group>.<type>". For example,
	 * group "g" with types [a, b] yields "g.a" and "g.b", each holding one property per source
	 * property. An empty types list means the single type "default". Groups are returned in
	 * first-seen order, and the map only finds groups already created.
	 */
	public List<ConfigurationGroupTO> getProfileTypeSettings(List<ConfigurationGroup> groups,List<String> types) throws TransformerException  {
		log.trace("entering(#groups: " + groups.size()+", " + types +")");
		Element config = doc.getDocumentElement();
		HashMap<String, ConfigurationGroupTO> configGroups = new HashMap<String, ConfigurationGroupTO> ();
		List<ConfigurationGroupTO> groupsComplete = new ArrayList<ConfigurationGroupTO>();
	
		for (ConfigurationGroup configurationGroup : groups) {
			for (ConfigurationProperty prop : configurationGroup.getProperties()) {
				List<String> profTypes = types.isEmpty() ? Arrays.asList("default") : types;
				for (String profileType : profTypes) {
					ConfigurationPropertyTO property = parseProfileTypesProperty(config, prop, profileType);
					String groupName = configurationGroup.getName().concat(".").concat(profileType);							
					if(configGroups.get(groupName)==null){						
						ConfigurationGroupTO group = new ConfigurationGroupTO();
						// A group's defaults come from the first property that creates it. Later
						// non-null defaultValues overwrite them at the next step, but defaultValue
						// keeps the first property's value.
						if(prop.getDefaultValues()!=null){
							group.setDefaultValues(prop.getDefaultValues());
						}										
						if(prop.getDefaultValue() != null){
							group.setDefaultValue( prop.getDefaultValue());	
						}					
						group.setName(groupName);
						configGroups.put(group.getName(),group);
						groupsComplete.add(group);	
						group.setTitle(configurationGroup.getTitle());
					}	
					configGroups.get(groupName).getProperties().add(property);
					if(prop.getDefaultValues()!=null){
						configGroups.get(groupName).setDefaultValues(prop.getDefaultValues());
					}
				}
			}
		}
		log.trace("leaving");	
		// The order of the result follows the input order.
		return groupsComplete;
	}
	

	/**
	 * Each prop must be an XPathConfigurationProperty, or the casts below throw
	 * ClassCastException.
	 */
	private ConfigurationPropertyTO parseProfileTypesProperty(Element config, ConfigurationProperty prop, String profileType) throws TransformerException {
		ConfigurationPropertyTO property = new ConfigurationPropertyTO();
		property.setName(prop.getName());		
		log.trace("entering(property: "+ property.getName()+", profType: "+profileType+")" );
		property.setDescription(prop.getDescription());
		property.setLabel(prop.getLabel());
		property.setType(prop.getType());
		if (prop.getDefaultValue() != null) {
			property.setDefaultValue(prop.getDefaultValue());
		}
		if (prop.getDefaultValues() != null) {
			property.setDefaultValues(prop.getDefaultValues());
		}
		property.setXPathValue(((XPathConfigurationProperty) prop).getXPathValue());
		// Every "profileType" in the expression gets a type predicate. For example,
		// "/f/profileType/acl" with type "default" becomes
		// "/f/profileType[attribute::type='default']/acl".
		String xpath = ((XPathConfigurationProperty) prop).getXPathExpression().replace("profileType", "profileType[attribute::type='" + profileType + "']");
		property.setXpath(xpath);
		NodeList nl = XPathAPI.selectNodeList(config, xpath, doc);
		Node node = nl.item(0);		
		// When the node is found, the value is read from the attribute named by XPathValue; if
		// that attribute is missing, the value stays unset. When no node matches, the value is the
		// default value.
		if(node!=null){
			log.trace("FOUND node "+ xpath);
			if (node.getAttributes().getLength() > 0) {
				Node attr = node.getAttributes().getNamedItem(((XPathConfigurationProperty) prop).getXPathValue());
				if (attr != null) {
					property.setValue(attr.getNodeValue());
				}
			}
		} else {
			log.trace("Didn't find " + xpath + " -- set default value "+prop.getDefaultValue());			
			property.setValue(prop.getDefaultValue());
		}
		return property;
	}
	
	/**
	 * Only properties with a non-null newValue are written. The newValue's own xpath decides
	 * whether an existing node is edited or a new one is created.
	 */
	public void setProfileTypeSettings(List<ConfigurationGroupTO> groups) throws TransformerException, IOException, SAXException {
		for (ConfigurationGroupTO configurationGroup : groups) {
			for (ConfigurationPropertyTO configurationProperty : configurationGroup.getProperties()) {
				if(configurationProperty.getNewValue()!=null){
					Node nodeForProperty = getNodeForXPath(configurationProperty.getNewValue().getXpath());
					if(nodeForProperty == null ){ // node is not there yet, we need to create it					
						createNode(configurationProperty.getNewValue(), configurationGroup);
					}else{		
						editNode(nodeForProperty, configurationProperty.getNewValue()	);				
					}
				}else{
					log.info("new value of "+ configurationProperty.getName()+ " is null.");
				}
			}
		}		
		
	}

	private void editNode(Node nodeForProperty, ConfigurationPropertyTO configurationProperty) {
		//here we need to change the existing value in the node
		mapPropValueToNodeAttributes(nodeForProperty, configurationProperty);
		
	}

	/**
	 * Chooses the parent and the XML text. If the feature and an acl's profileType both exist, an
	 * acl tag goes under the profileType. If only the feature exists, profileType text goes under
	 * the feature. With no feature, a whole feature element goes under /config/features.
	 */
	private void createNode(ConfigurationPropertyTO configurationPropertyTO, ConfigurationGroupTO configurationGroup) throws DOMException, IOException, SAXException, TransformerException {
		Node parent  = null;
		String sb ="";
		// The feature name comes from the first part of the group name: "board.default" looks up
		// /config/features/feature[attribute::name='profile.board'].
		String featureNodeXpathForGroup = getFeatureNodeAsStringForGroup(configurationGroup.getName());
		Node nodeForXPath = getNodeForXPath(featureNodeXpathForGroup);
		if(nodeForXPath != null){
			if(configurationPropertyTO.getXpath().contains("acl")){
				String profileTypeXPath = configurationPropertyTO.getXpath().substring(0, configurationPropertyTO.getXpath().lastIndexOf("/acl"));
				Node profileTypeNode = getNodeForXPath(profileTypeXPath);
				if(profileTypeNode !=  null){
					parent = profileTypeNode;	
					sb= createACLPropertyTag(configurationPropertyTO);		
				}else{
					parent = nodeForXPath;	
					sb =  createFeatureNode(configurationGroup, configurationPropertyTO, false);
				}		
							
			}else{
				parent = nodeForXPath;	
				sb =  createFeatureNode(configurationGroup, configurationPropertyTO, false);
			}		
		}else{				
			parent = getNodeForXPath("/config/features");
			sb =  createFeatureNode(configurationGroup, configurationPropertyTO, true);
			
		}		
		appendNode(parent, sb);						
	}

	
	private void appendNode(Node parent, String sb) throws IOException, SAXException {
		Node importNode = doc.importNode(getStringAsNode(sb), true);
		parent.appendChild(importNode);		
	}

	private String createFeature(ConfigurationGroupTO configurationGroup,String createFeatureNode) {
		StringBuffer sb = new StringBuffer();
		// Wraps the given text in a feature named "profile." plus the first dot-separated part of
		// the group name.
		sb.append(" <feature name='"+ "profile." + configurationGroup.getName().split("[.]")[0] + "'>");
		sb.append(createFeatureNode);
		sb.append(" </feature>");		
		return sb.toString();
	}
	
	
	private String createFeatureNode(ConfigurationGroupTO configurationGroup, ConfigurationPropertyTO prop, boolean full) throws TransformerException {
		StringBuffer profileNode = new StringBuffer();			
		// A property whose name contains "enabled" becomes a profileType carrying that value. Any
		// other property is treated as an acl whose xpath must contain "/acl", otherwise substring
		// throws.
		if(prop.getName().contains("enabled")){
			// The profile type here is the second dot-separated part of the group name:
			// "board.default" gives "default".
			profileNode.append("<profileType type='" + configurationGroup.getName().split("[.]")[1] + "' ");
			profileNode.append("enabled='" + prop.getValue() + "' >");
		}else{
			String profileTypeXpath = prop.getXpath().substring(0, prop.getXpath().indexOf("/acl"));
			// A new profileType wrapper, enabled='true', is written only when none exists at the
			// path before "/acl". Otherwise just the bare acl tag is returned.
			if(getNodeForXPath(profileTypeXpath)==null){
				profileNode.append("<profileType type='" + configurationGroup.getName().split("[.]")[1] + "' ");
				profileNode.append("enabled='" + "true" + "' >");
			}	
			profileNode.append(createACLPropertyTag(prop));			
		}
		// Closes the profileType opened above, so the element is complete before it is wrapped in
		// a feature or returned.
		if(profileNode.toString().contains("profileType")){
			profileNode.append("</profileType>");
		}		
		if(full){
			return createFeature(configurationGroup, profileNode.toString());
		}
		return profileNode.toString();
	}

	private String createACLPropertyTag(ConfigurationPropertyTO prop) {
		// For the XPathValue "dissallowNonAdminIfInactive", in any case, a fixed scope='reader'
		// attribute is added. For example, name "edit", XPathValue "scope" and value "admin" give
		// <acl name = 'edit' scope = 'admin' />.
		if(prop.getXPathValue().equalsIgnoreCase("dissallowNonAdminIfInactive")){
			return "<acl name = '" + prop.getName() + "' scope = 'reader' " + prop.getXPathValue() + " = '" + prop.getValue() + "' />";
		}
		return "<acl name = '" + prop.getName() + "' " + prop.getXPathValue() + " = '" + prop.getValue() + "' />";
	}

	private String getFeatureNodeAsStringForGroup(String featureName) {
		return "/config/features/feature[attribute::name='"+"profile." + featureName.split("[.]")[0]+"'"+"]";
	}
	
	/**
	 * Returns the first match in document order, or null when the xpath matches nothing.
	 */
	private Node getNodeForXPath(String xpath) throws TransformerException {
		NodeList nodeList = getNodesListForProperty(xpath);	
		if(nodeList.getLength()>0){			
			return nodeList.item(0);
		}
		return null;
	}
	
	private NodeList getNodesListForProperty(String xpath) throws TransformerException {
		return XPathAPI.selectNodeList(doc.getDocumentElement(), xpath, doc);
	}
	
	private void mapPropValueToNodeAttributes(Node node, ConfigurationPropertyTO prop) {
		// A node with no attributes at all is left unchanged. Otherwise the attribute named by
		// XPathValue is set, or added when absent, which needs the node to be an Element.
		if (node.getAttributes().getLength() > 0) {
			Node attr = node.getAttributes().getNamedItem(prop.getXPathValue());
			if (attr != null) {
				attr.setNodeValue(prop.getValue());
			} else {
				((Element) node).setAttribute(prop.getXPathValue(), prop.getValue());
			}
		}
	}

}
