/*
 * Reads communities, their members and their widgets from a cloud server over REST and turns the
 * returned Atom feed XML into transfer objects. Either setCloudViewId or setCloudInstanceTO must
 * be called first: each builds the RestService that every query goes through and stores the cloud
 * instance whose description serves as the organisation id for member parsing. After each request
 * the code reads the parsed response from rest.getDoc(), so every parse depends on the request
 * made just before it. getCommunities keeps a running total in a field, and getCommunitiesCount
 * returns that field, so the count only has meaning after a getCommunities call on the same
 * prototype-scoped instance.
 */
package de.ralbevia.connections.cloud.server.services.impl;

import de.ralbevia.connections.adminui.connectionsmodel.service.CommunitiesModelService;
import de.ralbevia.connections.adminui.service.CloudService;
import de.ralbevia.connections.adminui.service.rest.RestService;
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

@Service("cloudCommunitiesModelService")
@Scope(value = "prototype")
public class CloudCommunitiesModelServiceImpl implements
		CommunitiesModelService, CloudService {
	/**
	 * Null until one of the two setters has run; hasBeenInitialized reports exactly this.
	 */
	protected RestService rest;
	/**
	 * Upper bound for the page size of every feed request, and the step of both paging loops.
	 */
	private final static int MAX_PAGESIZE_COMMUNITIES_FEED = 1000;
	
	@Autowired
	public CloudRestServiceFactory cloudRestServiceFactory;
	
	/**
	 * Reset to 0 by each getCommunities call, then increased by the first-page totalResults of
	 * every filter that queries the server; filters that look up a uid add nothing.
	 */
	private int totalResults;
	/**
	 * Replaced by the factory's instance on each createRestService; getMembersForCommunity reads
	 * its description, so it must be set before that method runs.
	 */
	private CloudInstanceTO cloudInstanceTO;
	public static Log log = LogFactory
			.getLog(CloudCommunitiesModelServiceImpl.class);
	
	@Override
	public List<String> getCommunitiesDB(String like, String type) {
		return null;
	}
	
	@Override
	public CommunityTO getDetailsForCommunity(CommunityTO community) {
		log.trace("entering("+community+")");
		// A community without a name is treated as a stub and reloaded in full by uid; if the
		// reload fails, the error is logged and the stub keeps going so members and widgets still
		// load.
		if (community.getName()==null) {
			try {
				community = getCommunity("communityUuid", community.getUid());
			} catch (Exception e) {
				log.error("Load community itself: "+e.getMessage(), e);
			}
		}
		community.setMembers(getMembersForCommunity(community.getUid()));
		// getCommunityWidgets returns null on any failure, so widgets may be null here.
		community.setWidgets(getCommunityWidgets(community.getUid()));
		return community;
	}
	
	@Override
	public CommunityTO getCommunity(String param, String value) throws Exception {
		log.trace("entering("+param+","+value+")");
		// Only lookup by "communityUuid" is supported; any other param returns null.
		if ("communityUuid".equals(param)) {
			String urlString = rest.getServer() + CloudUrlGetter.getEditCommunityXml(value);
			RestService.HttpRESTResponse resp = rest.get(urlString, null, (byte) 1);
			if (resp.getStatus()!=200) {
				throw new Exception("Could not load communities from "+urlString+": "+ resp);
			}
			// The single-entry response has <entry> as its root element, unlike the feeds
			// elsewhere, which are read from /feed/entry.
			CommunityTO ret = parseCommunityXml(XPathAPI.selectSingleNode(rest.getDoc(), "/entry"));
			return ret;
		}
		return null;
	}
	
	@Override
	public List<String> getCommunityTags(String like) {
		return null;
	}
	
	@Override
	public List<MemberTO> getMembersForCommunity(String communityUuid) {
		log.trace("entering("+communityUuid+")");
		List<MemberTO> ret = new ArrayList<>();
		int pageSize = MAX_PAGESIZE_COMMUNITIES_FEED;
		// total starts equal to pageSize so the loop runs at least once, and the first response
		// replaces it with the feed's totalResults; for example, total 2500 gives requests at
		// start 0, 1000 and 2000.
		int total = pageSize;
		// An empty string stands in for a missing description so the orgId comparison in
		// parseMemberEntryXml always has a non-null left side.
		String orgId = cloudInstanceTO.getDescription()==null ? "" : cloudInstanceTO.getDescription();
		//paging
		for (int start=0; start<total; start+=pageSize) {
			String urlString = rest.getServer() + CloudUrlGetter.getPostCommunityMembers(start, pageSize, communityUuid);
			try {
				RestService.HttpRESTResponse resp = rest.get(urlString, null, (byte) 1);
				if (resp.getStatus()!=200) {
					throw new Exception("Could not load community members from "+urlString+": "+ resp);
				}
				total = FeedXmlParsingUtils.getTotalResults(rest.getDoc());
				NodeList nodes = XPathAPI.selectNodeList(rest.getDoc(), "/feed/entry");
				for (int i=0; i<nodes.getLength(); i++) {
					Node entry = nodes.item(i);
					MemberTO m = parseMemberEntryXml(entry, orgId);
					ret.add(m);
				}
			} catch (Exception e) {
				log.error(e.getMessage(),e);
			}
		}
		log.trace("leaving: " + ret.size());
		return ret;
	}
	
	/**
	 * The contributor element gives the user and the optional role gives its text. A type category
	 * with term "group" marks a group. An orgId element that differs from the instance org marks
	 * the member external; without one, the external flag is not set.
	 */
	private static MemberTO parseMemberEntryXml(Node entry, String orgId) throws TransformerException {
		Node contributor = XPathAPI.selectSingleNode(entry, "contributor");
		MemberTO ret = FeedXmlParsingUtils.parseUserXml((Element) contributor);
		Node role = XPathAPI.selectSingleNode(entry, "role");
		if (role!=null) {
			ret.setRole(role.getTextContent());
		} else {
			log.info("No node role defined in "+XMLParsingClass.nodeToString(entry));
		}
		Node type = XPathAPI.selectSingleNode(entry, "category[@scheme='http://www.ibm.com/xmlns/prod/sn/type']");
		if (type!=null) {
			String sType = ((Element)type).getAttribute("term");
			if ("group".equals(sType)) {
				ret.setGroup(true);
			}
		}
		Node ext = XPathAPI.selectSingleNode(entry, "orgId");
		if (ext!=null) {
			ret.setExternal(!orgId.equals(ext.getTextContent()));
		}
		return ret;
	}
	
	@Override
	public List<CommunityTO> getCommunities(List<FilterTO> filterSets, List<String> excluded, int start, int length, String order, String orderBy) throws Exception {
		// Keyed by uid, so a community returned by several filters or pages is kept only once;
		// ordering is restored by the sort at the end.
		HashMap<String, CommunityTO> communities = new HashMap<>();
		if (filterSets==null || filterSets.isEmpty()) {
			filterSets = new ArrayList<>();
			// A single empty filter makes the loop issue one unfiltered query.
			filterSets.add(new FilterTO());
		}
		// order must not be null; any value other than "asc", in any case, sorts descending.
		boolean ascending = "asc".equals(order.toLowerCase());
		//round robin for multiple queries
		int pageSize = length>0 && length<MAX_PAGESIZE_COMMUNITIES_FEED ? length : MAX_PAGESIZE_COMMUNITIES_FEED;
		totalResults = 0;
		// The first pass always runs because pageStart equals start, and later passes step by 1000
		// while below start+length; for example, start 0 and length 2500 request 0, 1000 and 2000,
		// while length 20 makes a single request.
		for (int pageStart = start; pageStart==start || pageStart<start+length; pageStart+=MAX_PAGESIZE_COMMUNITIES_FEED) {
			for (FilterTO f :filterSets) {
				//FIXME excluded
				String communityUuid = f.get("uid");
				// A uid filter fetches that one community directly on every outer pass and ignores
				// paging.
				if (communityUuid != null) {
					//we have the uuid
					CommunityTO community = getCommunity("communityUuid", communityUuid);
					if (community!=null) {
						communities.put(communityUuid, community);
					}
				} else {
					//query the server
					String urlString = rest.getServer() + CloudUrlGetter.getAllCommunities(f, pageStart, pageSize, orderBy, ascending);
					List<String[]> headers = RestService.getApplicationAtomXmlHeader();
					RestService.HttpRESTResponse resp = rest.get(urlString, headers, (byte) 1);
					// A non-200 answer aborts the whole call, unlike member loading, which skips
					// the failed page.
					if (resp.getStatus()!=200) {
						throw new Exception("Could not load communities from "+urlString+": "+ resp);
					}
					NodeList nodes = XPathAPI.selectNodeList(rest.getDoc(), "/feed/entry");
					for (int i=0; i<nodes.getLength(); i++) {
						Node entry = nodes.item(i);
						CommunityTO comm = parseCommunityXml(entry);
						communities.put(comm.getUid(), comm);
					}
					// Totals are read only from the first page so each filter counts once; they
					// are summed across filters, so a community matched by two filters adds to the
					// total twice.
					if (pageStart==start) {
						totalResults += FeedXmlParsingUtils.getTotalResults(rest.getDoc());
					}
				}
			}
		}
		List<CommunityTO> ret = new ArrayList<>(communities.values());
		Collections.sort(ret, getCommunitiesComparator(orderBy, ascending));
		return ret;
	}

	/**
	 * The modifiedDate order compares last-modified times. The member order compares the
	 * membercount text stored in owners, reading non-numbers as 0. Any other value compares names
	 * case-insensitively.
	 */
	private static Comparator<CommunityTO> getCommunitiesComparator(final String orderBy, final boolean ascending) {
		return new Comparator<CommunityTO>() {
			@Override
			public int compare(CommunityTO o1, CommunityTO o2) {
				int order = 0;
				if ("modifiedDate".equals(orderBy)) {
					order = getIntegerDifference(o1.getLastModifiedLong(), o2.getLastModifiedLong());
				} else if ("member".equals(orderBy)) {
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
					order = o1.getName().toLowerCase().compareTo(o2.getName().toLowerCase());
				}
				// Negating the signum rather than the raw value stays in range even when order is
				// Integer.MIN_VALUE, whose negation is itself.
				return ascending? order : -Integer.signum(order);
			}
		
		};
	}

	/**
	 * Clip a long difference to the int range
	 */
	private static int getIntegerDifference(long long1, long subtract) {
		// For example, a difference of 3000000000 ms returns Integer.MAX_VALUE, so the comparator
		// keeps its sign.
		long ret = long1 - subtract;
		if (ret>Integer.MAX_VALUE)
			return Integer.MAX_VALUE;
		if (ret<Integer.MIN_VALUE)
			return Integer.MIN_VALUE;
		return (int) ret;
	}
	
	/**
	 * Looks only at direct element children and matches their tag names literally, including the
	 * "snx:" prefix, so a feed that binds that namespace to another prefix leaves those fields
	 * unset.
	 */
	private static CommunityTO parseCommunityXml(Node entry) throws TransformerException, DOMException, ParseException {
	
		CommunityTO ret = new CommunityTO();
		NodeList children = entry.getChildNodes();
		for (int i=0; i<children.getLength(); i++) {
			Node child = children.item(i);
			if (child instanceof Element) {
				Element elChild = (Element) child;
				if ("id".equals(elChild.getTagName())) {
					//the uuid follows the "communityUuid=" of the id url
					String idUrl = elChild.getTextContent();
					// For example, "...communities?communityUuid=abc" yields "abc"; text without
					// '=' is used whole.
					if (idUrl.contains("=")) {
						idUrl = idUrl.substring(idUrl.indexOf('=')+1);
					}
					ret.setUid(idUrl);
					log.trace("Found community "+ret.getUid());
				} else if ("title".equals(elChild.getTagName())) {
					ret.setName(elChild.getTextContent());
				} else if ("summary".equals(elChild.getTagName())) {
					ret.setDescription(elChild.getTextContent());
				} else if ("published".equals(elChild.getTagName())) {
					ret.setCreationDateLong(FeedXmlParsingUtils.parseTZDateToLong(elChild.getTextContent()));
				} else if ("author".equals(elChild.getTagName())){
					MemberTO creator = FeedXmlParsingUtils.parseUserXml(elChild);
					ret.setCreator(creator);
				} else if ("updated".equals(elChild.getTagName())) {
					ret.setLastModifiedLong(FeedXmlParsingUtils.parseTZDateToLong(elChild.getTextContent()));
				} else if ("contributor".equals(elChild.getTagName())) {
					ret.setModifier(FeedXmlParsingUtils.parseUserXml(elChild));
				} else if ("category".equals(elChild.getTagName())
					&& elChild.getAttribute("scheme").isEmpty()) {
						TagTO tag = new TagTO();
						tag.setName(elChild.getAttribute("term"));
						ret.getTags().add(tag);
					
				} else if ("snx:membercount".equals(elChild.getTagName())) {
					// The member count goes into owners, which the "member" comparator parses.
					ret.setOwners(elChild.getTextContent());
				} else if ("snx:communityType".equals(elChild.getTagName())) {
					ret.setType(elChild.getTextContent());
				} else if ("snx:preModeration".equals(elChild.getTagName())) {
					ret.setPreModeration(Boolean.parseBoolean(elChild.getTextContent()));
				} else if ("snx:postModeration".equals(elChild.getTagName())) {
					ret.setPostModeration(Boolean.parseBoolean(elChild.getTextContent()));
				} else if ("snx:communityTheme".equals(elChild.getTagName())) {
					ret.setCommunityTheme(elChild.getAttribute("snx:uuid"));
				} else if ("snx:communityStartPage".equals(elChild.getTagName())) {
					ret.setCommunityStartPage(elChild.getTextContent());
				} else if ("snx:orgId".equals(elChild.getTagName())) {
					ret.setOrgId(elChild.getTextContent());
				} else if ("snx:isExternal".equals(elChild.getTagName())) {
					ret.setExternal("true".equals(elChild.getTextContent()));
				} else if ("snx:listWhenRestricted".equals(elChild.getTagName())) {
					//ignore
				} else if ("link".equals(elChild.getTagName())) {
					String rel = elChild.getAttribute("rel");
					if ("http://www.ibm.com/xmlns/prod/sn/parentcommunity".equals(rel)) {
						//get parent uuid
						String parentHref = elChild.getAttribute("href");
						ret.setSubcommunity(true);
						// The uuid is the text after the last '='; an href without '=' is used
						// whole, because lastIndexOf returns -1.
						ret.setParentUUID(parentHref.substring(parentHref.lastIndexOf('=')+1));
					}
				}
			}
		}
		return ret;
	}
	
	@Override
	public int getCommunitiesCount(List<FilterTO> filterSets, List<String> excluded) {
		//total results returned from the last call to getCommunities()
		return this.totalResults;
	}
	
	@Override
	public LDAPGroupTO getGroupFromDB(String groupNameExact) throws Exception {
		return null;
	}
	
	@Override
	public List<CommunityWidgetTO> getCommunityWidgets(String communityUuid) {
		log.trace("entering("+communityUuid+")");
		try {
			String urlString = rest.getServer() + CloudUrlGetter.getPostPutCommunityWidgets(communityUuid, null);
			RestService.HttpRESTResponse resp = rest.get(urlString, null, (byte) 1);
			if (resp.getStatus()!=200) {
				throw new Exception("Could not load community widgets from "+urlString+": "+ resp);
			}
			List<CommunityWidgetTO> ret = new ArrayList<>();
			NodeList nodes = XPathAPI.selectNodeList(rest.getDoc(), "/feed/entry");
			for (int i=0; i<nodes.getLength(); i++) {
				Node entry = nodes.item(i);
				CommunityWidgetTO m = parseCommunityWidgetXml(entry, communityUuid);
				ret.add(m);
			}
			log.trace("leaving "+ret.size());
			return ret;
		} catch (Exception e) {
			log.error(e.getMessage(),e);
		}
		return null;
	}
	
	private static CommunityWidgetTO parseCommunityWidgetXml(Node entry, String communityUuid) {
		//parses one entry of the community widgets feed
		CommunityWidgetTO ret = new CommunityWidgetTO();
		ret.setCommunityUuid(communityUuid);
		NodeList children = entry.getChildNodes();
		for (int i=0; i<children.getLength(); i++) {
			Node child = children.item(i);
			if (child instanceof Element) {
				Element elChild = (Element) child;
				String tagName = elChild.getTagName();
				String text = elChild.getTextContent();
				if ("title".equals(tagName)) {
					ret.setName(text);
				} else if ("snx:widgetDefId".equals(tagName)) {
					ret.setDefId(text);
				} else if ("snx:widgetInstanceId".equals(tagName)) {
					ret.setUid(text);
				} else if ("snx:location".equals(tagName)) {
					ret.setLocation(text);
				} else if ("snx:hidden".equals(tagName)) {
					//invisible widgets are regarded as deleted
					ret.setDeleted("true".equals(text));
				}
			}
		}
		// The widget type is the position of the definition id in CONNECTIONS_WIDGET_NAMES; an id
		// that is not in that list yields -1.
		ret.setType((byte) CloudConstants.CONNECTIONS_WIDGET_NAMES.indexOf(ret.getDefId()));
		return ret;
	}
	
	@Deprecated
	@Override
	public String convertInternalCommunityToExternal(String uid, PrintWriter logWriter) {
		//not implemented
		return null;
	}
	
	@Override
	public List<CommunityEventTO> getCommunityEvents(String communityUuid) {
		return null;
	}
	
	@Override
	public CommunityEventTO loadCommunityEventDetails(String uid) {
		return null;
	}
	
	@Override
	public void setCloudViewId(String cloudViewId) throws Exception {
		// The view id has to reach the factory before the REST service is built from it.
		cloudRestServiceFactory.setCloudViewId(cloudViewId);
		createRestService();
	}
	
	private void createRestService() throws Exception {
		// Also replaces cloudInstanceTO with the factory's instance, so the value stored just
		// before in setCloudInstanceTO is overwritten by whatever the factory returns.
		rest = cloudRestServiceFactory.createRestService((byte) 3);
		this.cloudInstanceTO = cloudRestServiceFactory.getCloudInstanceTO();
	}
	
	@Override
	public boolean hasBeenInitialized() {
		return rest != null;
	}
	
	@Override
	public void setCloudInstanceTO(CloudInstanceTO cloudInstanceTO)
			throws Exception {
		this.cloudInstanceTO = cloudInstanceTO;
		cloudRestServiceFactory.setCloudInstanceTO(cloudInstanceTO);
		createRestService();
	}
}
