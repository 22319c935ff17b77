/*
 * Runs a smoke test against a HomepageModelService by wrapping it: each wrapped method calls the
 * real service, turns the outcome into a TestResult and returns a dummy value (null, or 0 for the
 * long) instead of the service's result. testModelService starts a fresh result list, calls a
 * fixed series of wrappers with sample arguments and returns the collected results. getTestResult
 * is the only link between wrappers and that list: it names each entry after the calling method
 * and appends it. The remaining interface methods are plain stubs that neither delegate nor record
 * anything.
 */
package de.ralbevia.connections.adminui.connectionsmodel.service.test;

import de.ralbevia.connections.adminui.connectionsmodel.service.HomepageModelService;
import de.ralbevia.connections.adminui.exception.NotFoundException;
import de.ralbevia.connections.adminui.shared.exception.CreationException;
import de.ralbevia.connections.adminui.shared.to.FileReportTO;
import de.ralbevia.connections.adminui.shared.to.FilterTO;
import de.ralbevia.connections.adminui.shared.to.ManageTaskTO;
import de.ralbevia.connections.adminui.shared.to.MemberTO;
import de.ralbevia.connections.adminui.shared.to.WidgetTO;
import de.ralbevia.connections.adminui.shared.to.blogs.BlogTO;
import de.ralbevia.connections.adminui.shared.to.communities.CommunityStatusUpdateTO;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

public class HomepageModelServiceTests implements IModelServiceTest, HomepageModelService {

    /**
     * The real service every wrapper delegates to; it is fixed at construction.
     */
    private HomepageModelService service;
    /**
     * Stays null until testModelService creates it, so a wrapper called before that fails with a
     * NullPointerException in getTestResult.
     */
    private List<TestResult> results;

    public HomepageModelServiceTests(HomepageModelService hms) {
        super();
        service = hms;
    }

    /**
     * Each wrapper calls this first, before delegating, so the entry exists even when the service
     * throws.
     */
    private TestResult getTestResult(Object[] params) {
        // the caller's method name is taken from the stack trace
        Exception e = new Exception();
        // Element 0 is getTestResult itself and element 1 is the wrapper that called it, so a call
        // from executeQuery records "executeQuery"; if the trace is too short, the fallback name
        // is kept.
        StackTraceElement[] trace = e.getStackTrace();
        String methodName = "getTestResult";
        if (trace.length >= 2) {
            methodName = trace[1].getMethodName();
        }
        TestResult ret = new TestResult(methodName, params);
        results.add(ret);
        return ret;
    }

    @Override
    public List executeQuery(String query) {
        TestResult result = getTestResult(new Object[] { query });
        try {
            // A null list only sets a message; no error is stored, so isSuccess stays true.
            List ret = service.executeQuery(query);
            if (ret == null) {
                result.setMessage("Returned null");
            } else {
                result.setMessage("Returned " + ret.size() + " items.");
            }
        } catch (Exception e) {
            result.setError(e);
        }
        // The caller never sees the service's list; the outcome exists only in the recorded
        // TestResult.
        return null;
    }

    @Override
    public ArrayList<ManageTaskTO> getManageTasksDB(String filter) {
        TestResult result = getTestResult(new Object[] { filter });
        try {
            List ret = service.getManageTasksDB(filter);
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
    public List<String> getManageTaskNameDB() {
        TestResult result = getTestResult(new Object[] {});
        try {
            List ret = service.getManageTaskNameDB();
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
            // Unlike the list wrappers, a non-null string is stored verbatim as the message.
            String ret = service.deleteLogin(guid, login);
            if (ret == null) {
                result.setMessage("Returned null.");
            } else {
                result.setMessage(ret);
            }
        } catch (Exception e) {
            result.setError(e);
        }
        return null;
    }

    @Override
    public List<WidgetTO> getWidgets(FilterTO filter) {
        TestResult result = getTestResult(new Object[] { filter });
        try {
            List ret = service.getWidgets(filter);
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
        // A fresh list on every run, so results from an earlier run are not carried over.
        this.results = new ArrayList<TestResult>();

        String uid = "12345678-1234-1234-123456789abc";
        BlogTO blog = new BlogTO();
        blog.setUid(uid);

        // Each of the seven calls below adds exactly one entry, so the returned list has seven
        // results in this call order; getWidgets and fixDuplicateGUID are not exercised here.
        deleteLogin(uid, "");
        executeQuery("SELECT s.exid, s.state FROM Person s");
        getManageTaskNameDB();
        // The same fixed sample id is passed as widget id, community id and login guid, and the
        // login name is empty.
        getManageTasksDB("i");
        getCurrentlyActiveSearchNode();
        getCommunityStatusUpdates(uid, uid);
        getMostRecentUpdateDateForCommunity(uid);
        return this.results;
    }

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

    public List<FileReportTO> getFileReport(boolean reportTotalSize, boolean reportNumberFiles) {
        return null;
    }

    public String getJPQLUserState() {
        return null;
    }

    @Override
    public String getCurrentlyActiveSearchNode() {
        TestResult result = getTestResult(new Object[] {});
        try {
            String ret = service.getCurrentlyActiveSearchNode();
            if (ret == null) {
                // Here a null result is treated as a failure: throwing it into the local catch
                // stores it as the error, so isSuccess becomes false.
                throw new Exception("Currently active search node is null.");
            }
            result.setMessage("Returned " + ret);
        } catch (Exception e) {
            result.setError(e);
        }
        return null;
    }

    public String convertInternalCommunityToExternal(MemberTO commMember, PrintWriter logWriter) {
        return null;
    }

    @Override
    public List<CommunityStatusUpdateTO> getCommunityStatusUpdates(String statusUpdateWidgetId, String communityUuid) {
        TestResult result = getTestResult(new Object[]{statusUpdateWidgetId, communityUuid});
        try {
            List<CommunityStatusUpdateTO> ret = service.getCommunityStatusUpdates(statusUpdateWidgetId, communityUuid);
            if (ret == null) {
                // As with the search node, a null list is recorded as an error rather than as a
                // message.
                throw new Exception("Currently active search node is null.");
            }
            result.setMessage("Returned " + ret.size() + " items.");
        } catch (Exception e) {
            result.setError(e);
        }
        return null;
    }

    @Override
    public long getMostRecentUpdateDateForCommunity(String communityUuid) {
        TestResult result = getTestResult(new Object[]{communityUuid});
        try {
            // A primitive long cannot be null, so only an exception can mark this call as failed.
            long ret = service.getMostRecentUpdateDateForCommunity(communityUuid);
            result.setMessage("Returned " + ret);
        } catch (Exception e) {
            result.setError(e);
        }
        // Returns 0 whatever the service reported.
        return 0l;
    }

    @Override
    public void fixDuplicateGUID(String guid, String mail, PrintWriter logWriter) throws NotFoundException, CreationException, IOException {
        TestResult result = getTestResult(new Object[]{guid, mail, logWriter});
        try {
            // No message is set on success, so the entry keeps its empty default message.
            service.fixDuplicateGUID(guid, mail, logWriter);
        } catch (Exception e) {
            result.setError(e);
        }
    }

    public void makeExternalUserToInternal(String guid, PrintWriter logWriter) throws Exception {

    }
}
