/*
 * Serves profile and user lookups from a cloud profiles REST endpoint instead of a database.
 * Either setCloudViewId or setCloudInstanceTO must run first: it configures the shared factory,
 * builds the REST client and caches the instance descriptor. Every working lookup goes through the
 * paged getUsers search. That search builds a search URL from filter sets, fetches a feed as a
 * DOM, turns each entry into a MemberTO and stores the feed's total for getUserCount. Many
 * interface methods tied to database or feature queries return null, false or 0, or do nothing
 * here.
 */
package de.ralbevia.connections.cloud.server.services.impl;

import de.ralbevia.connections.adminui.connectionsmodel.service.AbstractDatabaseAccessService;
import de.ralbevia.connections.adminui.connectionsmodel.service.ProfilesModelService;
import de.ralbevia.connections.adminui.service.CloudService;
import de.ralbevia.connections.adminui.service.rest.RestService;
import de.ralbevia.connections.adminui.service.rest.UrlGetter;
import de.ralbevia.connections.adminui.shared.to.CloudInstanceTO;
import de.ralbevia.connections.adminui.shared.to.DuplicateTO;
import de.ralbevia.connections.adminui.shared.to.FilterTO;
import de.ralbevia.connections.adminui.shared.to.MemberAllPropertiesTO;
import de.ralbevia.connections.adminui.shared.to.MemberTO;
import de.ralbevia.connections.adminui.shared.to.TagTO;
import de.ralbevia.connections.cloud.server.constants.CloudUrlGetter;
import de.ralbevia.connections.cloud.server.rest.impl.CloudRestServiceFactory;
import de.ralbevia.connections.cloud.server.services.util.FeedXmlParsingUtils;

import java.io.PrintWriter;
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

@Service("cloudProfilesModelService")
@Scope("prototype")
public class CloudProfilesModelServiceImpl implements ProfilesModelService, CloudService {
	@Autowired
	public CloudRestServiceFactory cloudRestServiceFactory;
    public Log log = LogFactory.getLog(getClass());
	/**
	 * Stays null until one of the two setters has run; getUsers dereferences it, so any search
	 * before initialization throws a NullPointerException.
	 */
	private RestService rest;
	/**
	 * Overwritten only after a search returns status 200 and its entries parse; getUserCount
	 * returns it, so a count must be read after the search it belongs to.
	 */
	private int totalResults;
	private CloudInstanceTO cloudInstanceTO;
	
    @Override
    public void setCloudViewId(String cloudViewId) throws Exception {
    	// The factory has to hold the view id before createRestService asks it for a client and
    	// instance, otherwise both come from its previous configuration.
    	cloudRestServiceFactory.setCloudViewId(cloudViewId);
    	createRestService();
    }
    
	private void createRestService() throws Exception {
		// Both fields come from the factory's current configuration, so this runs again after
		// every setter call.
		rest = cloudRestServiceFactory.createRestService(UrlGetter.PROFILES);
		cloudInstanceTO = cloudRestServiceFactory.getCloudInstanceTO();
	}

	@Override
    public boolean hasBeenInitialized() {
    	// True once either setter has built a client, even if no search has run yet.
    	return rest != null;
    }
    
    public void setCloudInstanceTO(CloudInstanceTO cloudInstanceTO) throws Exception { 
    	cloudRestServiceFactory.setCloudInstanceTO(cloudInstanceTO);
    	createRestService();
    }
    
	public int getPeopleDBUserCount(boolean alsoCountExternalUsers) {
		return 0; //not needed
	}
	
	/**
	 * The where value selects the filter key: profGuid searches by uid and profMail by
	 * memberNameEmail. Any other value leaves the filter empty. The method returns the matched
	 * uids, or null (not an empty list) if the search throws.
	 */
	public List<String> getUserDetails(String where,String value,boolean isExact) {
    	log.trace("entering(" + where + "," + value + "," + isExact + ")");
    	List<FilterTO> filters = new ArrayList<FilterTO>();
    	FilterTO filter = new FilterTO();
    	filters.add(filter);
    	if ("profGuid".equals(where))
    		filter.put("uid", value);
    	else if ("profMail".equals(where))
    		filter.put("memberNameEmail",value);
    	try {
			// Requests at most two entries starting at index 0; the ordering and exclusion
			// arguments are passed empty.
			List<MemberTO> members = getUsers(filters,null,0,2,"","");
			ArrayList<String> ret = new ArrayList<String>();
			for (MemberTO m : members)
				ret.add(m.getUid());
			return ret;
		} catch (Exception e) {
			log.error("Could not retrieve users for " + where + " '" + value + "': " + e.getMessage(),e);
		}
		return null;
    }

    /**
     * Runs one search per id, each returning up to ten entries, and concatenates the results. An
     * id whose search fails is logged and skipped, so the list can be shorter than ids, and
     * totalResults reflects only the last search.
     */
    public List<MemberTO> getUsers(List<String> ids) {
    	log.trace("entering(" + ids.size() + ")");
    	List<FilterTO> filters = new ArrayList<FilterTO>();
    	FilterTO filter = new FilterTO();
    	filters.add(filter);
		List<MemberTO> ret = new ArrayList<MemberTO>();
		for (String id : ids) {
			// The same FilterTO, already inside filters, receives each id in turn, so every
			// request is built from the current id.
			filter.put("uid", id); 
	    	try {
				ret.addAll(getUsers(filters,null,0,10,"",""));
			} catch (Exception e) {
				log.error("Could not load member with uid '" + id + "'. " + e.getMessage(),e);
			}
		}
		log.trace("leaving " + ret.size());
		return ret;
    }

    @Deprecated
	public String getUserStatusInFeature(MemberTO user,String feature) {
		return null;
	}
	
	@Deprecated
	public List<MemberTO> getUsersInFeature(MemberTO user,String feature) {
		return null;
	}
	
	@Override
	public List<String> getUsersByTags(List<String> tags, boolean tagsCombined) {
		return null;
	}

	@Override
	public List<String> getTags(String like, boolean typeahead) {
		return null;
	}

	@Override
	public List<TagTO> getAllTagsForUser(String uuid) {
		return null;
	}

	@Override
	public List<String> getTaggers(String tag, String userId) {
		return null;
	}

	/**
	 * Matches searchCriteria either by name or by memberNameEmail through two separate filter
	 * sets. With addExternal false, each set is also restricted to type internal. The method
	 * returns each member's toString, up to thirty entries, or an empty list if the search fails.
	 */
	public ArrayList<String> getMembersDB(String searchCriteria,boolean addExternal) {
		log.trace("entering(" + searchCriteria + "," + addExternal + ")");
    	List<FilterTO> filters = new ArrayList<FilterTO>();
    	FilterTO f = new FilterTO();
    	f.put("name", searchCriteria); 
    	if (!addExternal)
    		f.put("type","internal");
    	filters.add(f);
    	f = new FilterTO();
    	f.put("memberNameEmail", searchCriteria); 
    	if (!addExternal)
    		f.put("type","internal");
    	filters.add(f);
    	ArrayList<String> ret = new ArrayList<String>(); 
    	try {
			List<MemberTO> members = getUsers(filters,null,0,30,"","");
			for (MemberTO m : members)
				ret.add(m.toString());
		} catch (Exception e) {
			log.error(e.getMessage(),e);
		}
    	log.trace("leaving " + ret.size());
		return ret;
	}
	@Deprecated
	public List<String> getLogins(String query,boolean noExternalUsers) {
		return null;
	}
	
	public List<String> getUids(String query,boolean noExternalUsers) {
		return null;
	}
	
	public List<String> getEmails(String query,boolean noExternalUsers) {
		return null;
	}
	
	@Deprecated
	public List<String> getProfileTypesSetting() {
		return null;
	}
	
	@Deprecated
	public List<DuplicateTO> checkForDuplicates(MemberTO duplicate) {
		return null;
	}

	@Deprecated
	public String deleteLoginFromFeature(String feature,String guid,String login) {
		return null;
	}
    
	public String getMemberDisplayName(String loggedInUser) throws Exception {
		return null;
	}
	
    /**
     * The caller's filter sets, the start index and the page length are encoded into the URL
     * together with the cached instance description; for example, startIndex 0 and length 30 asks
     * for the first thirty matches.
     */
    public List<MemberTO> getUsers(List<FilterTO> filterSets,List<String> excludedIDs,int startIndex,int length,String orderByDirection,String dbColName) throws Exception {
    	log.trace("entering(" + filterSets + "," + startIndex + "," + length + ")");
		String urlString = rest.getServer()
						+ CloudUrlGetter.getSearchUsersUrl(
								filterSets, startIndex, length,
								cloudInstanceTO.getDescription(), false);
		// RETURN_IN_DOCUMENT makes the client keep the parsed response, which is then read back
		// through rest.getDoc() rather than from resp.
		RestService.HttpRESTResponse resp = rest.get(urlString,null,RestService.HttpRESTResponse.RETURN_IN_DOCUMENT);
		if (resp.getStatus() != 200)
			throw new Exception("Could not retrieve user list from " + urlString + ": " + resp);
			
		List<MemberTO> ret = new ArrayList<MemberTO>();		
		// Each /feed/entry element becomes one MemberTO, in feed order; a parse failure aborts the
		// whole call.
		NodeList nodes = XPathAPI.selectNodeList(rest.getDoc(),"/feed/entry");
		for (int i=0;i<nodes.getLength();i++) {
			Node entry = nodes.item(i);
			MemberTO m = parseMemberXml(entry);
			ret.add(m);
		}
		// The feed's total can exceed the entries returned on this page, which is what makes
		// paging through getUserCount possible.
		totalResults = FeedXmlParsingUtils.getTotalResults(rest.getDoc());
		log.trace("leaving " + ret.size());
		return ret;
	}
        
    /**
     * The member is built from the entry's contributor element, and its last-modified time is
     * taken from the entry's updated text, parsed as a timezone-qualified date into a long.
     */
    private static MemberTO parseMemberXml(Node entry) throws TransformerException, DOMException, ParseException {
		Node contributor = XPathAPI.selectSingleNode(entry, "contributor");
		MemberTO ret = FeedXmlParsingUtils.parseUserXml((Element) contributor);
		Node lastModified = XPathAPI.selectSingleNode(entry,"updated");
		ret.setLastModifiedLong(FeedXmlParsingUtils.parseTZDateToLong(lastModified.getTextContent()));
		return ret;
    }
    
    /**
     * Returns 0 before any search has succeeded on this instance.
     */
    public int getUserCount(List<FilterTO> filterSets,List<String> excludedIDs) {
		// total result count reported by the most recent user search
		return totalResults;
	}
    
    @Deprecated
	public String getUserCountInFeatures(List<String> features) throws Exception {		
		return null;
	}

    @Deprecated
	public Set<String[]> getBrokenLoginUsers(List<MemberTO> members) throws Exception {
		return null;
	}
	
	/**
	 * Returns null instead of an empty list, so callers must check for null.
	 */
	public List<MemberTO> getUsersFromGuids(List<String> guids) {
		return null;
	}
	
	@Deprecated
	public boolean testOpenJPAAccess() throws Exception {
		return false;
	}
	
	public AbstractDatabaseAccessService getDatabaseService(String feature) {
		return null;
	}
  
	public List<MemberTO> getUsersFromUids(List<String> uids) {
		return null;
	}
  
	public MemberTO getUserFromGuid(String guid) {
		return null;
	}
  
	@Deprecated
	public List executeQuery(String sqlStatement) {
		return null;
	}
  
	@Deprecated
	public <T> List<T> executeNativeQuery(Class<T> resultType,String jpaQuery) {
		return null;
	}
	
	@Deprecated
	public List<MemberTO> getFeatureUsersInactive(String feature,String allProfGuids) {
		return null;
	}
  
	@Deprecated
	public List<MemberTO> getFeatureUsersFromEmail(String feature,String mails) {
		return null;
	}
	@Deprecated
	public List<MemberTO> getFeatureDuplicateGUIDs(String feature,String guids) {
		return null;
	}
	
    @Override
    public List<MemberTO> getUsersFromEmails(List<String> emails) {
        return null;
    }
    
    /**
     * Writes nothing to printWriter and changes no user.
     */
    @Override
    public void makeExternalUserToInternal(String guid, PrintWriter printWriter) throws Exception {
    }
    
    /**
     * Returns null for any filter sets.
     */
    @Override
    public List<MemberAllPropertiesTO> getUsersWithAllProperties(List<FilterTO> filterSets) {
        return null;
    }
}
