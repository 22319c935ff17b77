/*
 * Wraps a real BlogsModelService and exercises it, recording each forwarded call as a TestResult
 * rather than returning its data. testModelService first resets the results list, then drives the
 * wrappers in a fixed order with one fixed uid, a BlogTO built from it and sample filter sets.
 * Each wrapper registers a result through getTestResult, which takes its name from the calling
 * method. It then calls the wrapped service and stores a size or value message, or the caught
 * exception. The request-parameter, JPQL, native-query and conversion methods are not forwarded
 * and do no recording.
 */
package de.ralbevia.connections.adminui.connectionsmodel.service.test;

import de.ralbevia.connections.adminui.connectionsmodel.service.BlogsModelService;
import de.ralbevia.connections.adminui.shared.to.FileReportTO;
import de.ralbevia.connections.adminui.shared.to.FilterTO;
import de.ralbevia.connections.adminui.shared.to.MemberTO;
import de.ralbevia.connections.adminui.shared.to.blogs.BlogTO;
import de.ralbevia.connections.adminui.shared.to.generic.AbstractTO;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class BlogsModelServiceTest implements BlogsModelService, IModelServiceTest{
    
    /**
     * The delegate that every recording method calls; it is assigned only by the constructor.
     */
    private BlogsModelService service;
    /**
     * Shared log of this run's calls. testModelService replaces it at the start of each run, and
     * getTestResult needs it non-null.
     */
    private List<TestResult> results;
    
    public BlogsModelServiceTest(BlogsModelService bms){
           service = bms;
     }
    
    
    // Records a result named after the calling method
    private TestResult getTestResult(Object[] params){
       // Stack index 1 is the wrapper that called this helper, e.g. getBlogsCount, so each result
       // is labelled with the operation under test without passing its name in.
       Exception e = new Exception();
       StackTraceElement[] trace = e.getStackTrace();
       String methodName = "getTestResult";
       // Falls back to the name getTestResult when the VM reports fewer than two frames.
       if(trace.length >= 2){
           methodName = trace[1].getMethodName();
       }
       TestResult ret =  new TestResult(methodName, params);
       results.add(ret);
       return ret;
    }    
    
    @Override
    public List<?> executeQuery(String queryString) {
        TestResult result = getTestResult(new Object[]{queryString});
        try{
            List<?> ret =  service.executeQuery(queryString);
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
    public List<TestResult> testModelService() {
        // The list has to be assigned before the first wrapper call, because getTestResult adds to
        // it straight away.
        results = new ArrayList<TestResult>();
        // The same fixed id serves as login guid, blog uid, excluded id and blog uuid in the calls
        // below.
        String uid = "12345678-1234-1234-123456789abc";
       
            // getBlogDetails works on a BlogTO, so one carrying only the uid is built first and
            // then passed with getContent set to false.
            BlogTO blog = new BlogTO();
            blog.setUid(uid);
            deleteLogin(uid, "");
            executeQuery("Select b.id, b.name FROM Website b");
            getBlogDetails(blog,   false);
            getBlogProperty("site.frontpage.weblog.handle");
            List<FilterTO> filters = new ArrayList<FilterTO>();
            // Unfiltered pass: empty filter sets and exclusions, start and length 0, ascending on
            // name.
            getBlogs(filters, new ArrayList<String>(), 0,0, "asc", "name");
            getBlogsCount(filters, new ArrayList<String>());
    
            // The filtered pass uses one filter set holding a name fragment and a member
            // name/email value.
            FilterTO f = new FilterTO();
            f.put("name", "a");
            f.put("memberNameEmail",  "Test User [test.user@mail.example]");
            filters = new ArrayList<FilterTO>();
            filters.add(f);
            ArrayList<String> ids = new ArrayList<String>();
            ids.add(uid);
            // Here both the list and the count calls exclude the fixed uid, so their results are
            // comparable.
            getBlogs(filters, ids, 0,0, "desc", "name");
            getBlogsCount(filters, ids);
            getBlogsDB("b");
            // This wrapper is not forwarded and records nothing, so the null request never reaches
            // the service and adds no entry.
            getBlogsForRequestParameters(null);
            getBlogTags("m");
            getCommunityUuidForCommunityBlog(uid);
            getPreviewForFixBrokenUrls("de");
            getFileReport(true, true);
            getUniqueBlogHandle("sdfsdfsdf");
        
        return results;
    }

    @Override
    public List<String> getBlogsDB(String query) {
        TestResult result = getTestResult(new Object[]{query});
        try{
            List<?> ret = service.getBlogsDB(query);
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
    public List<String> getBlogTags(String query) {
         TestResult result = getTestResult(new Object[]{query});
        try{
            List<?> ret = service.getBlogTags(query);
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
    public String getBlogProperty(String propertyName) {
         TestResult result = getTestResult(new Object[]{propertyName});
        try{
            // The property value itself becomes the message, so a missing property leaves a null
            // message rather than "Returned null.".
            result.setMessage(service.getBlogProperty(propertyName));
        }catch(Exception e){
            result.setError(e);
        }
        return null;
    }

    @Override
    public String deleteLogin(String guid, String login) {
       TestResult result = getTestResult(new Object[]{guid, login});
        try{
            String ret = service.deleteLogin(guid, login);
            if(ret == null){
                result.setMessage("Returned null.");
            }else{
                // The returned string is recorded as is, not as a count.
                result.setMessage(ret);
            }
        }catch(Exception e){
            result.setError(e);
        }
        return null;
     }

    @Override
    public BlogTO getBlogDetails(BlogTO detailsBlog, boolean getContent) {
          // getContent is autoboxed so the parameter array keeps both arguments.
          TestResult result = getTestResult(new Object[]{detailsBlog, getContent});
        try{
            BlogTO ret = service.getBlogDetails(detailsBlog, getContent);
            if(ret == null){
                result.setMessage("Returned null.");
            }else{
                // Appending an empty string records the returned BlogTO through its toString.
                result.setMessage(ret+"");
            }
        }catch(Exception e){
            result.setError(e);
        }
        return null;
      }

    /**
     * Returns null without calling the service or recording a result.
     */
    public List<AbstractTO> getBlogsForRequestParameters(HttpServletRequest request) {
        return null;
    }

    @Override
    public String getCommunityUuidForCommunityBlog(String blogUuid)  {
         TestResult result = getTestResult(new Object[]{blogUuid});
        try{
            String ret = service.getCommunityUuidForCommunityBlog(blogUuid);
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
    public int getBlogsCount(List<FilterTO> filterSets, List<String> excludedIDs) {
       TestResult result = getTestResult(new Object[]{filterSets, excludedIDs});
        try{
            int ret = service.getBlogsCount(filterSets, excludedIDs);
                // An int result has no null case; a count of 12 is recorded as "Returned 12".
                result.setMessage("Returned "+ret);
        }catch(Exception e){
            result.setError(e);
        }
        return 0;
    }

    @Override
    public List<BlogTO> getBlogs(List<FilterTO> filterSets, List<String> excludedIDs, int start, int length, String order, String sortingColumnName){
         TestResult result = getTestResult(new Object[]{filterSets, excludedIDs, start, length, order, sortingColumnName});
        try{
            // Only the size of the page is kept, e.g. 5 blogs give "Returned 5 items.".
            List<?> ret = service.getBlogs(filterSets, excludedIDs, start, length, order, sortingColumnName);

            if(ret == null){
                result.setMessage("Returned null.");
            }else{
                result.setMessage("Returned "+ret.size()+" items.");
            }
        }catch(Exception e){
            result.setError(e);
        }
        return null;
     }

    @Override
    public List<BlogTO> getPreviewForFixBrokenUrls(String replacementText){
         TestResult result = getTestResult(new Object[]{replacementText});
        try{
            // The preview list is used only for its size; the replacement text is recorded as the
            // parameter.
            List<?> ret = service.getPreviewForFixBrokenUrls(replacementText);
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

    /**
     * From here the JPQL fragment methods are not forwarded; each returns null for any argument.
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
     * Empty body; nothing is cleared on the wrapped service.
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
    public List<FileReportTO> getFileReport(boolean reportTotalSize, boolean reportNumberFiles) {
         TestResult result = getTestResult(new Object[]{reportTotalSize, reportNumberFiles});
        try{
            List<?> ret = service.getFileReport(reportTotalSize, reportNumberFiles);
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
     * Empty body: no user is changed and nothing is written to the log writer.
     */
    public void makeExternalUserToInternal(String guid, PrintWriter logWriter)
            throws Exception {
        
    }


    @Override
    public String getOrgId(String blogUuid) throws Exception {
        // Although the method declares Exception, every exception from the service is caught here
        // and stored in the result, so none reach the caller.
        TestResult result = getTestResult(new Object[]{blogUuid});
        try{
            String ret = service.getOrgId( blogUuid);
            if(ret == null){
                result.setMessage("Returned null.");
            }else{
                result.setMessage("Retured "+ret);
            }
        }catch(Exception e){
            result.setError(e);
        }
        return null;
     }

    public String getJPQLUserState() {
        return null;
    }


    @Override
    public String getUniqueBlogHandle(String handle) {
        // The handle the service derives from the given one is recorded after the "Retured "
        // prefix.
        TestResult result = getTestResult(new Object[]{handle});
        try{
            String ret =  service.getUniqueBlogHandle(handle);
            if(ret == null){
                result.setMessage("Returned null.");
            }else{
                result.setMessage("Retured "+ret);
            }
        }catch(Exception e){
            result.setError(e);
        }
        return null;
      }


    @Override
    public List<MemberTO> getBlogMembers(String blogUuid) {
        TestResult result = getTestResult(new Object[]{blogUuid});
        try{
           // Only the member count is kept; the members themselves are dropped and null is
           // returned.
           List<MemberTO>  ret =  service.getBlogMembers(blogUuid);
            if(ret == null){
                result.setMessage("Returned null.");
            }else{
                result.setMessage("Retured "+ret.size()+" items.");
            }
        }catch(Exception e){
            result.setError(e);
        }
        return null;
      }
}
