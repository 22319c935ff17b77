/*
 * Acts as a drop-in ProfilesModelService that wraps another one, so each profile query can be run
 * once and its outcome recorded instead of used. Each overridden service method calls the wrapped
 * service with its own arguments and records the call in a TestResult. On success the result holds
 * a short message (a count, the returned text, or a null notice); on failure it holds the caught
 * exception. The wrapper then discards the real value and returns null or 0. testModelService is
 * the entry point: it resets the shared results list, drives the wrappers with fixed sample data
 * and returns the collected results.
 */
package de.ralbevia.connections.adminui.connectionsmodel.service.test;

import de.ralbevia.connections.adminui.connectionsmodel.service.AbstractDatabaseAccessService;
import de.ralbevia.connections.adminui.connectionsmodel.service.ProfilesModelService;
import de.ralbevia.connections.adminui.shared.command.usermanagement.UserManagementCommand;
import de.ralbevia.connections.adminui.shared.to.DuplicateTO;
import de.ralbevia.connections.adminui.shared.to.FilterTO;
import de.ralbevia.connections.adminui.shared.to.MemberAllPropertiesTO;
import de.ralbevia.connections.adminui.shared.to.MemberTO;
import de.ralbevia.connections.adminui.shared.to.TagTO;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Implements the service interface itself, so testModelService can exercise the whole surface by
 * calling its own overrides.
 */
public class ProfilesModelServiceTest implements IModelServiceTest, ProfilesModelService {

	/**
	 * The real service whose behaviour is being exercised; every recording wrapper forwards to it.
	 */
	private ProfilesModelService service;
	/**
	 * Shared collector filled by getTestResult. It is null until testModelService assigns it, so
	 * calling any recording wrapper before then fails with a NullPointerException at results.add.
	 */
	private List<TestResult> results;

	private static final Log log = LogFactory
			.getLog(ProfilesModelServiceTest.class);

	
	/**
	 * The wrapped service is stored as given; results is not created here.
	 */
	public ProfilesModelServiceTest(ProfilesModelService pms) {
		this.service = pms;
		
	}
	
	/**
	 * Creates one TestResult per wrapper call, labelled with the wrapper's method name and its
	 * arguments, and appends it to results before the delegate runs. This means a delegate that
	 * throws still leaves an entry.
	 */
	private TestResult getTestResult(Object[] params) {
		// the result is named after the calling method
		Exception e = new Exception();
		// trace[0] is this method and trace[1] is the wrapper that called it. That is how each
		// result gets named without passing the name in.
		StackTraceElement[] trace = e.getStackTrace();
		
		String methodName = "getTestResult";
		// Guards against a shortened stack trace; in that case the result falls back to the label
		// "getTestResult".
		if (trace.length >= 2)
			methodName = trace[1].getMethodName();
		
		TestResult ret = new TestResult(methodName, params);
		// Adding here, rather than after the call, keeps results in the exact order the wrappers
		// were invoked.
		results.add(ret);
		
		return ret;
	}
	
	/**
	 * Primitive-returning wrappers report the delegate's count in the message, e.g. "Returned 42",
	 * and always return 0 to their own caller.
	 */
	@Override
	public int getPeopleDBUserCount(boolean includeExternalUsers) {
		TestResult result = getTestResult(new Object[] { includeExternalUsers });
		
		try {
			int ret = service.getPeopleDBUserCount(includeExternalUsers);
			result.setMessage("Returned " + ret);
		} catch (Exception e) {
			result.setError(e);
		}
		
		return 0;
	}

	@Override
	public List<String> getUserDetails(String param, String value,
			boolean isExact) {
		
		TestResult result = getTestResult(new Object[] { param, value, isExact });
		
		try {
			List<String> ret = service.getUserDetails(param, value, isExact);
			// A null return and an empty list are kept apart: null gives "Returned null", and an
			// empty list gives a message with 0 items.
			if (ret == null)
				result.setMessage("Returned null");
			else
				result.setMessage("Retured " + ret.size() + " items");
		} catch (Exception e) {
			result.setError(e);
		}
		
		return null;
	}

	@Override
	public List<MemberTO> getUsers(List<String> ids) {
		
		TestResult result = getTestResult(new Object[] { ids });
		
		try {
			List<MemberTO> ret = service.getUsers(ids);
			if (ret == null)
				result.setMessage("Returned null");
			else
				result.setMessage("Retured " + ret.size() + " items");
		} catch (Exception e) {
			result.setError(e);
		}
		
		return null;
	}

	@Override
	public String getUserStatusInFeature(MemberTO user, String feature) {
		
		TestResult result = getTestResult(new Object[] { user, feature });
		
		try {
			// The delegate's return value is ignored here, so a successful call leaves the result
			// without any message; only an exception is recorded.
			service.getUserStatusInFeature(user, feature);
		} catch (Exception e) {
			result.setError(e);
		}
		
		return null;
	}
	
	@Override
	public List<MemberTO> getUsersInFeature(MemberTO user,
			String feature) {
		
		TestResult result = getTestResult(new Object[] { user, feature });
		
		try {
			List<MemberTO> ret = service.getUsersInFeature(user, feature);
			if (ret == null)
				result.setMessage("Returned null");
			else
				result.setMessage("Retured " + ret.size() + " items");
		} catch (Exception e) {
			// Unlike the other wrappers, this one also writes the exception to the class log in
			// addition to storing it in the result.
			log.error(e.getMessage(), e);
			result.setError(e);
		}
		
		return null;
	}
	
	@Override
	public List<String> getUsersByTags(List<String> tags, boolean tagsCombined) {
		
		TestResult result = getTestResult(new Object[] { tags, tagsCombined });
		
		try {
			List<String> ret = service.getUsersByTags(tags, tagsCombined);
			if (ret == null)
				result.setMessage("Returned null");
			else
				result.setMessage("Retured " + ret.size() + " items");
		} catch (Exception e) {
			result.setError(e);
		}
		
		return null;
	}
	
	@Override
	public List<String> getTags(String like, boolean typeahead) {
		
		TestResult result = getTestResult(new Object[] { like, typeahead });
		
		try {
			List<String> ret = service.getTags(like, typeahead);
			if (ret == null)
				result.setMessage("Returned null");
			else
				result.setMessage("Retured " + ret.size() + " items");
		} catch (Exception e) {
			result.setError(e);
		}
		
		return null;
	}
	
	@Override
	public List<TagTO> getAllTagsForUser(String uuid) {
		
		TestResult result = getTestResult(new Object[] { uuid });
		
		try {
			List<TagTO> ret = service.getAllTagsForUser(uuid);
			if (ret == null)
				result.setMessage("Returned null");
			else
				result.setMessage("Retured " + ret.size() + " items");
		} catch (Exception e) {
			result.setError(e);
		}
		
		return null;
	}
	
	@Override
	public List<String> getTaggers(String tag, String userId) {
		
		TestResult result = getTestResult(new Object[] { tag, userId });
		
		try {
			List<String> ret = service.getTaggers(tag, userId);
			if (ret == null)
				result.setMessage("Returned null");
			else
				result.setMessage("Retured " + ret.size() + " items");
		} catch (Exception e) {
			result.setError(e);
		}
		
		return null;
	}
	
	@Override
	public ArrayList<String> getMembersDB(String query, boolean returnexternal) {
		
		TestResult result = getTestResult(new Object[] { query, returnexternal });
		
		try {
			// The delegate's ArrayList is held as a List because only its size is reported.
			List<String> ret = service.getMembersDB(query, returnexternal);
			if (ret == null)
				result.setMessage("Returned null");
			else
				result.setMessage("Retured " + ret.size() + " items");
		} catch (Exception e) {
			result.setError(e);
		}
		
		return null;
	}

	@Override
	public List<String> getLogins(String query, boolean noExternalUsers) {

		TestResult result = getTestResult(new Object[] { query, noExternalUsers });
		
		try {
			List<String> ret = service.getLogins(query, noExternalUsers);
			if (ret == null)
				result.setMessage("Returned null");
			else
				result.setMessage("Retured " + ret.size() + " items");
		} catch (Exception e) {
			result.setError(e);
		}
		
		return null;
	}

	@Override
	public List<String> getUids(String query, boolean noExternalUsers) {
		
		TestResult result = getTestResult(new Object[] { query, noExternalUsers });
		
		try {
			List<String> ret = service.getUids(query, noExternalUsers);
			if (ret == null)
				result.setMessage("Returned null");
			else
				result.setMessage("Retured " + ret.size() + " items");
		} catch (Exception e) {
			result.setError(e);
		}
		
		return null;
	}

	@Override
	public List<String> getEmails(String query, boolean noExternalUsers) {
		
		TestResult result = getTestResult(new Object[] { query, noExternalUsers });
		
		try {
			List<String> ret = service.getEmails(query, noExternalUsers);
			if (ret == null)
				result.setMessage("Returned null");
			else
				result.setMessage("Retured " + ret.size() + " items");
		} catch (Exception e) {
			result.setError(e);
		}
		
		return null;
	}
	
	@Override
	public List<String> getProfileTypesSetting() {
		
		TestResult result = getTestResult(new Object[] { });
		
		try {
			List<String> ret = service.getProfileTypesSetting();
			if (ret == null)
				result.setMessage("Returned null");
			else
				result.setMessage("Retured " + ret.size() + " items");
		} catch (Exception e) {
			result.setError(e);
		}
		
		return null;
	}
	
	@Override
	public List<DuplicateTO> checkForDuplicates(MemberTO dup) {
		
		TestResult result = getTestResult(new Object[] { dup });
		
		try {
			List<DuplicateTO> ret = service.checkForDuplicates(dup);
			if (ret == null)
				result.setMessage("Returned null");
			else
				result.setMessage("Retured " + ret.size() + " items");
		} catch (Exception e) {
			result.setError(e);
		}
		
		return null;
	}
	
	@Override
	public String deleteLoginFromFeature(String feature, String guid, String login) {
		
		TestResult result = getTestResult(new Object[] { feature, guid, login });
		
		try {
			String ret = service.deleteLoginFromFeature(feature, guid, login);
			// String-returning wrappers store the delegate's text itself as the message, not a
			// length.
			if (ret == null)
				result.setMessage("Returned null.");
			else
				result.setMessage(ret);
		} catch (Exception e) {
			result.setError(e);
		}
		
		return null;
	}
	
	@Override
	public String getMemberDisplayName(String loggedInUser) {
		
		TestResult result = getTestResult(new Object[] { loggedInUser });
		
		try {
			String ret = service.getMemberDisplayName(loggedInUser);
			if (ret == null)
				result.setMessage("Returned null.");
			else
				result.setMessage(ret);
		} catch (Exception e) {
			result.setError(e);
		}
		
		return null;
	}

	@Override
	public List<MemberTO> getUsers(List<FilterTO> filterSets,
			List<String> excludedIDs, int start, int length,
			String sortDirection, String orderBy) {
		
		// The paging and sort arguments are recorded exactly as received, so the result shows
		// which page request produced which outcome.
		TestResult result = getTestResult(new Object[] { filterSets, excludedIDs, start, length, sortDirection, orderBy });
		
		try {
			List<MemberTO> ret = service.getUsers(filterSets, excludedIDs, start, length, sortDirection, orderBy);
			if (ret == null)
				result.setMessage("Returned null");
			else
				result.setMessage("Retured " + ret.size() + " items");
		} catch (Exception e) {
			result.setError(e);
		}
		
		return null;
	}
	
	@Override
	public int getUserCount(List<FilterTO> filterSets,
			List<String> excludedIDs) {
		
		TestResult result = getTestResult(new Object[] { filterSets, excludedIDs });
		
		try {
			int ret = service.getUserCount(filterSets, excludedIDs);
			result.setMessage("Returned " + ret);
		} catch (Exception e) {
			result.setError(e);
		}
		
		return 0;
	}
	
	@Override
	public String getUserCountInFeatures(List<String> features) {
		
		TestResult result = getTestResult(new Object[] { features });
		
		try {
			String ret = service.getUserCountInFeatures(features);
			if (ret == null)
				result.setMessage("Returned null.");
			else
				result.setMessage(ret);
		} catch (Exception e) {
			result.setError(e);
		}
		
		return null;
	}

	/**
	 * Runs a fixed sequence of wrapper calls against sample data and returns one TestResult per
	 * call. The 26 calls outside the feature loop plus 5 per entry in
	 * UserManagementCommand.FEATURES give 26 + 5×F entries; for example, 3 features give 41.
	 */
	@Override
	public List<TestResult> testModelService() {
		// A fresh list on every run means results from an earlier run never mix into this one. It
		// also supplies the list that getTestResult needs.
		results = new ArrayList<TestResult>();
		
		// One identifier is reused as member id, uid and guid. This lets the guid-, uid- and
		// exclusion-based calls all refer to the same sample user.
		String uid = "12345678-1234-1234-123456789abc";
		
		MemberTO user = new MemberTO();
		user.setEmail("first.admin@sampleorg.example");
		user.setMemberId(uid);
		user.setUid(uid);
		user.setProfUid("fadim");
		user.setLogin("login");

		List<MemberTO> members = new ArrayList<MemberTO>();
		members.add(user);
		
		List<String> tags = new ArrayList<String>();
		tags.add("tag");
		
		List<String> uids = new ArrayList<String>();
		uids.add(uid);
		
		
		List<FilterTO> filters1 = new ArrayList<FilterTO>();
		// An empty filter list with start 0 and length 0 exercises the unfiltered path in
		// ascending order.
		getUsers (filters1, new ArrayList<String>(), 0, 0, "ASC", "x.profMail");
		getUserCount (filters1, new ArrayList<String>());

		List<FilterTO> filters2 = new ArrayList<FilterTO>();
		// One FilterTO with name "a" and exact "false" is reused for the descending query, the
		// filtered count and getUsersWithAllProperties.
		FilterTO filter = new FilterTO();
		filter.put("name", "a");
		filter.put("exact", "false");
		filters2.add(filter);
		getUsers (filters2, new ArrayList<String>(), 0, 0, "DESC", "x.profMail");
		
		List<String> excludeIds = new ArrayList<String>();
		excludeIds.add(uid);
		// Excluding the sample uid lets this count be compared with the unfiltered count recorded
		// earlier.
		getUserCount (filters2, excludeIds);
		
		checkForDuplicates(user);
		deleteLoginFromFeature("activities", uid, "");
		getAllTagsForUser(uid);
		getEmails("samp", false);
		getLogins("l", false);
		getMemberDisplayName(uid);
		getMembersDB("first", true);
		getPeopleDBUserCount(true);
		getProfileTypesSetting();
		getTaggers("", uid);
		getTags("t", true);
		getUids(uid, false);
		getUserFromGuid(uid);
		getUserCountInFeatures(UserManagementCommand.FEATURES);
		getUserDetails("profMail", "first", false);
		getUsers(uids);
		getUsersFromGuids(uids);
		getUsersFromUids(uids);
		getUsersFromEmails(uids);
		getUsersWithAllProperties(filters2);
		getUsersByTags(tags, false);
		
		// getBrokenLoginUsers declares a checked Exception, so the call needs a handler even
		// though the wrapper already catches delegate failures itself.
		try {
			getBrokenLoginUsers(members);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Each feature adds five entries in a fixed order, so a failure can be traced back to its
		// feature by position in results.
		for (String feature : UserManagementCommand.FEATURES) {
			getUsersInFeature(user, feature);
			getUserStatusInFeature(user, feature);
			// The feature lookups receive values wrapped in single quotes; for example, the sample
			// uid is passed as "'12345678-1234-1234-123456789abc'".
			getFeatureUsersFromEmail(feature, "'" + user.getEmail() + "'");
			getFeatureDuplicateGUIDs(feature, "'" + user.getMemberId() + "'");
			getFeatureUsersInactive(feature, "'" + user.getMemberId() + "'");
		}
		
		
		return results;
	}

	/**
	 * Catches delegate failures internally, so despite its throws clause the only exception it can
	 * raise is one from getTestResult.
	 */
	@Override
	public Set<String[]> getBrokenLoginUsers(List<MemberTO> members)
			throws Exception {
		
		TestResult result = getTestResult(new Object[] { members });
		
		try {
			Set<String[]> ret = service.getBrokenLoginUsers(members);
			if (ret == null)
				result.setMessage("Returned null");
			else
				result.setMessage("Retured " + ret.size() + " items");
		} catch (Exception e) {
			result.setError(e);
		}
		
		return null;
	}

	@Override
	public List<MemberTO> getUsersFromGuids(List<String> guids) {
		
		TestResult result = getTestResult(new Object[] { guids });
		
		try {
			List<MemberTO> ret = service.getUsersFromGuids(guids);
			if (ret == null)
				result.setMessage("Returned null");
			else
				result.setMessage("Retured " + ret.size() + " items");
		} catch (Exception e) {
			result.setError(e);
		}
		
		return null;
	}

	/**
	 * Neither forwards to the wrapped service nor adds an entry to results.
	 */
	public boolean testOpenJPAAccess() throws Exception {
		return false;
	}

	public AbstractDatabaseAccessService getDatabaseService(String feature) {
		return null;
	}

	@Override
	public List<MemberTO> getUsersFromUids(List<String> uids) {
		
		TestResult result = getTestResult(new Object[] { uids });
		
		try {
			List<MemberTO> ret = service.getUsersFromUids(uids);
			if (ret == null)
				result.setMessage("Returned null");
			else
				result.setMessage("Retured " + ret.size() + " items");
		} catch (Exception e) {
			result.setError(e);
		}
		
		return null;
	}

	/**
	 * Neither query method is called by testModelService, and neither records a result.
	 */
	public List<?> executeQuery(String sqlStatement) {
		return null;
	}

	public <T> List<T> executeNativeQuery(Class<T> entityClass, final String jpaQuery) {
		return null;
	}

	@Override
	public MemberTO getUserFromGuid(String guid) {
		
		TestResult result = getTestResult(new Object[] { guid });
		
		try {
			MemberTO ret = service.getUserFromGuid(guid);
			// On null, the message names the looked-up guid rather than just reporting null.
			if (ret == null)
				result.setMessage("User " + guid + " doesn't exist.");
			else
				result.setMessage("Retured " + ret);
		} catch (Exception e) {
			result.setError(e);
		}
		
		return null;
	}
	
	@Override
	public List<MemberTO> getFeatureUsersInactive(String feature,
			String allProfGuids) {
		
		TestResult result = getTestResult(new Object[] { feature, allProfGuids});
		
		try {
			List<MemberTO> ret = service.getFeatureUsersInactive(feature, allProfGuids);
			if (ret == null)
				result.setMessage("Returned null");
			else
				result.setMessage("Retured " + ret);
		} catch (Exception e) {
			result.setError(e);
		}
		
		return null;
	}
	
	@Override
	public List<MemberTO> getFeatureUsersFromEmail(String feature,
			String mails) {
		
		TestResult result = getTestResult(new Object[] { feature, mails});
		
		try {
			List<MemberTO> ret = service.getFeatureUsersFromEmail(feature, mails);
			if (ret == null)
				result.setMessage("Returned null.");
			else
				result.setMessage("Retured " + ret);
		} catch (Exception e) {
			result.setError(e);
		}
		
		return null;
	}

	@Override
	public List<MemberTO> getFeatureDuplicateGUIDs(String feature,
			String guids) {
		
		TestResult result = getTestResult(new Object[] { feature, guids});
		
		try {
			List<MemberTO> ret = service.getFeatureDuplicateGUIDs(feature, guids);
			if (ret == null)
				result.setMessage("Returned null.");
			else
				result.setMessage("Retured " + ret);
		} catch (Exception e) {
			result.setError(e);
		}
		
		return null;
	}

	@Override
	public List<MemberTO> getUsersFromEmails(List<String> emails) {
		
		TestResult result = getTestResult(new Object[] { emails});
		
		try {
			List<MemberTO> ret = service.getUsersFromEmails(emails);
			if (ret == null)
				result.setMessage("Returned null.");
			else
				result.setMessage("Retured " + ret);
		} catch (Exception e) {
			result.setError(e);
		}
		
		return null;
	}

	@Override
	public List<MemberAllPropertiesTO> getUsersWithAllProperties(
			List<FilterTO> filters) {
		
		TestResult result = getTestResult(new Object[] { filters});
		
		try {
			List<MemberAllPropertiesTO> ret = service.getUsersWithAllProperties(filters);
			if (ret == null)
				result.setMessage("Returned null.");
			else
				result.setMessage("Retured " + ret);
		} catch (Exception e) {
			result.setError(e);
		}
		
		return null;
	}

	/**
	 * The body is empty, so nothing is forwarded and no result is recorded.
	 */
	public void makeExternalUserToInternal(String guid, PrintWriter logWriter)
			throws Exception {
	}

}
