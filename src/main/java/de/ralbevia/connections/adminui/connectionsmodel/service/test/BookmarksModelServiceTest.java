/*
 * Wraps a real BookmarksModelService so that each call to it is run and logged as a TestResult
 * rather than used. testModelService starts a fresh result list, then makes a fixed series of
 * calls through the wrapper's own methods. Each wrapped method records the caller's method name
 * and arguments, passes the call to the delegate and stores either a short summary of the return
 * value or the thrown exception. The delegate's results are never passed on: wrapped methods
 * return null or 0. The JPQL, native-query and user-conversion members are empty stubs that
 * neither delegate nor record.
 */
package de.ralbevia.connections.adminui.connectionsmodel.service.test;

import de.ralbevia.connections.adminui.connectionsmodel.service.BookmarksModelService;
import de.ralbevia.connections.adminui.shared.to.BookmarkTO;
import de.ralbevia.connections.adminui.shared.to.FileReportTO;
import de.ralbevia.connections.adminui.shared.to.FilterTO;
import de.ralbevia.connections.adminui.shared.to.blogs.BlogTO;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

public class BookmarksModelServiceTest implements IModelServiceTest, BookmarksModelService {

	/**
	 * The real service under test; every recorded call is passed to it unchanged.
	 */
	private BookmarksModelService service;
	/**
	 * Stays null until testModelService assigns a new list, so calling a recording method before
	 * that throws NullPointerException inside getTestResult.
	 */
	private List<TestResult> results;
	
	public BookmarksModelServiceTest(BookmarksModelService bms) {
		super();
		service = bms;
	}

	// records the result under the name of the calling method
	private TestResult getTestResult(Object[] params){
		// Frame 0 is getTestResult itself and frame 1 is the wrapper method that called it, so a
		// call from executeQuery gives a result named "executeQuery".
		StackTraceElement[] trace = new Exception().getStackTrace();
		String methodName = "getTestResult";
		// The JVM may leave out stack frames, so with fewer than two frames the result keeps the
		// fallback name.
		if(trace.length >= 2){
			methodName = trace[1].getMethodName();
		}
		TestResult ret = new TestResult(methodName, params);
		// Results are appended in call order, so the returned list follows the order of calls in
		// testModelService.
		results.add(ret);
		return ret;
	}

	/**
	 * Stub: returns null without delegating or recording a result.
	 */
	public String getJPQLUserTable(char table) {
		return null;
	}

	public String getJPQLUserUuid(char table) {
		return null;
	}

	public String getJPQLUserGuid(char table) {
		return null;
	}

	public String getJPQLUserDetailsSelect() {
		return null;
	}

	public String getJPQLUserMail() {
		return null;
	}
  
	public String getJPQLUserState() {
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

	public void clearEntityManager() {
	}
	
	public <T> List<T> executeNativeQuery(Class<T> c, String sql) {
		return null;
	}

	@Override
	public List executeQuery(String jpqlQuery) {
		TestResult result = getTestResult(new Object[]{jpqlQuery});
		List ret;
		// Catching Exception stores any failure of the delegate in the result, so one failing
		// query does not stop the remaining calls in testModelService.
		try {
			ret = this.service.executeQuery(jpqlQuery);
			if(ret == null){
				result.setMessage("Returned null");
			}else{
				result.setMessage("Returned " + ret.size() + " items.");
			}
		} catch (Exception e) {
			result.setError(e);
		}
		// The delegate's list is only summarised by its size, and callers of the wrapper always
		// get null.
		return null;
	}

	@Override
	public List<String> getBookmarksDB(String like) {
		TestResult result = getTestResult(new Object[]{like});
		List ret;
		try {
			ret = this.service.getBookmarksDB(like);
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
	public List<BookmarkTO> getBookmarks(List<FilterTO> filterSets,
			List<String> forbiddenGuids, int startIndex, int results,
			boolean ascending, String sortOrder) {
		TestResult result = getTestResult(new Object[]{filterSets, forbiddenGuids, startIndex, results, ascending, sortOrder});
		List ret;
		try {
			ret = this.service.getBookmarks(filterSets, forbiddenGuids, startIndex, results, ascending, sortOrder);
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
	public int countBookmarks(List<FilterTO> filterSets, List<String> forbiddenGuids) {
		// The int result has no null case, so the message is just the returned count, for example
		// "Returned 7".
		TestResult result = getTestResult(new Object[]{filterSets, forbiddenGuids});
		int ret;
		try {
			ret = this.service.countBookmarks(filterSets, forbiddenGuids);
			result.setMessage("Returned " + ret);
		} catch (Exception e) {
			result.setError(e);
		}
		// The count is recorded but not passed on; callers always get 0.
		return 0;
	}

	@Override
	public List<String> getBookmarkUrls(String like) {
		TestResult result = getTestResult(new Object[]{like});
		List ret;
		try {
			ret = this.service.getBookmarkUrls(like);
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
	public String deleteLogin(String loginId, String login) {
			TestResult result = getTestResult(new Object[]{loginId, login});
		String ret;
		try {
			ret = this.service.deleteLogin(loginId, login);
			if(ret == null){
				result.setMessage("Returned null.");
			}else{
				// A non-null string from the delegate becomes the whole message, with no
				// "Returned" prefix.
				result.setMessage(ret);
			}
		} catch (Exception e) {
			result.setError(e);
		}
		return null;
	}

	@Override
	public List<TestResult> testModelService(){
		// A new list on each run means the returned results hold only this run's calls.
		results = new ArrayList<TestResult>();
		String uid = "12345678-1234-1234-123456789abc";

		BlogTO blog = new BlogTO();
		blog.setUid(uid);
			
		this.executeQuery("SELECT b.url, b.title FROM Link b");

		List<FilterTO> filters = new ArrayList<FilterTO>();
		// First pass: no filters, no exclusions, start 0, page size 0, ascending by "name".
		this.getBookmarks(filters, new ArrayList<String>(), 0, 0, true, "name" );
		this.countBookmarks(filters, new ArrayList<String>());
		
		filters = new ArrayList<FilterTO>();
		FilterTO f = new FilterTO();
		// Second pass: one filter set holding a name term and a member name/email term, with the
		// fixed uid excluded.
		f.put("name", "a");
		f.put("memberNameEmail", "Test User [test.user@mail.example]");
		filters.add(f); 
		List<String> excludeIds = new ArrayList<String>();
		excludeIds.add(uid);
		this.getBookmarks(filters, excludeIds, 0, 0, false, "name");
		this.countBookmarks(filters, excludeIds);

		// Passes the fixed uid with an empty login string straight to the delegate's deleteLogin.
		this.deleteLogin(uid, "");
		
		this.getBookmarksDB("e");
		this.getBookmarkUrls("e");
		this.getFileReport(true, true);
		
		return results;
	}

	@Override
	public List<FileReportTO> getFileReport(boolean reportTotalSize, boolean reportNumberFiles) {
		TestResult result = getTestResult(new Object[]{reportTotalSize, reportNumberFiles});
		List ret;
		try {
			ret = this.service.getFileReport(reportTotalSize, reportNumberFiles);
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
	 * Stub: does nothing and records nothing.
	 */
	public void makeExternalUserToInternal(String sUid, PrintWriter logWriter)
			throws Exception {
	}
}
