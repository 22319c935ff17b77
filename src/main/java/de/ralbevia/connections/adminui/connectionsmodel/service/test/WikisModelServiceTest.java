/*
 * Wraps a WikisModelService and implements the same interface, so every call it handles is passed
 * to the wrapped service and recorded as a TestResult. testModelService resets the result list,
 * builds a fixture of one wiki holding one page, and then calls its own wrappers in turn. Each
 * wrapper first creates its TestResult through getTestResult, which names it after the calling
 * method. It then stores either a summary of what the wrapped service returned or the exception it
 * threw. The collected results are returned to the caller, while the wrappers themselves return
 * null or 0, and methods the test never calls are empty stubs.
 */
package de.ralbevia.connections.adminui.connectionsmodel.service.test;

import de.ralbevia.connections.adminui.connectionsmodel.service.WikisModelService;
import de.ralbevia.connections.adminui.shared.to.FileReportTO;
import de.ralbevia.connections.adminui.shared.to.FilterTO;
import de.ralbevia.connections.adminui.shared.to.PolicyTO;
import de.ralbevia.connections.adminui.shared.to.wikis.WikiPageAttachmentTO;
import de.ralbevia.connections.adminui.shared.to.wikis.WikiPageCommentTO;
import de.ralbevia.connections.adminui.shared.to.wikis.WikiPageTO;
import de.ralbevia.connections.adminui.shared.to.wikis.WikiTO;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * Implementing WikisModelService as well as IModelServiceTest lets the harness call the wrappers
 * with exactly the signatures of the real service.
 */
public class WikisModelServiceTest implements IModelServiceTest, WikisModelService {

	/**
	 * Wrapped service that every recorded call goes to.
	 */
	private WikisModelService service;
	/**
	 * Only assigned in testModelService, so a wrapper called before that fails in getTestResult
	 * with a NullPointerException.
	 */
	private List<TestResult> results;

	public WikisModelServiceTest(WikisModelService wms) {
		service = wms;
	}

	/**
	 * Builds a new Exception only to read the stack: frame 0 is getTestResult itself and frame 1
	 * is the wrapper that called it. For example, a call from countWikis yields a result named
	 * "countWikis". The result is appended to results before it is handed back, so later messages
	 * or errors set on it appear in the list.
	 */
	private TestResult getTestResult(Object[] params) {
		// the caller's method name identifies the test result
		Exception e = new Exception();
		StackTraceElement[] trace = e.getStackTrace();
		String methodName = "getTestResult";
		// The JVM may omit stack frames, so when the caller's frame is missing the result keeps
		// the name "getTestResult".
		if (trace.length >= 2) {
			methodName = trace[1].getMethodName();
		}
		TestResult ret = new TestResult(methodName, params);
		results.add(ret);
		return ret;
	}

	@Override
	public List executeQuery(String query) {
		// The pattern used by every wrapper: record the arguments first, call the delegate inside
		// try, and keep either a size or value message or the caught exception.
		TestResult result = getTestResult(new Object[] { query });
		try {
			List ret = service.executeQuery(query);
			if (ret == null)
				result.setMessage("Returned null");
			else
				result.setMessage("Retured " + ret.size() + " items");
		} catch (Exception e) {
			result.setError(e);
		}
		// The delegate's list only feeds the message, so callers of the wrapper always get null.
		return null;
	}

	@Override
	public List<String> getWikiesPoliciesDB(String query) {
		TestResult result = getTestResult(new Object[] { query });
		try {
			List ret = service.getWikiesPoliciesDB(query);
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
	public int countWikis(List<FilterTO> filters) {
		TestResult result = getTestResult(new Object[] { filters });
		try {
			int ret = service.countWikis(filters);
			result.setMessage("Returned " + ret);
		} catch (Exception e) {
			result.setError(e);
		}
		return 0;
	}

	@Override
	public List<WikiTO> getWikis(List<FilterTO> filters, int start, int page, boolean sortAscending, String orderBy) {
		// The primitive start, page and sortAscending values are autoboxed so they can be stored
		// in the Object array.
		TestResult result = getTestResult(new Object[] { filters, start, page, sortAscending, orderBy });
		try {
			List ret = service.getWikis(filters, start, page, sortAscending, orderBy);
			if (ret == null)
				result.setMessage("Returned null.");
			else
				result.setMessage("Returned " + ret.size() + " items.");
		} catch (Exception e) {
			result.setError(e);
		}
		return null;
	}

	@Override
	public List<PolicyTO> getPolicies(String param, String value) {
		TestResult result = getTestResult(new Object[] { param, value });
		try {
			List ret = service.getPolicies(param, value);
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
	public List<String> getWikiesDB(String query) {
		TestResult result = getTestResult(new Object[] { query });
		try {
			List ret = service.getWikiesDB(query);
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
	public List<TestResult> testModelService() {
		// A new list for each run, so results from a previous run are not mixed into this one.
		results = new ArrayList<TestResult>();
		
		// The wiki and its page share this uid.
		String uid = "12345678-1234-1234-123456789abc";
		WikiTO wiki = new WikiTO();
		wiki.setUid(uid);
		wiki.setLabel("label");
		
		WikiPageTO page = new WikiPageTO();
		page.setUid(uid);
		page.setName("name");
		page.setWiki(wiki);
		// Links the page and the wiki both ways, page to wiki and wiki to page.
		wiki.addChild(page);

		List<WikiTO> wikis = new ArrayList<WikiTO>();
		wikis.add(wiki);

		List<WikiPageTO> pages = new ArrayList<WikiPageTO>();
		pages.add(page);

		List<FilterTO> filters1 = new ArrayList<FilterTO>();
		// Empty filter list, start 0, page 0, ascending by "name".
		this.getWikis(filters1, 0, 0, true, "name");
		this.countWikis(filters1);

		List<FilterTO> filters2 = new ArrayList<FilterTO>();
		// One filter holding two keys, a name pattern and a member name with email, used for both
		// the list call and the count call.
		FilterTO f = new FilterTO();
		f.put("name", "a");
		f.put("memberNameEmail", "Test User [test.user@mail.example]");
		filters2.add(f);
		// wikias is always null, because the wrapper returns null whatever the delegate returns.
		List<WikiTO> wikias = this.getWikis(filters2, 0, 0, false, "name");
		this.countWikis(filters2);

		// The wrappers already catch the delegate's exceptions, so these catches only handle what
		// is thrown outside the delegate call.
		try {
			this.loadAllPagesOfWiki(wikis.get(0), true);
		} catch (Exception e) {}
		try {
			this.loadAllDetailsOfWiki(wikis.get(0));
		} catch (Exception e) {}

		this.executeQuery("SELECT w.id, w.label FROM Library w");
		this.getPolicies("title", "d");
		this.getWikiesDB("wiki");
		this.getWikiesPoliciesDB("default");
		
		this.deleteLogin(uid, "test");
		this.getFileReport(true, true);

		// The page is passed as the parent argument, to ask for the page's direct children within
		// the wiki.
		this.getWikiPageImmediateChildren(page, wiki);
		try {
			// Unlike the other calls, a failure here is printed to standard error rather than
			// silently ignored.
			this.loadWikiPageMeta(page, wiki);
		} catch (Exception e) { e.printStackTrace(); }

		return results;
	}

	@Override
	public String deleteLogin(String guid, String login) {
		TestResult result = getTestResult(new Object[] { guid, login });
		try {
			String ret = service.deleteLogin(guid, login);
			result.setMessage("Returned " + ret);
		} catch (Exception e) {
			result.setError(e);
		}
		return null;
	}

	/**
	 * Methods the test does not use; they return null without touching the delegate and leave no
	 * TestResult.
	 */
	public String getJPQLUserTable(char letter) { return null; }
	public String getJPQLUserDetailsSelect() { return null; }
	public String getJPQLLoginTable() { return null; }
	public String getJPQLLoginUuid() { return null; }
	public String getJPQLLoginName() { return null; }
	public String getJPQLUserUuid(char letter) { return null; }
	public String getJPQLUserMail() { return null; }
	public String getJPQLUserGuid(char letter) { return null; }
	public void clearEntityManager() { return; }
	public <T> List<T> executeNativeQuery(Class<T> resultClass, String sqlString) { return null; }

	@Override
	public List<FileReportTO> getFileReport(boolean reportTotalSize, boolean reportNumberFiles) {
		TestResult result = getTestResult(new Object[] { reportTotalSize, reportNumberFiles });
		try {
			List ret = service.getFileReport(reportTotalSize, reportNumberFiles);
			if (ret == null)
				result.setMessage("Returned null.");
			else
				result.setMessage("Retured " + ret.size() + " items");
		} catch (Exception e) {
			result.setError(e);
		}
		return null;
	}

	public String getJPQLUserState() { return null; }

	@Override
	public String loadAllDetailsOfWiki(WikiTO wiki) throws Exception {
		TestResult result = getTestResult(new Object[] { wiki });
		try {
			String ret = service.loadAllDetailsOfWiki(wiki);
			// The delegate's returned string becomes the message as it is.
			result.setMessage(ret);
		} catch (Exception e) {
			result.setError(e);
		}
		return null;
	}

	@Override
	public String loadAllPagesOfWiki(WikiTO wiki, boolean loadDeleted) throws Exception {
		TestResult result = getTestResult(new Object[] { wiki, loadDeleted });
		try {
			String ret = service.loadAllPagesOfWiki(wiki, loadDeleted);
			result.setMessage(ret);
		} catch (Exception e) {
			result.setError(e);
		}
		return null;
	}

	public String convertInternalPageToExternal(WikiPageTO page, PrintWriter logWriter) { return null; }
	public String convertInternalWikiToExternal(WikiTO w, PrintWriter logWriter) { return null; }

	@Override
	public List<String> getWikiPageAttachmentUuids(WikiPageTO page, boolean comments) {
		TestResult result = getTestResult(new Object[] { page, comments });
		try {
			List ret = service.getWikiPageAttachmentUuids(page, comments);
			if (ret == null)
				result.setMessage("Returned null.");
			else
				result.setMessage("Retured " + ret.size() + " items");
		} catch (Exception e) {
			result.setError(e);
		}
		return null;
	}

	@Override
	public List<WikiPageAttachmentTO> getWikiPageAttachments(WikiPageTO page) {
		TestResult result = getTestResult(new Object[] { page });
		try {
			List ret = service.getWikiPageAttachments(page);
			if (ret == null)
				result.setMessage("Returned null.");
			else
				result.setMessage("Retured " + ret.size() + " items");
		} catch (Exception e) {
			result.setError(e);
		}
		return null;
	}

	@Override
	public List<WikiPageCommentTO> getWikiPageComments(WikiPageTO page) {
		TestResult result = getTestResult(new Object[] { page });
		try {
			List ret = service.getWikiPageComments(page);
			if (ret == null)
				result.setMessage("Returned null.");
			else
				result.setMessage("Retured " + ret.size() + " items");
		} catch (Exception e) {
			result.setError(e);
		}
		return null;
	}

	@Override
	public List<WikiPageTO> getWikiPageImmediateChildren(WikiTO parent, WikiTO wiki) {
		TestResult result = getTestResult(new Object[] { parent, wiki });
		try {
			List ret = service.getWikiPageImmediateChildren(parent, wiki);
			if (ret == null)
				result.setMessage("Returned null.");
			else
				result.setMessage("Retured " + ret.size() + " items");
		} catch (Exception e) {
			result.setError(e);
		}
		return null;
	}

	@Override
	public WikiPageTO loadWikiPageMeta(WikiPageTO page, WikiTO wiki) throws Exception {
		TestResult result = getTestResult(new Object[] { page, wiki });
		try {
			WikiPageTO ret = service.loadWikiPageMeta(page, wiki);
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
	 * Paging variant that is not tested; it always returns null.
	 */
	public List<WikiPageTO> getWikiPages(int start, int pageSize) throws Exception {
		return null;
	}

	public List<WikiPageAttachmentTO> getWikiPageAttachments(int start, int pageSize) throws Exception {
		return null;
	}

	public void makeExternalUserToInternal(String guid, PrintWriter logWriter) throws Exception { }

}
