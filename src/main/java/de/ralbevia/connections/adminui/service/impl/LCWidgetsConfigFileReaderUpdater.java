/*
 * Reads and edits the widgets section of the XML document held in the inherited doc field. Reading
 * gathers each resource type's widgetDef elements into WidgetTO objects, then walks the layout
 * pages (and, for communities, the default template) and attaches each widgetInstance to its
 * widget by matching defIdRef against the uid. Definitions must therefore be parsed before
 * instances, and both steps share one uid-keyed map. addWidget writes a definition and then its
 * instances, and deleteWidgets removes them in the same order. On the read side errors are logged
 * and become null results; on the write side they are thrown to the caller.
 */
package de.ralbevia.connections.adminui.service.impl;

import de.ralbevia.connections.adminui.service.rest.XMLParsingClass;
import de.ralbevia.connections.adminui.shared.to.WidgetTO;
import de.ralbevia.connections.adminui.shared.to.WidgetTO.Lifecycle;
import de.ralbevia.connections.adminui.shared.to.WidgetTO.Location;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xpath.XPathAPI;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class LCWidgetsConfigFileReaderUpdater extends LCConfigFileReaderUpdater {

	/**
	 * This field hides the log inherited from the superclass, so calls in this class go to a
	 * logger named for the runtime class.
	 */
	private final Log log = LogFactory.getLog(getClass());

	public LCWidgetsConfigFileReaderUpdater(File inputFile, String[] validators, boolean nameSpaceAware) {
		super(inputFile, validators, nameSpaceAware);
	}

	

	/**
	 * Returns null when anything inside throws. With a type given, a failed read returns null,
	 * addAll rejects it with an exception, and the whole result is null. With no type, a failed
	 * group is only left out.
	 */
	public List<WidgetTO> getWidgets(String resourceType) {
		log.trace("entering");
		
		List<WidgetTO> ret = new ArrayList<WidgetTO>();
		try {
			Comparator<WidgetTO> compare = new Comparator<WidgetTO>() {
				@Override
				public int compare(WidgetTO o1, WidgetTO o2) {
					// Orders by uid ignoring case, so "Abc" sorts before "bcd".
					return o1.getUid().toLowerCase().compareTo(o2.getUid().toLowerCase());
				}
			};
			// With no type given, profile widgets come first and community widgets after. Each
			// group is sorted on its own, not merged into one order.
			if (resourceType == null || resourceType.isEmpty())
			{
				List<WidgetTO> profiles = getWidgetsFromResource("profile");
				
				if (profiles != null)
				{
					Collections.sort(profiles, compare);
					ret.addAll(profiles);
				}
				List<WidgetTO> communities = getWidgetsFromResource("community");
				if (communities != null)
				{
					Collections.sort(communities, compare);
					ret.addAll(communities);
				}
			}
			else
			{
				ret.addAll(getWidgetsFromResource(resourceType));
				// Only one resource is read here, so the full list can be sorted in one pass.
				Collections.sort(ret, compare);
			}
		}
		catch (Exception e) {
			log.error(e.getMessage(), e);
			return null;
		}
		log.trace("leaving " + ret.size());
		return ret;
	}

	/**
	 * Returns the resource's widgets, each carrying every location found on pages and in the
	 * template. Any exception, including one from a single bad definition, is logged and turns the
	 * whole resource into null rather than a partial list.
	 */
	private List<WidgetTO> getWidgetsFromResource(String resourceId) {
		log.trace("entering(" + resourceId + ")");

		List<WidgetTO> ret = new ArrayList<WidgetTO>();

		try {
			// The path is relative to the document node, so it matches only when the root element
			// is config.
			String xpathString = "config[@id='widgets']/resource[@type='" + resourceId + "']/widgets/definitions/widgetDef";

			NodeList widgetDefs = XPathAPI.selectNodeList(doc, xpathString);
			if (widgetDefs == null) {
				throw new Exception("Could not read the XPath " + xpathString + ".");
			}

			// Maps uid to widget so the instance passes below can find their definition; it is
			// filled only from the definitions read just above.
			HashMap<String, WidgetTO> widgets = new HashMap<String, WidgetTO>();

			for (int i = 0; i < widgetDefs.getLength(); i++) {
				Element widgetDef = (Element) widgetDefs.item(i);

				// A definition that fails to parse yields null, and the NPE here makes the whole
				// resource return null.
				WidgetTO widget = parseWidgetDefNode(widgetDef);
				widget.setWidgetType(resourceId);
				// A repeated uid keeps both widgets in the result, but instances attach only to
				// the one parsed last.
				widgets.put(widget.getUid(), widget);
				ret.add(widget);
			}

			// Each layout page holds widgetInstance elements that reference definitions by
			// defIdRef. Every instance becomes one Location on its widget.
			String locationXPath = "config[@id='widgets']/resource[@type='" + resourceId + "']/widgets/layout/page";

			NodeList pages = XPathAPI.selectNodeList(doc, locationXPath);
			if (pages == null) {
				throw new Exception("Could not read the XPath " + locationXPath + ".");
			}

			for (int i = 0; i < pages.getLength(); i++) {
				Element page = (Element) pages.item(i);
				String pageId = page.getAttribute("pageId");
				// The relative path selects only direct widgetInstance children of this page.
				NodeList widgetInstances = XPathAPI.selectNodeList(page, "widgetInstance");
				if (widgetInstances == null) {
					throw new Exception("Could not read the widget instances for page " + pageId);
				}

				for (int j = 0; j < widgetInstances.getLength(); j++) {
					Element widgetInstance = (Element) widgetInstances.item(j);

					parseWidgetInstance(widgets, pageId, widgetInstance);

				}
			}
			// Only community resources have a default template. Its instances are recorded with a
			// null pageId, which marks them as template locations.
			if (resourceId.equals("community"))
			{
				String templateXPath = "config[@id='widgets']/resource[@type='"+resourceId+"']/templates/template[@id='default']/widgetInstance";
				NodeList widgetInstances = XPathAPI.selectNodeList(doc, templateXPath);
				if (widgetInstances == null) {
					throw new Exception("Could not read the widget instances for " + resourceId);
				}

				for (int j = 0; j < widgetInstances.getLength(); j++) {
					Element widgetInstance = (Element) widgetInstances.item(j);

					parseWidgetInstance(widgets, null, widgetInstance);

				}
			}
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			return null;
		}

		log.trace("leaving " + ret.size());
		return ret;
	}

	/**
	 * Builds one Location, either for a page or for the template, and appends it to the widget
	 * whose uid equals defIdRef. If several instances reference one widget, that widget gets
	 * several locations.
	 */
	private void parseWidgetInstance(HashMap<String, WidgetTO> widgets, String pageId, Element widgetInstance) {
		Location loc = new WidgetTO.Location();
		if (pageId != null)
			loc.setPageId(pageId);
		else
			loc.setTemplate(true);
		
		// Missing attributes read as empty strings, not null.
		loc.setInstanceId(widgetInstance.getAttribute("instanceId"));
		loc.setUiLocation(widgetInstance.getAttribute("uiLocation"));

		String widgetId = widgetInstance.getAttribute("defIdRef");
		WidgetTO widget = widgets.get(widgetId);
		// An instance pointing at an unknown definition is logged and dropped, not fatal.
		if (widget == null) {
			log.error("Could not find a parsed widget for widgetId " + widgetId);
		} else {
			widget.getLocations().add(loc);
		}
	}

	/**
	 * Returns null if reading the element throws. Every attribute is copied into the widget's
	 * parameters under its own name. deleteWidgets later matches getUid against the defId
	 * attribute.
	 */
	private WidgetTO parseWidgetDefNode(Element widgetDef) {
		log.trace("entering( widgetDef==null? " + (widgetDef == null) + ")");

		WidgetTO ret = new WidgetTO();

		try {
			NamedNodeMap attributes = widgetDef.getAttributes();
			for (int i = 0; i < attributes.getLength(); i++) {
				Node attribute = attributes.item(i);
				String key = attribute.getNodeName();
				String value = attribute.getNodeValue();
				ret.setWidgetDefParameter(key, value);
			}

			// Only the first itemSet child is read, and of it only direct item children. Each item
			// gives one name/value pair, and a missing attribute reads as "".
			Node itemSet = XPathAPI.selectSingleNode(widgetDef, "itemSet");
			if (itemSet != null) {
				NodeList items = XPathAPI.selectNodeList(itemSet, "item");

				if (items == null) {
					log.error("Could not read the items in itemSet of widget " + ret.getUid());
				}

				else {

					for (int i = 0; i < items.getLength(); i++) {
						Element item = (Element) items.item(i);
						String key = item.getAttribute("name");
						String value = item.getAttribute("value");

						// A repeated item name keeps the last value.
						ret.getItemSet().put(key, value);
					}

				}
			}

			// Only the first lifecycle child is used. Its three attributes read as "" when
			// missing, which createWidgetDef treats as absent on write.
			Element lifecycle = (Element) XPathAPI.selectSingleNode(widgetDef, "lifecycle");

			if (lifecycle != null) {
				Lifecycle life = new WidgetTO.Lifecycle();
				ret.setLifeCycle(life);

				life.setHandler(lifecycle.getAttribute("handler"));
				life.setRemoteHandlerAuthentiactionAlias(lifecycle.getAttribute("remoteHandlerAuthenticationAlias"));
				life.setRemoteHandlerURL(lifecycle.getAttribute("remoteHandlerURL"));

				NodeList events = XPathAPI.selectNodeList(lifecycle, "event");
				if (events == null) {
					log.info("There are no events in the lifecycle of widget " + ret.getUid());
				}

				else {
					for (int i = 0; i < events.getLength(); i++) {
						Element event = (Element) events.item(i);
						// The event's text content, with all descendant text joined, is both the
						// stored event and the key for its flag.
						String eventText = event.getTextContent();
						life.getEvents().add(eventText);

						try {
							// parseBoolean does not throw. A missing attribute reads as "" and
							// gives false, and only "true" in any case gives true.
							boolean doesNotRequireWidget = Boolean.parseBoolean(event.getAttribute("doesNotRequireWidget"));
							life.setEventDoesNotRequireWidget(eventText, doesNotRequireWidget);
						} catch (Exception e) {
							log.trace("Couldn't parse the 'doesNotRequireWidget' attribute");
							life.setEventDoesNotRequireWidget(eventText, false);
						}

					}
				}
			}

		} catch (Exception e) {
			log.error(e.getMessage(), e);
			return null;
		}

		log.trace("leaving " + ret + ", " + ret.getWidgetDefParameters().size() + " widgetDef params");
		return ret;

	}

	/**
	 * The definition is added before the locations. If a page lookup then throws, the new
	 * widgetDef stays in the document.
	 */
	public void addWidget(WidgetTO widget) throws Exception {
		// Both the definitions parent and the resource node are found through the widget's type,
		// so a type with no matching resource element throws before anything is written.
		log.trace("entering (" + widget + ")");

		String widgetsDefinitionXPath = "config[@id='widgets']/resource[@type='" + widget.getWidgetType() + "']/widgets/definitions";
		Node widgetDefParent = XPathAPI.selectSingleNode(doc, widgetsDefinitionXPath);
		if (widgetDefParent == null) {
			throw new Exception("Can't find the parent to post the new widget to: " + widgetsDefinitionXPath);
		}

		createWidgetDef(widgetDefParent, widget);

		String locationsDefinitionXPath = "config[@id='widgets']/resource[@type='" + widget.getWidgetType() + "']";

		Node resource = XPathAPI.selectSingleNode(doc, locationsDefinitionXPath);
		if (resource == null) {
			throw new Exception("Can't find the resource node: " + locationsDefinitionXPath);
		}

		// Locations are written only after the definition, so every instance written refers to a
		// widgetDef that is already present.
		createWidgetLocation(resource, widget);

		log.trace("leaving");
	}

	private void createWidgetLocation(Node resourceNode, WidgetTO widget) throws Exception {
		log.trace("entering");

		// Page locations are looked up under widgets/layout of this resource, the same place the
		// read side takes them from.
		Node layoutParent = XPathAPI.selectSingleNode(resourceNode, "widgets/layout");
		if (layoutParent == null) {
			throw new Exception("Can't find the layout-node for " + widget.getUid());
		}
		
		// The default template is looked up only for community widgets. For other types
		// templateParent stays null.
		Node templateParent = null;
		if (widget.getWidgetType().equals("community"))
			templateParent = XPathAPI.selectSingleNode(resourceNode, "templates/template[@id='default']");

		for (Location loc : widget.getLocations()) {
			if (loc.isTemplate())
				createWidgetInstance(templateParent, widget.getUid(), loc);
			else
			{
				// A page is found by matching its pageId attribute against the location's pageId.
				// A missing page throws, after any earlier instances of this widget have already
				// been added.
				Node page = XPathAPI.selectSingleNode(layoutParent, "page[@pageId='" + loc.getPageId() + "']");
				if (page == null)
					throw new Exception("Can't find the page " + loc.getPageId());
				
				createWidgetInstance(page, widget.getUid(), loc);
			}
		}

		log.trace("leaving");
	}

	private void createWidgetInstance(Node page, String widgetId, Location loc) {
		log.trace("entering");
		// defIdRef is set to the widget's uid, which is the key the read side uses to reattach
		// this instance to its definition.
		Element widgetInstance = XMLParsingClass.createElement(page, "widgetInstance", doc);
		widgetInstance.setAttribute("defIdRef", widgetId);

		// Empty values are left out, matching the read side, where a missing attribute comes back
		// as "".
		if (loc.getInstanceId() != null && !loc.getInstanceId().isEmpty())
			widgetInstance.setAttribute("instanceId", loc.getInstanceId());

		if (loc.getUiLocation() != null && !loc.getUiLocation().isEmpty())
			widgetInstance.setAttribute("uiLocation", loc.getUiLocation());

		log.trace("leaving");
	}

	private void createWidgetDef(Node widgetDefParent, WidgetTO widget) throws Exception {
		log.trace("entering");

		// Writes back each stored parameter as an attribute, the reverse of parseWidgetDefNode.
		// Attribute order follows the map's iteration order.
		Element widgetDef = XMLParsingClass.createElement(widgetDefParent, "widgetDef", doc);

		for (String attribute : widget.getWidgetDefParameters().keySet()) {
			widgetDef.setAttribute(attribute, widget.getWidgetDefParameters().get(attribute));
		}

		// An empty item set writes no itemSet element at all.
		if (!widget.getItemSet().isEmpty()) {
			Element itemSet = XMLParsingClass.createElement(widgetDef, "itemSet", doc);

			for (String key : widget.getItemSet().keySet()) {
				Element item = XMLParsingClass.createElement(itemSet, "item", doc);

				item.setAttribute("name", key);
				item.setAttribute("value", widget.getItemSet().get(key));
			}

		}

		// A widget with no lifecycle writes no lifecycle element, matching the read side, which
		// leaves it null when the element is missing.
		if (widget.getLifeCycle() != null) {
			Lifecycle life = widget.getLifeCycle();
			Element lifeCycle = XMLParsingClass.createElement(widgetDef, "lifecycle", doc);

			// Empty or null handler values are left out, so a value read as "" is not written back
			// as an empty attribute.
			if (life.getHandler() != null && !life.getHandler().isEmpty()) {
				lifeCycle.setAttribute("handler", life.getHandler());
			}
			if (life.getRemoteHandlerAuthentiactionAlias() != null && !life.getRemoteHandlerAuthentiactionAlias().isEmpty()) {
				lifeCycle.setAttribute("remoteHandlerAuthenticationAlias", life.getRemoteHandlerAuthentiactionAlias());
			}
			if (life.getRemoteHandlerURL() != null && !life.getRemoteHandlerURL().isEmpty()) {
				lifeCycle.setAttribute("remoteHandlerURL", life.getRemoteHandlerURL());
			}

			for (String ev : life.getEvents()) {
				Element event = XMLParsingClass.createElement(lifeCycle, "event", doc);

				// Only true is written, since a missing attribute reads back as false.
				if (life.getEventDoesNotRequireWidget(ev)) {
					event.setAttribute("doesNotRequireWidget", "true");
				}

				// The attribute is set first and then the text. Setting text content replaces only
				// the element's children, so the attribute stays.
				event.setTextContent(ev);
			}
		}

		log.trace("leaving");
	}

	/**
	 * Locates each definition through its defId attribute under the widget's type, so the uid must
	 * equal that attribute.
	 */
	public void deleteWidgets(List<WidgetTO> widgets) throws Exception {
		log.trace("entering");

		// Each widget's definition is removed before its locations. A missing location throws, but
		// removals already made stay in the document.
		for (WidgetTO widget : widgets) {
			String widgetDefXPath = "config[@id='widgets']/resource[@type='" + widget.getWidgetType() + "']/widgets/definitions/widgetDef[@defId='" + widget.getUid()
					+ "']";

			Node widgetDef = XPathAPI.selectSingleNode(doc, widgetDefXPath);
			if (widgetDef == null) {
				throw new Exception("WidgetDef-Node doesn't exist for widget " + widget.getUid());
			}

			widgetDef.getParentNode().removeChild(widgetDef);

			for (Location loc : widget.getLocations()) {
				// A template location targets the default template and a page location targets the
				// page with its pageId. In both cases the instance is matched through defIdRef
				// equal to the uid.
				String locationXPath = "config[@id='widgets']/resource[@type='" + widget.getWidgetType() + "']"+
															(loc.isTemplate() ? 
																"/templates/template[@id='default']" : 
																"/widgets/layout/page[@pageId='" + loc.getPageId() + "']")
						+"/widgetInstance[@defIdRef='" + widget.getUid() + "']";
				// Only the first matching instance on that page or template is removed.
				Node location = XPathAPI.selectSingleNode(doc, locationXPath);
				if (location == null)
					throw new Exception("Location " + locationXPath + " doesn't exist.");
				else {
					// Removes only that one node. Other instances of the same widget on the same
					// page stay unless they have a location of their own.
					location.getParentNode().removeChild(location);

				}
			}
		}

		log.trace("leaving");
	}
}
