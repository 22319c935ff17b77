/*
 * Wraps a real FilesModelService behind the same interface so that each wrapped call is logged as
 * a TestResult instead of serving data. testModelService resets the shared results list, then
 * drives a fixed sequence of calls through these wrappers. Each wrapper asks getTestResult for a
 * new entry, which is named after the calling method found on the stack. It then calls the wrapped
 * service and records either a size or count message or the thrown exception. Wrappers hand back
 * null or zero, except getNumberFiles on success, so the returned result list is the real output;
 * methods without a wrapper body are inert and leave no entry.
 */
package de.ralbevia.connections.adminui.connectionsmodel.service.test;

import de.ralbevia.connections.adminui.connectionsmodel.service.FilesModelService;
import de.ralbevia.connections.adminui.shared.to.FileReportTO;
import de.ralbevia.connections.adminui.shared.to.FileTO;
import de.ralbevia.connections.adminui.shared.to.FilterTO;
import de.ralbevia.connections.adminui.shared.to.LibraryTO;
import de.ralbevia.connections.adminui.shared.to.MemberTO;
import de.ralbevia.connections.adminui.shared.to.PolicyTO;
import de.ralbevia.connections.adminui.shared.to.communities.CommunityRichContentTO;
import de.ralbevia.connections.adminui.shared.to.files.FileCommentTO;
import de.ralbevia.connections.adminui.shared.to.files.FileVersionTO;
import de.ralbevia.connections.adminui.shared.to.files.FolderTO;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * Implementing FilesModelService lets this object stand in wherever the service is expected while
 * intercepting the calls it wraps.
 */
public class FilesModelServiceTest implements IModelServiceTest,
		FilesModelService {

	/**
	 * The service under test, set once by the constructor and called from each wrapper body.
	 */
	private FilesModelService service;
	/**
	 * Holds one entry per wrapped call in call order. It stays null until testModelService creates
	 * it, so testModelService must run before any wrapper is called directly.
	 */
	private List<TestResult> results;

	public FilesModelServiceTest(FilesModelService serviceToTest) {
		service = serviceToTest;
	}

	/**
	 * Creates the entry for the calling wrapper and appends it to results, storing params as
	 * given.
	 */
	private TestResult getTestResult(Object[] params) {

		// The exception is never thrown; it only captures the current stack, where trace[0] is
		// this method and trace[1] is the wrapper that called it, e.g. getFiles, which becomes the
		// entry name.
		Exception e = new Exception();
		StackTraceElement[] trace = e.getStackTrace();
		String methodName = "getTestResult";
		// The JVM may omit stack frames, so with fewer than two frames the entry keeps this
		// method's own name.
		if (trace.length >= 2) {
			methodName = trace[1].getMethodName();
		}

		// Overloads such as the two getMembersSharedWith or loadDetails methods yield the same
		// name, so only the recorded params tell their entries apart.
		TestResult ret = new TestResult(methodName, params);
		results.add(ret);

		return ret;
	}

	@Override
	public List executeQuery(String query) {
		// The entry is registered before the service call, so it exists even when the service
		// throws.
		TestResult result = getTestResult(new Object[] { query });
		try {
			List ret = service.executeQuery(query);
			// Null is reported on its own because calling size() on it would throw.
			if (ret == null) {
				result.setMessage("Returned null");
			} else {
				result.setMessage("Returned " + ret.size() + " items.");
			}
		} catch (Exception e) {
			result.setError(e);
		}
		// The query result is only measured and not passed on, so the caller receives null.
		return null;
	}

	@Override
	public List<String> getFilesDB(String query) {
		TestResult result = getTestResult(new Object[] { query });
		try {
			List ret = service.getFilesDB(query);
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
	public List<String> getFoldersDB(String query) {
		TestResult result = getTestResult(new Object[] { query });
		try {
			List ret = service.getFoldersDB(query);
			if (ret == null) {
				result.setMessage("Returned null");
			} else {
				result.setMessage("Returned " + ret.size() + " itmes.");
			}
		} catch (Exception e) {
			result.setError(e);
		}
		return null;
	}

	@Override
	public List<String> getFileTagsDB(String tag) {
		TestResult result = getTestResult(new Object[] { tag });
		try {
			List ret = service.getFileTagsDB(tag);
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
	public List<FileTO> getFiles(List<FilterTO> parameters, int start,
			int pageSize, String sortType, boolean sortOrderAscending) {
		// The int and boolean arguments are autoboxed into the params array so they appear in the
		// entry.
		TestResult result = getTestResult(new Object[] { parameters, start,
				pageSize, sortType, sortOrderAscending });
		try {
			List ret = service.getFiles(parameters, start, pageSize, sortType,
					sortOrderAscending);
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
	public List<PolicyTO> getPolicies(String param, String value) {
		TestResult result = getTestResult(new Object[] { param, value });
		try {
			List ret = service.getPolicies(param, value);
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
	public List<String> getLibrariesDB(String query, short type) {
		// The short type is autoboxed to Short in the params; the test calls this twice with
		// different type values.
		TestResult result = getTestResult(new Object[] { query, type });
		try {
			List ret = service.getLibrariesDB(query, type);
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
	public List<String> getPoliciesDB(String query) {
		TestResult result = getTestResult(new Object[] { query });
		try {
			List ret = service.getPoliciesDB(query);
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
	public int getLibrariesCount(List<FilterTO> filterSets,
			List<String> excludedIDs) {
		TestResult result = getTestResult(new Object[] { filterSets,
				excludedIDs });
		try {
			int ret = service.getLibrariesCount(filterSets, excludedIDs);
			// A count has no null case, so the message just carries the number, e.g. "Returned 7".
			result.setMessage("Returned " + ret);
		} catch (Exception e) {
			result.setError(e);
		}
		// Zero is returned whatever the service counted, so only the entry holds the real figure.
		return 0;
	}

	@Override
	public List<LibraryTO> getLibraries(List<FilterTO> filterSets,
			List<String> excludedIDs, int start, int length, String sortOrder,
			String sortOption, boolean getRichContentLibs) {
		TestResult result = getTestResult(new Object[] { filterSets,
				excludedIDs, start, length, sortOrder, sortOption });
		try {
			List ret = service.getLibraries(filterSets, excludedIDs, start,
					length, sortOrder, sortOption, getRichContentLibs);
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
		// Replacing the list here drops entries from any earlier run, and the wrapper calls below
		// depend on it existing.
		results = new ArrayList<TestResult>();

		String uid = "12345678-1234-1234-123456789abc";

		// A FileTO carrying only the uid, reused later for getMembersSharedWith and loadDetails.
		FileTO blog = new FileTO();
		blog.setUid(uid);

		// The first pass uses an empty filter list with start and page size 0, exercising the
		// unfiltered queries.
		List<FilterTO> filters1 = new ArrayList<FilterTO>();
		getFiles(filters1, 0, 0, "name", true);
		getNumberFiles(filters1);
		getLibraries(filters1, new ArrayList<String>(), 0, 0, "ASC", "name",
				false);
		getLibrariesCount(filters1, new ArrayList<String>());
		// getFolders declares a checked Exception, so the call needs a handler; errors from the
		// service are already recorded inside the wrapper.
		try {
			getFolders(filters1, 0, 0, false, "name");
		} catch (Exception e) {
		}

		List<FilterTO> filters2 = new ArrayList<FilterTO>();
		// The second pass uses one FilterTO with two keys, a name fragment and a member display
		// string, and excludes the uid from the library queries.
		FilterTO f = new FilterTO();
		f.put("name", "a");
		f.put("memberNameEmail", "Test User [test.user@mail.example]");
		filters2.add(f);
		getFiles(filters2, 0, 0, "name", true);
		List<String> excludeIds = new ArrayList<String>();
		excludeIds.add(uid);
		getLibraries(filters2, excludeIds, 0, 0, "ASC", "name", false);
		getLibrariesCount(filters2, excludeIds);

		// The remaining calls run once each with fixed arguments, and their order sets the order
		// of entries in the returned list.
		executeQuery("SELECT l.size, l.createDate FROM Library l");
		getFilesDB("cat");
		getFileTagsDB("t");
		getLibrariesDB("first", (short) 1);
		getLibrariesDB("community", (short) 2);
		getPolicies("title", "!Default for Community Files");
		getPoliciesDB("Default");
		// deleteLogin is passed straight through to the wrapped service like the queries, so its
		// effect there happens during the test run.
		deleteLogin(uid, "test");
		getFileReport(true, true);
		getMembersSharedWith(blog);
		getMembersWithFileLibraries("f");
		List<FolderTO> folders = new ArrayList<FolderTO>();
		FolderTO folder = new FolderTO();
		// This folder feeds both the folder file listing and the folder overload of
		// getMembersSharedWith.
		folder.setUid("12345678-1234-1234-1234-123456789ABC");
		folders.add(folder);
		getFilesForFolder(folder);
		getMembersSharedWith(folder);
		loadDetails(blog);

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
	 * This and the other methods without a wrapper body return null, zero or nothing and create no
	 * entry, so they never show up in results.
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

	public void clearEntityManager() {

	}

	public <T> List<T> executeNativeQuery(Class<T> resultClass, String sqlString) {
		return null;
	}

	@Override
	public List<FileReportTO> getFileReport(boolean reportTotalSize,
			boolean reportNumberFiles) {
		// Both flags are recorded so the entry shows which report variant was requested.
		TestResult result = getTestResult(new Object[] { reportTotalSize,
				reportNumberFiles });
		try {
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
	public List<MemberTO> getMembersSharedWith(FileTO detailsFile) {
		// File overload. Its entry name matches the folder overload, so the FileTO in params
		// identifies it.
		TestResult result = getTestResult(new Object[] { detailsFile });
		try {
			List ret = service.getMembersSharedWith(detailsFile);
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

	public String setNewFileOwner(FileTO file, String newOwnerUuid,
			String newLibraryId) {
		return null;
	}

	@Override
	public List<String> getMembersWithFileLibraries(String typeahead) {
		TestResult result = getTestResult(new Object[] { typeahead });
		try {
			List ret = service.getMembersWithFileLibraries(typeahead);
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

	public String convertInternalLibraryToExternal(LibraryTO communityLibrary,
			PrintWriter logWriter) {
		return null;
	}

	public String convertInternalFileToExternal(FileTO file, PrintWriter logWriter) {
		return null;
	}

	@Override
	public List<FolderTO> getFolders(List<FilterTO> filterSets, int start,
			int pageSize, boolean sortAscending, String sortColumn)
			throws Exception {
		// Errors from the service are caught here, so the declared throws Exception is not raised
		// by the service call itself.
		TestResult result = getTestResult(new Object[] { filterSets, start,
				pageSize, sortAscending, sortColumn });
		try {
			List ret = service.getFolders(filterSets, start, pageSize,
					sortAscending, sortColumn);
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
	public List<FileTO> getFilesForFolder(FolderTO folders) {
		TestResult result = getTestResult(new Object[] { folders });
		try {
			List ret = service.getFilesForFolder(folders);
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
	public List<MemberTO> getMembersSharedWith(FolderTO folder) {
		TestResult result = getTestResult(new Object[] { folder });
		try {
			List ret = service.getMembersSharedWith(folder);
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
	public void loadDetails(FileTO file) {
		// There is no return value to measure, so success means only that no exception occurred.
		TestResult result = getTestResult(new Object[] { file });
		try {
			service.loadDetails(file);
			result.setMessage("Executed task without error");
		} catch (Exception e) {
			result.setError(e);
		}
		return;
	}

	@Override
	public long getNumberFiles(List<FilterTO> parameters) {
		TestResult result = getTestResult(new Object[] { parameters });

		try {
			// Unlike the other wrappers, this returns the real count on success and 0 only after
			// an error. For example, a service count of 42 gives "Found 42 files." and a return
			// value of 42.
			long num = service.getNumberFiles(parameters);
			result.setMessage("Found " + num + " files.");
			return num;
		} catch (Exception e) {
			result.setError(e);
		}
		return 0;
	}

	public String convertInternalFoldersToExternal(String communityUuid,
			PrintWriter logWriter) {
		return null;
	}

	@Override
	public List<CommunityRichContentTO> getCommunityRichtextWidgetFiles(
			String communityUuid) {
		// testModelService does not call this; an entry appears only when an outside caller uses
		// it.
		TestResult result = getTestResult(new Object[] { communityUuid });

		try {
			List<CommunityRichContentTO> ret = service
					.getCommunityRichtextWidgetFiles(communityUuid);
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
	public List<FileTO> getCommunityRichtextWidgetContentFiles(
			String richtextWidgetFileLabel) {
		TestResult result = getTestResult(new Object[] { richtextWidgetFileLabel });

		try {
			List<FileTO> ret = service
					.getCommunityRichtextWidgetContentFiles(richtextWidgetFileLabel);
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
	 * Further stubs: no service call and no entry.
	 */
	public FolderTO getFolderLibraries(FolderTO parameters) {
		return null;
	}

	public long getNumberFolders(List<FilterTO> parameters) {
		return 0;
	}

	public List<FileCommentTO> getCommentsForFile(FileTO detailsFile) {
		return null;
	}

	public void makeExternalUserToInternal(String externalUserGuid,
			PrintWriter logWriter) throws Exception {

	}

	public List<FileVersionTO> getFilesWithAllVersions(List<FilterTO> filters)
			throws Exception {
		return null;
	}

	@Override
	public void loadDetails(FolderTO f) {
		TestResult result = getTestResult(new Object[] { f });
		try {
			service.loadDetails(f);
			// The message is built after the call, so it shows f's toString as the service left
			// the folder rather than any returned value.
			result.setMessage("Returned " + f + ".");
		} catch (Exception e) {
			result.setError(e);
		}

	}
}
