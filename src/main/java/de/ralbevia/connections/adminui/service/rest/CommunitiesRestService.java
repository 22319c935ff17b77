/*
 * Builds Atom XML entries and JSON request bodies for communities, members, groups, tags, widgets,
 * bookmarks, events and status updates, and sends them to the Connections REST API through the
 * get, post, put and delete methods inherited from RestService. Most public methods build a URL
 * from getServer() and UrlGetter and serialise an entry from one of the private static builders
 * with XMLParsingClass.nodeToString. They then turn the HTTP status into an empty string on
 * success, an error text, null or a thrown exception, depending on the method. In
 * addCommunityWidget and addEventToCommunity the response is requested as a document and read
 * afterwards through getDoc(), so that lookup must follow the post that produced it.
 * communitiesModelService supplies data the REST calls do not return, such as the created
 * community, known groups and widget item sets.
 */
package de.ralbevia.connections.adminui.service.rest;

import de.ralbevia.connections.adminui.connectionsmodel.service.CommunitiesModelService;
import de.ralbevia.connections.adminui.connectionsmodel.service.ProfilesModelService;
import de.ralbevia.connections.adminui.shared.SimpleCommand;
import de.ralbevia.connections.adminui.shared.to.CommunityBookmarkTO;
import de.ralbevia.connections.adminui.shared.to.CommunityTO;
import de.ralbevia.connections.adminui.shared.to.CommunityWidgetTO;
import de.ralbevia.connections.adminui.shared.to.LDAPGroupTO;
import de.ralbevia.connections.adminui.shared.to.MemberTO;
import de.ralbevia.connections.adminui.shared.to.TagTO;
import de.ralbevia.connections.adminui.shared.to.communities.CommunityEventCommentTO;
import de.ralbevia.connections.adminui.shared.to.communities.CommunityEventInfoTO;
import de.ralbevia.connections.adminui.shared.to.communities.CommunityEventInstanceTO;
import de.ralbevia.connections.adminui.shared.to.communities.CommunityEventTO;
import de.ralbevia.connections.adminui.shared.to.communities.CommunityRichContentTO;
import de.ralbevia.connections.adminui.shared.to.communities.CommunityStatusUpdateTO;
import de.ralbevia.connections.adminui.shared.utils.Utils;
import de.ralbevia.connections.adminui.utils.impersonation.CommunitiesImpersonationHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import net.sf.json.JSONSerializer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xpath.XPathAPI;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class CommunitiesRestService extends RestService {
	/**
	 * Server error code searched for in the body of a failed widget post; addCommunityWidget puts
	 * it at the start of its exception message, so callers can tell a duplicate widget from other
	 * failures by that prefix.
	 */
	public static final String ERROR_COMMUNITYWIDGET_DUPLICATION = "CLFWZ0019E";

	/**
	 * Shared formatter for every timestamp sent to the server; the 'Z' is a quoted literal, not a
	 * zone pattern, so the output only means UTC because the static block pins the zone. Epoch
	 * millisecond 0, for example, formats as 1970-01-01T00:00:00.000Z.
	 */
	private static final SimpleDateFormat CONNECTIONS_DATE_FORMATTER = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
	static {
		// Without GMT the formatter would print local wall-clock time while still appending the
		// literal Z, shifting every event time by the JVM's offset.
		CONNECTIONS_DATE_FORMATTER.setTimeZone(TimeZone.getTimeZone("GMT"));
	}

	/**
	 * Created per instance from getClass(), so a subclass logs under its own class name.
	 */
	protected Log log = LogFactory.getLog(getClass());
	/**
	 * Used after REST calls for data they do not return: reloading a created community, looking up
	 * groups in the database, and storing widget item sets.
	 */
	protected CommunitiesModelService communitiesModelService;

	/**
	 * Connection data and the profiles service go to RestService; only the communities service is
	 * kept here.
	 */
	public CommunitiesRestService(String restURL, String username, String password,
			ProfilesModelService profilesModelService, CommunitiesModelService communitiesModelService) throws Exception {
		super(restURL, username, password,profilesModelService);
		this.communitiesModelService = communitiesModelService;
	}

	private String deleteStatusUpdateNotImplemented(String updateUuid, boolean community) {
		return null;
	}
	
	public String followCommunity(MemberTO m, String communityUuid) {
		return "Not implemented.";
	}

	/**
	 * Returns an empty string on success or a readable error text and does not throw; the REST
	 * user must resolve to a profile before any request is sent.
	 */
	public String deleteCommunity(final CommunityTO c) {
		String returned = "";
		try {
			MemberTO user = getRESTUser();
			if (user == null) {
				return "The REST-USer could not be retrieved from the Profiles database. Please make sure the REST-User is an active Connections user.";
			}
			// The command is built and executed at once on this thread; its inner catch turns
			// request failures into text, so the outer catch only sees failures from getRESTUser
			// or from building the command.
			SimpleCommand command = new SimpleCommand() {
				@Override
				public String execute() {
					String url = getServer() + UrlGetter.getCommunityUrl(c.getCommunityID());
					try {
						HttpRESTResponse ret = delete(url);
						// A community already flagged as deleted counts as success whatever the
						// server answers; otherwise any status up to 204, such as 200 or 204, is
						// success, and 404 is reported as an error.
						if (c.isDeleted() || ret.getStatus() <= 204) {
							return ""; // everything ok
						} else {
							return "Could not delete community ' " + c + "'. Server response: " + ret;
						}
					} catch (Exception e) {
						log.error(e.getMessage(), e);
						return "Unexpected Exception while deleting community: " + e.getMessage();
					}
				}
			};
			returned = command.execute();
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			return ("An unexpected exception occurred while trying to delete Community '" + c + "': " + e.getMessage());
		}
		return returned;
	}

	/**
	 * Builds the Atom entry used both to create (addSubcommunityInfo false) and to update (true) a
	 * community. Tags become plain category elements holding only a term, next to the fixed
	 * community category. Start page and theme are written only when present, and the theme is
	 * also left out when it is default.
	 */
	private static Element createCommunityEntry(CommunityTO c, boolean addSubcommunityInfo) {
		Document doc = XMLParsingClass.createEmptyDocumnet();
		Element entry = XMLParsingClass.createElement (doc, "entry",doc);
		entry.setAttribute("xmlns", "http://www.w3.org/2005/Atom");
		entry.setAttribute("xmlns:app", "http://www.w3.org/2007/app");
		entry.setAttribute("xmlns:snx", "http://www.ibm.com/xmlns/prod/sn");
		Element title = XMLParsingClass.createElement (entry, "title",doc);
		title.setAttribute("type", "text");
		title.setTextContent(c.getName());
		Element summary = XMLParsingClass.createElement (entry, "content",doc);
		summary.setAttribute("type", "html");
		summary.setTextContent(c.getDescription());
		Element cat = XMLParsingClass.createElement (entry, "category",doc);
		cat.setAttribute("term", "community");
		cat.setAttribute("scheme", "http://www.ibm.com/xmlns/prod/sn/type");
		// getTags() must not be null here; the convenience overload of createCommunity supplies a
		// fresh list for this reason.
		for (TagTO t : c.getTags()) {
			Element tag = XMLParsingClass.createElement (entry, "category",doc);
			tag.setAttribute("term", t.getName());
		}
		
		Element ext = XMLParsingClass.createElement (entry, "snx:isExternal",doc);
		ext.setTextContent(c.isExternal()+"");
		
		// The parent link is written only on update; on create the parent is passed through the
		// POST URL instead.
		if (c.isSubcommunity() && addSubcommunityInfo) {
			Element link = XMLParsingClass.createElement (entry, "link",doc);
			link.setAttribute("rel", "http://www.ibm.com/xmlns/prod/sn/parentcommunity");
			link.setAttribute("type", "application/atom+xml");
			link.setAttribute("href", "http://test.de/communities/service/html/communitystart?communityUuid="+c.getParentUUID());
		}
			
		Element type = XMLParsingClass.createElement (entry, "snx:communityType",doc);
		// External communities are always sent as private, overriding any stored type, and a
		// missing type also falls back to private.
		if (c.getType() == null || c.isExternal()) {
			type.setTextContent("private");
		}
		else {
			type.setTextContent(c.getType());
		}
		
		Element listWhenRestricted = XMLParsingClass.createElement (entry, "snx:listWhenRestricted",doc);
		listWhenRestricted.setTextContent(c.isListWhenPrivate()+"");
		Element pre = XMLParsingClass.createElement (entry, "snx:preModeration",doc);
		pre.setTextContent(c.isPreModeration()+"");
		Element post = XMLParsingClass.createElement (entry, "snx:postModeration",doc);
		post.setTextContent(c.isPostModeration()+"");
		if (c.getCommunityStartPage() != null && !c.getCommunityStartPage().isEmpty()) {
			Element start = XMLParsingClass.createElement (entry, "snx:communityStartPage",doc);
			start.setTextContent(c.getCommunityStartPage());
		}
		
		// The theme uuid is sent as an attribute, not as text content.
		if (c.getCommunityTheme() != null && !c.getCommunityTheme().isEmpty() && !c.getCommunityTheme().equals("default")) {
			Element theme = XMLParsingClass.createElement (entry, "snx:communityTheme",doc);
			theme.setAttribute("snx:uuid", c.getCommunityTheme());
		}

		return entry;
	}

	/**
	 * Posts a new community and returns it as reloaded from the model service, or null on an error
	 * status other than 409. With override409 a name clash is resolved by appending 1 and retrying
	 * recursively, so Team becomes Team1, then Team11, until the server accepts it; without it the
	 * clash becomes an exception. Exceptions are logged and rethrown.
	 */
	public CommunityTO createCommunity(CommunityTO c, String parentCommunityUuid, boolean override409) throws Exception {
		log.trace("entering(" + c + ")");
		try {
			// false keeps the parent link out of the body because parentCommunityUuid already
			// selects the POST URL.
			Element entry = createCommunityEntry(c, false);
			String community = XMLParsingClass.nodeToString(entry);
			log.trace("Community XML: " + community);
			String urlBase = getServer() + UrlGetter.postCommunityUrl(parentCommunityUuid);
			HttpRESTResponse ret = post(urlBase, getApplicationAtomXmlHeader(), community, HttpRESTResponse.RETURN_IN_STRING);
			// Only 200 and 201 pass; 409 is treated as a name clash.
			if (ret.getStatus() > 201) {
				if (ret.getStatus() == 409) {
					if (override409) {
						// The rename is made on the caller's object, so the caller sees the
						// changed name even though a reloaded copy is returned.
						c.setName(c.getName() + "1");
						return createCommunity(c, parentCommunityUuid, true);
					} else {
						throw new Exception("There already exists a public community with the name '" + c.getName() + "'. Please choose another name.");
					}
				} else {
					log.info("create returned " + ret);
					return null;
				}

			}
			// The new community's uuid is everything after the last '=' of the Location header, so
			// a location ending in communityUuid=abc gives abc, and the full record is then loaded
			// by that uuid.
			String location = ret.getLocation();
			log.trace("Location: " + location);

			c = communitiesModelService.getCommunity("communityUuid", location.substring(location.lastIndexOf('=') + 1));
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			throw e;
		}
		log.trace("leaving createCommunity - " + c);
		return c;
	}
	/**
	 * Convenience overload that wraps title, content and plain tag strings in a CommunityTO, using
	 * each tag string as both arguments of TagTO, and always renames on a name clash.
	 */
	public CommunityTO createCommunity(String title, String content, String parentCommunityUuid, List<String> tags) throws Exception {
		log.trace("entering createCommunity(" + title + ", "+content+")");
		CommunityTO c = new CommunityTO();
		c.setName(title);
		c.setDescription(content);
		c.setTags(new ArrayList<TagTO>());
		for (String tag : tags)
			c.getTags().add(new TagTO(tag, tag));
		return createCommunity(c, parentCommunityUuid, true);
	}
	/**
	 * Adds tags by fetching the community's Atom entry, splicing new category elements in as raw
	 * text, and putting the whole entry back. Returns an empty string on success and an error text
	 * otherwise; exceptions are caught and turned into messages.
	 */
	public String addTagsToCommunity(CommunityTO c, List<TagTO> tags) {
		log.trace("entering(" + c + ", " + tags + ")");
		String result = "";
		try {
			MemberTO user = getRESTUser();
			if (user == null) {
				return "Could not find the REST-User";
			}
			String document = getTagsFeed(c.getCommunityID());
			log.trace("original document : " + document);
			// The splice needs at least one closing category tag as an anchor, so a null, empty or
			// anchor-less document is reported instead; a null document yields "Document could not
			// be retrieved. Error code is null".
			if (document == null || document.equals("") || document.contains("</category>") == false) {
				if (document == null) {
					result = "Document could not be retrieved. ";
				}
				result += "Error code is " + document;
			} else { // everything ok
				// idx points just past the last closing category tag, so new tags follow the
				// existing ones; in <category term="a"></category><title/> the split falls between
				// </category> and <title/>.
				int idx = document.lastIndexOf("</category>") + "</category>".length();
				String start = document.substring(0, idx);
				String end = document.substring(idx);
				String newTags = "";
				for (TagTO tag : tags) {
					// Each tag becomes an empty category with only a term attribute, the same
					// shape createCommunityEntry uses for tags.
					newTags += "<category term=\"" + tag.getName() + "\"></category>";
				}
				String xml = start + newTags + end;

				log.trace("new document : " + xml);
				// putTagsFeed returns an empty string on success, so only a failure message is
				// appended to result.
				String success = putTagsFeed(xml, c.getCommunityID());
				if (!success.isEmpty())
					result += success;
			}

		} catch (RuntimeException re) {
			log.error(re.getMessage(), re);
			result = re.getMessage() != null ? re.getMessage() : re.toString();
			// This message form is rewritten into a hint naming the unavailable resource: the name
			// is the text after the last colon, skipping the colon and the following space, so
			// "mBean could not be found: X" gives X.
			if(result.contains("mBean could not be found:")){
				int idx = re.getMessage().lastIndexOf(":");
				String bean = re.getMessage().substring(idx+2);
				result = "Your request could not be processed because an IBM Connections system resource is not available. A possible cause could be that an IBM "
						+ " Connections feature is down. The object that could not be accessed is: "+bean;
			}
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			result = e.getMessage();
		}
		log.trace("leaving (" + result + ")");
		return result;
	}

	/**
	 * Posts one membership entry per group and collects per-group errors as fragments ending in
	 * <br>. A group that cannot be resolved is skipped with a message. A 409 answer ends the whole
	 * call with an empty string, so groups after it are not posted and errors gathered so far are
	 * not returned. An exception returns a single error text.
	 */
	public String addGroupToCommunity(List<MemberTO> groups, CommunityTO community) {
		log.trace("entering(" + groups + ", " + community + ")");
		String ret = "";
		try {
			for (MemberTO group : groups) {
				LDAPGroupTO g = getConnectionsIDForGroup(group);
				if (g == null) {
					ret += "Could not find a User-ID for group " + group + ".<br>";
				}  else {
					log.trace("Repository id: " + g.getRepositoryId());
					// A fresh document per group keeps each entry separate; the entry carries the
					// group's uid, its name and the group category.
					Element e = createGroupElementForMembersFeed(g, XMLParsingClass.createEmptyDocumnet());
					List<String[]> headers = new ArrayList<String[]>();
					headers.add(new String[] { "Content-Type", "application/atom+xml" });
					String urlString = getServer() + UrlGetter.getCommunitMembersUrl(community.getCommunityID());
					HttpRESTResponse result = post(urlString, headers, XMLParsingClass.nodeToString(e), HttpRESTResponse.RETURN_IN_STRING);
					log.trace("Result: " + result);
					int status = result.getStatus();
					if (status == 409) {
						log.info("Group " + group + " is already a member of community " + community);
						return "";
					}
					// Only 200 and 201 count as success here.
					if (status < 200 || status > 201) {
						ret += "Could not POST group " + group + ". Server response: " + status;
					}
				}
			}
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			return "Could not add " + groups + " to community " + community + ": " + e.getMessage();
		}
		log.trace("leaving (" + ret + ")");
		return ret;
	}

	/**
	 * Resolves a group to its ids by trying three sources in order: ids already on the MemberTO,
	 * the communities database looked up by name, and a REST name search. The REST search must
	 * yield exactly one item; zero or several matches, a bad status or any exception give null.
	 */
	private LDAPGroupTO getConnectionsIDForGroup(MemberTO group) {
		log.trace("entering(" + group + ")");
		LDAPGroupTO ret = null;
		try {
			// A preloaded group carries its member id as uid and its uuid as repository id, so no
			// lookup is needed.
			if (group.getMemberId() != null && !group.getMemberId().isEmpty()) {
				ret = new LDAPGroupTO();
				ret.setRepositoryId(group.getUuid());
				ret.setName(group.getName());
				ret.setUid(group.getMemberId());
				log.trace("Already preloaded: " + ret.getRepositoryId());
				return ret;
			} else {
				log.trace("Was not preloaded. Try DB.");
			}
			ret = communitiesModelService.getGroupFromDB(group.getName());
			if (ret != null) {
				log.trace("Found in Community-DB: " + ret.getRepositoryId());
				return ret;
			} else {
				log.trace("Was not in Community-DB. Try URL.");
			}
			String urlString = getServer() + UrlGetter.getCommunitiesGroupIdFromNameFragmentUrl(group.getName(), 2);
			HttpRESTResponse resp = get(urlString, null, HttpRESTResponse.RETURN_IN_STRING);
			int status = resp.getStatus();
			if (status > 201) {
				log.error("Could not execute REST call: status code = " + status + " - " + resp.getStringResponse());
				return null;
			} else {
				log.trace("Successfully sent REST command.");
				String jsonContent = resp.getStringResponse();

				// strip the leading two characters and everything from the last '*' on:
				String jsonString = jsonContent.substring(2, jsonContent.lastIndexOf('*'));
				// this, i can parse as JSON
				JSONObject json = (JSONObject) JSONSerializer.toJSON(jsonString);

				// A result that is not a JSON object fails the cast above and ends in the catch,
				// returning null; this check covers a null result.
				if (json == null) {
					throw new Exception("JsonString " + jsonString + "is not an object.");
				}
				JSONArray array = json.getJSONArray("items");
				// Several matches are treated as ambiguous rather than picking one.
				if (array.size() > 1) {
					log.info("Found more than one possible group match for name " + group.getName());
					return null;
				}
				if (array.size() == 0) {
					log.info("REST call did not return a match for name " + group.getName());
					return null;
				}
				JSONObject g = (JSONObject) array.get(0);
				ret = new LDAPGroupTO();
				ret.setName(g.getString("name"));
				// The userid field fills both the repository id and the uid, unlike the preloaded
				// case where they come from different fields.
				ret.setRepositoryId(g.getString("userid"));
				ret.setUid(g.getString("userid"));
				ret.setDescription(g.getString("description"));
			}
		} catch (Exception e) {
			// Every failure, including a cast or missing-key error while reading the JSON, is
			// logged and reported to callers as an unresolved group.
			log.error(e);
			return null;
		}
		log.trace("leaving (" + ret + ")");
		return ret;
	}

	/**
	 * Fetches the community's Atom entry as a string; only status 200 returns it, and any other
	 * status or exception gives null, which addTagsToCommunity reports.
	 */
	private String getTagsFeed(String cid) {
		log.trace("Entering getTagsFeed(" + cid + ")");
		try {
			String urlBase = getServer() + (UrlGetter.getCommunityUrl(cid));
			HttpRESTResponse response = get(urlBase.toString(), null, HttpRESTResponse.RETURN_IN_STRING);
			if (response.getStatus() == 200) {
				return response.getStringResponse();
			} else {
				log.warn("Could not retrieve tags feed for Community'" + cid + "'. Server response: " + response);
			}
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
		return null;
	}

	/**
	 * PUTs the edited entry back to the same community URL it was read from; returns an empty
	 * string for 200 or 201 and an error text otherwise, so callers test for emptiness.
	 */
	private String putTagsFeed(String feed, String cid) {
		log.trace("Entering putTagsFeed(" + feed + ", " + cid + ")");
		try {
			String urlBase = getServer() + (UrlGetter.getCommunityUrl(cid));
			HttpRESTResponse ret = put(urlBase.toString(), null, feed, HttpRESTResponse.RETURN_IN_STRING);
			int status = ret.getStatus();
			if (status < 200 || status > 201) {
				log.info("Could not post: " + status);
				return "Could not update the tags: " + ret;
			}
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			return "An unexpected exception occurred while updating the tags: " + e.getMessage();
		}
		log.trace("Leaving putTagsFeed()");
		return "";
	}

	/**
	 * Resolves each group as addGroupToCommunity does and deletes its membership by the group's
	 * uid. Every group is attempted, statuses up to 204 count as success, and errors are joined
	 * with <br>.
	 */
	public String removeGroupsFromCommunity(List<MemberTO> groups, CommunityTO community) {
		log.trace("entering(" + groups + ", " + community + ")");
		String ret = "";
		try {
			for (MemberTO group : groups) {
				LDAPGroupTO g = getConnectionsIDForGroup(group);
				if (g == null) {
					ret += "Could not find a User-ID for group " + group + ".<br>";
				} else {
					String urlString = getServer() + UrlGetter.getCommunitMembersDeleteUrl(community.getCommunityID(), g.getUid());
					HttpRESTResponse response = delete(urlString);
					log.info("Return:" + response);
					if (response.getStatus() > 204) {
						ret += "Could not delete group '" + group + "'.<br>";
					}
				}
			}

		} catch (Exception e) {
			log.error(e);
			return "Could not remove " + groups + " to community " + community + ": " + e.getMessage();
		}
		log.trace("leaving (" + ret + ")");
		return ret;
	}

	/**
	 * Builds a membership entry for a group inside the given document: the uid goes into
	 * snx:userid under contributor, next to the name, and the category marks the member as a
	 * group.
	 */
	private static Element createGroupElementForMembersFeed(LDAPGroupTO group, Document doc) {
		Element entry = XMLParsingClass.createElement (doc, "entry",doc);
		entry.setAttribute("xmlns", "http://www.w3.org/2005/Atom");
		entry.setAttribute("xmlns:snx", "http://www.ibm.com/xmlns/prod/sn");
		Element contributor = XMLParsingClass.createElement (entry, "contributor",doc);
		Element userId = XMLParsingClass.createElement (contributor, "snx:userid",doc);
		userId.setTextContent(group.getUid());
		Element name = XMLParsingClass.createElement (contributor, "name",doc);
		name.setTextContent(group.getName());

		Element category = XMLParsingClass.createElement (entry, "category" ,doc);
		category.setAttribute("scheme", "http://www.ibm.com/xmlns/prod/sn/type");
		category.setAttribute("term", "group");
		return entry;
	}

	/**
	 * Adds a widget and returns its instance id. For a rich content widget it then initialises the
	 * widget's library, creates an empty first page and stores the page reference in the widget's
	 * item set. Failures before the item-set step throw; a failure in that last step returns null,
	 * although the widget and page already exist.
	 */
	public String addCommunityWidget(CommunityWidgetTO widget, String uuidPreviousWidget, CommunityTO community) throws Exception {
		log.trace("entering(" + widget + "," + uuidPreviousWidget + "," + community + ")");
		// Widget URLs are keyed by the community's uid, while the rich content URLs below use
		// getCommunityID().
		String urlString = getServer() + UrlGetter.getCommunityWidgetsUrl(community.getUid(), "");
		List<String[]> headers = getApplicationAtomXmlHeader();
		Element entry = createWidgetEntry(widget, uuidPreviousWidget);
		// suppress403 is set only for this post and cleared right after, so the later requests in
		// this method run with it off.
		suppress403 = true;
		HttpRESTResponse resp = post(urlString, headers, XMLParsingClass.nodeToString(entry), HttpRESTResponse.RETURN_IN_DOCUMENT);
		suppress403 = false;
		if (resp.getStatus() > 204) {
			// A duplicate is recognised by the server error code anywhere in the string response,
			// giving an exception that starts with that code.
			if (resp.getStringResponse() != null && resp.getStringResponse().contains(ERROR_COMMUNITYWIDGET_DUPLICATION)) {
				throw new Exception(ERROR_COMMUNITYWIDGET_DUPLICATION + ": There is already a widget instance of type " + widget);
			} else {
				throw new Exception("Could not post widget " + widget + ": " + resp);
			}
		}
		// contains widgetInstanceId if everythign is ok
		Node widgetInstanceId = XPathAPI.selectSingleNode(getDoc(), "/entry/widgetInstanceId");
		// The lookup reads getDoc() right after the RETURN_IN_DOCUMENT post; a missing
		// widgetInstanceId node is an error even when the status passed.
		if (widgetInstanceId == null) {
			throw new Exception("Could not find node 'widgetInstanceId' in server return " + XMLParsingClass.nodeToString(getDoc()));
		}
		log.trace("returned: " + widgetInstanceId.getTextContent());
		log.trace(resp);
		String ret = widgetInstanceId.getTextContent();

		// rich content needs some initialization
		if (widget.getType() == 19) {
			// The library is set up before any page is created; the two
			// postCommunityRichContentWidgetContent calls differ only in their last argument, true
			// here and false for the page.
			urlString = getServer() + UrlGetter.postCommunityRichContentWidgetContent(community.getCommunityID(), null, true);
			String content = createInitializeRichContent(community.getUid());
			resp = post(urlString, headers, content, HttpRESTResponse.RETURN_IN_DOCUMENT);
			String additionalMessage = "";
			boolean isError = true;
			// 201 and 409 both let the flow continue; 401 and 403 add configuration hints to the
			// message, and any other status, such as 500, throws without a hint.
			switch (resp.getStatus()) {
			case 401:
				additionalMessage = ". Please make sure you have activated 'Formbased Authentication' in "
						+ Utils.createViewHref("MainWindow.Preferences.InstallationType", "");
				break;
			case 403:
				additionalMessage = ". Please make sure that your REST RunAs User has the 'admin' role in the Connections applications Common, RichTextEditors, and WidgetContainer";
				break;
			case 409: // things exist already
			case 201: // everything ok
				isError = false;
				break;
			}

			if (isError) {
				log.error("Rich content widget: could not be initialized: " + resp);
				throw new Exception("Rich content widget: widget was added but the library not initialized" + additionalMessage);
			}
			urlString = getServer() + UrlGetter.postCommunityRichContentWidgetContent(community.getCommunityID(), null, false);
			CommunityRichContentTO newPage = new CommunityRichContentTO();
			// The page name joins the community uid, the text New Page and the current millisecond
			// count, so repeat calls produce distinct names; it is also written into the widget's
			// wikicommunity item below.
			String newPageName = community.getUid() + "New Page" + System.currentTimeMillis();
			newPage.setName(newPageName);

			// The page body is an empty div preceded by an entity declaration block;
			// createRichtextContent stores it as text content.
			String xhtml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><!DOCTYPE html [<!ENTITY amp \"&#38;#38;\"><!ENTITY lt \"&#60;#60;\"><!ENTITY gt \"&#62;#62;\">"
					+ "<!ENTITY nbsp \"&#160;\"><!ENTITY apos \"&#39;\"><!ENTITY quot \"&#34;\">]>" + "<div></div>";
			entry = createRichtextContent(xhtml, newPage);
			resp = post(urlString, headers, XMLParsingClass.nodeToString(entry), HttpRESTResponse.RETURN_IN_DOCUMENT);
			// Only 201 counts as a created page here.
			if (resp.getStatus() != 201) { // 201 = OK
				log.error("Rich content widget: no content creation: " + resp);
				throw new Exception("Rich content widget: widget was initialized but no content was created.");
			}
			// .. and then update the instance data of the widget:
			List<String> location = resp.getHeaders().get("ETag");
			// When the ETag list has no value, the item-set update is skipped and the instance id
			// is returned as is.
			if (!location.isEmpty()) {
				// the ETag value starts with <pageId>:
				String etag = location.get(0);
				// we just take the pageId.
				String[] split = etag.split(":");
				// The page id is the text before the first colon, so a value abc:1 gives abc, and
				// a value without a colon is used whole.
				String pageId = split[0];

				// wikicommunity ties the widget to its page through a label built from the
				// community uid plus the page id and name; RTEWState marks the widget as
				// initialised.
				String wikicommunity = "{\"wikilabel\":\"conn-rte#" + community.getUid() + "\",\"pageId\":\"" + pageId + "\",\"pageName\":\"" + newPageName
						+ "\"}";
				String RTEWState = "{\"RTEWState\":\"initialized\"}";

				// The update object is filled by widget.copy into a new CommunityWidgetTO and
				// given the instance id the server returned above.
				CommunityWidgetTO update = (CommunityWidgetTO) widget.copy(new CommunityWidgetTO(), false);
				update.setUid(ret);
				update.getItemSet().put("wikicommunity", wikicommunity);
				update.getItemSet().put("RTEWState", RTEWState);
				try {
					communitiesModelService.setCommunityWidgetItemSet(community.getUid(), update);
				} catch (Exception e) {
					log.error(e.getMessage(), e);
					return null;
				}
			}
		}
		return ret;
	}

	/**
	 * Builds the library-initialisation entry as a fixed string; the community uuid is inserted
	 * only into the title, between app and rte, and the reader role is fixed.
	 */
	private static String createInitializeRichContent(String communityUuid) {
		String ret = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><entry xmlns=\"http://www.w3.org/2005/Atom\"><category term=\"communityAppFiles\" label=\"communityAppFiles\" scheme=\"tag:ibm.com,2006:td/type\"/>"
				+ "<title type=\"text\">app" + communityUuid + "rte</title><summary type=\"text\"/><content type=\"application/atom+xml\"/>"
				+ "<applibrarymemberrole xmlns=\"urn:ibm.com/td\" role=\"reader\"/></entry>";
		return ret;
	}

	/**
	 * Deletes one widget instance by community uid and widget uid. Statuses up to 204 return an
	 * empty string; if delete itself throws, resp is still null and the message shows null for it.
	 */
	public String deleteCommunityWidget(CommunityWidgetTO widget, CommunityTO community) {
		log.trace("entering(" + widget + "," + community + ")");
		String urlString = getServer() + UrlGetter.getCommunityWidgetsUrl(community.getUid(), widget.getUid());
		HttpRESTResponse resp = null;
		try {
			resp = delete(urlString);
			if (resp.getStatus() <= 204) { // 204 = no content. Means it was successful.
				return "";
			} else {
				return "Could not delete widget: " + resp;
			}
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			return "Could not delete widget: " + resp + " - " + e.getMessage();
		}
	}

	/**
	 * Builds the widget entry: optional custom title, fixed widget category, definition id,
	 * instance id, location, optional predecessor, and one widgetProperty per item-set key.
	 */
	private static Element createWidgetEntry(CommunityWidgetTO widget, String uuidPreviousWidget) {
		Document doc = XMLParsingClass.createEmptyDocumnet();
		Element entry = XMLParsingClass.createElement (doc, "entry",doc);
		entry.setAttribute("xmlns", "http://www.w3.org/2005/Atom");
		entry.setAttribute("xmlns:snx", "http://www.ibm.com/xmlns/prod/sn");
		// <snx:customTitle>Lotus User Registry</snx:customTitle>
		if (widget.getName() != null && !widget.getName().isEmpty()) {
			Element title = XMLParsingClass.createElement (entry, "snx:customTitle",doc);
			title.setTextContent(widget.getName());
		}

		Element cat = XMLParsingClass.createElement (entry, "category",doc);
		cat.setAttribute("term", "widget");
		cat.setAttribute("scheme", "http://www.ibm.com/xmlns/prod/sn/type");

		String defId = widget.getDefId();
		Element elDef = XMLParsingClass.createElement (entry, "snx:widgetDefId",doc);
		elDef.setTextContent(defId);

		Element instanceId = XMLParsingClass.createElement (entry, "snx:widgetInstanceId",doc);
		instanceId.setTextContent(widget.getUid());

		Element loc = XMLParsingClass.createElement (entry, "snx:location",doc);
		loc.setTextContent(widget.getLocation());

		// A null predecessor leaves the element out entirely rather than sending it empty.
		if (uuidPreviousWidget != null) {
			Element prev = XMLParsingClass.createElement (entry, "snx:previousWidgetInstanceId",doc);
			prev.setTextContent(uuidPreviousWidget);
		}

		// rich text has hardcoded instance data.

		for (String name : widget.getItemSet().keySet()) {
			// For type 19 only widgetTitle is sent; its other items are written later by
			// addCommunityWidget through the model service, once the page exists.
			if (widget.getType() == 19 && !"widgetTitle".equals(name))
				continue;
			Element prop = XMLParsingClass.createElement (entry, "snx:widgetProperty",doc);
			prop.setAttribute("key", name);
			prop.setTextContent(widget.getItemSet().get(name));
		}
		return entry;
	}

	/**
	 * Posts a bookmark, or a feed when its type is 1, which also selects a different URL. Returns
	 * an empty string only for 201, a duplicate notice for 409, and an error text for any other
	 * status or exception.
	 */
	public String addBookmarkToCommunity(CommunityBookmarkTO bm, CommunityTO community) {
		log.trace("entering(" + bm + "," + community + ")");
		String urlString = getServer() + UrlGetter.postCommunityBookmarkUrl(community.getUid(), bm.getType() == 1);
		List<String[]> headers = getApplicationAtomXmlHeader();
		Element entry = createCommunityBookmarkEntry(bm);
		try {
			HttpRESTResponse resp = post(urlString, headers, XMLParsingClass.nodeToString(entry), HttpRESTResponse.RETURN_IN_STRING);
			if (resp.getStatus() == 409) {
				return "Response 409: URL '" + bm.getUrl() + "' has already been bookmarked / saved as a feed in this community!";
			} else if (resp.getStatus() == 201) {
				return "";
			} else {
				return "Unexpected status code returned: " + resp;
			}
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			return "Could not add bookmark " + bm + " to community " + community + ": " + e.getMessage();
		}
	}

	/**
	 * Type 1 is written as a feed and any other type as a bookmark; type 2 also gets the important
	 * flag category.
	 */
	private static Element createCommunityBookmarkEntry(CommunityBookmarkTO bm) {
		Document doc = XMLParsingClass.createEmptyDocumnet();
		Element entry = XMLParsingClass.createElement (doc, "entry",doc);
		entry.setAttribute("xmlns", "http://www.w3.org/2005/Atom");

		Element type = XMLParsingClass.createElement (entry, "category",doc);
		type.setAttribute("term", bm.getType() == 1 ? "feed" : "bookmark");
		type.setAttribute("scheme", "http://www.ibm.com/xmlns/prod/sn/type");

		Element title = XMLParsingClass.createElement (entry, "title",doc);
		title.setAttribute("type", "text");
		title.setTextContent(bm.getName());

		Element link = XMLParsingClass.createElement (entry, "link",doc);
		link.setAttribute("href", bm.getUrl());

		Element content = XMLParsingClass.createElement (entry, "content",doc);
		content.setAttribute("type", "html");
		content.setTextContent(bm.getDescription());

		String tagslist = bm.getTagsList();
		if (tagslist != null && !tagslist.isEmpty()) {
			// Tags are split on commas without trimming, so "a, b" yields the terms "a" and " b",
			// and "a,,b" yields an empty middle term.
			String[] tags = tagslist.split(",");
			for (String t : tags) {
				Element tag = XMLParsingClass.createElement (entry, "category",doc);
				tag.setAttribute("term", t);
			}
		}
		if (bm.getType() == 2) {
			Element imp = XMLParsingClass.createElement (entry, "category",doc);
			imp.setAttribute("term", "important");
			imp.setAttribute("scheme", "http://www.ibm.com/xmlns/prod/sn/flags");
		}

		return entry;
	}

	/**
	 * Posts a new calendar event and returns a new CommunityEventTO holding only the given name
	 * and the uuid the server assigned. The impersonation helper receives the event and the header
	 * list before the post; any status other than 201 throws.
	 */
	public CommunityEventTO addEventToCommunity(String communityUuid, CommunityEventTO event,
			CommunitiesImpersonationHelper impersonationHelper) throws Exception {
		log.trace("entering(" + event + ")");
		String urlString = getServer() + UrlGetter.postCommunityEventUrl(communityUuid);
		List<String[]> headers = getApplicationAtomXmlHeader();
		impersonationHelper.manageImpersonation(event, headers);
		Element entry = createCommunityEventEntry(event);
		HttpRESTResponse resp = post(urlString, headers, XMLParsingClass.nodeToString(entry), HttpRESTResponse.RETURN_IN_DOCUMENT);
		if (resp.getStatus() != 201) {
			throw new Exception("Could not post event " + event + ": " + resp);
		}

		// The uuid is read from the document parsed from this post's response.
		String eventUuid = XPathAPI.selectSingleNode(getDoc(), "/entry/eventUuid").getTextContent();
		CommunityEventTO ret = new CommunityEventTO();
		ret.setName(event.getName());
		ret.setUid(eventUuid);
		log.trace("leaving(" + eventUuid + ")");
		return ret;
	}

	/**
	 * Posts a plain-text comment on one event instance; returns an empty string on 201 and throws
	 * otherwise.
	 */
	public String createCommunityEventComment(String eventInstanceUuid, CommunityEventCommentTO comment,
			CommunitiesImpersonationHelper impersonationHelper) throws Exception {
		log.trace("entering(" + eventInstanceUuid + "," + comment + ")");
		String urlString = getServer() + UrlGetter.postCommunityEventCommentUrl(eventInstanceUuid);
		List<String[]> headers = getApplicationAtomXmlHeader();
		impersonationHelper.manageImpersonation(comment, headers);
		Element entry = createCommunityEventCommentEntry(comment);
		HttpRESTResponse resp = post(urlString, headers, XMLParsingClass.nodeToString(entry), HttpRESTResponse.RETURN_IN_DOCUMENT);
		if (resp.getStatus() != 201) {
			throw new Exception("Could not post comment " + comment + ": " + resp);
		}
		return "";
	}

	/**
	 * Only the comment description is sent, as text content, under the comment category.
	 */
	private static Element createCommunityEventCommentEntry(CommunityEventCommentTO comment) {
		Document doc = XMLParsingClass.createEmptyDocumnet();
		Element entry = XMLParsingClass.createElement (doc, "entry",doc);
		entry.setAttribute("xmlns", "http://www.w3.org/2005/Atom");
		entry.setAttribute("xmlns:snx", "http://www.ibm.com/xmlns/prod/sn");

		Element com = XMLParsingClass.createElement (entry, "category",doc);
		com.setAttribute("term", "comment");
		com.setAttribute("scheme", "http://www.ibm.com/xmlns/prod/sn/type");

		Element content = XMLParsingClass.createElement (entry, "content",doc);
		content.setAttribute("type", "text");
		content.setTextContent(comment.getDescription());
		return entry;
	}

	/**
	 * Sends only the fields that differ between instance and targetInstance, addressed by the
	 * target's uid. Returns an empty string on 200 and an error text otherwise; exceptions are
	 * caught.
	 */
	public String updateEventInstance(CommunityEventInstanceTO targetInstance, CommunityEventInstanceTO instance) {
		log.trace("entering(" + targetInstance + "," + instance + ")");
		String urlString = getServer() + UrlGetter.putDeleteEventInstance(targetInstance.getUid());
		List<String[]> headers = getApplicationAtomXmlHeader();
		Element entry = createCommunityEventInstanceEntry(targetInstance, instance);
		try {
			HttpRESTResponse resp = put(urlString, headers, XMLParsingClass.nodeToString(entry), HttpRESTResponse.RETURN_IN_DOCUMENT);
			if (resp.getStatus() != 200) {
				return "Could not update event instance: " + resp;
			}
			log.trace("leaving");
			return "";
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			return "Could not update event instance: " + e.getMessage();
		}
	}

	/**
	 * PUTs the full community entry, including the parent link for subcommunities, and returns an
	 * empty string on 200 or an error text otherwise; request exceptions propagate.
	 */
	public String updateCommunity(CommunityTO community) throws Exception {
		log.trace("entering(" + community + ")");
		String urlString = UrlGetter.getCommunityUrl(community.getUid());
		Element entry = createCommunityEntry(community, true);
		List<String[]> headers = getApplicationAtomXmlHeader();
		HttpRESTResponse resp = put(urlString, headers, XMLParsingClass.nodeToString(entry), HttpRESTResponse.RETURN_IN_STRING);
		if (resp.getStatus() != 200) {
			return "could not update community " + community + ": " + resp;
		}
		return "";
	}

	/**
	 * Builds a partial update: the id names the target instance, and content, location and dates
	 * appear only when they changed.
	 */
	private static Element createCommunityEventInstanceEntry(CommunityEventInstanceTO targetInstance, CommunityEventInstanceTO instance) {
		Document doc = XMLParsingClass.createEmptyDocumnet();
		Element entry = XMLParsingClass.createElement (doc, "entry",doc);
		entry.setAttribute("xmlns", "http://www.w3.org/2005/Atom");
		entry.setAttribute("xmlns:snx", "http://www.ibm.com/xmlns/prod/sn");
		Element category = XMLParsingClass.createElement (entry, "category",doc);
		category.setAttribute("term", "event-instance");
		category.setAttribute("scheme", "http://www.ibm.com/xmlns/prod/sn/type");

		Element id = XMLParsingClass.createElement (entry, "id",doc);
		id.setTextContent("urn:lsid:ibm.com:calendar:event:" + targetInstance.getUid());
		CommunityEventInfoTO info = instance.getInfo();
		if (info != null) {
			CommunityEventInfoTO targetInfo = targetInstance.getInfo();
			if (info.getDescription() != null && !info.getDescription().isEmpty()) {
				// The description is sent when it is non-empty and either differs from the
				// target's or the target has no info at all; an empty new description never clears
				// the old one.
				if (targetInfo == null || !info.getDescription().equals(targetInfo.getDescription())) {
					Element content = XMLParsingClass.createElement (entry, "content",doc);
					content.setTextContent(info.getDescription());
				}
			}
			// Location is compared only when the target has info, and then the new info must have
			// a non-null location, since equals is called on it.
			if (targetInfo != null && !info.getLocation().equals(targetInfo.getLocation())) {
				Element loc = XMLParsingClass.createElement (entry, "snx:location",doc);
				loc.setTextContent(info.getLocation());
			}
		}
		// Start and end are sent together when either changes, so moving only the end still
		// repeats the start; all-day is sent as 1 only when the new info exists and is all-day.
		if (instance.getStartTime() != targetInstance.getStartTime() || instance.getEndTime() != targetInstance.getEndTime()) {
			Element start = XMLParsingClass.createElement (entry, "snx:startDate",doc);
			start.setTextContent(CONNECTIONS_DATE_FORMATTER.format(new Date(instance.getStartTime())));
			Element end = XMLParsingClass.createElement (entry, "snx:endDate",doc);
			end.setTextContent(CONNECTIONS_DATE_FORMATTER.format(new Date(instance.getEndTime())));
			Element allday = XMLParsingClass.createElement (entry, "snx:allday",doc);
			allday.setTextContent(info == null || !info.isAllDay() ? "0" : "1");
		}

		return entry;
	}

	/**
	 * Builds a new event entry with title, tags, description, optional location, all-day flag and
	 * one recurrence element. Recurring events get custom="no" with frequency settings and start,
	 * end and until dates; other events get custom="yes" with one period taken from the first
	 * instance.
	 */
	private static Element createCommunityEventEntry(CommunityEventTO event) {
		Document doc = XMLParsingClass.createEmptyDocumnet();
		Element entry = XMLParsingClass.createElement (doc, "entry",doc);
		entry.setAttribute("xmlns", "http://www.w3.org/2005/Atom");
		entry.setAttribute("xmlns:snx", "http://www.ibm.com/xmlns/prod/sn");

		Element title = XMLParsingClass.createElement (entry, "title",doc);
		title.setAttribute("type", "text");
		title.setTextContent(event.getName());

		Element category = XMLParsingClass.createElement (entry, "category",doc);
		category.setAttribute("term", "event");
		category.setAttribute("scheme", "http://www.ibm.com/xmlns/prod/sn/type");
		for (TagTO t : event.getTags()) {
			Element elT = XMLParsingClass.createElement (entry, "category",doc);
			elT.setAttribute("term", t.getName());
		}
		Element content = XMLParsingClass.createElement (entry, "content",doc);
		content.setAttribute("type", "html");
		content.setTextContent(event.getDescription());

		// getInfo() must not be null; a null location only drops the element.
		if (event.getInfo().getLocation() != null) {
			Element loc = XMLParsingClass.createElement (entry, "snx:location",doc);
			loc.setAttribute("scheme", "http://www.ibm.com/xmlns/prod/sn");
			loc.setTextContent(event.getInfo().getLocation());
		}
		Element allday = XMLParsingClass.createElement (entry, "snx:allday",doc);
		allday.setAttribute("scheme", "http://www.ibm.com/xmlns/prod/sn");
		allday.setTextContent(event.getInfo().isAllDay() ? "1" : "0");

		Element recurr = XMLParsingClass.createElement (entry, "snx:recurrence",doc);
		recurr.setAttribute("scheme", "http://www.ibm.com/xmlns/prod/sn");
		// Recurrence types other than 1, 2 and 3 add no frequency attribute but still get the
		// three dates.
		if (event.isRecurring()) {
			recurr.setAttribute("custom", "no");
			int data = event.getRecurrenceSettings();
			switch (event.getRecurrenceType()) {
			// Daily and weekly both send the settings string as byDay; only weekly also sends an
			// interval.
			case 1:
				recurr.setAttribute("frequency", "daily");
				Element byday = XMLParsingClass.createElement (recurr, "snx:byDay",doc);
				byday.setTextContent(event.getRecurrenceSettingsString());
				break;
			case 2:
				recurr.setAttribute("frequency", "weekly");
				recurr.setAttribute("interval", event.getRecurrenceInterval() + "");
				byday = XMLParsingClass.createElement (recurr, "snx:byDay",doc);
				byday.setTextContent(event.getRecurrenceSettingsString());
				break;
			case 3:
				recurr.setAttribute("frequency", "monthly");
				// 2 different structures
				if (data > 0 && (data & 0x80) != 0) {
					// bit 0x80 set: the lower bits hold the day of the month
					int day = data & 0x7f;
					// For data 0x85 (133) the day is 133 & 0x7f = 5, so byDate is 5; a negative
					// value never takes this branch even if bit 0x80 is set.
					Element date = XMLParsingClass.createElement (recurr, "snx:byDate",doc);
					date.setTextContent(day + "");
				} else {
					// lowest 3 bits: weekday, next 3 bits: week of the month (-1 if negative)
					int day = data & 7;
					// Data 17 gives weekday 17 & 7 = 1 and week (17 >> 3) & 7 = 2, so byDayOfWeek
					// is 2 followed by WEEKDAYS[0]; data -7 gives week -1 and weekday -7 & 7 = 1.
					// A weekday of 0 would index WEEKDAYS at -1 and throw, so weekday values start
					// at 1.
					int week = data < 0 ? -1 : (data >> 3) & 7;
					Element dayOfWeek = XMLParsingClass.createElement (recurr, "snx:byDayOfWeek",doc);
					dayOfWeek.setTextContent(week + "," + CommunityEventTO.WEEKDAYS[day - 1]);
				}
			}
			// These three dates are children of the recurrence element itself, whereas a single
			// event nests its dates inside a period.
			Element start = XMLParsingClass.createElement (recurr, "snx:startDate",doc);
			start.setTextContent(CONNECTIONS_DATE_FORMATTER.format(new Date((event.getRecurrenceStart()))));
			Element end = XMLParsingClass.createElement (recurr, "snx:endDate",doc);
			end.setTextContent(CONNECTIONS_DATE_FORMATTER.format(new Date((event.getRecurrenceEnd()))));
			Element until = XMLParsingClass.createElement (recurr, "snx:until",doc);
			until.setAttribute("scheme", "http://www.ibm.com/xmlns/prod/sn");
			until.setTextContent(CONNECTIONS_DATE_FORMATTER.format(new Date((event.getRecurrenceUntil()))));

		} else {
			recurr.setAttribute("custom", "yes");
			Element period = XMLParsingClass.createElement (recurr, "snx:period",doc);
			// A non-recurring event must have at least one instance; only the first is sent and
			// any others are ignored.
			CommunityEventInstanceTO inst = event.getInstances().get(0);
			Element start = XMLParsingClass.createElement (period, "snx:startDate",doc);
			start.setTextContent(CONNECTIONS_DATE_FORMATTER.format(new Date(inst.getStartTime())));
			Element end = XMLParsingClass.createElement (period, "snx:endDate",doc);
			end.setTextContent(CONNECTIONS_DATE_FORMATTER.format(new Date(inst.getEndTime())));
		}
		return entry;
	}

	/**
	 * Posts a JSON status update, optionally with one file attachment, and returns a new
	 * CommunityStatusUpdateTO holding the uuid taken from the response. Returns null on any
	 * failure, including a status other than 200 or a body that does not start with {"entry":.
	 */
	public CommunityStatusUpdateTO addStatusUpdate(String communityUuid, CommunityStatusUpdateTO statusUpdate) {
		log.trace("entering(" + communityUuid + "," + statusUpdate + ")");
		String urlString = getServer() + UrlGetter.postCommunityStatusUpdate(communityUuid);
		List<String[]> headers = new ArrayList<String[]> ();
		headers.add(new String[]{"Content-Type", "application/json;charset=UTF-8"});
		// For a description hello and no attachment the finished body is {"content":"hello"}.
		String content = "{\"content\":\""+statusUpdate.getDescription()+"\"";
		// The attachment block is added only when an attachment id is present; the other
		// attachment fields are then inserted as given.
		if (statusUpdate.getAttachmentId() != null && !statusUpdate.getAttachmentId().isEmpty()) {
			content += ",\"attachments\":[{\"author\":{\"id\":\""+statusUpdate.getAttachmentAuthorGUID()+"\"}";
			content += ",\"id\":\""+statusUpdate.getAttachmentId()+"\"";
			content += ",\"displayName\":\""+statusUpdate.getAttachmentName()+"\"";
			content += ",\"url\":\""+statusUpdate.getAttachmentUrl()+"\"";
			content += ",\"image\":{\"url\":\""+statusUpdate.getAttachmentImageUrl()+"\"}";
			content += ",\"type\":\"file\"";
			content +="}]";
		}
		content += "}";
		HttpRESTResponse resp;
		try {
			resp = post(urlString, headers, content, HttpRESTResponse.RETURN_IN_STRING);
			if (resp.getStatus() != 200) {
				throw new Exception("Could not post status update '"+statusUpdate+"': "+resp);
			}
			String s = resp.getStringResponse();
			if (s.indexOf("{\"entry\":") != 0)
				throw new Exception("Unknown 200 server response for posting status update: "+s);
			
			//
			// retrieve the uuid of the new status update
			//
			String test = "\"id\":\"urn:lsid:lconn.ibm.com:communities.note:";
			// The uuid follows the note id prefix and runs to the next quote, so
			// communities.note:abc", gives abc; without the prefix, s stays the whole response
			// body and becomes the uid.
			int testIndex = s.indexOf(test);
			if (testIndex != -1) {
				s = s.substring(testIndex + test.length());
				s = s.substring(0, s.indexOf('"'));
			}
			CommunityStatusUpdateTO ret = new CommunityStatusUpdateTO();
			ret.setUid(s);
			log.trace("leaving (" + s + ")");
			return ret;
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			return null;
		}
	}

	/**
	 * Posts a JSON comment on a status update, for example {"content":"ok"}; returns an empty
	 * string when the status is 200 and the body starts with {"entry":, and an error text
	 * otherwise.
	 */
	public String addStatusUpdateComment(String statusUpdateUuid, String commentContent) {
		log.trace("entering(" + statusUpdateUuid + " )");
		String urlString = getServer() + UrlGetter.postCommunityStatusUpdateComment(statusUpdateUuid);
		List<String[]> headers = new ArrayList<String[]> ();
		headers.add(new String[]{"Content-Type", "application/json;charset=UTF-8"});
		String content = "{\"content\":\""+commentContent+"\"}";
		HttpRESTResponse resp;
		try {
			resp = post(urlString, headers, content, HttpRESTResponse.RETURN_IN_STRING);
			if (resp.getStatus() != 200) {
				return "Could not post comment '"+commentContent+"': "+resp;
			}
			if (resp.getStringResponse().indexOf("{\"entry\":") != 0)
				return "Unknown 200 server response for posting comment: "+resp.getStringResponse();
			return "";
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			return "Unexpected exception while posting comment: "+e.getMessage();
		}
	}

	/**
	 * Posts one role entry per member and returns the collected errors as <p> paragraphs, an empty
	 * string meaning all succeeded. Members whose status is technicalUser are skipped with only a
	 * log line. Each remaining post must answer 201, and an exception propagates, ending the loop.
	 */
	public String addMembersToCommunity(String communityUuid, List<MemberTO> members) throws Exception {
		log.trace("entering(" + communityUuid + "," + members.size());
		String urlString = getServer() + UrlGetter.getCommunitMembersUrl(communityUuid);
		List<String[]> headers = getApplicationAtomXmlHeader();
		StringBuilder errorBuilder = new StringBuilder();
		for (MemberTO m : members) {
			if ("technicalUser".equals(m.getStatus())) {
				log.info("Member " + m + " is a technical user. They cannot be added to the community.");
			} else {
				Element e = createMemberRoleEntry(m);
				HttpRESTResponse resp = post(urlString, headers, XMLParsingClass.nodeToString(e), HttpRESTResponse.RETURN_IN_STRING);
				if (resp.getStatus() != 201) {
					errorBuilder.append("<p>Could not add member " + m + " to community " + communityUuid + ": " + resp + "</p>");
				} else {
					log.trace("added " + m + " to " + communityUuid);
				}
			}
		}

		return errorBuilder.toString();
	}

	public String updateRichContentWidget(String communityUuid, CommunityRichContentTO richtextContentWidget, String xhtmlContent) throws Exception {
		log.trace("entering(" + communityUuid + "," + richtextContentWidget + ")");
		// The content is replaced by a POST carrying an X-Method-Override header of PUT, and 200
		// is the only success status; the header list from getApplicationAtomXmlHeader is extended
		// in place, so it must be mutable.
		String urlString = UrlGetter.postCommunityRichContentWidgetContent(communityUuid, richtextContentWidget.getUid(), false);
		List<String[]> headers = getApplicationAtomXmlHeader();
		headers.add(new String[] { "X-Method-Override", "PUT" });
		headers.add(new String[] { "Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8" });
		Element content = createRichtextContent(xhtmlContent, richtextContentWidget);
		HttpRESTResponse resp = post(urlString, headers, XMLParsingClass.nodeToString(content), HttpRESTResponse.RETURN_IN_DOCUMENT);
		if (resp.getStatus() != 200) {
			String errorMessage = "Could not update rich content widget " + richtextContentWidget + ": " + resp;
			log.error(errorMessage);
			return errorMessage;
		}
		log.trace("leaving");
		return "";
	}

	/**
	 * Builds a page entry whose title and label both use the widget's name, with fixed public
	 * visibility, propagation false and an empty summary. The XHTML goes in as text content, so
	 * the serializer escapes its markup instead of nesting it as elements.
	 */
	private static Element createRichtextContent(String xhtmlContent, CommunityRichContentTO richtextContentWidget) {
		Document doc = XMLParsingClass.createEmptyDocumnet();
		Element entry = XMLParsingClass.createElement (doc, "entry",doc);

		entry.setAttribute("xmlns", "http://www.w3.org/2005/Atom");
		Element category = XMLParsingClass.createElement (entry, "category",doc);
		category.setAttribute("scheme", "tag:ibm.com,2006:td/type");
		category.setAttribute("term", "page");
		category.setAttribute("label", "page");
		Element title = XMLParsingClass.createElement (entry, "title",doc);
		title.setTextContent(richtextContentWidget.getName());
		Element label = XMLParsingClass.createElement (entry, "label",doc);
		label.setAttribute("xmlns", "urn:ibm.com/td");
		label.setTextContent(richtextContentWidget.getName());
		Element version = XMLParsingClass.createElement (entry, "visibility",doc);
		version.setAttribute("xmlns", "urn:ibm.com/td");
		version.setTextContent("public");
		Element propagation = XMLParsingClass.createElement (entry, "propagation",doc);
		propagation.setAttribute("xmlns", "urn:ibm.com/td");
		propagation.setTextContent("false");
		XMLParsingClass.createElement (entry, "summary",doc);
		Element content = XMLParsingClass.createElement (entry, "content",doc);
		content.setAttribute("type", "text/html");
		content.setTextContent(xhtmlContent);
		return entry;
	}

	/**
	 * Builds a membership entry with the member's uid and name, a group or person category chosen
	 * by isGroup(), and the member's role as the text of snx:role.
	 */
	private static Element createMemberRoleEntry(MemberTO member) {
		Document doc = XMLParsingClass.createEmptyDocumnet();
		Element entry = XMLParsingClass.createElement (doc, "entry",doc);
		entry.setAttribute("xmlns", "http://www.w3.org/2005/Atom");
		entry.setAttribute("xmlns:snx", "http://www.ibm.com/xmlns/prod/sn");

		Element contributor = XMLParsingClass.createElement (entry, "contributor",doc);
		Element userId = XMLParsingClass.createElement (contributor, "snx:userid",doc);
		userId.setTextContent(member.getUid());
		Element name = XMLParsingClass.createElement (contributor, "name",doc);
		name.setTextContent(member.getName());

		Element category = XMLParsingClass.createElement (entry, "category",doc);
		category.setAttribute("scheme", "http://www.ibm.com/xmlns/prod/sn/type");
		category.setAttribute("term", member.isGroup() ? "group" : "person");

		Element role = XMLParsingClass.createElement (entry, "snx:role",doc);
		role.setAttribute("component", "http://www.ibm.com/xmlns/prod/sn/communities");

		role.setTextContent(member.getRole());
		return entry;
	}

	/**
	 * Turns on a community's highlights page by posting a JSON description of the community, with
	 * every widget flag false, to /xcc/community, and throws unless the answer is 200. Without
	 * form-based login, a session cookie is first collected from /xcc/main and sent along.
	 */
	public void activateCommunitiesHighlightspage(CommunityTO targetCommunity) throws Exception {
		log.trace("entering(" + targetCommunity + ")");
		String cookie = "";
		if (!isUseFormbased()) {
			// first we need to determine the cookie
			String urlString = "/xcc/main";
			// Each Set-Cookie value is appended whole, separated by semicolons, so a=1 and b=2
			// become a=1;b=2; the response must carry that header for the loop to run.
			HttpRESTResponse resp = get(urlString, null, HttpRESTResponse.RETURN_IN_STRING);
			List<String> cookies = resp.getHeaders().get("Set-Cookie");
			for (String c : cookies) {
				if (!cookie.isEmpty())
					cookie += ";";
				cookie += c;
			}
		}
		// 2. finally activate the highlights page of the community:
		String urlString = "/xcc/community";
		List<String[]> headers = new ArrayList<String[]>();
		// Origin is set to the server base address held in the inherited server field.
		headers.add(new String[] { "Origin", server });
		headers.add(new String[] { "Content-Type", "application/json; charset=utf-8" });

		// With form-based login the cookie stays empty and no Cookie header is added here.
		if (!cookie.isEmpty())
			headers.add(new String[] { "Cookie", cookie });
		// The uid and name are inserted into the JSON as they are; the role is fixed to OWNER and
		// the language to en.
		String body = "{\"commId\":\"" + targetCommunity.getUid() + "\",\"commTitle\":\"" + targetCommunity.getName()
				+ "\",\"commRole\":\"OWNER\",\"lang\":\"en\",\"debug\":false,\"widgetData\":{\"ImportantBookmarks\":false,\"MembersSummary\":false,"
				+ "\"StatusUpdates\":false,\"description\":false,\"Forum\":false,\"Bookmarks\":false,\"Files\":false,\"Tags\":false,\"RichContent\":false,"
				+ "\"Highlights\":false,\"Calendar\":false,\"Wiki\":false}}";

		HttpRESTResponse response = post(urlString, headers, body, HttpRESTResponse.RETURN_IN_STRING);
		if (response.getStatus() != 200) {
			log.error("Could not activate highlights page: " + response);
			throw new Exception("Could not activate Highlights page: " + response.getStatus());
		} else
			log.trace("Successfully activated highlights page.");
	}

}
