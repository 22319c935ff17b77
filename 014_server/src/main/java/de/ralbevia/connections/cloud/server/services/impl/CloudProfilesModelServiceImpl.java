/*
 * Answers profile lookups for a cloud instance by calling a REST user search and turning the Atom
 * feed it returns into MemberTO objects. A caller first picks the instance with setCloudViewId or
 * setCloudInstanceTO. Each of these passes the choice to the injected factory, then creates the
 * RestService and reads back the CloudInstanceTO that later searches use. All lookups that return
 * data go through the filter-based getUsers, which builds the URL, fetches it, parses each entry
 * and stores the feed's total for getUserCount. Many other interface methods return null, 0 or
 * false without doing any work.
 */
package de.ralbevia.connections.cloud.server.services.impl;

import de.ralbevia.connections.adminui.connectionsmodel.service.AbstractDatabaseAccessService;
import de.ralbevia.connections.adminui.connectionsmodel.service.ProfilesModelService;
import de.ralbevia.connections.adminui.service.CloudService;
import de.ralbevia.connections.adminui.service.rest.RestService;
import de.ralbevia.connections.adminui.shared.to.CloudInstanceTO;
import de.ralbevia.connections.adminui.shared.to.DuplicateTO;
import de.ralbevia.connections.adminui.shared.to.FilterTO;
import de.ralbevia.connections.adminui.shared.to.MemberTO;
import de.ralbevia.connections.adminui.shared.to.TagTO;
import de.ralbevia.connections.cloud.server.constants.CloudUrlGetter;
import de.ralbevia.connections.cloud.server.rest.impl.CloudRestServiceFactory;
import de.ralbevia.connections.cloud.server.services.util.FeedXmlParsingUtils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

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
 * Prototype scope gives each injection point its own instance, so the rest service, cloud instance
 * and stored total below are not shared between callers.
 */
@Scope("prototype")
@Service("cloudProfilesModelService")
public class CloudProfilesModelServiceImpl implements ProfilesModelService, CloudService {

	@Autowired
	public CloudRestServiceFactory cloudRestServiceFactory;

	public Log log = LogFactory.getLog(getClass());

	/**
	 * Null until one of the two setters runs; hasBeenInitialized reports on it, and getUsers
	 * dereferences it.
	 */
	private RestService rest;

	/**
	 * Its description goes into every search URL.
	 */
	private CloudInstanceTO cloudInstanceTO;

	/**
	 * the last accessed total count of results
	 */
	private int totalResults;

	@Override
	public void setCloudViewId(String cloudViewId) throws Exception {
		// Set on the factory first so that the createRestService call below builds from it.
		cloudRestServiceFactory.setCloudViewId(cloudViewId);
		createRestService();
	}

	private void createRestService() throws Exception {
		// rest service mode flags as expected by the factory
		rest = cloudRestServiceFactory.createRestService((byte) 7);
		// Taken in the same step as the service, so rest and cloudInstanceTO are always replaced
		// together.
		cloudInstanceTO = cloudRestServiceFactory.getCloudInstanceTO();
	}

	@Override
	public boolean hasBeenInitialized() {
		return rest != null;
	}

	@Override
	public void setCloudInstanceTO(CloudInstanceTO cloudInstanceTO) throws Exception {
		cloudRestServiceFactory.setCloudInstanceTO(cloudInstanceTO);
		createRestService();
	}

	@Override
	public int getPeopleDBUserCount(boolean alsoCountExternalUsers) {
		// TODO IMPLEMENT
		return 0;
	}

	/**
	 * Maps the caller's parameter name onto a filter key: profGuid searches uid, profMail searches
	 * member, and any other name leaves the filter empty. At most two results are requested and
	 * only their uids are returned; a failed search is logged and yields null, not an empty list.
	 */
	@Override
	public List<String> getUserDetails(String param, String value, boolean isExact) {
		log.trace("entering(" + param + "," + value + "," + isExact + ")");
		List<FilterTO> filters = new ArrayList<FilterTO>();
		FilterTO filter = new FilterTO();
		filters.add(filter);
		if ("profGuid".equals(param)) {
			filter.put("uid", value);
		} else if ("profMail".equals(param)) {
			filter.put("member", value);
		}
		try {
			List<MemberTO> members = getUsers(filters, null, 0, 2, "", "");
			ArrayList<String> ret = new ArrayList<String>();
			for (MemberTO m : members) {
				ret.add(m.getUid());
			}
			return ret;
		} catch (Exception e) {
			log.error("Could not retrieve users for " + param + " '" + value + "': " + e.getMessage(), e);
			return null;
		}
	}

	/**
	 * Runs one search per id, reusing the same single filter set and putting the current id under
	 * uid each time, with up to 10 hits per id. A failing id is logged and skipped, so the result
	 * holds matches for the ids that succeeded, in id order. ids must not be null, because its
	 * size is logged first.
	 */
	@Override
	public List<MemberTO> getUsers(List<String> ids) {
		log.trace("entering(" + ids.size() + ")");
		List<FilterTO> filters = new ArrayList<FilterTO>();
		FilterTO filter = new FilterTO();
		filters.add(filter);
		List<MemberTO> ret = new ArrayList<MemberTO>();
		for (String id : ids) {
			filter.put("uid", id);
			try {
				ret.addAll(getUsers(filters, null, 0, 10, "", ""));
			} catch (Exception e) {
				log.error("Could not load member with uid '" + id + "'. " + e.getMessage(), e);
			}
		}
		log.trace("leaving " + ret.size());
		return ret;
	}

	@Override
	@Deprecated
	public String getUserStatusInFeature(MemberTO user, String feature) {
		return null;
	}

	@Override
	@Deprecated
	public List<MemberTO> getUsersInFeature(MemberTO user, String feature) {
		return null;
	}

	@Override
	public List<String> getUsersByTags(List<String> tags, boolean tagsCombined) {
		// TODO Not supported
		return null;
	}

	@Override
	public List<String> getTags(String like, boolean typeahead) {
		// TODO Not supported
		return null;
	}

	@Override
	public List<TagTO> getAllTagsForUser(String uuid) {
		// TODO Not supported
		return null;
	}

	@Override
	public List<String> getTaggers(String tag, String userId) {
		// TODO Not supported
		return null;
	}

	/**
	 * Searches with two filter sets holding the same query, one under name and one under member;
	 * when addExternal is false each also carries type internal. Up to 30 members are returned as
	 * their toString forms, and on error the exception is logged and the list comes back empty.
	 */
	@Override
	public ArrayList<String> getMembersDB(String query, boolean addExternal) {
		log.trace("entering(" + query + "," + addExternal + ")");
		List<FilterTO> filters = new ArrayList<FilterTO>();
		FilterTO f = new FilterTO();
		f.put("name", query);
		if (!addExternal) {
			f.put("type", "internal");
		}
		filters.add(f);
		f = new FilterTO();
		f.put("member", query);
		if (!addExternal) {
			f.put("type", "internal");
		}
		filters.add(f);

		ArrayList<String> ret = new ArrayList<String>();
		try {
			List<MemberTO> members = getUsers(filters, null, 0, 30, "", "");
			for (MemberTO m : members) {
				ret.add(m.toString());
			}
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
		log.trace("leaving " + ret.size());
		return ret;
	}

	@Override
	@Deprecated
	public List<String> getLogins(String query, boolean noExternalUsers) {
		return null;
	}

	@Override
	public List<String> getUids(String query, boolean noExternalUsers) {
		return null;
	}

	@Override
	public List<String> getEmails(String query, boolean noExternalUsers) {
		return null;
	}

	@Override
	@Deprecated
	public List<String> getProfileTypesSetting() {
		return null;
	}

	@Override
	@Deprecated
	public List<DuplicateTO> checkForDuplicates(MemberTO duplicate) {
		return null;
	}

	@Override
	@Deprecated
	public String deleteLoginFromFeature(String feature, String guid, String login) {
		return null;
	}

	@Override
	public String getMemberDisplayName(String loggedInUser) throws Exception {
		// TODO return name for id
		return null;
	}

	/**
	 * Builds the URL from the server base plus the filters, the paging window and the instance
	 * description; excludedIDs, asc and orderBy are not used. Any status other than 200 throws,
	 * with the URL and response in the message. Entries under /feed/entry of the rest service's
	 * document are parsed in feed order.
	 */
	@Override
	public List<MemberTO> getUsers(List<FilterTO> filterSets, List<String> excludedIDs,
			int start, int length, String asc, String orderBy) throws Exception {
		log.trace("entering(" + filterSets + "," + start + "," + length + ")");

		String urlString = rest.getServer() + CloudUrlGetter.getSearchUsersUrl(
				filterSets, start, length,
				cloudInstanceTO.getDescription(), false);

		RestService.HttpRESTResponse resp = rest.get(urlString, null, (byte) 1);
		if (resp.getStatus() != 200) {
			throw new Exception("Could not retrieve user list from " + urlString + ": " + resp);
		}

		List<MemberTO> ret = new ArrayList<MemberTO>();
		NodeList nodes = XPathAPI.selectNodeList(rest.getDoc(), "/feed/entry");
		for (int i = 0; i < nodes.getLength(); i++) {
			Node entry = nodes.item(i);
			MemberTO m = parseMemberXml(entry);
			ret.add(m);
		}
		// Stored only after every entry has parsed, so a parse failure leaves the count from the
		// previous call.
		totalResults = FeedXmlParsingUtils.getTotalResults(rest.getDoc());

		log.trace("leaving " + ret.size());
		return ret;
	}

	/**
	 * Each entry needs a contributor child, which is cast to Element for the field mapping, and an
	 * updated child. The updated text is read as a UTC timestamp and stored as epoch milliseconds.
	 */
	private static MemberTO parseMemberXml(Node entry) throws TransformerException, DOMException, ParseException {
		Node contributor = XPathAPI.selectSingleNode(entry, "contributor");
		MemberTO ret = FeedXmlParsingUtils.parseUserXml((Element) contributor);

		Node lastModified = XPathAPI.selectSingleNode(entry, "updated");
		ret.setLastModifiedLong(FeedXmlParsingUtils.parseTZDateToLong(lastModified.getTextContent()));
		return ret;
	}

	/**
	 * Ignores its arguments and returns the total from the latest getUsers call on this instance:
	 * 0 before any search, and -1 if the last feed's count was empty.
	 */
	@Override
	public int getUserCount(List<FilterTO> filterSets, List<String> excludedIDs) {
		return totalResults;
	}

	@Override
	@Deprecated
	public String getUserCountInFeatures(List<String> features) throws Exception {
		return null;
	}

	@Override
	@Deprecated
	public Set<String[]> getBrokenLoginUsers(List<MemberTO> members) throws Exception {
		return null;
	}

	@Override
	public List<MemberTO> getUsersFromGuids(List<String> guids) {
		// TODO IMPLEMENT
		return null;
	}

	@Override
	@Deprecated
	public boolean testOpenJPAAccess() throws Exception {
		// TODO IMPLEMENT
		return false;
	}

	@Override
	public AbstractDatabaseAccessService getDatabaseService(String feature) {
		// TODO IMPLEMENT
		return null;
	}

	@Override
	public List<MemberTO> getUsersFromUids(List<String> uids) {
		// TODO IMPLEMENT
		return null;
	}

	@Override
	public MemberTO getUserFromGuid(String guid) {
		// TODO IMPLEMENT
		return null;
	}

	@Override
	@Deprecated
	public List executeQuery(String sqlStatement) {
		return null;
	}

	@Override
	@Deprecated
	public <T> List<T> executeNativeQuery(Class<T> class1, String jpaQuery) {
		return null;
	}

	@Override
	@Deprecated
	public List<MemberTO> getFeatureUsersInactive(String feature, String allProfGuids) {
		return null;
	}

	@Override
	@Deprecated
	public List<MemberTO> getFeatureUsersFromEmail(String feature, String mails) {
		return null;
	}

	@Override
	@Deprecated
	public List<MemberTO> getFeatureDuplicateGUIDs(String feature, String guids) {
		return null;
	}

}
