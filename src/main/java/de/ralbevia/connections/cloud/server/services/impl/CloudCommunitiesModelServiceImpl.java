/*
 * Reads communities, their members and their widgets from a cloud instance's REST API and maps the
 * returned Atom XML feeds into transfer objects. Before any fetch, setCloudViewId or
 * setCloudInstanceTO must run; they build the RestService through the factory and record the
 * CloudInstanceTO. Each fetch then sends a GET through rest, requires status 200, and reads the
 * parsed document back from rest.getDoc() with XPath. getCommunities pages through the feed for
 * each filter set, merges the entries by uid, sorts them with the comparator, and leaves the
 * summed feed totals in totalResults for getCommunitiesCount. The bean is prototype-scoped, so
 * each injected instance keeps its own rest, cloudInstanceTO and totalResults.
 */
package de.ralbevia.connections.cloud.server.services.impl;

import de.ralbevia.connections.adminui.connectionsmodel.service.CommunitiesModelService;
import de.ralbevia.connections.adminui.service.CloudService;
import de.ralbevia.connections.adminui.service.rest.RestService;
import de.ralbevia.connections.adminui.service.rest.UrlGetter;
import de.ralbevia.connections.adminui.service.rest.XMLParsingClass;
import de.ralbevia.connections.adminui.shared.to.CloudInstanceTO;
import de.ralbevia.connections.adminui.shared.to.CommunityTO;
import de.ralbevia.connections.adminui.shared.to.CommunityWidgetTO;
import de.ralbevia.connections.adminui.shared.to.FilterTO;
import de.ralbevia.connections.adminui.shared.to.LDAPGroupTO;
import de.ralbevia.connections.adminui.shared.to.MemberTO;
import de.ralbevia.connections.adminui.shared.to.TagTO;
import de.ralbevia.connections.adminui.shared.to.communities.CommunityEventTO;
import de.ralbevia.connections.cloud.server.constants.CloudUrlGetter;
import de.ralbevia.connections.cloud.server.constants.CloudUtils;
import de.ralbevia.connections.cloud.server.rest.impl.CloudRestServiceFactory;
import de.ralbevia.connections.cloud.server.services.util.FeedXmlParsingUtils;
import de.ralbevia.connections.cloud.shared.CloudConstants;

import java.io.PrintWriter;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import javax.xml.transform.TransformerException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xpath.XPathAPI;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;
import org.w3c.dom.DOMException;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Service to retrieve data on all communities using the Cloud REST API
 */
@Service("cloudCommunitiesModelService")
@Scope("prototype")
public class CloudCommunitiesModelServiceImpl implements CommunitiesModelService, CloudService {
	
	/**
	 * REST service created using factory bean
	 */
	protected RestService rest;

	/** 
	 * How many feed entries to read at maximum in one page
	 */
	private static final int MAX_PAGESIZE_COMMUNITIES_FEED = 1000;
	
	/**
	 * Supplies both the RestService and the CloudInstanceTO; its view id or instance must be set
	 * before createRestService asks it for either.
	 */
	@Autowired
	public CloudRestServiceFactory cloudRestServiceFactory;

	/**
	 * Store total results to feed also after paging, see {@link #getCommunitiesCount(List, List)} 
	 */
	private int totalResults;
	
	/**
	 * Used in {@link #setCloudViewId(String)} to check whether the same instance or a new one is needed
	 */
	private CloudInstanceTO cloudInstanceTO;

	/**
	 * Enable logging
	 */
	public static Log log = LogFactory.getLog(CloudCommunitiesModelServiceImpl.class);

	
	/**
	 * No REST lookup is made here; callers always receive null.
	 */
	@Override
	public List<String> getCommunitiesDB(String query, String orderBy) {
		return null;
	}

	@Override
	public CommunityTO getDetailsForCommunity(CommunityTO c) {
		log.trace("entering("+c+")");
		// If loading fails, the error is logged and the caller's c is kept, so members and widgets
		// are still fetched by its uid.
		try {
			c = getCommunity("communityUuid", c.getUid());
		} catch (Exception e) {
			log.error("Load community itself: "+e.getMessage(), e);
		}
		c.setMembers(getMembersForCommunity( c.getUid(), null ));
		// Widgets can be null here, because getCommunityWidgets returns null when its request
		// fails.
		c.setWidgets(getCommunityWidgets( c.getUid() ));
		return c;
	}
	
	
	/**
	 * Only the field name "communityUuid" is handled; any other name returns null without sending
	 * a request.
	 */
	public CommunityTO getCommunity(String fieldName, String fieldValue) throws Exception {
		log.trace("entering("+fieldName+","+fieldValue+")");
		String urlString;
		if ("communityUuid".equals(fieldName)) {
			urlString = rest.getServer() + CloudUrlGetter.getEditCommunityXml(fieldValue);

			RestService.HttpRESTResponse resp = rest.get(urlString, null, RestService.HttpRESTResponse.RETURN_IN_DOCUMENT);
			if (resp.getStatus() != 200) {
				throw new Exception("Could not load communities from "+urlString+": "+resp);
			}
			// A single-community response has entry as its root, not feed, so the XPath starts at
			// /entry.
			return parseCommunityXml( XPathAPI.selectSingleNode( rest.getDoc(), "/entry") );
			
		}
		return null;
	}
	

	@Override
	public List<String> getCommunityTags(String query) {
		return null;
	}

	@Override
	public List<MemberTO> getMembersForCommunity(String communityUuid, String query) {
		log.trace("entering("+communityUuid+")");
		List<MemberTO> ret = new ArrayList<MemberTO>();

		int pageSize = MAX_PAGESIZE_COMMUNITIES_FEED;
		// total starts equal to pageSize so the loop runs at least once; the first response then
		// replaces it with the feed's reported total. For example, a total of 2300 gives requests
		// at start 0, 1000 and 2000.
		int total = pageSize;
		// cloudInstanceTO must already be set by setCloudViewId or setCloudInstanceTO; an instance
		// without a description gives an empty orgId.
		String orgId = cloudInstanceTO.getDescription()==null ? "" : cloudInstanceTO.getDescription();
		for (int start=0; start<total; start+=MAX_PAGESIZE_COMMUNITIES_FEED) {
			String urlString = rest.getServer() + CloudUrlGetter.getPostCommunityMembers(start, pageSize, communityUuid);
			try {
				RestService.HttpRESTResponse resp = rest.get(urlString, null, RestService.HttpRESTResponse.RETURN_IN_DOCUMENT);
				if (resp.getStatus() != 200) {
					throw new Exception("Could not load community members from "+urlString+": "+resp);
				}
				total = FeedXmlParsingUtils.getTotalResults( rest.getDoc() );

				NodeList nodes = XPathAPI.selectNodeList(rest.getDoc(), "/feed/entry");

				for (int i=0;i<nodes.getLength(); i++) {
					Node entry = nodes.item(i);
					MemberTO m = parseMemberEntryXml(entry, orgId);
					ret.add( m );
				}
			} catch (Exception e) {
				log.error(e.getMessage(), e);
			}
		}
		log.trace("leaving: "+ret.size());
		return ret;
	}
	
	/**
	 * Create member from contributor node, and set role and type with additional code
	 * @param entry is an XML node of <tt>entry</tt> type
	 * @param orgId organization id of the cloud instance; members with a different orgId are external
	 */
	private static MemberTO parseMemberEntryXml(Node entry, String orgId) throws TransformerException {
		// The contributor element supplies the member's identity; role, type and external status
		// are added afterwards from sibling elements of the entry.
		Node n = XPathAPI.selectSingleNode(entry, "contributor");
		MemberTO ret = FeedXmlParsingUtils.parseUserXml((Element) n);

		n = XPathAPI.selectSingleNode(entry, "role");
		if (n!=null) {
			ret.setRole( n.getTextContent());
		} else {
			log.info("No node role defined in "+XMLParsingClass.nodeToString(entry));
		}
		
		n = XPathAPI.selectSingleNode(entry, "category[@scheme='http://www.ibm.com/xmlns/prod/sn/type']");
		if (n!=null) {
			// sn:category scheme="http://www.ibm.com/xmlns/prod/sn/type" term="group"
			String sType = ((Element)n).getAttribute("term");
			// Only the term "group" sets the group flag; any other term leaves it untouched.
			if ("group".equals(sType)) {
				ret.setGroup( true );
			}
		}
		n = XPathAPI.selectSingleNode(entry, "orgId");
		if (n!=null) {
			// A member counts as external when its orgId text differs from the instance's orgId;
			// an entry without orgId leaves the flag unset.
			ret.setExternal( ! orgId.equals( n.getTextContent() ) );
		}
		
		return ret;
	}

	public List<CommunityTO> getCommunities(List<FilterTO> filterSets, List<String> excludedIds, int start, int length, String sortField, String sortOption) throws Exception {
		HashMap<String, CommunityTO> communities = new HashMap<String, CommunityTO>();

		// With no filters, one empty FilterTO is added, so a single unfiltered query still runs.
		if (filterSets==null || filterSets.isEmpty()) {
			filterSets = new ArrayList<FilterTO>();
			filterSets.add( new FilterTO() );
		}
		// The direction comes from sortField, where "asc" matches in any letter case, while
		// sortOption names the field to sort by.
		boolean ascending = "asc".equals(sortField.toLowerCase());
		
		// Lengths from 1 to 999 are used as the page size; zero, negative or larger lengths
		// request 1000. For example, length 50 gives 50 and length 0 gives 1000.
		int pageSize = length>0 && length < MAX_PAGESIZE_COMMUNITIES_FEED ? length : MAX_PAGESIZE_COMMUNITIES_FEED;
		
		totalResults = 0;
		
		final int firstStart = start;
		// The first pass always runs; later passes advance by 1000 while start stays below the
		// original start plus length. For example, start 0 with length 2500 runs passes at 0, 1000
		// and 2000, while length 50 runs only the pass at 0.
		for (int end = start + length; start==firstStart || start<end; start+=MAX_PAGESIZE_COMMUNITIES_FEED) {
			for (FilterTO f : filterSets) {
				
				// A filter with a uid loads that one community directly, and it adds nothing to
				// totalResults.
				String communityUuid = f.get("uid");
				if (communityUuid!=null) {
					//Get special community details from UUID
					CommunityTO community = getCommunity("communityUuid", communityUuid);
					if (community!=null) {
						communities.put(communityUuid, community );
					}
				} else {
					String urlString = rest.getServer() + CloudUrlGetter.getAllCommunities(f, start, pageSize, sortOption, ascending);

					List<String[]> headers = RestService.getApplicationAtomXmlHeader();
					RestService.HttpRESTResponse resp = rest.get(urlString, headers, RestService.HttpRESTResponse.RETURN_IN_DOCUMENT);
					if (resp.getStatus() != 200) {
						// Any non-200 page aborts the whole call, and communities already
						// collected are discarded.
						throw new Exception("Could not load communities from "+urlString+": "+resp);
					}
					NodeList nodes = XPathAPI.selectNodeList( rest.getDoc(), "/feed/entry");
					for (int i=0;i<nodes.getLength(); i++) {
						Node entry = nodes.item(i);
						CommunityTO comm = parseCommunityXml(entry);
						// Keying the map by uid merges duplicates across filter sets and pages, so
						// the later entry wins.
						communities.put( comm.getUid(), comm);
					}
					// Totals are added across filter sets on the first pass only, so overlapping filters
					// are counted more than once even though the map holds each community once.
					if (start == firstStart) {
						totalResults += FeedXmlParsingUtils.getTotalResults( rest.getDoc() );
					}
				}
			}			
		}
		List<CommunityTO> ret = new ArrayList<CommunityTO>( communities.values() );
		// The HashMap does not keep the server's order, so the result order comes only from this
		// comparator.
		Collections.sort(ret, getCommunitiesComparator( sortOption, ascending) );
		return ret;
	}
	
	/**
	 * Method to compare two communities
	 * @param orderBy determine sort container
	 * @param ascending if set toggle ascending or descending order
	 * @return {@link Comparator} for community objects
	 */
	private static Comparator<CommunityTO> getCommunitiesComparator(final String orderBy, final boolean ascending) {
		 // modifiedDate compares last-modified times, memberNameEmail compares the owners text as
		 // integers (non-numeric text counts as 0), and any other key compares names ignoring
		 // case.
		 return new Comparator<CommunityTO>() {
			public int compare(CommunityTO o1, CommunityTO o2) {
				int order = 0;
				if ("modifiedDate".equals(orderBy)) {
					order = getIntegerDifference( o1.getLastModifiedLong(), o2.getLastModifiedLong() );
				} else if ("memberNameEmail".equals(orderBy)) {
					String owners1 = o1.getOwners();
					String owners2 = o2.getOwners();
					int nOwners1 = 0;
					int nOwners2 = 0;
					try {
						nOwners1 = Integer.parseInt(owners1);
					} catch (NumberFormatException e) {
						log.trace("Not a number: "+owners1);
					}
					try {
						nOwners2 = Integer.parseInt(owners2);
					} catch (NumberFormatException e) {
						log.trace("Not a number 2: "+owners2);
					}
					order = nOwners1 - nOwners2;
				} else {
					order = o1.getName().toLowerCase().compareTo( o2.getName().toLowerCase() );
				}
				// Descending negates only the sign, because negating an Integer.MIN_VALUE produced
				// by the clamp would overflow and keep its negative sign.
				return ascending ? order : -Integer.signum(order);
			}
		 };
	}

	/**
	 * Clamp the difference to the integer range
	 */
	private static int getIntegerDifference(long minuend, long subtrahend) {
		// For example, a difference of 3,000,000,000 ms returns Integer.MAX_VALUE, whereas a plain
		// cast would wrap to a negative number and invert the order.
		long ret = minuend - subtrahend;
		if (ret > Integer.MAX_VALUE ) {
			return Integer.MAX_VALUE;
		} else if (ret < Integer.MIN_VALUE) {
			return Integer.MIN_VALUE;
		}
		return (int)ret;
	}

	private static CommunityTO parseCommunityXml(Node entry) throws TransformerException, DOMException, ParseException {
		CommunityTO ret = new CommunityTO();
		
		// Only direct element children are read, and tag names are matched literally with their
		// "snx:" prefix, since getTagName returns the qualified name.
		NodeList children = entry.getChildNodes();
		for (int i=0; i<children.getLength(); i++) {
			Node n = children.item(i);
			if (n instanceof Element) {
				Element el = ((Element)n);
				if ("id".equals( el.getTagName() )) {
					// only take the UUID not the complete URI
					String idUrl = el.getTextContent();
					// For example, an id ending in "communityUuid=abc" yields "abc"; text without
					// '=' is kept whole.
					if (idUrl.contains("=")) {
						idUrl = idUrl.substring( idUrl.indexOf('=') + 1);
					}
					ret.setUid(idUrl);
					log.trace("Found community "+ret.getUid());
				} else if ("title".equals( el.getTagName() )) {
					ret.setName(el.getTextContent());
				} else if ("content".equals( el.getTagName() )) {
					ret.setDescription(el.getTextContent());
					log.trace("Found community content node: "+ret.getDescription());
				} else if ("published".equals( el.getTagName() )) {
					ret.setCreationDateLong( FeedXmlParsingUtils.parseTZDateToLong(el.getTextContent()) );
				} else if ("author".equals( el.getTagName() )) {
					MemberTO creator = FeedXmlParsingUtils.parseUserXml(el);
					ret.setCreator(creator);
				} else if ("updated".equals( el.getTagName() )) {
					ret.setLastModifiedLong( FeedXmlParsingUtils.parseTZDateToLong(el.getTextContent()) );
				} else if ("contributor".equals( el.getTagName() )) {
					ret.setModifier( FeedXmlParsingUtils.parseUserXml(el) );
				} else if ("category".equals( el.getTagName() ) && el.getAttribute("scheme").isEmpty()) {
					TagTO tag = new TagTO();
					tag.setName(el.getAttribute("term"));
					ret.getTags().add(tag);
				} else if ("snx:membercount".equals( el.getTagName() )) {
					// The member count is stored as owners text, which the memberNameEmail
					// comparator parses as an integer.
					ret.setOwners(el.getTextContent());
				} else if ("snx:communityType".equals( el.getTagName() )) {
					ret.setType(el.getTextContent()); 
				} else if ("snx:preModeration".equals( el.getTagName() )) {
					ret.setPreModeration( Boolean.parseBoolean(el.getTextContent())); 
				} else if ("snx:postModeration".equals( el.getTagName() )) {
					ret.setPostModeration( Boolean.parseBoolean(el.getTextContent()));
				} else if ("snx:communityTheme".equals( el.getTagName() )) {
					ret.setCommunityTheme( el.getAttribute("snx:uuid"));
				} else if ("snx:communityStartPage".equals( el.getTagName() )) {
					ret.setCommunityStartPage(el.getTextContent());
				} else if ("snx:orgId".equals( el.getTagName() )) {
					ret.setOrgId( el.getTextContent() );
				} else if ("snx:isExternal".equals( el.getTagName() )) {
					ret.setExternal( "true".equals( el.getTextContent() ) );
				} else if ("snx:listWhenRestricted".equals( el.getTagName() )) {
					// ignored
				} else if ("link".equals( el.getTagName() )) {
					String rel = el.getAttribute("rel");
					if ("http://www.ibm.com/xmlns/prod/sn/parentcommunity".equals(rel)) {
						String parentHref = el.getAttribute("href");
						ret.setSubcommunity(true);
						// The parent UUID is the text after the last '='; when the href has no
						// '=', lastIndexOf returns -1 and the whole href is kept.
						ret.setParentUUID( parentHref.substring( parentHref.lastIndexOf('=') + 1) );
					}
				}
			}
		}
		return ret;
	}

	/**
	 * Both arguments are ignored; the value is the total stored by the most recent getCommunities
	 * call on this instance, so that call must come first.
	 */
	public int getCommunitiesCount(List<FilterTO> filterSets, List<String> excludedIds) {
		return totalResults;
	}

	public LDAPGroupTO getGroupFromDB(String groupFolder) throws Exception {
		return null;
	}

	public List<CommunityWidgetTO> getCommunityWidgets(String communityId) {
		log.trace("entering("+communityId+")");
		try {
			String urlString = rest.getServer() + CloudUrlGetter.getPostPutCommunityWidgets(communityId, null);
			RestService.HttpRESTResponse resp = rest.get(urlString, null, RestService.HttpRESTResponse.RETURN_IN_DOCUMENT);
			if (resp.getStatus() != 200) {
				throw new Exception("Could not load community widgets from "+urlString+": "+resp);
			}
			List<CommunityWidgetTO> ret = new ArrayList<CommunityWidgetTO>();
			NodeList nodes = XPathAPI.selectNodeList( rest.getDoc(), "/feed/entry");
			for (int i=0;i<nodes.getLength(); i++) {
				Node entry = nodes.item(i);
				CommunityWidgetTO m = parseCommunityWidgetXml(entry, communityId);
				ret.add( m );
			}
			log.trace("leaving "+ret.size());
			return ret;
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
		// On any failure the caller gets null, not an empty list.
		return null;
	}

	private static CommunityWidgetTO parseCommunityWidgetXml(Node entry, String communityUuid) {
		CommunityWidgetTO ret = new CommunityWidgetTO();
		// The widget takes the community uuid from the caller, because the entry XML does not
		// provide it.
		ret.setCommunityUuidWithoutZipfile( communityUuid );

		NodeList children = entry.getChildNodes();
		for (int i=0; i<children.getLength(); i++) {
			Node n = children.item(i);
			if (n instanceof Element) {
				Element el = ((Element)n);
				String tagName = el.getTagName();
				String text = el.getTextContent();
				if ("title".equals( tagName )) {
					ret.setName( text );
				} else if ("snx:widgetDefId".equals( tagName )) {
					ret.setDefId( text );
				} else if ("snx:widgetInstanceId".equals( tagName )) {
					ret.setUid(text);
				} else if ("snx:location".equals( tagName )) {
					ret.setLocation(text);
				} else if ("snx:hidden".equals( tagName )) {
					ret.setDeleted("true".equals( text )); 
				}
			}
		}
		// The type is the position of defId in CONNECTIONS_WIDGET_NAMES, cast to a byte; a defId
		// that indexOf cannot find gives -1.
		ret.setType((byte)CloudConstants.CONNECTIONS_WIDGET_NAMES.indexOf(ret.getDefId()));
		return ret;
	}

	@Deprecated
	public String convertInternalCommunityToExternal(String communitiesUid, PrintWriter logWriter) {
		return null;
	}

	@Override
	public List<CommunityEventTO> getCommunityEvents(String uid) {
		return null;
	}

	@Override
	public CommunityEventTO loadCommunityEventDetails(String uid) {
		return null;
	}

	public void setCloudViewId(String cloudViewId) throws Exception {
		String cloudInstanceName = CloudUtils.getCloudInstanceNameFromViewId(cloudViewId);
		// The REST service is rebuilt only when the instance name changes; a view id for the
		// current instance keeps the existing rest.
		if (cloudInstanceTO==null || !cloudInstanceName.equals(cloudInstanceTO.getName())) {
			cloudRestServiceFactory.setCloudViewId(cloudViewId);
			createRestService();
		}
	}

	private void createRestService() throws Exception {
		// The factory must already hold the view id or the instance, so this call comes after the
		// setter on the factory.
		rest = cloudRestServiceFactory.createRestService( UrlGetter.COMMUNITIES );
		// The field is replaced with the factory's instance; getMembersForCommunity reads its
		// description as the orgId.
		cloudInstanceTO = cloudRestServiceFactory.getCloudInstanceTO();
	}

	public boolean hasBeenInitialized() {
		// True once either setter has built a RestService.
		return rest!=null;
	}

	public void setCloudInstanceTO(CloudInstanceTO cloudInstanceTO) throws Exception {
		// Unlike setCloudViewId, this always rebuilds, and the assignment is then overwritten with
		// the factory's instance inside createRestService.
		this.cloudInstanceTO = cloudInstanceTO;
		cloudRestServiceFactory.setCloudInstanceTO( cloudInstanceTO );
		createRestService();
	}

	@Override
	public void setCommunityWidgetItemSet(String referer, CommunityWidgetTO widgetTO)
			throws Exception {
		// Always throws, so callers must handle the exception instead of expecting the item set to
		// be stored.
		throw new Exception("REST API does not allow adding itemSets for a widget in the cloud.");
	}


}
