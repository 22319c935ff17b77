/*
 * Runs connectivity self-tests against the server's management interfaces and collects rows of
 * module, status and details, where status and details are HTML fragments. execute picks the
 * checks from the command mode. The availability modes walk each configured module, look up its
 * interceptor in the static feature map, load the interface classes it maps to MBeans, and probe
 * each one. The run-as-user mode also checks out and checks in the main XML config file and probes
 * server admin access. The fetch mode lists each MBean's methods. userName and testMBeanMethods
 * are instance state: checkMBeanAvailability sets them and testFeature and test read them later,
 * and prototype scope gives each container lookup a fresh instance. Failures become error text on
 * the result, and the user's progress state is finished at the end.
 */
package de.ralbevia.connections.adminui.command;

import de.ralbevia.base.gwt.command.shared.Procedure;
import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.ProgressState;
import de.ralbevia.connections.adminui.openjpa.model.ConfigurationFile;
import de.ralbevia.connections.adminui.service.ApplicationModelService;
import de.ralbevia.connections.adminui.service.ConfigurationService;
import de.ralbevia.connections.adminui.service.WebsphereService;
import de.ralbevia.connections.adminui.service.impl.GenericJMXMethodInterceptorImpl;
import de.ralbevia.connections.adminui.service.impl.LCConfigFileReaderUpdater;
import de.ralbevia.connections.adminui.service.impl.LockInformation;
import de.ralbevia.connections.adminui.shared.command.preferences.TestMBeanSettingsCommand;
import de.ralbevia.connections.adminui.shared.command.preferences.TestMBeanSettingsCommandReturnValue;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class TestMBeanSettingsCommandImpl implements Procedure<TestMBeanSettingsCommand, TestMBeanSettingsCommandReturnValue> {

    private Log log = LogFactory.getLog(getClass());
    /**
     * Logged-in user under whose name progress messages are written; checkMBeanAvailability sets
     * it before any testFeature call, and it stays empty until then.
     */
    private String userName = "";
    /**
     * When true, test also checks the methods of each MBean that was found. Once set by the mode
     * or by the command flag, nothing in this class resets it to false.
     */
    private boolean testMBeanMethods = false;

    @Autowired
    private ConfigurationService configurationService;

    @Autowired
    private ApplicationModelService applicationModelService;

    @Autowired
    private WebsphereService websphereService;

    @Override
    public TestMBeanSettingsCommandReturnValue execute(TestMBeanSettingsCommand command) throws SharedException {
        TestMBeanSettingsCommandReturnValue result = new TestMBeanSettingsCommandReturnValue();
        try {
            switch(command.getMode()) {
                case TestMBeanSettingsCommand.MODE_TEST_MBEAN_AVAILABILITY: {
                    checkMBeanAvailability(command, result);
                    break;
                }
                case TestMBeanSettingsCommand.MODE_TEST_MBEAN_METHOD_AVAILABILITY: {
                    // Forces method checks whatever the command's own flag says;
                    // checkMBeanAvailability ORs that flag in on top of this.
                    testMBeanMethods = true;
                    checkMBeanAvailability(command, result);
                    break;
                }
                case TestMBeanSettingsCommand.MODE_FETCH_MBEAN_METHODS: {
                    this.fetchMBeanMethods(command, result);
                    break;
                }
                // The three checks append to the same list in order: header and module rows first,
                // then the XML access row, then the admin row.
                case TestMBeanSettingsCommand.MODE_TEST_MBEAN_RUNAS_USER: {
                    this.checkMBeanAvailability(command, result);
                    this.checkXMLConfigCheckin(command, result);
                    this.checkWebsphereAdmin(command, result);
                    break;
                }
                default: {
                    // Thrown only to reach the catch below, so an unknown mode ends as an error
                    // message on the result rather than as a SharedException.
                    throw new Exception("Could not parse command mode '" + command.getMode() + "'");
                }
            }
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            result.setErrorMessage("Unexpected exception: " + e.getMessage());
        }
        // Reached after both normal completion and a handled exception, so the user's progress
        // tracking is closed in every mode.
        ProgressState.finish(command.getLoggedInUser());
        return result;
    }

    private void fetchMBeanMethods(TestMBeanSettingsCommand command, TestMBeanSettingsCommandReturnValue result) {
        log.trace("entering");
        try {
            // Maps each MBean name to its method names; a null list is reported as text in the row
            // instead of failing.
            HashMap<String, List<String>> ret = this.websphereService.getConnectionsMbeanMethods();
            List<String[]> testResults = new ArrayList<>();
            for (String mbeanName : ret.keySet()) {

                List<String> methods = ret.get(mbeanName);
                if (methods == null) {
                    testResults.add(new String[]{mbeanName, "Returned null for methods"});
                } else {
                    StringBuilder build = new StringBuilder();
                    for (String s : methods) {
                        // Each method is followed by an HTML break, so methods a and b become
                        // "a<br>b<br>".
                        build.append(s + "<br>");
                    }
                    testResults.add(new String[]{mbeanName, build.toString()});
                }
            }
            // Replaces the result's list instead of appending to it, so this mode returns only
            // these name/method pairs, without a header row.
            result.setTestResult(testResults);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            result.setErrorMessage(e.getMessage());
        }
        log.trace("leaving");
    }

    private void checkWebsphereAdmin(TestMBeanSettingsCommand command, TestMBeanSettingsCommandReturnValue result) {
        log.trace("entering");
        // Row layout: [0] check name, [1] overall status HTML, [2] details HTML, built up step by
        // step.
        String[] res = new String[3];
        res[0] = "Websphere Admin";
        try {
            boolean success = true;
            res[2] = "Access context roots";
            HashMap<Byte, String> roots = this.websphereService.getConnectionsModuleContextRoots();
            // Key 0 is read as the Activities context root. A value without '/' counts as
            // unavailable; a missing entry makes contains throw, which lands in the catch.
            String actContextRoot = roots.get((byte) 0);
            if (!actContextRoot.contains("/")) {
                success = false;
                res[2] += " - <span style=\"color:red;\">not available</span>" +"<br>Loading Activities context root returned " + actContextRoot + "<br>";
            } else {
                res[2] += " - <span style=\"color:green;\">available</span>" +"<br>";
            }
            res[2] += "Read websphere variable";
            String blogsContentDir = this.websphereService.getWebsphereVariable("BLOGS_CONTENT_DIR");
            if (blogsContentDir == null) {
                success = false;
                res[2] += " - <span style=\"color:red;\">not available</span>" +"<br>Could not load the Blogs_Content_Dir variable<br>";
            } else {
                res[2] += " - <span style=\"color:green;\">available</span>" +"<br>";
            }
            // The directory check is skipped when the variable could not be read, because there is
            // then no path to test.
            if (blogsContentDir != null) {
                res[2] += "Access Connections Content Directory";
                // The existence test runs on the server's own file system, not on the client's.
                File blogsDir = new File(blogsContentDir);
                if (!blogsDir.exists()) {
                    success = false;
                    res[2] += " - <span style=\"color:red;\">not available</span>" +"<br>Server cannot find directory '" + blogsContentDir + "'<br>";
                } else {
                    res[2] += " - <span style=\"color:green;\">available</span>" +"<br>";
                }
            }
            // Any failed step clears success, so a single red step turns the whole row red.
            res[1] = success ? "<span style=\"color:green;\">available</span>" : "<span style=\"color:red;\">not available</span>";
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            res[1] = "<span style=\"color:red;\">not available</span>";
            // res[2] already ends with the label of the step that threw, so the red marker and the
            // exception text attach to that step.
            res[2] += " - <span style=\"color:red;\">not available</span>" +"<br>" + e.getMessage();
        }
        // Appended after the module rows that checkMBeanAvailability added earlier in the same
        // mode.
        result.getTestResult().add(res);
    }

    private void checkXMLConfigCheckin(TestMBeanSettingsCommand command, TestMBeanSettingsCommandReturnValue result) {
        log.trace("entering");
        String[] res = new String[3];
        res[0] = "XML Access";
        try {
            String configFileName = "LotusConnections-config.xml";
            res[2] = "Check out " + configFileName;
            // The same LockInformation instance is handed to both checkOut and checkIn, which
            // pairs the two calls.
            LockInformation lock = new LockInformation();
            ConfigurationFile file = applicationModelService.getFileByName(configFileName);
            LCConfigFileReaderUpdater xmlreader = configurationService.checkOut(file, lock);
            res[2] += " - <span style=\"color:green;\">available</span>" +"<br>Check in " + configFileName;
            // checkIn reports failure as a non-empty string rather than by throwing; an empty
            // string means the check-in worked.
            String error = configurationService.checkIn(xmlreader, configFileName, lock);
            res[2] += " - " + (error.isEmpty() ? "<span style=\"color:green;\">available</span>" : "<span style=\"color:red;\">not available</span>");

            res[1] = error.isEmpty() ? "<span style=\"color:green;\">available</span>" : "<span style=\"color:red;\">not available</span>";
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            res[1] = "<span style=\"color:red;\">not available</span>";
            // If checkOut or the file lookup threw, res[2] still ends with "Check out ...", so the
            // failure shows against that step.
            res[2] += " - <span style=\"color:red;\">not available</span>" +"<br>" + e.getMessage();
        }
        result.getTestResult().add(res);
    }

    private void checkMBeanAvailability(TestMBeanSettingsCommand command, TestMBeanSettingsCommandReturnValue result) {
            // The log names command.getUsername(), while progress and state below use
            // getLoggedInUser(); the two values can differ.
            log.trace("Testing MBean interfaces for user \"" + command.getUsername() + "\"" );
            List<String[]> testResults = result.getTestResult();
            // header
            testResults.add(new String[] {"Module", "Status", "Details"});
            // Stored for testFeature, which writes per-module progress messages under this user.
            userName = command.getLoggedInUser();
            // The OR keeps a true set by MODE_TEST_MBEAN_METHOD_AVAILABILITY even when the command
            // flag is false.
            testMBeanMethods = testMBeanMethods || command.isTestMBeanMethods();
            try {
                // Clears the user's progress message before the per-module "Testing ..." messages
                // are appended.
                ProgressState.setProgressMessage(userName, "");
                for (String s : TestMBeanSettingsCommand.MODULES) {
                    // Adds one row per entry of MODULES, in that order.
                    testResults.add(testFeature(s));
                }
            } catch (Exception e) {
                // An exception stops the remaining modules. Rows already added stay, followed by
                // this row, whose details cell is left null.
                String[] init = new String[3];
                init[0] = "Testing Procedure";
                init[1] = "There was an unexpected exception during testing: " + e.getMessage();
                testResults.add(init);
                log.error(e.getMessage(), e);
            }
    }

    /**
     * does the testing magic and fills the out parameter
     */
    private void test(String[] ret, List<Class<?>> classesToTest, GenericJMXMethodInterceptorImpl gmi) {
        // For each class, a non-empty string from checkMBeanAvailability means the MBean is
        // missing. Only when it is empty and method testing is on are the methods checked as well.
        // Each class adds one "name - status<br>" line to ret[2].
        try{
            log.trace("entering("+classesToTest + ", feature: " + gmi.getFeature() + ")");
            boolean success = true;
            for (Class<?> c : classesToTest) {
                String result = gmi.checkMBeanAvailability(c);
                if (!result.isEmpty()) {
                    success = false;
                }
                // The display name comes from the interceptor's class-to-MBean map and falls back
                // to the simple class name, for example FooService for a.b.FooService.
                String mBeanName = gmi.getClassToMBean().get(c.getName());
                if (mBeanName == null) {
                    mBeanName = c.getSimpleName();
                }
                if (result.isEmpty()) {
                    if (testMBeanMethods) {
                        result =  gmi.checkMBeanMethods(c,mBeanName);
                        if (!result.isEmpty()) {
                            log.info(result);
                            success = false;
                            // Newlines become <br> so that multi-line method reports render inside
                            // the HTML details cell.
                            result = result.replaceAll("\n", "<br>");
                        }
                    }
                }
                ret[2] += mBeanName + " - " + (result.isEmpty() ? "<span style=\"color:green;\">available</span>" : result + " " + "<span style=\"color:red;\">not available</span>") + "<br>";
            }
            // ret[1] reflects only this call. For Wikis and Files, testFeature calls test a second
            // time for the library interceptor, and that second outcome decides the row status.
            ret[1] = success ? "<span style=\"color:green;\">available</span>" : "<span style=\"color:red;\">not available</span>";
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            ret[1] = "<span style=\"color:red;\">not available</span>";
            // Details already gathered for earlier classes are kept; the failure text is appended
            // after them.
            ret[2] += "<span style=\"color:red;\">not available</span>" + " - " + e.getMessage();
        }
    }


    private String[] testFeature(String feature) {
        String[] ret = new String[3];
        ret[0] = feature;
        // The interceptor is looked up by module name. If there is no entry, gmi is null and
        // fetchInterfaceClasses throws outside its per-class try. The exception leaves testFeature
        // and ends the module loop in checkMBeanAvailability.
        GenericJMXMethodInterceptorImpl gmi = GenericJMXMethodInterceptorImpl.FeatureToMethodInterceptorMap.get(ret[0]);
        // Starting with an empty string makes the later += calls append text instead of producing
        // a leading "null".
        ret[2] = "";
        ProgressState.addProgressMessage(userName, "Testing " + ret[0] + "...");
        List<Class<?>> classesToTest = fetchInterfaceClasses(gmi, ret);
        test(ret, classesToTest, gmi);
        String f = null;
        // Wikis and Files have a second interceptor for their library MBeans, and it is tested
        // into the same row.
        if ((feature.equals("Wikis"))) {
            f = "WikisLibrary";
        } else if ((feature.equals("Files"))) {
            f = "FilesLibrary";
        }
        if ((f != null)) {
            gmi = GenericJMXMethodInterceptorImpl.FeatureToMethodInterceptorMap.get(f);
            classesToTest = fetchInterfaceClasses(gmi, ret);
            test(ret, classesToTest, gmi);
        }
        return ret;
    }

    private List<Class<?>> fetchInterfaceClasses(GenericJMXMethodInterceptorImpl gmi, String[] ret) {
        List<Class<?>> classesToTest = new ArrayList<>();
        Map<String, String> map = gmi.getClassToMBean();
        Class clazz;
        // Each key is a fully qualified interface name. A name that cannot be loaded is reported
        // in ret[2] and skipped, so the other classes are still tested.
        for (String className : map.keySet()) {
            try {
                clazz = Class.forName(className);
                classesToTest.add(clazz);
            } catch (Exception e) {
                log.error("Could not find implementing class of " +className, e);
                ret[2] += className + " - " + "<span style=\"color:red;\">not available</span>" + "<br>application-services.xml, bean " +  gmi.getFeature() + ": interface " + className + " has not been implemented.<br>" ;
            }
        }
        return classesToTest;
    }

}
