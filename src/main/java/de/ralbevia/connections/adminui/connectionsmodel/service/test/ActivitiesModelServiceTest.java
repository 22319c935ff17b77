/*
 * Wraps a real ActivitiesModelService and exercises it, logging each call instead of passing data
 * on. testModelService resets the shared results list, then calls the wrapper methods in a fixed
 * order with one fixed uid and sample filters. Each wrapper calls getTestResult, which appends a
 * TestResult named after that wrapper, then forwards the arguments to the wrapped service and
 * stores either a short message or the thrown exception. None of the overriding wrappers hand the
 * service's data back: they return null, 0 or false. The JPQL, native-query, content and
 * conversion methods are not forwarded and only return null or do nothing.
 */
package de.ralbevia.connections.adminui.connectionsmodel.service.test;

import de.ralbevia.connections.adminui.connectionsmodel.service.ActivitiesModelService;
import de.ralbevia.connections.adminui.shared.to.FileReportTO;
import de.ralbevia.connections.adminui.shared.to.FilterTO;
import de.ralbevia.connections.adminui.shared.to.MemberTO;
import de.ralbevia.connections.adminui.shared.to.TagTO;
import de.ralbevia.connections.adminui.shared.to.activities.ActivityNodeTO;
import de.ralbevia.connections.adminui.shared.to.activities.ActivityTO;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class ActivitiesModelServiceTest implements ActivitiesModelService, IModelServiceTest{

    
    /**
     * The wrapped implementation that every recording method forwards to; it is set once in the
     * constructor.
     */
    private ActivitiesModelService service;
    /**
     * Created anew by each testModelService run and appended to by getTestResult, so it must exist
     * before any wrapper is called.
     */
    private List<TestResult> results;
    
    public ActivitiesModelServiceTest(ActivitiesModelService ams){
        service = ams;
    }
    
    
    @Override
    public List<TestResult> testModelService() {
        // A fresh list per run keeps entries from an earlier run out of this one; it has to be in
        // place before the first wrapper below calls getTestResult.
        results = new ArrayList<TestResult>();
        // One fixed id used throughout the run as login guid, excluded id, activity uid and member
        // uuid.
        String uid = "12345678-1234-1234-123456789abc";
        executeQuery("SELECT a.curi, a.description FROM OaNode a");
        checkBootstrapPorts();
        deleteLogin(uid, "");
        
        ArrayList<FilterTO> filters = new ArrayList<FilterTO>();
        // First pass uses no filter sets and no exclusions, with start and page both 0 and
        // ascending order on the name column.
        getActivities(filters, new ArrayList<String>(), 0, 0, "asc", "name");
        getActivitiesCount(filters, new ArrayList<String>());

        // Second pass uses one filter set with two keys, a name fragment and a member name/email
        // value. Only the count call below also excludes the fixed uid.
        FilterTO f = new FilterTO();
        f.put("name", "a");
        f.put("memberNameEmail",  "Test User [test.user@mail.example]");
        filters = new ArrayList<FilterTO>();
        filters.add(f);
        getActivities(filters, new ArrayList<String>(), 0, 0, "desc", "name");
        ArrayList<String> ids = new ArrayList<String>();
        ids.add(uid);
        getActivitiesCount(filters, ids);
       
        getActivitiesDB("a");

        
        
        // getActivityChildren takes a transfer object rather than an id, so a bare ActivityTO
        // carrying only the uid is built for it.
        ActivityTO act = new ActivityTO();
        act.setUid(uid);

        getActivityChildren(act);
        
        getActivityTags("t");
        
       getMemberNamesForActivity(uid);
       
        getMembersForActivity(uid);
        
        getTagsForActivity(uid);

       getActivityDetails(uid);
       
       getFileReport(true, true);
       // Each wrapper catches exceptions from the service itself; this outer catch only prints
       // anything raised outside that inner try, such as from getTestResult.
       try{
          getUserFromUUID(uid);
       }catch(Exception e){
           e.printStackTrace();
       }
       return results;
    }

    // Records a result named after the calling method
    private TestResult getTestResult(Object[] params){
        // A new Exception captures the current stack: index 0 is getTestResult and index 1 is the
        // wrapper that called it, e.g. getActivities, whose name becomes the result name.
        Exception e = new Exception();
        StackTraceElement[] trace = e.getStackTrace();
        String methodName = "getTestResult";
        // The VM may supply a shorter or empty trace, in which case the literal name getTestResult
        // is used instead.
        if(trace.length >= 2){
            methodName = trace[1].getMethodName();
        }
        // The entry is appended before the service is called, so a call that then throws still
        // leaves a record with its parameters and the error.
        TestResult ret =  new TestResult(methodName, params);
        results.add(ret);
        return ret;
     }    
    @Override
    public List executeQuery(String queryString) {
        // Only the list size is recorded: a query returning 3 rows yields "Returned 3 items.". The
        // rows are discarded and null goes back to the caller.
        TestResult result = getTestResult(new Object[]{queryString});
        try{
            List ret = service.executeQuery(queryString);
            if(ret == null){
                result.setMessage("Returned null");
            }else{
                result.setMessage("Returned "+ret.size()+" items.");
            }
        }catch(Exception e){
            result.setError(e);
        }
        return null;
    }

    @Override
    public List<String> getActivitiesDB(String query) {
        TestResult result = getTestResult(new Object[]{query});
        try{
            List ret =  service.getActivitiesDB(query);
            if(ret == null){
                result.setMessage("Returned null");
            }else{
                result.setMessage("Returned "+ret.size()+" items.");
            }
        }catch(Exception e){
            result.setError(e);
        }
        return null;
     }

    @Override
    public List<MemberTO> getMembersForActivity(String activityId) {
         TestResult result = getTestResult(new Object[]{activityId});
        try{
            List ret =   service.getMembersForActivity(activityId);
            if(ret == null){
                result.setMessage("Returned null");
            }else{
                result.setMessage("Returned "+ret.size()+" items.");
            }
        }catch(Exception e){
            result.setError(e);
        }
        return null;
    }

    @Override
    public List<String> getActivityTags(String query) {
         TestResult result = getTestResult(new Object[]{query});
        try{
            List ret =   service.getActivityTags(query);
            if(ret == null){
                result.setMessage("Returned null");
            }else{
                result.setMessage("Returned "+ret.size()+" items.");
            }
        }catch(Exception e){
            result.setError(e);
        }
        return null;
    }

    @Override
    public boolean checkBootstrapPorts() {
       TestResult result = getTestResult(new Object[0]);
        try{
            // Concatenating with an empty string turns the boolean outcome into the message text
            // "true" or "false".
            result.setMessage(""+service.checkBootstrapPorts());
        }catch(Exception e){
            result.setError(e);
        }
        return false;
    }

    @Override
    public List<TagTO> getTagsForActivity(String activityId) {
        TestResult result = getTestResult(new Object[]{activityId});
        try{
            List ret = service.getTagsForActivity(activityId);
            if(ret == null){
                result.setMessage("Returned null.");
            }else{
                result.setMessage("Retured "+ret.size()+" items");
            }
        }catch(Exception e){
            result.setError(e);
        }
        return null;
    }

    @Override
    public String deleteLogin(String guid, String login) {
       // Unlike the list wrappers, which record only a count, this records the returned string
       // itself as the message.
       TestResult result = getTestResult(new Object[]{guid, login});
        try{
            String ret = service.deleteLogin(guid, login);
            if(ret == null){
                result.setMessage("Returned null.");
            }else{
                result.setMessage(ret);
            }
        }catch(Exception e){
            result.setError(e);
        }
        return null;
    }
    
    @Override
    public List<String> getMemberNamesForActivity(String activityId) {
        TestResult result = getTestResult(new Object[]{activityId});
        try{
            List ret = service.getMemberNamesForActivity(activityId) ;
            if(ret == null){
                result.setMessage("Returned null.");
            }else{
                result.setMessage("Retured "+ret.size()+" items");
            }
        }catch(Exception e){
            result.setError(e);
        }
        return null;
    }

    @Override
    public List<ActivityNodeTO> getActivityChildren(ActivityTO act) {
        TestResult result = getTestResult(new Object[]{act});
        try{
            List ret = service.getActivityChildren(act);
            if(ret == null){
                result.setMessage("Returned null.");
            }else{
                result.setMessage("Retured "+ret.size()+" items");
            }
        }catch(Exception e){
            result.setError(e);
        }
        return null;
    }

    /**
     * Not forwarded and records no result; it returns null for any request, including null.
     */
    public List getActivitiesForRequestParameters(HttpServletRequest request) {
        return null;
    }

    @Override
    public int getActivitiesCount(List<FilterTO> filterSets, List<String> exceptions) {
         TestResult result = getTestResult(new Object[]{filterSets, exceptions});
        try{
            int ret = service.getActivitiesCount(filterSets, exceptions);
                // A count of 7 is recorded as "Returned 7". There is no null branch because the
                // service returns a primitive int.
                result.setMessage("Returned "+ret);
        }catch(Exception e){
            result.setError(e);
        }
        return 0;
    }

    @Override
    public List<ActivityTO> getActivities(List<FilterTO> filterSets, List<String> exceptions, int start, int page, String order, String sortingColumnName) {
         // start and page are autoboxed into the parameter array, so the TestResult keeps all six
         // arguments.
         TestResult result = getTestResult(new Object[]{filterSets, exceptions, start, page, order, sortingColumnName});
        try{
           List ret = service.getActivities(filterSets, exceptions, start, page, order, sortingColumnName);
            if(ret == null){
                result.setMessage("Returned null.");
            }else{
                result.setMessage("Retured "+ret.size()+" items");
            }
        }catch(Exception e){
            result.setError(e);
        }
        return null;
     }

    /**
     * The JPQL fragment methods from here on are not forwarded; each returns null whatever letter
     * is given.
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
     * Empty body, so the wrapped service's entity manager is left as it is.
     */
    public void clearEntityManager() {
        
    }

    /**
     * Not forwarded; returns null for any result class and SQL string.
     */
    public <T> List<T> executeNativeQuery(Class<T> resultClass, String sqlString) {
        return null;
    }


    @Override
    public ActivityTO getActivityDetails(String uid) {
          TestResult result = getTestResult(new Object[]{uid});
        try{
           ActivityTO ret = service.getActivityDetails(uid);
            if(ret == null){
                result.setMessage("Returned null.");
            }else{
                // The message embeds the returned ActivityTO through its toString.
                result.setMessage("Retured "+ret);
            }
        }catch(Exception e){
            result.setError(e);
        }
        return null;
     }


    @Override
    public List<FileReportTO> getFileReport(boolean reportTotalSize, boolean reportNumberFiles) {
        TestResult result = getTestResult(new Object[]{reportTotalSize, reportNumberFiles});
        try{
            List ret =  service.getFileReport(reportTotalSize, reportNumberFiles);
            if(ret == null){
                result.setMessage("Returned null.");
            }else{
                result.setMessage("Retured "+ret.size()+" items");
            }
        }catch(Exception e){
            result.setError(e);
        }
        return null;
      }

    /**
     * Content loading is not forwarded: this returns null and never throws, despite the declared
     * exceptions.
     */
    public byte[] loadActivityNodeContent(ActivityNodeTO att) throws FileNotFoundException, IOException {
        return null;
    }

    public String getJPQLUserState() {
        return null;
    }

    /**
     * No conversion happens and nothing is written to the log writer; null is returned.
     */
    public String convertInternalActivityToExternal(ActivityTO act, PrintWriter logWriter) {
        return null;
    }

    public void makeExternalUserToInternal(String guid, PrintWriter logWriter) throws Exception {
        
    }

    @Override
    public MemberTO getUserFromUUID(String uuid) {
         TestResult result = getTestResult(new Object[]{uuid});
        try{
                MemberTO ret = service.getUserFromUUID(uuid);
            if(ret == null){
                result.setMessage("Returned null.");
            }else{
                // The found member is recorded through its toString; a missing member gives the
                // "Returned null." message.
                result.setMessage("Retured "+ret);
            }
        }catch(Exception e){
            result.setError(e);
        }
        return null;
        }

}
