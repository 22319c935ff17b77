/*
 * Wraps another ForumModelService and records how each of its calls turns out, so the calls can be
 * checked in one run. Each wrapper method makes a TestResult labelled with its own name from the
 * stack trace and with its arguments, forwards the call, then stores either a message about the
 * returned value or the caught exception. The results list is shared state that testModelService
 * creates fresh and then fills by driving a fixed sequence of wrapper calls. The service methods
 * it does not test are bodies that call nothing and record nothing.
 */
package de.ralbevia.connections.adminui.connectionsmodel.service.test;

import de.ralbevia.connections.adminui.connectionsmodel.service.ForumModelService;
import de.ralbevia.connections.adminui.shared.to.CommunityTO;
import de.ralbevia.connections.adminui.shared.to.FileReportTO;
import de.ralbevia.connections.adminui.shared.to.FilterTO;
import de.ralbevia.connections.adminui.shared.to.MemberTO;
import de.ralbevia.connections.adminui.shared.to.forums.ForumGeneralTO;
import de.ralbevia.connections.adminui.shared.to.forums.ForumTO;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * Implementing ForumModelService obliges the class to supply every service method, which is why
 * untested members appear here as empty bodies.
 */
public class ForumsModelServiceTest implements IModelServiceTest,
		ForumModelService {

	/**
	 * Set only by the constructor and never reassigned in this class.
	 */
	private ForumModelService service;
	/**
	 * Null until testModelService runs, so wrapper calls before that throw a NullPointerException.
	 */
	private List<TestResult> results;

	/**
	 * There is no null check: with a null delegate, every wrapper's forwarded call throws inside
	 * its try block, so the failure is recorded as an error rather than propagated.
	 */
	public ForumsModelServiceTest(ForumModelService modelServiceToTest) {
		service = modelServiceToTest;
	}

	/**
	 * Stack frame 1 must be the wrapper method, so call this directly from it. A trace shorter
	 * than two falls back to the "getTestResult" label.
	 */
	private TestResult getTestResult(Object[] params) {

		// The exception is built only for its stack trace. Frame 0 is this method and frame 1 is
		// its caller, so a call from fetchForums gives the label "fetchForums".
		Exception e = new Exception();
		StackTraceElement[] trace = e.getStackTrace();
		String methodName = "getTestResult";
		if (trace.length >= 2) {
			methodName = trace[1].getMethodName();
		}

		// The entry is added before the delegate runs, so a call that throws still appears, and
		// the list keeps the order in which the calls were made.
		TestResult ret = new TestResult(methodName, params);
		results.add(ret);

		return ret;
	}

	@Override
	public List executeQuery(String query) {
		TestResult result = getTestResult(new Object[] { query });
		try {
			// A delegate list of 3 elements gives the message "Returned 3 items."
			List ret = service.executeQuery(query);
			if (ret == null) {
				result.setMessage("Returned null");
			} else {
				result.setMessage("Returned " + ret.size() + " items.");
			}
		} catch (Exception e) {
			result.setError(e);
		}
		// The result reaches only the TestResult, and the caller always gets null back.
		return null;
	}

	@Override
	public List<String> getForumNames(String query, String state, String type) {
		TestResult result = getTestResult(new Object[] { query, state, type });
		try {
			List ret = service.getForumNames(query, state, type);
			if (ret == null) {
				result.setMessage("Returned null");
			} else {
				result.setMessage("Returned " + ret.size() + " items.");
			}
		} catch (Exception e) {
			result.setError(e);
		}
		return null;
	}

	@Override
	public String deleteLogin(String guid, String login) {
		TestResult result = getTestResult(new Object[] { guid, login });
		try {
			String content = service.deleteLogin(guid, login);
			if (content == null) {
				result.setMessage("Returned null.");
			} else {
				// The delegate's returned string itself becomes the message.
				result.setMessage(content);
			}
		} catch (Exception e) {
			result.setError(e);
		}
		return null;
	}

	/**
	 * Returns null without recording a result or calling the delegate.
	 */
	public List<ForumTO> getForumsForRequestParameters(HttpServletRequest req) {
		return null;
	}

	@Override
	public List<ForumTO> fetchForums(List<FilterTO> filterSets,
			List<String> excludedIDs, int start, int length, boolean order,
			String sortingColumn) {
		// The int and boolean arguments are autoboxed into the array, so start 0 is stored as
		// Integer 0.
		TestResult result = getTestResult(new Object[] { filterSets,
				excludedIDs, start, length, order, sortingColumn });
		try {
			List ret = service.fetchForums(filterSets, excludedIDs, start,
					length, order, sortingColumn);
			if (ret == null) {
				result.setMessage("Returned null");
			} else {
				result.setMessage("Returned " + ret.size() + " items.");
			}
		} catch (Exception e) {
			result.setError(e);
		}
		return null;
	}

	@Override
	public int getForumsCount(List<FilterTO> filterSets, List<String> excludedIDs) {
		TestResult result = getTestResult(new Object[] { filterSets,
				excludedIDs });
		try {
			int ret = service.getForumsCount(filterSets, excludedIDs);
			// There is no null case for a primitive count, so the message is always the number,
			// for example "Returned 42".
			result.setMessage("Returned " + ret);
		} catch (Exception e) {
			result.setError(e);
		}
		// Always 0, whatever the delegate counted.
		return 0;
	}

	@Override
	public ForumTO findForumByUuid(String parentId) {
		TestResult result = getTestResult(new Object[] { parentId });
		try {
			ForumTO ret = service.findForumByUuid(parentId);
			if (ret == null) {
				result.setMessage("Returned null");
			} else {
				// The message depends on ForumTO's toString.
				result.setMessage("Returned " + ret);
			}
		} catch (Exception e) {
			result.setError(e);
		}
		return null;
	}

	@Override
	public ForumGeneralTO loadCompleteForum(String forumUuid, boolean attachments) {
		TestResult result = getTestResult(new Object[] { forumUuid, attachments });
		try {
			ForumGeneralTO to = service.loadCompleteForum(forumUuid, attachments);
			if (to == null) {
				result.setMessage("Returned null");
			} else {
				// Like findForumByUuid, the text comes from the object's toString.
				result.setMessage("Returned " + to);
			}
		} catch (Exception e) {
			result.setError(e);
		}
		return null;
	}

	@Override
	public List<ForumTO> loadChildren(ForumTO parent, int start, int pagesize) {
		TestResult result = getTestResult(new Object[] { parent, start,
				pagesize });
		try {
			List ret = service.loadChildren(parent, start, pagesize);
			if (ret == null) {
				result.setMessage("Returned null");
			} else {
				result.setMessage("Returned " + ret.size() + " items.");
			}
		} catch (Exception e) {
			result.setError(e);
		}
		return null;
	}

	@Override
	public List<TestResult> testModelService() {
		// A fresh list each run, filled in call order.
		results = new ArrayList<TestResult>();

		// The same id is reused for the forum, the exclusion list, the lookups, the deletion and
		// the community, so every call refers to one record.
		String uid = "12345678-1234-1234-123456789abc";

		ForumTO forum = new ForumTO();
		forum.setUid(uid);

		// The same empty filter list feeds both fetchForums and getForumsCount, so the page and
		// the count describe the same selection.
		List<FilterTO> filters1 = new ArrayList<FilterTO>();
		// The first pass uses no filters and a page of 20 with order true. The second pass uses
		// one filter and a page of 15 with order false.
		fetchForums(filters1, new ArrayList<String>(), 0, 20, true, "name");
		getForumsCount(filters1, new ArrayList<String>());

		List<FilterTO> filters2 = new ArrayList<FilterTO>();
		FilterTO f = new FilterTO();
		// The single filter carries two keys, and how they are applied is left to the delegate.
		f.put("name", "a");
		f.put("memberNameEmail", "Test User [test.user@mail.example]");
		filters2.add(f);
		fetchForums(filters2, new ArrayList<String>(), 0, 15, false, "name");
		// Excluding the shared id means the second count leaves out that one forum if the delegate
		// matches it.
		List<String> excludeIds = new ArrayList<String>();
		excludeIds.add(uid);
		getForumsCount(filters2, excludeIds);

		// An empty login string is passed to the delegate.
		deleteLogin(uid, "");

		// The query string is forwarded unchanged, and the result records only its size.
		executeQuery("SELECT s.name, s.state FROM DfNode s");
		findForumByUuid(uid);
		getForumNames("f", "0", "");
		// This resolves to the local stub, not the delegate, so it records nothing, and the null
		// argument is never read.
		getForumsForRequestParameters(null);
		// Passes -1 for both start and pagesize. Whatever the delegate does with out-of-range
		// paging is recorded.
		loadChildren(forum, -1, -1);
		loadCompleteForum(uid, false);
		// The community is keyed by the same shared id as the forum.
		CommunityTO c = new CommunityTO();
		c.setUid(uid);
		getForumsForCommunity(c);
		// Both report flags are true, so the delegate is asked for size and file count together.
		getFileReport(true, true);
		// Both calls declare checked exceptions. Each wrapper catches its delegate's exceptions
		// itself, so a failure in getUserFromUUID is recorded and loadDetailsOfForumTO still runs.
		try {
			getUserFromUUID(uid);
			loadDetailsOfForumTO(forum);
		} catch (Exception e) {
			// Reached only by an exception raised outside the wrappers' own try blocks.
			e.printStackTrace();
		}
		// Returns the list held in the field, so a later run replaces the field without changing a
		// list already returned.
		return results;
	}

	@Override
	public List<ForumGeneralTO> getForumsForCommunity(CommunityTO c) {
		TestResult result = getTestResult(new Object[] { c });
		try {
			List<ForumGeneralTO> ret = service.getForumsForCommunity(c);
			if (ret == null) {
				result.setMessage("Returned null");
			} else {
				result.setMessage("Returned " + ret.size() + " items.");
			}
		} catch (Exception e) {
			result.setError(e);
		}
		return null;
	}

	/**
	 * This and the following JPQL helpers return null without consulting the delegate or recording
	 * anything.
	 */
	public String getJPQLUserTable(char letter) {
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

	public String getJPQLUserUuid(char letter) {
		return null;
	}

	public String getJPQLUserMail() {
		return null;
	}

	public String getJPQLUserGuid(char letter) {
		return null;
	}

	/**
	 * Does nothing, so no state in the delegate is cleared.
	 */
	public void clearEntityManager() {

	}

	/**
	 * Returns null for any result class and query, and the delegate is not asked.
	 */
	public <T> List<T> executeNativeQuery(Class<T> resultClass, String sqlString) {
		return null;
	}

	@Override
	public List<FileReportTO> getFileReport(boolean reportTotalSize,
			boolean reportNumberFiles) {
		TestResult result = getTestResult(new Object[] { reportTotalSize,
				reportNumberFiles });
		try {
			// A null list and a non-null list give different message texts, and the count is
			// included only for a non-null list.
			List ret = service.getFileReport(reportTotalSize, reportNumberFiles);
			if (ret == null) {
				result.setMessage("Returned null.");
			} else {
				result.setMessage("Retured " + ret.size() + " items");
			}
		} catch (Exception e) {
			result.setError(e);
		}
		return null;
	}

	public String getJPQLUserState() {
		return null;
	}

	@Override
	public MemberTO getUserFromUUID(String forumsInternalId) throws Exception {
		// Declares Exception, but everything the delegate throws is caught below, so callers get
		// an exception from here only if the recording step itself fails.
		TestResult result = getTestResult(new Object[] { forumsInternalId });
		try {
			MemberTO ret = service.getUserFromUUID(forumsInternalId);
			if (ret == null) {
				result.setMessage("Returned null.");
			} else {
				result.setMessage("Retured " + ret);
			}
		} catch (Exception e) {
			result.setError(e);
		}
		return null;
	}

	@Override
	public ForumTO loadDetailsOfForumTO(ForumTO detailsForum) throws Exception {
		TestResult result = getTestResult(new Object[] { detailsForum });
		try {
			// Forwards the same forum object that testModelService also passed to loadChildren.
			ForumTO ret = service.loadDetailsOfForumTO(detailsForum);
			if (ret == null) {
				result.setMessage("Returned null");
			} else {
				result.setMessage("Returned " + ret);
			}
		} catch (Exception e) {
			result.setError(e);
		}
		return null;
	}

	/**
	 * Stub that returns an empty string, unlike the other stubs, which return null.
	 */
	public String undeleteForumReply(String replyUuid) {
		return "";
	}

	/**
	 * The body is empty, so nothing is recorded, the delegate is not called and logWriter is not
	 * written to.
	 */
	public void makeExternalUserToInternal(String externalUserGuid,
			PrintWriter logWriter) throws Exception {

	}
}
