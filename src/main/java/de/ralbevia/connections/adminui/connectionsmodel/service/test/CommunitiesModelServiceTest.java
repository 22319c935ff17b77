/*
 * Wraps a real CommunitiesModelService so that its query methods are each run and logged as a
 * TestResult, not used. testModelService resets the shared result list and then calls the
 * wrapper's own methods in a fixed order, using one made-up uid, empty or single-term filter sets
 * and short search strings. Each wrapped method logs the caller's method name and its arguments
 * through getTestResult, calls the delegate and stores either a message built from the return
 * value or the caught exception. Callers of the wrapper get null or 0, never the delegate's data.
 * The JPQL helpers, native query, entity-manager, community conversion and widget-update members
 * are stubs that neither delegate nor record.
 */
package de.ralbevia.connections.adminui.connectionsmodel.service.test;

import de.ralbevia.connections.adminui.connectionsmodel.service.CommunitiesModelService;
import de.ralbevia.connections.adminui.shared.to.CommunityTO;
import de.ralbevia.connections.adminui.shared.to.CommunityWidgetTO;
import de.ralbevia.connections.adminui.shared.to.FilterTO;
import de.ralbevia.connections.adminui.shared.to.LDAPGroupTO;
import de.ralbevia.connections.adminui.shared.to.MemberTO;
import de.ralbevia.connections.adminui.shared.to.communities.CommunityEventTO;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

public class CommunitiesModelServiceTest implements IModelServiceTest, CommunitiesModelService {
	
	/**
	 * The real service whose behaviour testModelService exercises; each recording method passes
	 * its call on to it.
	 */
	private CommunitiesModelService service;
	/**
	 * Assigned only in testModelService; before that, any recording method fails with
	 * NullPointerException when getTestResult appends to it.
	 */
	private List<TestResult> results;
	
	public CommunitiesModelServiceTest(CommunitiesModelService cms) {
		super();
		service = cms;
	}

	// records the result under the name of the calling method
	private TestResult getTestResult(Object[] params){
		// Frame 1 of a fresh exception's stack trace is the caller, for example
		// "getCommunitiesDB", which becomes the result's name.
		StackTraceElement[] trace = new Exception().getStackTrace();
		String methodName = "getTestResult";
		// If the JVM omits frames and fewer than two remain, the result is named "getTestResult"
		// instead.
		if(trace.length >= 2){
			methodName = trace[1].getMethodName();
		}
		TestResult ret = new TestResult(methodName, params);
		// Appended in call order; the same object is returned so the caller can set its message or
		// error afterwards.
		results.add(ret);
		return ret;
	}
	
	
	/**
	 * Stub: returns null without calling the delegate or adding a result.
	 */
	public String getJPQLUserTable(char table) {
		return null;
	}

	public String getJPQLUserDetailsSelect() {
		return null;
	}

	public String getJPQLLoginTable() {
		return null;
	}

	public String getJPQLLoginUuid() {
		return null;
	}

	public String getJPQLLoginName() {
		return null;
	}
	
	public String getJPQLUserUuid(char table) {
		return null;
	}

	public String getJPQLUserMail() {
		return null;
	}

	public String getJPQLUserGuid(char table) {
		return null;
	}

	public String getJPQLUserState() {
		return null;
	}
	
	public void clearEntityManager() {
	}

	public <T> List<T> executeNativeQuery(Class<T> c, String sql) {
		return null;
	}

	@Override
	public List<String> getCommunitiesDB(String term, String type) {
		TestResult result = getTestResult(new Object[]{term, type});
		List ret;
		// Any Exception from the delegate is stored on the result instead of being thrown, so the
		// remaining calls of the run still happen.
		try {
			ret = this.service.getCommunitiesDB(term, type);
			if(ret == null){
				result.setMessage("Returned null");
			}else{
				result.setMessage("Returned " + ret.size() + " items.");
			}
		} catch (Exception e) {
			result.setError(e);
		}
		// Only the list size goes into the message; the wrapper itself always returns null.
		return null;
	}



	@Override
	public CommunityTO getCommunity(String by, String value) {
		TestResult result = getTestResult(new Object[]{by, value});
		CommunityTO ret;
		try {
			ret = this.service.getCommunity(by, value);
			if(ret == null){
				result.setMessage("Returned null");
			}else{
				// Single objects are summarised by string concatenation, so the message depends on
				// the TO's toString.
				result.setMessage("Returned " + ret);
			}
		} catch (Exception e) {
			result.setError(e);
		}
		return null;
	}
	
	@Override
	public List<String> getCommunityTags(String like) {
		TestResult result = getTestResult(new Object[]{like});
		List ret;
		try {
			ret = this.service.getCommunityTags(like);
			if(ret == null){
				result.setMessage("Returned null");
			}else{
				result.setMessage("Returned " + ret.size() + " items.");
			}
		} catch (Exception e) {
			result.setError(e);
		}
		return null;
	}

	@Override
	public List<MemberTO> getMembersForCommunity(String communityUuid, String dnamequery) {
		// Only the community id is logged as a parameter, although dnamequery is also passed to
		// the delegate.
		TestResult result = getTestResult(new Object[]{communityUuid});
		List ret;
		try {
			ret = this.service.getMembersForCommunity(communityUuid, dnamequery);
			if(ret == null){
				result.setMessage("Returned null");
			}else{
				result.setMessage("Returned " + ret.size() + " items.");
			}
		} catch (Exception e) {
			result.setError(e);
		}
		return null;
	}

	@Override
	public List<CommunityTO> getCommunities(List<FilterTO> filterSets,
											List<String> excluded, int start,
											int pageSize, String sortDir, String sortBy) {
		// Sort direction and sort field are strings here, and both are logged along with the
		// paging values.
		TestResult result = getTestResult(new Object[]{filterSets, excluded, start, pageSize, sortDir, sortBy});
		List ret;
		try {
			ret = this.service.getCommunities(filterSets, excluded, start, pageSize, sortDir, sortBy);
			if(ret == null){
				result.setMessage("Returned null.");
			}else{
				result.setMessage("Returned " + ret.size() + " items.");
			}
		} catch (Exception e) {
			result.setError(e);
		}
		return null;
	}

	@Override
	public int getCommunitiesCount(List<FilterTO> filterSets,
			List<String> excluded) {
		TestResult result = getTestResult(new Object[]{filterSets, excluded});
		int ret;
		try {
			ret = this.service.getCommunitiesCount(filterSets, excluded);
			// An int count cannot be null, so the message is just the number, for example
			// "Returned 0".
			result.setMessage("Returned " + ret);
		} catch (Exception e) {
			result.setError(e);
		}
		// The delegate's count is logged but not passed on; this always returns 0.
		return 0;
	}

	@Override
	public LDAPGroupTO getGroupFromDB(String name) {
		TestResult result = getTestResult(new Object[]{name});
		LDAPGroupTO ret;
		try {
			ret = this.service.getGroupFromDB(name);
			if(ret == null){
				result.setMessage("Returned null");
			}else{
				result.setMessage("Returned " + ret);
			}
		} catch (Exception e) {
			result.setError(e);
		}
		return null;
	}
	
	@Override
	public List<TestResult> testModelService(){
		results = new ArrayList<TestResult>();
		String uid = "12345678-1234-1234-123456789abc";
		List<FilterTO> filters = new ArrayList<FilterTO>();
		// First pass: an empty filter list and no exclusions, start 0 and page size 0, sorted
		// ascending by "name".
		this.getCommunities(filters, new ArrayList<String>(), 0, 0, "asc", "name" );
		this.getCommunitiesCount(filters, new ArrayList<String>());
		
		
		filters = new ArrayList<FilterTO>();
		FilterTO f = new FilterTO();
		// Second pass: one filter set with a name term and a member name/email term, with the
		// fixed uid in the exclusion list.
		f.put("name", "a");
		f.put("memberNameEmail", "Test User [test.user@mail.example]");
		filters.add(f); 
		List<String> excludeIds = new ArrayList<String>();
		excludeIds.add(uid);
		this.getCommunities(filters, excludeIds, 0, 0, "asc", "name");
		this.getCommunitiesCount(filters, excludeIds);

		// An empty string is passed as the type argument.
		this.getCommunitiesDB("c", "");
		this.getCommunity("name", "c");
		this.getCommunityTags("t");
		
		// The community TO carries only the fixed uid, which is all the details lookup receives.
		CommunityTO community = new CommunityTO();
		community.setUid(uid);
		this.getDetailsForCommunity(community);
		
		this.getGroupFromDB("g");
		// A null dnamequery is passed through unchanged to the delegate.
		this.getMembersForCommunity(uid, null);
		this.getCommunityWidgets(uid);
		this.getCommunityEvents(uid);
		// The fixed community uid is also used as the event id for the details lookup.
		this.loadCommunityEventDetails(uid);
		return results;
	}

	@Override
	public CommunityTO getDetailsForCommunity(CommunityTO community) {
		TestResult result = getTestResult(new Object[]{community});
		CommunityTO ret;
		try {
			// Whatever the delegate returns, the caller gets null; only its toString reaches the
			// message.
			ret = service.getDetailsForCommunity(community);
			if(ret == null){
				result.setMessage("Returned null");
			}else{
				result.setMessage("Returned " + ret);
			}
		} catch (Exception e) {
			result.setError(e);
		}
		return null;
	}

	@Override
	public List<CommunityWidgetTO> getCommunityWidgets(String communityUuid) {
		TestResult result = getTestResult(new Object[]{communityUuid});
		List ret;
		try {
			ret = this.service.getCommunityWidgets(communityUuid);
			if(ret == null){
				result.setMessage("Returned null.");
			}else{
				result.setMessage("Retured " + ret.size() + " items");
			}
		} catch (Exception e) {
			result.setError(e);
		}
		return null;
	}

	/**
	 * Stub: returns null and records nothing.
	 */
	public String convertInternalCommunityToExternal(String id, PrintWriter logWriter) {
		return null;
	}

	/**
	 * Stub: does nothing and records nothing.
	 */
	public void setCommunityWidgetItemSet(String widgetId,
			CommunityWidgetTO widget) throws Exception {
	}

	@Override
	public List<CommunityEventTO> getCommunityEvents(String communityUuid) {
		// Records the call, then summarises the delegate's event list by its size.
		TestResult result = getTestResult(new Object[]{communityUuid});
		List ret;
		try {
			ret = this.service.getCommunityEvents(communityUuid);
			if(ret == null){
				result.setMessage("Returned null.");
			}else{
				result.setMessage("Retured " + ret.size() + " items");
			}
		} catch (Exception e) {
			result.setError(e);
		}
		return null;
	}

	@Override
	public CommunityEventTO loadCommunityEventDetails(String eventUuid) {
		TestResult result = getTestResult(new Object[]{eventUuid});
		CommunityEventTO ret;
		try {
			ret = this.service.loadCommunityEventDetails(eventUuid);
			if(ret == null){
				result.setMessage("Returned null.");
			}else{
				result.setMessage("Returned " + ret);
			}
		} catch (Exception e) {
			result.setError(e);
		}
		return null;
	}
}
