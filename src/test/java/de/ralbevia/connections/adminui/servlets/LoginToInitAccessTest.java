package de.ralbevia.connections.adminui.servlets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.ralbevia.base.gwt.command.server.CommandDispatcherService;
import de.ralbevia.connections.adminui.background.BackgroundDAO;
import de.ralbevia.connections.adminui.background.BackgroundProcess;
import de.ralbevia.connections.adminui.SystemInfo;
import de.ralbevia.connections.adminui.command.TestModelServiceCommandImpl;
import de.ralbevia.connections.adminui.connectionsmodel.service.XCCModelService;
import de.ralbevia.connections.adminui.impl.ExportServiceImpl;
import de.ralbevia.connections.adminui.service.ApplicationModelService;
import de.ralbevia.connections.adminui.service.BackgroundProcessService;
import de.ralbevia.connections.adminui.service.MembersImportService;
import de.ralbevia.connections.adminui.service.ScheduleDBService;
import de.ralbevia.connections.adminui.service.ScheduleService;
import de.ralbevia.connections.adminui.service.impl.ScheduleDBServiceImpl;
import de.ralbevia.connections.adminui.shared.command.SystemInfoCommand;
import de.ralbevia.connections.adminui.shared.command.TestModelServiceCommand;
import de.ralbevia.connections.adminui.shared.command.activities.GetMetricsFilesCommand;
import de.ralbevia.connections.adminui.shared.command.activities.UpdateMetricsFilesCommand;
import de.ralbevia.connections.adminui.shared.command.blogs.BlogManageCommand;
import de.ralbevia.connections.adminui.shared.command.blogs.BlogManageCommandReturnValue;
import de.ralbevia.connections.adminui.shared.command.basics.InitAccessCommand;
import de.ralbevia.connections.adminui.shared.command.basics.InitAccessCommandReturnValue;
import de.ralbevia.connections.adminui.shared.command.communities.LoadCommunitiesCommand;
import de.ralbevia.connections.adminui.shared.command.contentManage.ImportContentCommand;
import de.ralbevia.connections.adminui.shared.command.contentManage.ContentBackupSchedulerCommand;
import de.ralbevia.connections.adminui.shared.command.files.FilesConfigureObjectTypesCommand;
import de.ralbevia.connections.adminui.shared.command.forums.FetchForumsCommand;
import de.ralbevia.connections.adminui.shared.command.communities.LoadCommunitiesCommandReturnValue;
import de.ralbevia.connections.adminui.shared.command.multi.GetMetricsCommand;
import de.ralbevia.connections.adminui.shared.command.multi.GetMetricsCommandReturnValue;
import de.ralbevia.connections.adminui.shared.command.multi.LoadConfigurationGroupsCommand;
import de.ralbevia.connections.adminui.shared.command.oauth.OAuthGadgetsCommand;
import de.ralbevia.connections.adminui.shared.command.oauth.OAuthGadgetsCommandReturnValue;
import de.ralbevia.connections.adminui.shared.command.preferences.CloudInstancesCommand;
import de.ralbevia.connections.adminui.shared.command.preferences.GetPreferencesCommand;
import de.ralbevia.connections.adminui.shared.command.preferences.TestMBeanSettingsCommand;
import de.ralbevia.connections.adminui.shared.command.preferences.TestMBeanSettingsCommandReturnValue;
import de.ralbevia.connections.adminui.shared.command.preferences.TestRestSettingsCommand;
import de.ralbevia.connections.adminui.shared.command.preferences.ValidateLicenseKeyCommand;
import de.ralbevia.connections.adminui.shared.command.search.SearchManageDBCommand;
import de.ralbevia.connections.adminui.shared.command.search.SearchManageDBCommandReturnValue;
import de.ralbevia.connections.adminui.shared.command.usermanagement.UserManagementCommand;
import de.ralbevia.connections.adminui.shared.command.usermanagement.UserManagementCommandReturnValue;
import de.ralbevia.connections.adminui.shared.command.usermanagement.UserTagCommand;
import de.ralbevia.connections.adminui.shared.command.usermanagement.UserTagCommandReturnValue;
import de.ralbevia.connections.adminui.shared.command.usermanagement.CheckBrokenProfilesCommand;
import de.ralbevia.connections.adminui.shared.command.usermanagement.CheckFileReportCommand;
import de.ralbevia.connections.adminui.shared.command.usermanagement.GetProfilesUsersCommand;
import de.ralbevia.connections.adminui.shared.command.wikis.WikiManageCommand;
import de.ralbevia.connections.adminui.shared.command.wikis.WikiManageCommandReturnValue;
import de.ralbevia.connections.adminui.shared.to.BackgroundProcessTO;
import de.ralbevia.connections.adminui.shared.to.blogs.BlogTO;
import de.ralbevia.connections.adminui.shared.to.CloudInstanceTO;
import de.ralbevia.connections.adminui.shared.to.CommunityTO;
import de.ralbevia.connections.adminui.shared.to.FileTO;
import de.ralbevia.connections.adminui.shared.to.StatisticsFileTO;
import de.ralbevia.connections.adminui.shared.to.ContentBackupSchedulerTO;
import de.ralbevia.connections.adminui.shared.to.FilterTO;
import de.ralbevia.connections.adminui.shared.to.MemberTO;
import de.ralbevia.connections.adminui.shared.to.ObjectTypeTO;
import de.ralbevia.connections.adminui.shared.to.forums.ForumGeneralTO;
import de.ralbevia.connections.adminui.shared.to.forums.ForumTO;
import de.ralbevia.connections.adminui.shared.to.generic.AbstractTO;
import de.ralbevia.connections.adminui.shared.to.generic.CATSchedulerTO;
import de.ralbevia.connections.adminui.shared.command.activities.ActivityManageCommand;
import de.ralbevia.connections.adminui.shared.command.activities.GetActivitiesFromDBCommand;
import de.ralbevia.connections.adminui.shared.command.activities.GetActivitiesFromDBCommandReturnValue;
import de.ralbevia.connections.adminui.shared.command.communities.CommunitiesManageCommand;
import de.ralbevia.connections.adminui.shared.command.forums.ForumManageCommand;
import de.ralbevia.connections.adminui.shared.command.wikis.FetchWikisCommand;
import de.ralbevia.connections.adminui.shared.to.TagTO;
import de.ralbevia.connections.adminui.shared.to.activities.ActivityTO;
import de.ralbevia.connections.adminui.shared.to.activities.ActivityNodeTO;
import de.ralbevia.connections.adminui.shared.to.activities.ActivityToDoTO;
import de.ralbevia.connections.adminui.connectionsmodel.service.ActivitiesModelService;
import de.ralbevia.connections.adminui.shared.to.CommunityWidgetTO;
import de.ralbevia.connections.adminui.shared.to.forums.ForumTopicTO;
import de.ralbevia.connections.adminui.shared.to.oauth.OAuthClientTO;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer;
import de.ralbevia.connections.adminui.shared.to.wikis.WikiPageCommentTO;
import de.ralbevia.connections.adminui.shared.to.wikis.WikiPageTO;
import de.ralbevia.connections.adminui.shared.to.wikis.WikiTO;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.CookieManager;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.stream.Collectors;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.eclipse.jetty.annotations.ServletContainerInitializersStarter;
import org.eclipse.jetty.apache.jsp.JettyJasperInitializer;
import org.eclipse.jetty.plus.annotation.ContainerInitializer;
import org.eclipse.jetty.plus.webapp.EnvConfiguration;
import org.eclipse.jetty.plus.webapp.PlusConfiguration;
import org.eclipse.jetty.security.HashLoginService;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.util.resource.Resource;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.WebAppContext;
import org.eclipse.jetty.webapp.WebInfConfiguration;
import org.eclipse.jetty.webapp.WebXmlConfiguration;
import org.eclipse.jetty.xml.XmlConfiguration;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.support.TransactionTemplate;
import org.springframework.web.context.WebApplicationContext;

/**
 * Starts the web application as the README does (HTTPS, container FORM login, JNDI data sources,
 * stand-ins), logs in through the login page and runs the start-up command the client sends.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LoginToInitAccessTest {

    /**
     * Shared by all tests and stopped once in stop.
     */
    private static Server server;
    /**
     * Kept so that the helpers can reach its servlet context, where the Spring web context is
     * stored.
     */
    private static WebAppContext webapp;
    /**
     * URL prefix of the application: the chosen HTTPS port plus the /cat context path. The helpers
     * get, login and rest append their paths to it.
     */
    private static String base;

    @BeforeClass
    public static void start() throws Exception {
        // nanoTime gives each run its own work directory, so a run does not reuse the database or
        // cell files of an earlier one. The properties are set before any configuration is read,
        // so that files read during start-up can pick them up.
        String work = "./target/it-" + System.nanoTime();
        System.setProperty("cat.db.dir", work + "/db");
        System.setProperty("cat.cell.dir", work + "/cell");
        // Two ports are taken, one for the application and one for the REST port that the cloud,
        // blog and forum tests use as a host.
        System.setProperty("cat.port", String.valueOf(freePort()));
        System.setProperty("cat.rest.port", String.valueOf(freePort()));
        base = "https://localhost:" + System.getProperty("cat.port") + "/cat";

        server = new Server();
        // Applies the HTTPS connector setup in jetty-https.xml to the server object before
        // handlers are added.
        new XmlConfiguration(Resource.newResource(new File("src/main/jetty/jetty-https.xml"))).configure(server);
        // The "cat" realm reads its users, passwords and roles from realm.properties; the FORM
        // login and the Basic header sent by rest are checked against it.
        server.addBean(new HashLoginService("cat", "src/main/jetty/realm.properties"));

        webapp = new WebAppContext("src/main/webapp", "/cat");
        // With parent loader priority, classes on the test classpath win over those in the webapp,
        // so the test and the application share one copy of each class. The test casts beans from
        // the webapp's Spring context to types it imports; with separate loaders those casts would
        // fail with ClassCastException.
        webapp.setParentLoaderPriority(true);
        EnvConfiguration env = new EnvConfiguration();
        env.setJettyEnvXml(new File("src/main/jetty/jetty-env.xml").toURI().toURL());
        // This list replaces Jetty's default configurations. EnvConfiguration reads the JNDI
        // entries of jetty-env.xml and PlusConfiguration binds them into the webapp. Annotation
        // scanning is not in the list, so the JSP initializer is registered by hand below.
        webapp.setConfigurations(new Configuration[] {new WebInfConfiguration(), new WebXmlConfiguration(), env, new PlusConfiguration()});
        // The Jasper initializer is what lets the webapp's JSP pages, such as the login page, be
        // compiled and served.
        webapp.setAttribute("org.eclipse.jetty.containerInitializers",
                Arrays.asList(new ContainerInitializer(new JettyJasperInitializer(), null)));
        // The starter runs the initializers listed in the attribute above when the webapp context
        // starts; without it the attribute would just sit unused.
        webapp.addBean(new ServletContainerInitializersStarter(webapp), true);
        server.setHandler(webapp);
        // Starting the server also starts the webapp and with it the Spring context that bean and
        // dispatcher read from.
        server.start();
    }

    @AfterClass
    public static void stop() throws Exception {
        server.stop();
    }

    @Test
    public void loginShowsApplicationAndInitAccessReturnsViewsForTheRoles() throws Exception {
        HttpClient browser = browser();
        // Before login the protected page answers with the login form. Asking for it first also
        // opens the session whose cookie the login post carries.
        HttpResponse<String> page = browser.send(get("/app/cat"), HttpResponse.BodyHandlers.ofString());
        assertTrue(page.body(), page.body().contains("j_security_check"));

        // A wrong password must bring back the failure page, not the application.
        HttpResponse<String> wrong = browser.send(login("admin", "nope"), HttpResponse.BodyHandlers.ofString());
        assertTrue(wrong.body().contains("Login failed"));

        // The answer is ignored; the GET that follows shows whether the login took effect.
        browser.send(login("admin", "admin"), HttpResponse.BodyHandlers.ofString());
        page = browser.send(get("/app/cat"), HttpResponse.BodyHandlers.ofString());
        assertEquals(200, page.statusCode());
        // The page embeds the logged-in name in script, and /app/auth answers JSON fragments for
        // the role and the logged-in user.
        assertTrue(page.body().contains("username: \"admin\""));
        String auth = browser.send(get("/app/auth"), HttpResponse.BodyHandlers.ofString()).body();
        assertTrue(auth.contains("{\"role\":\"ROLE_EXTERNAL_ACCESS\"}"));
        assertTrue(auth.contains("{\"loggedIn\":\"admin\"}"));

        // The command goes through dispatcher(), not HTTP, so the user and roles the client would
        // send are set on it here. The error message is the assertion text, so a failure shows why
        // no view came back.
        InitAccessCommand command = new InitAccessCommand();
        command.setLoggedInUser("admin");
        command.setRoles(Arrays.asList("ROLE_CAT", "ROLE_CAT_ADMINISTRATOR", "ROLE_CONFIGURATOR", "ROLE_MANAGER"));
        InitAccessCommandReturnValue answer = dispatcher().execute(command);
        assertTrue(answer.getErrorMessage(), answer.getApplicationView() != null);
        assertFalse(answer.getAuthorities().isEmpty());
    }

    @Test
    public void resolvesEveryCommandToItsHandlerBean() throws Exception {
        // The handler is chosen by the "___className" field of the JSON body. The mode and the
        // other fields are passed as the class's own properties.
        String result = browser().send(rest("{\"___className\":\"" + TestModelServiceCommand.class.getName()
                + "\",\"mode\":5,\"feature\":\"\",\"jpaQuery\":\"\"}"), HttpResponse.BodyHandlers.ofString()).body();
        // Only the first HTML table is checked. If the answer has no "</table>", indexOf returns
        // -1 and substring throws, which fails the test with that exception.
        String commands = result.substring(0, result.indexOf("</table>"));
        assertTrue(commands, commands.contains("InitAccessCommand"));
        assertFalse(commands, commands.contains(TestModelServiceCommandImpl.FAILURE));
    }

    @Test
    public void openActivitiesAreListed() throws Exception {
        // The filter and the paging go through the same command. Comparing the page's size with
        // the total row count means every matching activity fits on this one page of 20.
        FilterTO open = new FilterTO();
        open.put("state", "open");
        GetActivitiesFromDBCommand list = new GetActivitiesFromDBCommand();
        list.setPageSize(20);
        list.setSortOrder("name");
        list.setFilters(Arrays.asList(open));
        GetActivitiesFromDBCommandReturnValue answer = dispatcher().execute(list);
        assertEquals(answer.getFeatures().size(), answer.getTotalRows());
        assertTrue(answer.getFeatures().stream().anyMatch(a -> a.getName().equals("Release 2.0 launch")));
    }

    @Test
    public void preferenceEditReadsBackAfterSystemInfo() throws Exception {
        // The system info command has to answer an empty error before the preference round trip is
        // checked.
        assertEquals("", dispatcher().execute(new SystemInfoCommand()).getErrorMessage());
        // Inside this loop, server is the String and hides the static Jetty field of the same
        // name. Two different values are written in turn, so a read that returned a cached first
        // value would fail on the second pass.
        for (String server : List.of("mail1.example.com", "mail2.example.com")) {
            // The edit goes over REST as JSON and the read goes through the dispatcher, so both
            // paths have to see the same stored value.
            browser().send(rest("{\"___className\":\"" + GetPreferencesCommand.class.getName()
                    + "\",\"mode\":\"edit\",\"valuesMap\":{\"mailserver\":\"" + server + "\"}}"), HttpResponse.BodyHandlers.ofString());
            assertEquals(server, dispatcher().execute(new GetPreferencesCommand()).getValues().get(GetPreferencesCommand.MAIL_SERVER));
        }
    }

    @Test
    public void brokenProfilesCheckStartedInATransactionFinishes() throws Exception {
        CheckBrokenProfilesCommand check = new CheckBrokenProfilesCommand();
        check.setMode((byte) 0);
        // Map.of gives an immutable map, so its entries are copied into a HashMap before being set
        // on the command.
        check.setCheckDetails(new HashMap<>(Map.of("check uids", "true", "check feature status", "true", "check feature GUIDs", "true",
                "check login values", "true", "wait seconds", "0", "batch size", "50")));
        // The dispatch runs inside a transaction of the "txManager" bean, and the 500 ms sleep
        // keeps that transaction open after the background work has begun. awaitProcess is called
        // only after the transaction has committed.
        new TransactionTemplate(bean("txManager", PlatformTransactionManager.class)).executeWithoutResult(status -> {
            try {
                dispatcher().execute(check);
                Thread.sleep(500);
            } catch (Exception e) {
                // The lambda cannot throw checked exceptions, so they are wrapped in a
                // RuntimeException. That also makes the template roll back and lets the test fail
                // with the cause.
                throw new RuntimeException(e);
            }
        });
        BackgroundProcessTO done = awaitProcess((byte) 0);
        // The process's error text is the assertion message, so a failed run reports it.
        assertEquals(done.getError(), 0, done.getState());
    }

    @Test
    public void brokenProfilesCheckEndsAtAHundredWhenTheLastBatchPassesTheProfileCount() throws Exception {
        CheckBrokenProfilesCommand check = new CheckBrokenProfilesCommand();
        check.setMode((byte) 0);
        // the seed has four active profiles: the second batch of 3 ends at 6
        check.setCheckDetails(new HashMap<>(Map.of("check uids", "true", "check feature status", "false", "check feature GUIDs", "false",
                "check login values", "false", "wait seconds", "0", "batch size", "3")));
        dispatcher().execute(check);
        BackgroundProcessTO done = awaitProcess((byte) 0);
        assertEquals(done.getError(), 0, done.getState());
        // The progress has to land on exactly 100, neither short of it nor past it, even though
        // the last batch ends beyond the profile count.
        assertEquals(100, done.getProgressPercentage());
    }

    @Test
    public void brokenProfilesFilterFindsAMemberPastTheFirstPage() throws Exception {
        GetProfilesUsersCommand users = new GetProfilesUsersCommand();
        users.setMode(GetProfilesUsersCommand.MODE_BROKEN_PROFILES);
        // With two rows per page, sorted ascending by name, the member sought would be on a later
        // page if the name filter were applied after paging. The single row on page one shows the
        // filter is applied first.
        users.setPageSize(2);
        users.setSortOrder("name");
        users.setSortAscending(true);
        FilterTO dave = new FilterTO();
        // The trailing "*" acts as a prefix wildcard on the name.
        dave.put("name", "Dave*");
        users.setFilters(new ArrayList<>(List.of(dave)));
        // the checks above list the four seed profiles as broken; Dave Dyer, last by name, is past a page of two
        List<MemberTO> page = dispatcher().execute(users).getFeatures();
        assertEquals(page.toString(), 1, page.size());
        assertEquals("Dave Dyer", page.get(0).getName());
    }

    @Test
    public void waitsForTheWikiProcessOfACommunityCopyThatBeginsLate() throws Exception {
        restUser();
        // The private backgroundDAO field of the "copyWikiPages" bean is read by reflection so it
        // can be swapped for a delaying proxy and put back afterwards.
        BackgroundProcess wiki = bean("copyWikiPages", BackgroundProcess.class);
        Field dao = BackgroundProcess.class.getDeclaredField("backgroundDAO");
        dao.setAccessible(true);
        BackgroundDAO real = (BackgroundDAO) dao.get(wiki);
        // the wiki process marks itself running a second after it was started, later than the merge's first look
        dao.set(wiki, Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {BackgroundDAO.class}, (proxy, method, args) -> {
            if (method.getName().equals("saveProcessState") && Byte.valueOf((byte) 1).equals(args[1])) {
                Thread.sleep(1000);
            }
            return method.invoke(real, args);
        }));
        // The finally puts the real DAO back even when an assertion fails, so later tests do not
        // run with the delay.
        try {
            CommunityTO engineering = new CommunityTO();
            engineering.setUid("c1000000-0000-4000-8000-000000000001");
            LoadCommunitiesCommand load = new LoadCommunitiesCommand();
            load.setMode((byte) 1);
            load.setCommunity(engineering);
            // Mode 1 with a uid loads that one community with its widgets. Dropping every widget
            // but the Wiki one makes the copy start only the wiki work.
            CommunityTO source = (CommunityTO) dispatcher().execute(load).getFeatures().get(0);
            source.getWidgets().removeIf(w -> !"Wiki".equals(w.getDefId()));
            source.setName("Engineering wiki");
            CommunitiesManageCommand copy = new CommunitiesManageCommand();
            copy.setMode(CommunitiesManageCommand.MODE_COPY_COMMUNITY);
            copy.setCommunity(source);
            // The standard process keys come from the command itself. The NOTPOST key is then
            // added with an empty value.
            copy.setBackgroundProcessDefinition(copy.getCopyProcessStandardKeysWithLogInfo(1, 0, 2, null, null));
            copy.getBackgroundProcessDefinition().put(CommunitiesManageCommand.BACKGROUND_PROCESS_NOTPOST, "");
            dispatcher().execute(copy);
            // the merge looks again after ten seconds, longer than one awaitProcess
            awaitProcess((byte) 3);
            // A single awaitProcess call covers about ten seconds, so the second call gives the
            // state its extra time and is the one asserted.
            assertEquals(0, awaitProcess((byte) 3).getState());
        } finally {
            dao.set(wiki, real);
        }
        CommunitiesManageCommand data = new CommunitiesManageCommand();
        data.setMode(CommunitiesManageCommand.MODE_GET_BACKGROUND_PROCESS_DATA);
        // The first widget's item set holds the progress flags of the copy, and its DONE entry has
        // to read "true".
        Map<String, String> progress = dispatcher().execute(data).getCommunityWidgets().get(0).getItemSet();
        assertEquals(progress.toString(), "true", progress.get("DONE"));
    }

    @Test
    public void resumedFileReportKeepsTheRowsOfTheFeaturesDone() throws Exception {
        // The report covers two features, files and activities. After it has run, the state and
        // percentage are written straight through the DAO.
        CheckFileReportCommand report = new CheckFileReportCommand();
        report.setMode(CheckFileReportCommand.MODE_START_REPORT);
        report.setReportDetails(new HashMap<>(Map.of("features", "files,activities", "wait seconds", "0",
                "size user files", "true", "sum user files", "true")));
        dispatcher().execute(report);
        awaitProcess((byte) 1);
        // as if stopped after the first feature
        bean(null, BackgroundDAO.class).saveProcessState((byte) 1, (byte) 3, "");
        // 50 percent matches one of the two features done.
        bean(null, BackgroundDAO.class).saveProcessPercentage((byte) 1, (byte) 50);
        report.setMode(CheckFileReportCommand.MODE_RESUME);
        dispatcher().execute(report);
        assertEquals(0, awaitProcess((byte) 1).getState());
        // After the resume the process must end with state 0, and the rows written for the
        // finished feature must still be there.
        assertFalse(bean(null, BackgroundProcessService.class).getFileReports(new FilterTO(), 0, -1, true, "guid").isEmpty());
    }

    @Test
    public void scheduleEditedToNoItemsIsListedWithoutItems() throws Exception {
        // The schedule is first added with one community in it and then edited with its backup
        // items emptied.
        ContentBackupSchedulerTO schedule = new ContentBackupSchedulerTO();
        schedule.setName("No items");
        schedule.setFeature("communities");
        schedule.setFrequency(CATSchedulerTO.FREQUENCY_DAILY);
        CommunityTO community = new CommunityTO();
        community.setUid("c1000000-0000-4000-8000-000000000001");
        schedule.getBackupItems().add(community);
        ContentBackupSchedulerCommand add = new ContentBackupSchedulerCommand();
        add.setMode(ContentBackupSchedulerCommand.MODE_ADD);
        add.getSchedules().add(schedule);
        // An empty error message means the add succeeded. The id compared below is read from this
        // same object after the add.
        assertEquals("", dispatcher().execute(add).getErrorMessage());
        schedule.getBackupItems().clear();
        ContentBackupSchedulerCommand edit = new ContentBackupSchedulerCommand();
        edit.setMode(ContentBackupSchedulerCommand.MODE_EDIT);
        edit.getSchedules().add(schedule);
        assertEquals("", dispatcher().execute(edit).getErrorMessage());
        // A command in its default mode lists the stored schedules.
        List<ContentBackupSchedulerTO> listed = dispatcher().execute(new ContentBackupSchedulerCommand()).getFeatures();
        // The stream keeps the item lists of schedules with this id. An expected value of a single
        // empty list means exactly one such schedule exists and it has no items left.
        assertEquals(listed.toString(), List.of(List.of()), listed.stream()
                .filter(s -> s.getId() == schedule.getId()).map(ContentBackupSchedulerTO::getBackupItems).collect(Collectors.toList()));
    }

    @Test
    public void resumedFileReportSavesTheRowsOfTheFirstOfThreeFeaturesOnce() throws Exception {
        // Same path as the two-feature report, but with three features and a full run first, so
        // the row count of a complete report is known before the resume.
        CheckFileReportCommand report = new CheckFileReportCommand();
        report.setMode(CheckFileReportCommand.MODE_START_REPORT);
        report.setReportDetails(new HashMap<>(Map.of("features", "files,activities,wikis", "wait seconds", "0",
                "size user files", "true", "sum user files", "true")));
        dispatcher().execute(report);
        assertEquals(0, awaitProcess((byte) 1).getState());
        int rows = bean(null, BackgroundProcessService.class).getFileReports(new FilterTO(), 0, -1, true, "guid").size();
        // as if stopped after the first of the three features
        bean(null, BackgroundDAO.class).saveProcessState((byte) 1, (byte) 3, "");
        // 33 is 100 divided by three features, truncated: one of three done.
        bean(null, BackgroundDAO.class).saveProcessPercentage((byte) 1, (byte) 33);
        report.setMode(CheckFileReportCommand.MODE_RESUME);
        dispatcher().execute(report);
        assertEquals(0, awaitProcess((byte) 1).getState());
        // An unchanged count means the resume did not save the finished feature's rows a second
        // time.
        assertEquals(rows, bean(null, BackgroundProcessService.class).getFileReports(new FilterTO(), 0, -1, true, "guid").size());
    }

    @Test
    public void scheduleLockIsTakenOnceOutsideARequest() throws Exception {
        // The schedule is added through the dispatcher, then its lock is taken straight on the
        // service from the test thread, outside any HTTP request.
        ContentBackupSchedulerTO schedule = new ContentBackupSchedulerTO();
        schedule.setName("Lock");
        schedule.setFeature("communities");
        schedule.setFrequency(CATSchedulerTO.FREQUENCY_DAILY);
        ContentBackupSchedulerCommand add = new ContentBackupSchedulerCommand();
        add.setMode(ContentBackupSchedulerCommand.MODE_ADD);
        add.getSchedules().add(schedule);
        assertEquals("", dispatcher().execute(add).getErrorMessage());
        ScheduleDBService schedules = bean(null, ScheduleDBService.class);
        // The first call takes the lock and returns true; the second finds it already held and
        // returns false.
        assertTrue(schedules.getSchedulerLock(schedule.getId()));
        assertFalse(schedules.getSchedulerLock(schedule.getId()));
    }

    @Test
    public void scheduleStartedByTwoTimersAtOnceRunsOnce() throws Exception {
        // The schedule is marked running and holds one community, so a start has real backup work
        // to do.
        ContentBackupSchedulerTO schedule = new ContentBackupSchedulerTO();
        schedule.setName("Two timers");
        schedule.setFeature("communities");
        schedule.setFrequency(CATSchedulerTO.FREQUENCY_DAILY);
        schedule.setRunning(true);
        CommunityTO community = new CommunityTO();
        community.setUid("c1000000-0000-4000-8000-000000000002");
        schedule.getBackupItems().add(community);
        ContentBackupSchedulerCommand add = new ContentBackupSchedulerCommand();
        add.setMode(ContentBackupSchedulerCommand.MODE_ADD);
        add.getSchedules().add(schedule);
        assertEquals("", dispatcher().execute(add).getErrorMessage());
        // The first to set the lock commits only once the other has set it too (or after 1 s), and
        // saves its run only once the other has found the lock held (or after 2 s)
        CountDownLatch bothSet = new CountDownLatch(2), otherFoundItHeld = new CountDownLatch(1);
        Logger lockLog = Logger.getLogger(ScheduleDBServiceImpl.class.getName());
        // A record must pass the logger's level before the filter sees it, so the level is lowered
        // to FINEST to let the service's fine-grained messages reach the filter.
        lockLog.setLevel(Level.FINEST);
        // The filter runs on the thread that logs, so its awaits hold that timer thread at the
        // logged point. It returns true, so the records are still written.
        lockLog.setFilter(record -> {
            try {
                if (record.getMessage().equals("Set lock")) {
                    bothSet.countDown();
                    bothSet.await(1, TimeUnit.SECONDS);
                } else if (record.getMessage().equals("Schedule is already locked")) {
                    otherFoundItHeld.countDown();
                } else if (record.getMessage().startsWith("entering(Two timers")) {
                    otherFoundItHeld.await(2, TimeUnit.SECONDS);
                }
            } catch (InterruptedException e) {
            }
            return true;
        });
        // Two pool threads let both starts run at once.
        ExecutorService timers = Executors.newFixedThreadPool(2);
        List<Future<String>> runs = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            // Each timer gets its own copy of the schedule. A next fire time of 0 makes that copy
            // due at once.
            CATSchedulerTO due = bean(null, ScheduleDBService.class).getSchedule(schedule.getId(), false);
            due.setNextFireTime(0);
            runs.add(timers.submit(() -> {
                try {
                    bean(null, ScheduleService.class).startSchedule(due);
                    return "ran";
                } catch (IllegalArgumentException e) {
                    // An IllegalArgumentException from startSchedule is returned as its message,
                    // so the assertion below shows which timer was refused and why.
                    return e.getMessage();
                }
            }));
        }
        List<String> ends = List.of(runs.get(0).get(), runs.get(1).get());
        timers.shutdown();
        // The filter and level are reset so later tests log without the latches.
        lockLog.setFilter(null);
        lockLog.setLevel(null);
        // One timer sets the lock; the other finds it held and arms itself for the next fire time
        assertEquals(1, bothSet.getCount());
        assertEquals(0, otherFoundItHeld.getCount());
        // Neither timer may fail: the one that finds the lock held still returns normally.
        assertEquals(ends.toString(), List.of("ran", "ran"), ends);
    }

    @Test
    public void scheduleWithTwoCommunitiesWritesEachToItsOwnZip() throws Exception {
        ContentBackupSchedulerTO schedule = new ContentBackupSchedulerTO();
        schedule.setName("Two communities");
        schedule.setFeature("communities");
        schedule.setFrequency(CATSchedulerTO.FREQUENCY_DAILY);
        schedule.setRunning(true);
        // Each row is a uid and a name. The names are used below to label the zip found for each
        // community.
        for (String[] item : new String[][] {{"c1000000-0000-4000-8000-000000000001", "Engineering"},
                {"c1000000-0000-4000-8000-000000000002", "Marketing Team"}}) {
            CommunityTO community = new CommunityTO();
            community.setUid(item[0]);
            community.setName(item[1]);
            schedule.getBackupItems().add(community);
        }
        ContentBackupSchedulerCommand add = new ContentBackupSchedulerCommand();
        add.setMode(ContentBackupSchedulerCommand.MODE_ADD);
        add.getSchedules().add(schedule);
        assertEquals("", dispatcher().execute(add).getErrorMessage());
        // The stored schedule is read back and made due at once with a next fire time of 0.
        ContentBackupSchedulerTO due = (ContentBackupSchedulerTO) bean(null, ScheduleDBService.class).getSchedule(schedule.getId(), false);
        due.setNextFireTime(0);
        // Engineering's export thread goes on only once the schedule has started both exports
        Object bothStarted = new Object();
        Logger exportLog = Logger.getLogger(ExportServiceImpl.class.getName());
        exportLog.setLevel(Level.FINEST);
        // The empty synchronized block waits until the test thread gives up the monitor on
        // bothStarted. Monitors are reentrant, so if the export logs on the test thread itself,
        // the block is entered at once and nothing deadlocks.
        exportLog.setFilter(record -> {
            if (record.getMessage().startsWith("community Uuids to load: [c1000000-0000-4000-8000-000000000001")) {
                synchronized (bothStarted) {
                }
            }
            return true;
        });
        // The test thread holds the monitor for the whole startSchedule call and lets go only when
        // the call returns.
        synchronized (bothStarted) {
            bean(null, ScheduleService.class).startSchedule(due);
        }
        exportLog.setFilter(null);
        exportLog.setLevel(null);
        String names = "";
        for (AbstractTO community : schedule.getBackupItems()) {
            ContentBackupSchedulerCommand list = new ContentBackupSchedulerCommand();
            list.setMode(ContentBackupSchedulerCommand.MODE_LOAD_BACKUPS);
            // Narrowing the schedule's items to one community makes the load-backups mode return
            // that community's backup file first.
            due.setBackupItems(List.of(community));
            list.getSchedules().add(due);
            String zip = ((FileTO) dispatcher().execute(list).getFeatures().get(0).getBackupItems().get(0)).getFileSystemUrl();
            String entries = "";
            // The export may still be writing, so the file is polled up to 100 times at 200 ms,
            // about 20 seconds, until its entries can be read.
            for (int i = 0; i < 100 && entries.isEmpty(); i++) {
                Thread.sleep(200);
                // Opening it as a ZipFile reads the central directory at the end, which throws
                // ZipException while the archive is incomplete. The entry list is then reset, so a
                // half-written file is never counted.
                try (ZipFile whole = new ZipFile(zip); ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
                    // The loop's update step reads each entry's bytes, which moves the stream on
                    // to the next entry.
                    for (ZipEntry e; (e = in.getNextEntry()) != null; in.readAllBytes()) {
                        entries += e.getName() + " ";
                    }
                } catch (ZipException e) {
                    entries = "";
                }
            }
            names += community.getName() + ": " + entries + "\n";
        }
        // Each line is the community's name followed by its zip's entries, and each zip must hold
        // a community.xml entry. Other entries may appear around it.
        assertTrue(names, names.matches("Engineering: .*community\\.xml .*\nMarketing Team: .*community\\.xml .*\n"));
    }

    /**
     * With a null name the bean is looked up by type alone, which throws when the context holds no
     * bean or several beans of that type.
     */
    private static <T> T bean(String name, Class<T> type) {
        // Spring's FrameworkServlet stores its web context in the servlet context under this
        // prefix followed by the servlet name, here "app".
        WebApplicationContext context = (WebApplicationContext) webapp.getServletContext()
                .getAttribute("org.springframework.web.servlet.FrameworkServlet.CONTEXT.app");
        return name == null ? context.getBean(type) : context.getBean(name, type);
    }

    /**
     * The first status read is returned at once if its state is already 0. Otherwise it polls
     * every 100 ms, up to 100 times, about ten seconds. The last status is returned even if it
     * never reached 0, so the caller's assertion reports the state it stopped at.
     */
    private static BackgroundProcessTO awaitProcess(byte processId) throws Exception {
        BackgroundProcessTO status = bean(null, BackgroundProcessService.class).getCurrentStatus(processId);
        for (int i = 0; i < 100 && status.getState() != 0; i++) {
            Thread.sleep(100);
            status = bean(null, BackgroundProcessService.class).getCurrentStatus(processId);
        }
        return status;
    }

    @Test
    public void wikiPageCommentsAreNotMarkedDeleted() throws Exception {
        // The page is found by its label together with its wiki's label, without a uid.
        WikiPageTO page = new WikiPageTO();
        page.setLabel("Welcome to Engineering");
        page.setOriginalWikiLabel("Engineering");
        WikiManageCommand command = new WikiManageCommand();
        command.setMode(WikiManageCommand.MODE_LOAD_COMMENTS);
        command.setWikiPages(Arrays.asList(page));
        WikiManageCommandReturnValue answer = dispatcher().execute(command);
        List<WikiPageCommentTO> comments = answer.getComments();
        // The error message is the assertion text, so a failed load shows why it returned no
        // comment.
        assertEquals(answer.getErrorMessage(), 1, comments.size());
        assertFalse(comments.get(0).isDeleted());
    }

    @Test
    public void cloudInstanceIsDeletedByTheIdOfItsJsonForm() throws Exception {
        // Only a name is set. The id the server gives the new instance is read back from the list
        // below.
        CloudInstanceTO cloud = new CloudInstanceTO();
        cloud.setName("Gone");
        CloudInstancesCommand add = new CloudInstancesCommand();
        add.setMode(CloudInstancesCommand.MODE_ADD_EDIT);
        add.setFeatures(Arrays.asList(cloud));
        dispatcher().execute(add);
        long id = dispatcher().execute(new CloudInstancesCommand()).getFeatures().stream().filter(c -> c.getName().equals("Gone")).findFirst().get().getId();
        String json = "{\"___className\":\"" + CloudInstancesCommand.class.getName() + "\",\"mode\":";
        // The id must be followed by a comma or a closing brace, so an id of 12 does not match
        // inside "id":123. "(?s)" lets the dots span line breaks in the JSON answer.
        assertTrue(browser().send(rest(json + "0}"), HttpResponse.BodyHandlers.ofString()).body().matches("(?s).*\"id\":" + id + "[,}].*"));
        // Mode 2 gets a features array holding a JSON instance with only its id and class name, so
        // deletion has to work from the id alone.
        browser().send(rest(json + "2,\"features\":[{\"___className\":\"" + CloudInstanceTO.class.getName() + "\",\"id\":" + id + "}]}"), HttpResponse.BodyHandlers.ofString());
        assertFalse(dispatcher().execute(new CloudInstancesCommand()).getFeatures().stream().anyMatch(c -> c.getName().equals("Gone")));
    }

    @Test
    public void cloudInstanceNameEndingInAForbiddenCharacterIsRefused() throws Exception {
        CloudInstanceTO cloud = new CloudInstanceTO();
        // The name ends in a dot. The add must answer an error, and the list must not contain the
        // name.
        cloud.setName("Staging.");
        CloudInstancesCommand add = new CloudInstancesCommand();
        add.setMode(CloudInstancesCommand.MODE_ADD_EDIT);
        add.setFeatures(Arrays.asList(cloud));
        assertFalse(dispatcher().execute(add).getErrorMessage().isEmpty());
        assertFalse(dispatcher().execute(new CloudInstancesCommand()).getFeatures().stream().anyMatch(c -> c.getName().equals("Staging.")));
    }

    @Test
    public void secondDirectorySyncAnswersTheTimeStamps() throws Exception {
        UserManagementCommand sync = new UserManagementCommand();
        sync.setMode(UserManagementCommand.MODE_SYNCH_FEATURE_WITH_PROFILES);
        sync.setFeaturesToSync(Arrays.asList("wikis"));
        // The same command is sent twice. Only the second answer is checked, and its time stamps
        // must be keyed by exactly the one feature synced.
        dispatcher().execute(sync);
        UserManagementCommandReturnValue answer = dispatcher().execute(sync);
        assertEquals(answer.getErrorMsg(), Set.of("wikis"), answer.getTimeStamps().keySet());
    }

    @Test
    public void updatedStatisticsFileTakesItsNewName() throws Exception {
        // The first metrics file is renamed and then read back from the first position again, so
        // the check relies on the list order staying the same across calls.
        StatisticsFileTO file = dispatcher().execute(new GetMetricsFilesCommand()).getFiles().get(0);
        file.setFileName("renamed-stats.csv");
        UpdateMetricsFilesCommand rename = new UpdateMetricsFilesCommand();
        rename.setUpdatedFiles(Arrays.asList(file));
        dispatcher().execute(rename);
        assertEquals("renamed-stats.csv", dispatcher().execute(new GetMetricsFilesCommand()).getFiles().get(0).getFileName());
    }

    @Test
    public void wikiMergeHandsTheSelectedPagesToTheProcess() throws Exception {
        // The target wiki gets one child page. The process map must then hold exactly that page's
        // uid under the pages-to-copy key.
        WikiPageTO page = new WikiPageTO();
        page.setUid("2b000000-0000-4000-8000-000000000002");
        page.setOriginalWikiLabel("Engineering");
        WikiTO target = new WikiTO();
        target.setLabel("Merged");
        target.addChild(page);
        WikiManageCommand merge = new WikiManageCommand();
        merge.setMode(WikiManageCommand.MODE_MERGE_WIKI);
        merge.setWikis(Arrays.asList(target));
        dispatcher().execute(merge);
        WikiManageCommand info = new WikiManageCommand();
        info.setMode(WikiManageCommand.MODE_CHECK_BACKGROUND_PROCESS);
        assertEquals(page.getUid(), dispatcher().execute(info).getBackgroundProcessMap().get(WikiManageCommand.BACKGROUND_PROCESS_PAGES_TO_COPY));
    }

    @Test
    public void servletsAnswerWithTheirErrorText() throws Exception {
        // The error servlet needs a logged-in session. An unknown bean name must give a 400 whose
        // body names that bean.
        HttpClient browser = loggedIn();
        HttpResponse<String> answer = browser.send(get("/app/servlets?beanName=noSuchBean"), HttpResponse.BodyHandlers.ofString());
        assertEquals(400, answer.statusCode());
        assertTrue(answer.body(), answer.body().contains("noSuchBean"));
    }

    @Test
    public void communitiesOfAMemberGivenByNameAloneAreOnlyTheirs() throws Exception {
        FilterTO member = new FilterTO();
        // The filter value is a member's name followed by empty brackets and braces, with no
        // e-mail part. The result has to be exactly one community, not every community with a
        // similar member.
        member.put("memberNameEmail", "Carol Clark [] {}");
        LoadCommunitiesCommand list = new LoadCommunitiesCommand();
        list.setMode(LoadCommunitiesCommand.MODE_SUBMIT_FILTER);
        list.setPageSize(20);
        list.setSortOrder("name");
        list.setFilters(new ArrayList<>(List.of(member)));
        List<String> names = new ArrayList<>();
        for (CommunityTO community : dispatcher().execute(list).getFeatures())
            names.add(community.getName());
        assertEquals(List.of("Marketing Team"), names);
    }

    @Test
    public void communityImportReportsAnUnreadableCommunitiesList() throws Exception {
        // The broken zip is copied into the "cat" folder of the run's cell directory. Files.copy
        // would throw if the file existed already, which the fresh work directory of each run
        // prevents.
        Path zip = Paths.get(System.getProperty("cat.cell.dir"), "cat", "broken-community.zip");
        Files.copy(Paths.get("src/test/resources/broken-community.zip"), zip);
        FileTO file = new FileTO();
        file.setFileSystemUrl(zip.toString());
        ImportContentCommand<CommunityTO> command = new ImportContentCommand<>();
        command.setSampleItem(new CommunityTO());
        command.setFilesToLoad(Set.of(file));
        String error = dispatcher().execute(command).getErrorMessage();
        // The import has to report the unreadable list as an error message rather than throw.
        assertTrue(error, error.contains("Could not retrieve the communities list"));
    }

    @Test
    public void exportsThePreferencesWithoutPasswordsAndTheSearchTasks() throws Exception {
        HttpClient browser = loggedIn();
        String preferences = browser.send(get("/app/exportPreferencesAsCSV"), HttpResponse.BodyHandlers.ofString()).body();
        // The export is tab-separated. No "Pass" may appear anywhere in it, so any key containing
        // that text is left out of the file.
        assertTrue(preferences, preferences.contains("dmgrUrl\tlocalhost") && !preferences.contains("Pass"));
        // The search-task export takes a text filter as its query parameter.
        String tasks = browser.send(get("/app/exportSearchTasksAsCSV?filter=a"), HttpResponse.BodyHandlers.ofString()).body();
        assertTrue(tasks, tasks.contains("nightly-optimize-task\t92000000-0000-4000-8000-000000000002"));
    }

    @Test
    public void jsonSerializationCheckGoesOnPastAClassItCannotInstantiate() throws Exception {
        // The empty middle cell and the "Could not be checked." text show that the check recorded
        // that class and went on to the rest.
        String result = browser().send(rest("{\"___className\":\"" + TestModelServiceCommand.class.getName()
                + "\",\"mode\":6,\"feature\":\"\",\"jpaQuery\":\"\"}"), HttpResponse.BodyHandlers.ofString()).body();
        assertTrue(result.contains("CopyProcessOldToNewHandler</td><td></td><td>Could not be checked."));
    }

    @Test
    public void highlightsTransactionOfOneCopyIsNotEndedByAnother() throws Exception {
        // The write-to-database setting is saved and restored, so this test's change does not
        // carry over to later tests.
        boolean writeDb = SystemInfo.isWriteToDatabase();
        SystemInfo.setWriteToDatabase(true);
        XCCModelService xcc = bean(null, XCCModelService.class);
        // The test thread opens the first transaction before the second thread starts its own.
        xcc.beginTransaction();
        ExecutorService other = Executors.newSingleThreadExecutor();
        Future<String> second = other.submit(() -> {
            try {
                // If beginning or ending the second transaction throws, it is aborted and its
                // message returned, so the final assertion shows the failure.
                xcc.beginTransaction();
                xcc.endTransaction();
                return "";
            } catch (Exception e) {
                xcc.abortTransaction();
                return e.getMessage();
            }
        });
        try {
            // The test waits up to one second. A timeout is expected if the second begin is held
            // until the first transaction ends, so it is ignored.
            second.get(1, TimeUnit.SECONDS);
        } catch (TimeoutException e) {
        }
        xcc.endTransaction();
        // An empty string means the second thread's transaction began and ended without an
        // exception, even though the first one ended in between.
        assertEquals("", second.get());
        other.shutdown();
        SystemInfo.setWriteToDatabase(writeDb);
    }

    @Test
    public void forumListShowsTheCommunityOfACommunityForum() throws Exception {
        FetchForumsCommand command = new FetchForumsCommand();
        // An empty action with the submit-filter mode lists forums a page at a time, here 20 rows.
        command.setMode(FetchForumsCommand.MODE_SUBMIT_FILTERFIELDS);
        command.setAction("");
        command.setPageSize(20);
        List<ForumTO> forums = dispatcher().execute(command).getFeatures();
        ForumTO forum = forums.stream().filter(f -> f.getUid().equals("f1000000-0000-4000-8000-000000000001")).findFirst().get();
        // A community forum is returned as a ForumGeneralTO, and its community must be the
        // community with the given uid.
        assertEquals("c1000000-0000-4000-8000-000000000001", ((ForumGeneralTO) forum).getCommunity().getUid());
        String topics = loggedIn().send(get("/app/exportForumsAsCSV?type=forum/topic"), HttpResponse.BodyHandlers.ofString()).body();
        // In the topics export, the forum's uid in parentheses is followed by a tab and a topic
        // row.
        assertTrue(topics, topics.contains(" (f1000000-0000-4000-8000-000000000001)\tTopic"));
    }

    @Test
    public void oauthClientsAreReadBackAsClients() throws Exception {
        GetPreferencesCommand preferences = new GetPreferencesCommand();
        preferences.setMode("edit");
        // The MBean user is stored first and the system info command is run after it, in the same
        // order the blog tests use.
        preferences.setValuesMap(Map.of(GetPreferencesCommand.MBEAN_USER, "wasadmin", GetPreferencesCommand.MBEAN_USER_PASS, "wasadmin"));
        dispatcher().execute(preferences);
        dispatcher().execute(new SystemInfoCommand());
        // The filter is sent as nested JSON with its own "___className", so the server rebuilds a
        // FilterTO whose parameters ask for clients.
        String answer = browser().send(rest("{\"___className\":\"" + OAuthGadgetsCommand.class.getName() + "\",\"mode\":0,\"pageSize\":20,"
                + "\"filter\":{\"___className\":\"" + FilterTO.class.getName() + "\",\"parameters\":{\"type\":\"client\",\"name\":\"\"}}}"),
                HttpResponse.BodyHandlers.ofString()).body();
        OAuthGadgetsCommandReturnValue result = new OAuthGadgetsCommandReturnValue();
        // The raw JSON answer is parsed back into a return value, as a client would, so the first
        // item has to come back as an OAuthClientTO. A different type would fail the cast.
        result.initializeFromJson(JSONSerializer.parseStringToJSON(answer));
        assertEquals("weatherProvider", ((OAuthClientTO) result.getItems().get(0)).getProviderName());
    }

    @Test
    public void listOfBlogsIsLoadedWithTheirDetailsAndImages() throws Exception {
        GetPreferencesCommand preferences = new GetPreferencesCommand();
        preferences.setMode("edit");
        preferences.setValuesMap(Map.of(GetPreferencesCommand.MBEAN_USER, "wasadmin", GetPreferencesCommand.MBEAN_USER_PASS, "wasadmin"));
        dispatcher().execute(preferences);
        dispatcher().execute(new SystemInfoCommand());
        restUser();
        BlogTO blog = new BlogTO();
        blog.setHandle("engineering-notes");
        BlogManageCommand command = new BlogManageCommand();
        command.setMode(BlogManageCommand.MODE_LOAD_BLOGDETAILS_INCLUDING_BYTE_CONTENT);
        // The single blog is set to null and the blog is passed in the list. It is found by its
        // handle alone.
        command.setBlog(null);
        command.setBlogs(new ArrayList<>(List.of(blog)));
        BlogManageCommandReturnValue answer = dispatcher().execute(command);
        assertEquals(answer.getErrorMessage(), 1, answer.getBlogs().size());
        assertEquals("Engineering Notes", answer.getBlogs().get(0).getName());
        // The loaded blog must carry its name and two entries.
        assertEquals(2, answer.getBlogs().get(0).getEntries().size());
    }

    @Test
    public void singleQuotedLinkOfAPostedBlogEntryIsMadeRelative() throws Exception {
        GetPreferencesCommand preferences = new GetPreferencesCommand();
        preferences.setMode("edit");
        preferences.setValuesMap(Map.of(GetPreferencesCommand.MBEAN_USER, "wasadmin", GetPreferencesCommand.MBEAN_USER_PASS, "wasadmin"));
        dispatcher().execute(preferences);
        dispatcher().execute(new SystemInfoCommand());
        restUser();
        BlogTO blog = new BlogTO();
        blog.setHandle("engineering-notes");
        BlogManageCommand load = new BlogManageCommand();
        // The blog is loaded first with its details, so the post below updates an existing entry
        // with everything it holds.
        load.setMode(BlogManageCommand.MODE_LOAD_BLOGDETAILS);
        load.setBlog(blog);
        blog = dispatcher().execute(load).getBlog();
        de.ralbevia.connections.adminui.shared.to.blogs.BlogEntryTO entry = blog.getEntries().get(0);
        entry.setName("Links");
        // The link uses single quotes around an absolute URL on the REST port. Double-quoted text
        // follows it in the same entry.
        entry.setText("<a href='https://localhost:" + System.getProperty("cat.rest.port") + "/blogs/notes'>notes</a> \"as said\"");
        blog.setEntries(new ArrayList<>(List.of(entry)));
        BlogManageCommand post = new BlogManageCommand();
        post.setMode(BlogManageCommand.MODE_POST_BLOGENTRIES);
        post.setBlog(blog);
        assertEquals("", dispatcher().execute(post).getErrorMessage());
        String text = dispatcher().execute(load).getBlog().getEntries().stream().filter(e -> "Links".equals(e.getName())).findFirst().get().getText();
        // After posting and reloading, the link must be relative: the scheme, host and port are
        // dropped and the single quotes are kept.
        assertTrue(text, text.contains("href='/blogs/notes'"));
    }

    @Test
    public void logoutLandsOnTheLoginPage() throws Exception {
        HttpClient browser = loggedIn();
        // The redirects are followed to the exit page. A 200 that contains the login form shows
        // the session ended and the login page was reached.
        HttpResponse<String> page = browser.send(get("/app/ibm_security_logout?logoutExitPage=/cat/app/login"), HttpResponse.BodyHandlers.ofString());
        assertEquals(200, page.statusCode());
        assertTrue(page.body(), page.body().contains("j_security_check"));
    }

    @Test
    public void invalidLicenceKeyIsRefusedAndTheInstallStaysADemo() throws Exception {
        ValidateLicenseKeyCommand save = new ValidateLicenseKeyCommand();
        save.setAction(ValidateLicenseKeyCommand.ACTION_SAVEKEY);
        save.setKey("ABCD-1234");
        // An invalid key must answer a non-empty message.
        assertFalse(dispatcher().execute(save).getMessage().isEmpty());
        ValidateLicenseKeyCommand info = new ValidateLicenseKeyCommand();
        info.setAction(ValidateLicenseKeyCommand.ACTION_GETINFO);
        // The info must still report the demo key.
        assertEquals("true", dispatcher().execute(info).getInfo().get("demokey"));
    }

    @Test
    public void filesObjectTypeIsImportedListedAndExportedToTheGivenFile() throws Exception {
        GetPreferencesCommand preferences = new GetPreferencesCommand();
        preferences.setMode("edit");
        preferences.setValuesMap(Map.of(GetPreferencesCommand.MBEAN_USER, "wasadmin", GetPreferencesCommand.MBEAN_USER_PASS, "wasadmin"));
        dispatcher().execute(preferences);
        // The directory is made under target. The type file holds one empty propertyType element.
        Path dir = Files.createTempDirectory(Paths.get("target"), "types");
        Path type = Files.writeString(dir.resolve("Recipe.xml"), "<objectType><name>Recipe</name><title>Recipe</title><propertyType/></objectType>");
        FilesConfigureObjectTypesCommand command = new FilesConfigureObjectTypesCommand();
        command.setMode("import");
        command.setFullPathForOutput(type.toString());
        // Import reads the type from the file path given in fullPathForOutput.
        assertTrue(dispatcher().execute(command).isSuccessful());
        command.setMode("get");
        ObjectTypeTO recipe = dispatcher().execute(command).getObjectTypes().stream().filter(t -> t.getName().equals("Recipe")).findFirst().get();
        // The one propertyType element is counted as one property, reported as the string "1".
        assertEquals("1", recipe.getPropertyCount());
        command.setMode("export");
        command.setObjectType(recipe);
        command.setFullPathForOutput(dir.resolve("export.xml").toString());
        assertTrue(dispatcher().execute(command).isSuccessful());
        // Export writes to a second file in the same directory, and the text must match the
        // imported file exactly.
        assertEquals(Files.readString(type), Files.readString(dir.resolve("export.xml")));
    }

    @Test
    public void memberListSavedWithAByteOrderMarkIsAccepted() throws Exception {
        Path list = Files.createTempFile("members", ".csv");
        // The file starts with the byte order mark U+FEFF before the "email" header and has one
        // address row.
        Files.writeString(list, "\uFEFFemail\namy.admin@example.com\n");
        // One member counted shows the header was recognised despite the mark.
        assertEquals(1, bean(null, MembersImportService.class).checkMemberlist(list.toFile()).getNumberMembers());
    }

    @Test
    public void formLoginPasswordIsNotSentBackAndStaysWhenTheSettingsAreSavedAgain() throws Exception {
        GetPreferencesCommand save = new GetPreferencesCommand();
        save.setMode(GetPreferencesCommand.MODE_SAVE_FORMBASED_AUTHENTICATION_SETTINGS);
        // The four keys are the authentication type, an empty URL, a user name and a password.
        save.setValuesMap(Map.of(GetPreferencesCommand.FORMBASEDAUTH_TYPE, GetPreferencesCommand.FORMBASEDAUTH_STANDARD,
                GetPreferencesCommand.FORMBASEDAUTH_URL, "", GetPreferencesCommand.FORMBASEDAUTH_USERNAME, "amy.admin",
                GetPreferencesCommand.FORMBASEDAUTH_PASSWORD, "s3cret"));
        dispatcher().execute(save);
        GetPreferencesCommand load = new GetPreferencesCommand();
        load.setMode(GetPreferencesCommand.MODE_LOAD_FORMBASED_AUTHENTICATION_SETTINGS);
        Map<String, String> loaded = dispatcher().execute(load).getValues();
        // The password must not appear anywhere in what the load mode returns.
        assertFalse(loaded.toString(), loaded.toString().contains("s3cret"));
        // Saving the loaded map back, which lacks the password, must leave the stored password in
        // place; it is read straight from the model service.
        save.setValuesMap(loaded);
        dispatcher().execute(save);
        assertEquals("s3cret", bean(null, ApplicationModelService.class).getSystemControlValue(GetPreferencesCommand.FORMBASEDAUTH_PASSWORD));
    }

    @Test
    public void metricsOfTheWikisComeFromTheirMetricsService() throws Exception {
        GetMetricsCommand command = new GetMetricsCommand();
        command.setFeature(GetMetricsCommand.FEATURE_WIKIS);
        // An empty path is passed. The error message may be null or empty, and the metrics list
        // must not be empty.
        command.setPath("");
        GetMetricsCommandReturnValue answer = dispatcher().execute(command);
        assertTrue(answer.getErrorMessage(), answer.getErrorMessage() == null || answer.getErrorMessage().isEmpty());
        assertFalse(answer.getMetrics().getMetrics().isEmpty());
    }

    @Test
    public void modelServiceTestOfTheWikisRecordsItsLoadAllCalls() throws Exception {
        String result = browser().send(rest("{\"___className\":\"" + TestModelServiceCommand.class.getName()
                + "\",\"mode\":2,\"feature\":\"wikis\",\"jpaQuery\":\"\"}"), HttpResponse.BodyHandlers.ofString()).body();
        // The HTML must show both recorded load calls as table cells.
        assertTrue(result, result.contains("<td>loadAllPagesOfWiki(") && result.contains("<td>loadAllDetailsOfWiki("));
    }

    @Test
    public void jpqlQueryOfTheFileRevisionsReadsTheRevisionRows() throws Exception {
        // The JPQL query is run against the files data. The answer must contain a table row
        // holding a revision id.
        String result = browser().send(rest("{\"___className\":\"" + TestModelServiceCommand.class.getName()
                + "\",\"mode\":0,\"feature\":\"files\",\"jpaQuery\":\"SELECT r.id FROM MediaRevisions r\"}"), HttpResponse.BodyHandlers.ofString()).body();
        assertTrue(result, result.contains("<tr>1c000000000040008000000000000003</tr>"));
    }

    @Test
    public void topicMovesIntoAStandaloneForumThatTheForumListShows() throws Exception {
        restUser();
        // The community forum is copied into a new standalone forum, whose TO comes back first in
        // the answer.
        ForumGeneralTO community = new ForumGeneralTO();
        community.setUid("f1000000-0000-4000-8000-000000000001");
        ForumManageCommand copy = new ForumManageCommand();
        copy.setMode(ForumManageCommand.MODE_COPY_FORUMS);
        copy.setForum(community);
        ForumGeneralTO standalone = (ForumGeneralTO) dispatcher().execute(copy).getForums().get(0);
        ForumTopicTO topic = new ForumTopicTO();
        // The topic is given by uid alone and moved into the new forum.
        topic.setUid("f1000000-0000-4000-8000-000000000004");
        ForumManageCommand move = new ForumManageCommand();
        move.setMode(ForumManageCommand.MODE_MOVE_TOPICS);
        move.setForum(standalone);
        move.setTopics(Arrays.asList(topic));
        assertEquals("", dispatcher().execute(move).getErrorMessage());

        FetchForumsCommand list = new FetchForumsCommand();
        list.setMode(FetchForumsCommand.MODE_SUBMIT_FILTERFIELDS);
        list.setAction("");
        list.setPageSize(20);
        // The forum list must now include the new forum, and its immediate children must include
        // the moved topic.
        assertTrue(dispatcher().execute(list).getFeatures().stream().anyMatch(f -> f.getUid().equals(standalone.getUid())));
        FetchForumsCommand children = new FetchForumsCommand();
        children.setMode(FetchForumsCommand.MODE_LOAD_IMMEDIATE_CHILDREN);
        children.setForums(new ArrayList<>(Arrays.asList(standalone)));
        ForumTO loaded = dispatcher().execute(children).getFeatures().get(0);
        assertTrue(loaded.getChildren().stream().anyMatch(t -> t.getUid().equals(topic.getUid())));
    }

    @Test
    public void whatTheServersMakeWithACommunity() throws Exception {
        restUser();
        CommunityTO source = new CommunityTO();
        source.setName("Builders");
        // The source community has two tags and a wiki widget that refers to an existing
        // community.
        source.setTags(Arrays.asList(new TagTO("1", "engineering"), new TagTO("2", "build")));
        CommunityWidgetTO wiki = new CommunityWidgetTO();
        wiki.setDefId("Wiki");
        wiki.setType((byte) 15);
        wiki.setCommunityUuidWithoutZipfile("c1000000-0000-4000-8000-000000000001");
        source.setWidgets(Arrays.asList(wiki));
        CommunitiesManageCommand copy = new CommunitiesManageCommand();
        copy.setMode(CommunitiesManageCommand.MODE_COPY_COMMUNITY);
        copy.setCommunity(source);
        // The created community comes back first in the answer.
        CommunityTO created = dispatcher().execute(copy).getCommunities().get(0);

        LoadCommunitiesCommand load = new LoadCommunitiesCommand();
        load.setMode((byte) 1);
        load.setCommunity(created);
        CommunityTO loaded = (CommunityTO) dispatcher().execute(load).getFeatures().get(0);
        assertEquals(2, loaded.getTags().size());
        // The copy, loaded again with mode 1, must carry both tags and a library.
        assertTrue(loaded.getLibrary() != null);
        FilterTO inCommunity = new FilterTO();
        inCommunity.put("community", created.getUid());
        FetchWikisCommand wikis = new FetchWikisCommand();
        wikis.setMode(FetchWikisCommand.MODE_SUBMIT_FILTER);
        wikis.setPageSize(20);
        wikis.setFilters(Arrays.asList(inCommunity));
        // Filtering the wikis by the new community's uid must find exactly one wiki.
        assertEquals(1, dispatcher().execute(wikis).getFeatures().size());
    }

    @Test
    public void toCommunityMovedActivityShowsInTheCommunityFilter() throws Exception {
        restUser();
        CommunityTO community = new CommunityTO();
        community.setUid("c1000000-0000-4000-8000-000000000001");
        ActivityTO activity = new ActivityTO();
        activity.setUid("a1000000-0000-4000-8000-000000000001");
        // The activity's target community is set on the activity itself, and the move mode uses
        // it.
        activity.setCommunity(community);
        ActivityManageCommand move = new ActivityManageCommand();
        move.setMode(ActivityManageCommand.MODE_MOVE_TO_COMMUNITY);
        move.setActivities(Arrays.asList(activity));
        dispatcher().execute(move);
        FilterTO inCommunity = new FilterTO();
        inCommunity.put("community", community.getUid());
        GetActivitiesFromDBCommand list = new GetActivitiesFromDBCommand();
        list.setPageSize(20);
        list.setFilters(Arrays.asList(inCommunity));
        // The filter is applied to the database listing, so the moved activity must now be stored
        // under the community.
        assertFalse(dispatcher().execute(list).getFeatures().isEmpty());
    }

    @Test
    public void activityMergeMovesTheExistingEntryWithoutCopyingIt() throws Exception {
        restUser();
        ActivityTO activity = new ActivityTO();
        activity.setUid("a1000000-0000-4000-8000-000000000001");
        ActivityToDoTO notes = new ActivityToDoTO();
        notes.setUid("a1000000-0000-4000-8000-000000000002");
        notes.setName("Write release notes");
        // The child has the uid of an existing entry and position 2000.
        notes.setPosition(2000);
        activity.addChild(notes);
        ActivityManageCommand merge = new ActivityManageCommand();
        merge.setMode(ActivityManageCommand.MODE_MERGE);
        merge.setActivity(activity);
        assertEquals("", dispatcher().execute(merge).getErrorMessage());
        List<ActivityNodeTO> children = bean("activitiesModelService", ActivitiesModelService.class).getActivityChildren(activity);
        // The list must hold exactly one entry with this name, at position 2000. A copy next to
        // the moved entry would give two.
        assertEquals("[Write release notes at 2000]", children.stream().filter(c -> c.getName().equals(notes.getName()))
                .map(c -> c.getName() + " at " + c.getPosition()).toList().toString());
    }

    /**
     * Stores the REST user and password through the preferences edit mode and asserts that the
     * save succeeded. Tests that reach the REST port call it first.
     */
    private static void restUser() throws Exception {
        GetPreferencesCommand preferences = new GetPreferencesCommand();
        preferences.setMode("edit");
        preferences.setValuesMap(Map.of(GetPreferencesCommand.REST_USER, "amy.admin", GetPreferencesCommand.REST_USER_PASS, "passw0rd"));
        assertTrue(dispatcher().execute(preferences).isSuccess());
    }

    @Test
    public void mbeanSettingsTestReachesEveryModuleAndChecksInTheConfiguration() throws Exception {
        TestMBeanSettingsCommand command = new TestMBeanSettingsCommand();
        command.setMode(TestMBeanSettingsCommand.MODE_TEST_MBEAN_RUNAS_USER);
        command.setLoggedInUser("admin");
        TestMBeanSettingsCommandReturnValue answer = dispatcher().execute(command);
        // deepToString turns the result rows into one string, so each row reads as its cells
        // joined by ", ".
        String rows = Arrays.deepToString(answer.getTestResult().toArray());
        // The "XML Access" row must show success, and no row may show failure.
        assertTrue(rows, rows.contains("XML Access, " + TestMBeanSettingsCommand.TEST_SUCCESS));
        assertFalse(rows, rows.contains(TestMBeanSettingsCommand.TEST_FAILURE));
    }

    @Test
    public void seedExportsDownloadUsersFilesAndTheCommunityWiki() throws Exception {
        HttpClient browser = loggedIn();
        HttpResponse<String> users = browser.send(get("/app/exportUsersWithAllPropsAsCSV"), HttpResponse.BodyHandlers.ofString());
        // The users export needs the logged-in session of this client, and it must list a seed
        // user.
        assertTrue(users.body(), users.statusCode() == 200 && users.body().contains("bob.builder"));
        HttpResponse<byte[]> files = browser.send(get("/app/exportFilesZip?isAllVersions=true&file_id=1b000000-0000-4000-8000-000000000002"),
                HttpResponse.BodyHandlers.ofByteArray());
        // Zip entry names are stored as plain bytes, so the folder name can be found in the raw
        // archive turned into a String.
        assertTrue(new String(files.body()), new String(files.body()).contains("architecture_txt/"));
        // the community export goes on only once a second request of the same session, as from another tab, has answered
        CountDownLatch exporting = new CountDownLatch(1);
        CountDownLatch answered = new CountDownLatch(1);
        Logger exportLog = Logger.getLogger(ExportServiceImpl.class.getName());
        exportLog.setLevel(Level.FINEST);
        // The filter runs on the export's own thread. It signals that the community export has
        // begun, then holds that thread until the second request has been answered, or up to 20
        // seconds.
        exportLog.setFilter(record -> {
            if (record.getMessage().startsWith("community Uuids to load: [c1000000-0000-4000-8000-000000000001")) {
                exporting.countDown();
                try {
                    answered.await(20, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            return true;
        });
        // sendAsync leaves the test thread free to send the second request on the same client, and
        // so with the same session cookie.
        Future<HttpResponse<byte[]>> pending = browser.sendAsync(get("/app/exportCommunities?communityUuid=c1000000-0000-4000-8000-000000000001"),
                HttpResponse.BodyHandlers.ofByteArray());
        assertTrue(exporting.await(20, TimeUnit.SECONDS));
        // The "none" type makes the servlet answer a 400 that names the 'type' parameter.
        HttpResponse<String> other = browser.send(get("/app/exportFileByteContent?type=none&fileSystemUrl=x"), HttpResponse.BodyHandlers.ofString());
        // Only after this is the held export thread released.
        answered.countDown();
        HttpResponse<byte[]> community = pending.get(60, TimeUnit.SECONDS);
        exportLog.setFilter(null);
        exportLog.setLevel(null);
        assertTrue(other.body(), other.statusCode() == 400 && other.body().contains("'type' parameter"));
        java.util.zip.ZipInputStream zip = new java.util.zip.ZipInputStream(new java.io.ByteArrayInputStream(community.body()));
        String wiki = "";
        // Entry by entry, only the contents of entries ending in wiki.xml are appended.
        for (java.util.zip.ZipEntry e; (e = zip.getNextEntry()) != null;) {
            wiki += e.getName().endsWith("wiki.xml") ? new String(zip.readAllBytes()) : "";
        }
        assertTrue(wiki, wiki.contains("Coding guidelines"));
    }

    @Test
    public void restSettingsTestFindsTheOwnFileLibraryOfACommunityOwner() throws Exception {
        GetPreferencesCommand preferences = new GetPreferencesCommand();
        preferences.setMode("edit");
        // The REST user is a different seed user from the one restUser stores. The files row must
        // still pass.
        preferences.setValuesMap(Map.of(GetPreferencesCommand.REST_USER, "bob.builder", GetPreferencesCommand.REST_USER_PASS, "passw0rd"));
        assertTrue(dispatcher().execute(preferences).isSuccess());
        TestRestSettingsCommand command = new TestRestSettingsCommand();
        command.setLogUser("admin");
        String rows = Arrays.deepToString(dispatcher().execute(command).getTestResult().toArray());
        assertTrue(rows, rows.contains("Files, " + TestRestSettingsCommand.TEST_SUCCESS));
    }

    @Test
    public void profileTypeSettingIsReadFromAndSavedToProfilesPolicy() throws Exception {
        de.ralbevia.connections.adminui.shared.command.profiles.LoadProfileTypeSettingsCommand load =
                new de.ralbevia.connections.adminui.shared.command.profiles.LoadProfileTypeSettingsCommand();
        de.ralbevia.connections.adminui.shared.to.ApplicationViewTO view = new de.ralbevia.connections.adminui.shared.to.ApplicationViewTO();
        // The view id picks the profile type settings from the policy.
        view.setViewID("MainWindow.Features.Profiles.Configure.TypeSettings");
        load.setApplicationViewTO(view);
        List<de.ralbevia.connections.adminui.shared.to.ConfigurationGroupTO> groups = dispatcher().execute(load).getGroups();
        de.ralbevia.connections.adminui.shared.to.ConfigurationGroupTO board = groups.stream().filter(g -> g.getName().equals("board.default")).findFirst().get();
        // The first property of the "board.default" group reads "true".
        de.ralbevia.connections.adminui.shared.to.ConfigurationPropertyTO enabled = board.getProperties().get(0);
        assertEquals("true", enabled.getValue());
        de.ralbevia.connections.adminui.shared.to.ConfigurationPropertyTO changed = new de.ralbevia.connections.adminui.shared.to.ConfigurationPropertyTO();
        changed.setValue("false");
        changed.setXpath(enabled.getXpath());
        changed.setXPathValue(enabled.getXPathValue());
        // The change is given as a new value with the same xpath data, so the save knows where in
        // the policy to write "false".
        enabled.setNewValue(changed);
        de.ralbevia.connections.adminui.shared.command.profiles.LoadProfileTypeSettingsCommand save =
                new de.ralbevia.connections.adminui.shared.command.profiles.LoadProfileTypeSettingsCommand();
        // The save command carries only the changed group and no view.
        save.setGroups(Arrays.asList(board));
        assertEquals("", dispatcher().execute(save).getError());
        groups = dispatcher().execute(load).getGroups();
        // After a fresh load, the group's first property must read "false".
        assertTrue(groups.toString(), groups.stream().anyMatch(g -> g.getName().equals("board.default") && g.getProperties().get(0).getValue().equals("false")));
    }

    @Test
    public void readsNotificationAndServiceGroupsAsJson() throws Exception {
        // Mode 0 must answer the event list as a JSON array of objects.
        String answer = browser().send(rest("{\"___className\":\"" + LoadConfigurationGroupsCommand.class.getName()
                + "\",\"locale\":\"en\",\"mode\":0}"), HttpResponse.BodyHandlers.ofString()).body();
        assertTrue(answer, answer.contains("\"eventList\":[{"));
        // Mode 1 must answer a properties map whose first key is the service URL.
        answer = browser().send(rest("{\"___className\":\"" + LoadConfigurationGroupsCommand.class.getName()
                + "\",\"locale\":\"en\",\"mode\":1}"), HttpResponse.BodyHandlers.ofString()).body();
        assertTrue(answer, answer.contains("\"propertiesMap\":{\"InterService URL\""));
    }

    @Test
    public void removingAnUnknownMemberFromACommunityReportsIt() throws Exception {
        CommunityTO engineering = new CommunityTO();
        engineering.setUid("c1000000-0000-4000-8000-000000000001");
        de.ralbevia.connections.adminui.shared.to.MemberTO nobody = new de.ralbevia.connections.adminui.shared.to.MemberTO();
        nobody.setEmail("nobody@example.com");
        de.ralbevia.connections.adminui.shared.command.members.AssignMemberRoleCommand<CommunityTO> remove =
                new de.ralbevia.connections.adminui.shared.command.members.AssignMemberRoleCommand<>();
        // Mode 1 on the assign-role command removes the given members from the given communities.
        remove.setMode((byte) 1);
        remove.setFeatures(Arrays.asList(engineering));
        remove.setMembers(Arrays.asList(nobody));
        String error = dispatcher().execute(remove).getError();
        // The error must name the e-mail of the member that could not be found.
        assertTrue(error, error.contains("nobody@example.com"));
    }

    @Test
    public void restSettingsTestPassesForEveryModuleWithTheRunAsUser() throws Exception {
        GetPreferencesCommand preferences = new GetPreferencesCommand();
        preferences.setMode("edit");
        preferences.setValuesMap(Map.of(GetPreferencesCommand.REST_USER, "amy.admin", GetPreferencesCommand.REST_USER_PASS, "passw0rd"));
        assertTrue(dispatcher().execute(preferences).isSuccess());

        TestRestSettingsCommand command = new TestRestSettingsCommand();
        command.setLogUser("admin");
        String rows = Arrays.deepToString(dispatcher().execute(command).getTestResult().toArray());
        assertFalse(rows, rows.contains(TestRestSettingsCommand.TEST_FAILURE));
        // split with limit -1 keeps trailing empty pieces, so pieces minus one is the number of
        // matches: "a S b S" split on S gives three pieces, thus two. Seven successes are
        // required.
        assertEquals(rows, 7, rows.split(TestRestSettingsCommand.TEST_SUCCESS, -1).length - 1);
    }

    @Test
    public void searchTasksCarryTheirScheduleAndTheActiveNode() throws Exception {
        SearchManageDBCommand command = new SearchManageDBCommand();
        command.setFilter("a");
        SearchManageDBCommandReturnValue tasks = dispatcher().execute(command);
        assertFalse(tasks.getError(), tasks.getFile().isEmpty());
        // Every listed task must carry a non-null, non-empty interval.
        assertTrue(tasks.getFile().stream().allMatch(t -> t.getInterval() != null && !t.getInterval().isEmpty()));
        SearchManageDBCommand nodes = new SearchManageDBCommand();
        nodes.setMode(SearchManageDBCommand.MODE_LOAD_SEARCHNODES);
        // The node mode must name the active search node.
        assertFalse(dispatcher().execute(nodes).getCurrentlyActiveSearchNode().isEmpty());
    }

    @Test
    public void forumIsCopiedWithItsTopicsToACloudInstance() throws Exception {
        CloudInstanceTO cloud = new CloudInstanceTO();
        cloud.setName("Copy");
        // The instance's host is the REST port on localhost. Its name, "Copy", is the middle part
        // of the cloud view id used below.
        cloud.setHostName("localhost:" + System.getProperty("cat.rest.port"));
        cloud.setAdministratorUsername("amy.admin");
        cloud.setAdministratorPassword("passw0rd");
        CloudInstancesCommand add = new CloudInstancesCommand();
        add.setMode(CloudInstancesCommand.MODE_ADD_EDIT);
        add.setFeatures(Arrays.asList(cloud));
        dispatcher().execute(add);
        GetPreferencesCommand preferences = new GetPreferencesCommand();
        preferences.setMode("edit");
        preferences.setValuesMap(Map.of(GetPreferencesCommand.REST_USER, "amy.admin", GetPreferencesCommand.REST_USER_PASS, "passw0rd"));
        dispatcher().execute(preferences);
        de.ralbevia.connections.adminui.shared.command.forums.ForumManageCommand load = new de.ralbevia.connections.adminui.shared.command.forums.ForumManageCommand();
        // The same load command is used twice: first for the source forum, then, after its uid is
        // changed, for the copy.
        load.setMode((byte) 3);
        load.setForum(new ForumGeneralTO());
        load.getForum().setUid("f1000000-0000-4000-8000-000000000001");
        ForumGeneralTO forum = (ForumGeneralTO) dispatcher().execute(load).getForums().get(0);
        de.ralbevia.connections.adminui.shared.command.forums.ForumManageCommand copy = new de.ralbevia.connections.adminui.shared.command.forums.ForumManageCommand();
        copy.setMode((byte) 0);
        // The view id's middle part names the cloud instance added above, and the copy goes there.
        copy.setCloudViewId("MainWindow.Cloud.Copy.Forums");
        copy.setForum(forum);
        copy.setLogUser("admin");
        de.ralbevia.connections.adminui.shared.command.forums.ForumManageCommandReturnValue copied = dispatcher().execute(copy);
        assertEquals("", copied.getErrorMessage());
        load.getForum().setUid(copied.getForums().get(0).getUid());
        // The copy must have as many children, the topics, as the source had.
        assertEquals(forum.getChildren().size(), ((ForumGeneralTO) dispatcher().execute(load).getForums().get(0)).getChildren().size());
    }

    @Test
    public void showsTheCommunitiesOfACloudInstance() throws Exception {
        CloudInstanceTO cloud = new CloudInstanceTO();
        cloud.setName("Standin");
        cloud.setHostName("localhost:" + System.getProperty("cat.rest.port"));
        cloud.setAdministratorUsername("amy.admin");
        cloud.setAdministratorPassword("passw0rd");
        CloudInstancesCommand add = new CloudInstancesCommand();
        add.setMode(CloudInstancesCommand.MODE_ADD_EDIT);
        add.setFeatures(Arrays.asList(cloud));
        assertEquals("", dispatcher().execute(add).getErrorMessage());

        LoadCommunitiesCommand list = new LoadCommunitiesCommand();
        list.setMode((byte) 0);
        list.setPageSize(20);
        // The view id's middle part names the instance added above, so the listing comes from that
        // instance.
        list.setViewId("MainWindow.Cloud.Standin.Communities");
        LoadCommunitiesCommandReturnValue answer = dispatcher().execute(list);
        assertTrue(answer.getErrorMessage(), answer.getFeatures().stream().anyMatch(c -> c.getName().equals("Engineering")));
        // a later page: the third community alone
        list.setStart(2);
        list.setPageSize(1);
        assertEquals(1, dispatcher().execute(list).getFeatures().size());
    }

    @Test
    public void tagsAddedWithoutUsersGoOnlyToTheirOwnTargets() throws Exception {
        restUser();
        // Each tag has an empty first argument and its own target uid, and no users are set on the
        // add command.
        TagTO release = new TagTO("", "release");
        release.getTarget().setUid("e0000000-0000-4000-8000-000000000003");
        TagTO design = new TagTO("", "design");
        design.getTarget().setUid("e0000000-0000-4000-8000-000000000004");
        UserTagCommand add = new UserTagCommand();
        add.setTagsToAdd(new ArrayList<>(Arrays.asList(release, design)));
        UserTagCommandReturnValue added = dispatcher().execute(add);
        assertTrue(added.getError(), added.isSuccess());

        MemberTO carol = new MemberTO();
        carol.setUuid("e0000000-0000-4000-8000-000000000003");
        UserTagCommand load = new UserTagCommand();
        load.setLoadTagsFromDB(true);
        load.setUsers(Arrays.asList(carol));
        // Loading the tags stored for the member whose uuid matches the first target must give
        // only "release", not the tag aimed at the other target.
        assertEquals("[release]", dispatcher().execute(load).getMultiples().stream().map(TagTO::getName).toList().toString());
    }

    @Test
    public void theStandInsAnswerEveryReadingJob() throws Exception {
        HttpClient browser = browser();
        List<String> failures = new ArrayList<>();
        // Each line not starting with "#" holds three tab-separated fields: a class name under the
        // shared command package, extra JSON fields, and a text the answer must contain. For
        // example, "X\t\"mode\":1\tfoo" posts {"___className":"…command.X","mode":1} and expects
        // "foo". split drops trailing empty fields, so a line whose third field is empty makes
        // job[2] throw.
        for (String line : Files.readAllLines(Paths.get("src/test/resources/jobs.txt"))) {
            if (line.startsWith("#")) {
                continue;
            }
            String[] job = line.split("\t");
            String answer = browser.send(rest("{\"___className\":\"de.ralbevia.connections.adminui.shared.command." + job[0] + "\""
                    + (job[1].isEmpty() ? "" : "," + job[1]) + "}"), HttpResponse.BodyHandlers.ofString()).body();
            // An answer fails if it lacks the expected text or mentions an exception, a null call
            // or an index out of bounds. Failures are collected, so one run lists them all.
            if (!answer.contains(job[2]) || answer.matches("(?s).*(Exception|Cannot invoke|out of bounds).*")) {
                failures.add(job[0] + " {" + job[1] + "}: " + answer);
            }
        }
        assertTrue(String.join("\n", failures), failures.isEmpty());
    }

    /**
     * Posts JSON to /rest with a container Basic header for the admin user, so the client needs no
     * FORM login or session first.
     */
    private static HttpRequest rest(String json) {
        return HttpRequest.newBuilder(URI.create(base + "/rest"))
                .header("Authorization", "Basic " + Base64.getEncoder().encodeToString("admin:admin".getBytes()))
                .POST(HttpRequest.BodyPublishers.ofString(json)).build();
    }

    /**
     * Same lookup as bean(). Calls go straight to the bean in this JVM, without HTTP or login, so
     * a command needing a user gets it set on itself.
     */
    private static CommandDispatcherService dispatcher() {
        WebApplicationContext context = (WebApplicationContext) webapp.getServletContext()
                .getAttribute("org.springframework.web.servlet.FrameworkServlet.CONTEXT.app");
        return context.getBean(CommandDispatcherService.class);
    }

    private static HttpRequest get(String path) {
        return HttpRequest.newBuilder(URI.create(base + path)).build();
    }

    /**
     * The values are joined into the form body without URL encoding, so a user or password
     * containing "&" or "=" would be split wrongly.
     */
    private static HttpRequest login(String user, String password) {
        return HttpRequest.newBuilder(URI.create(base + "/j_security_check"))
                .header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString("j_username=" + user + "&j_password=" + password)).build();
    }

    /** A browser session logged in as admin through the login page. */
    private static HttpClient loggedIn() throws Exception {
        HttpClient browser = browser();
        // Asking for the protected page first gives the container a session and a page to return
        // to once the login succeeds.
        browser.send(get("/app/cat"), HttpResponse.BodyHandlers.ofString());
        browser.send(login("admin", "admin"), HttpResponse.BodyHandlers.ofString());
        return browser;
    }

    private static HttpClient browser() throws Exception {
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(null, new TrustManager[] {new X509TrustManager() {
            public void checkClientTrusted(X509Certificate[] chain, String authType) {
            }

            public void checkServerTrusted(X509Certificate[] chain, String authType) {
            }

            public X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[0];
            }
        }}, null);
        // The CookieManager keeps the session cookie for this client only, so each call to
        // browser() starts a new session. NORMAL follows redirects except from HTTPS to HTTP.
        return HttpClient.newBuilder().sslContext(ssl).cookieHandler(new CookieManager())
                .followRedirects(HttpClient.Redirect.NORMAL).build();
    }

    private static int freePort() throws Exception {
        // Port 0 lets the system pick a free port. The socket is closed on return so the server
        // can bind the port.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }
}
