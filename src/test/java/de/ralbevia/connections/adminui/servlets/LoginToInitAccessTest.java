package de.ralbevia.connections.adminui.servlets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.ralbevia.base.gwt.command.server.CommandDispatcherService;
import de.ralbevia.connections.adminui.command.TestModelServiceCommandImpl;
import de.ralbevia.connections.adminui.shared.command.TestModelServiceCommand;
import de.ralbevia.connections.adminui.shared.command.basics.InitAccessCommand;
import de.ralbevia.connections.adminui.shared.command.basics.InitAccessCommandReturnValue;
import de.ralbevia.connections.adminui.shared.command.communities.LoadCommunitiesCommand;
import de.ralbevia.connections.adminui.shared.command.forums.FetchForumsCommand;
import de.ralbevia.connections.adminui.shared.command.communities.LoadCommunitiesCommandReturnValue;
import de.ralbevia.connections.adminui.shared.command.multi.GetMetricsCommand;
import de.ralbevia.connections.adminui.shared.command.multi.GetMetricsCommandReturnValue;
import de.ralbevia.connections.adminui.shared.command.multi.LoadConfigurationGroupsCommand;
import de.ralbevia.connections.adminui.shared.command.preferences.CloudInstancesCommand;
import de.ralbevia.connections.adminui.shared.command.preferences.GetPreferencesCommand;
import de.ralbevia.connections.adminui.shared.command.preferences.TestMBeanSettingsCommand;
import de.ralbevia.connections.adminui.shared.command.preferences.TestMBeanSettingsCommandReturnValue;
import de.ralbevia.connections.adminui.shared.command.preferences.TestRestSettingsCommand;
import de.ralbevia.connections.adminui.shared.command.preferences.ValidateLicenseKeyCommand;
import de.ralbevia.connections.adminui.shared.command.search.SearchManageDBCommand;
import de.ralbevia.connections.adminui.shared.command.search.SearchManageDBCommandReturnValue;
import de.ralbevia.connections.adminui.shared.command.wikis.WikiManageCommand;
import de.ralbevia.connections.adminui.shared.command.wikis.WikiManageCommandReturnValue;
import de.ralbevia.connections.adminui.shared.to.CloudInstanceTO;
import de.ralbevia.connections.adminui.shared.to.forums.ForumGeneralTO;
import de.ralbevia.connections.adminui.shared.to.forums.ForumTO;
import de.ralbevia.connections.adminui.shared.command.activities.ActivityManageCommand;
import de.ralbevia.connections.adminui.shared.command.activities.GetActivitiesFromDBCommand;
import de.ralbevia.connections.adminui.shared.command.communities.CommunitiesManageCommand;
import de.ralbevia.connections.adminui.shared.command.forums.ForumManageCommand;
import de.ralbevia.connections.adminui.shared.command.wikis.FetchWikisCommand;
import de.ralbevia.connections.adminui.shared.to.CommunityTO;
import de.ralbevia.connections.adminui.shared.to.FilterTO;
import de.ralbevia.connections.adminui.shared.to.TagTO;
import de.ralbevia.connections.adminui.shared.to.activities.ActivityTO;
import de.ralbevia.connections.adminui.shared.to.CommunityWidgetTO;
import de.ralbevia.connections.adminui.shared.to.forums.ForumTopicTO;
import de.ralbevia.connections.adminui.shared.to.wikis.WikiPageCommentTO;
import de.ralbevia.connections.adminui.shared.to.wikis.WikiPageTO;

import java.io.File;
import java.net.CookieManager;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;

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
import org.springframework.web.context.WebApplicationContext;

/**
 * Starts the web application as the README does (HTTPS, container FORM login, JNDI data sources,
 * stand-ins), logs in through the login page and runs the start-up command the client sends.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LoginToInitAccessTest {

    private static Server server;
    private static WebAppContext webapp;
    private static String base;

    @BeforeClass
    public static void start() throws Exception {
        String work = "./target/it-" + System.nanoTime();
        System.setProperty("cat.db.dir", work + "/db");
        System.setProperty("cat.cell.dir", work + "/cell");
        System.setProperty("cat.port", String.valueOf(freePort()));
        System.setProperty("cat.rest.port", String.valueOf(freePort()));
        base = "https://localhost:" + System.getProperty("cat.port") + "/cat";

        server = new Server();
        new XmlConfiguration(Resource.newResource(new File("src/main/jetty/jetty-https.xml"))).configure(server);
        server.addBean(new HashLoginService("cat", "src/main/jetty/realm.properties"));

        webapp = new WebAppContext("src/main/webapp", "/cat");
        webapp.setParentLoaderPriority(true);
        EnvConfiguration env = new EnvConfiguration();
        env.setJettyEnvXml(new File("src/main/jetty/jetty-env.xml").toURI().toURL());
        webapp.setConfigurations(new Configuration[] {new WebInfConfiguration(), new WebXmlConfiguration(), env, new PlusConfiguration()});
        webapp.setAttribute("org.eclipse.jetty.containerInitializers",
                Arrays.asList(new ContainerInitializer(new JettyJasperInitializer(), null)));
        webapp.addBean(new ServletContainerInitializersStarter(webapp), true);
        server.setHandler(webapp);
        server.start();
    }

    @AfterClass
    public static void stop() throws Exception {
        server.stop();
    }

    @Test
    public void loginShowsApplicationAndInitAccessReturnsViewsForTheRoles() throws Exception {
        HttpClient browser = browser();
        HttpResponse<String> page = browser.send(get("/app/cat"), HttpResponse.BodyHandlers.ofString());
        assertTrue(page.body(), page.body().contains("j_security_check"));

        HttpResponse<String> wrong = browser.send(login("admin", "nope"), HttpResponse.BodyHandlers.ofString());
        assertTrue(wrong.body().contains("Login failed"));

        browser.send(login("admin", "admin"), HttpResponse.BodyHandlers.ofString());
        page = browser.send(get("/app/cat"), HttpResponse.BodyHandlers.ofString());
        assertEquals(200, page.statusCode());
        assertTrue(page.body().contains("username: \"admin\""));
        String auth = browser.send(get("/app/auth"), HttpResponse.BodyHandlers.ofString()).body();
        assertTrue(auth.contains("{\"role\":\"ROLE_EXTERNAL_ACCESS\"}"));
        assertTrue(auth.contains("{\"loggedIn\":\"admin\"}"));

        InitAccessCommand command = new InitAccessCommand();
        command.setLoggedInUser("admin");
        command.setRoles(Arrays.asList("ROLE_CAT", "ROLE_CAT_ADMINISTRATOR", "ROLE_CONFIGURATOR", "ROLE_MANAGER"));
        InitAccessCommandReturnValue answer = dispatcher().execute(command);
        assertTrue(answer.getErrorMessage(), answer.getApplicationView() != null);
        assertFalse(answer.getAuthorities().isEmpty());
    }

    @Test
    public void resolvesEveryCommandToItsHandlerBean() throws Exception {
        String result = browser().send(rest("{\"___className\":\"" + TestModelServiceCommand.class.getName()
                + "\",\"mode\":5,\"feature\":\"\",\"jpaQuery\":\"\"}"), HttpResponse.BodyHandlers.ofString()).body();
        String commands = result.substring(0, result.indexOf("</table>"));
        assertTrue(commands, commands.contains("InitAccessCommand"));
        assertFalse(commands, commands.contains(TestModelServiceCommandImpl.FAILURE));
    }

    @Test
    public void wikiPageCommentsAreNotMarkedDeleted() throws Exception {
        WikiPageTO page = new WikiPageTO();
        page.setLabel("Welcome to Engineering");
        page.setOriginalWikiLabel("Engineering");
        WikiManageCommand command = new WikiManageCommand();
        command.setMode(WikiManageCommand.MODE_LOAD_COMMENTS);
        command.setWikiPages(Arrays.asList(page));
        WikiManageCommandReturnValue answer = dispatcher().execute(command);
        List<WikiPageCommentTO> comments = answer.getComments();
        assertEquals(answer.getErrorMessage(), 1, comments.size());
        assertFalse(comments.get(0).isDeleted());
    }

    @Test
    public void forumListShowsTheCommunityOfACommunityForum() throws Exception {
        FetchForumsCommand command = new FetchForumsCommand();
        command.setMode(FetchForumsCommand.MODE_SUBMIT_FILTERFIELDS);
        command.setAction("");
        command.setPageSize(20);
        List<ForumTO> forums = dispatcher().execute(command).getFeatures();
        assertEquals(1, forums.size());
        assertEquals("c1000000-0000-4000-8000-000000000001", ((ForumGeneralTO) forums.get(0)).getCommunity().getUid());
    }

    @Test
    public void invalidLicenceKeyIsRefusedAndTheInstallStaysADemo() throws Exception {
        ValidateLicenseKeyCommand save = new ValidateLicenseKeyCommand();
        save.setAction(ValidateLicenseKeyCommand.ACTION_SAVEKEY);
        save.setKey("ABCD-1234");
        assertFalse(dispatcher().execute(save).getMessage().isEmpty());
        ValidateLicenseKeyCommand info = new ValidateLicenseKeyCommand();
        info.setAction(ValidateLicenseKeyCommand.ACTION_GETINFO);
        assertEquals("true", dispatcher().execute(info).getInfo().get("demokey"));
    }

    @Test
    public void metricsOfTheWikisComeFromTheirMetricsService() throws Exception {
        GetMetricsCommand command = new GetMetricsCommand();
        command.setFeature(GetMetricsCommand.FEATURE_WIKIS);
        command.setPath("");
        GetMetricsCommandReturnValue answer = dispatcher().execute(command);
        assertTrue(answer.getErrorMessage(), answer.getErrorMessage() == null || answer.getErrorMessage().isEmpty());
        assertFalse(answer.getMetrics().getMetrics().isEmpty());
    }

    @Test
    public void topicMovesIntoAStandaloneForumThatTheForumListShows() throws Exception {
        restUser();
        ForumGeneralTO community = new ForumGeneralTO();
        community.setUid("f1000000-0000-4000-8000-000000000001");
        ForumManageCommand copy = new ForumManageCommand();
        copy.setMode(ForumManageCommand.MODE_COPY_FORUMS);
        copy.setForum(community);
        ForumGeneralTO standalone = (ForumGeneralTO) dispatcher().execute(copy).getForums().get(0);
        ForumTopicTO topic = new ForumTopicTO();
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
        source.setTags(Arrays.asList(new TagTO("1", "engineering"), new TagTO("2", "build")));
        CommunityWidgetTO wiki = new CommunityWidgetTO();
        wiki.setDefId("Wiki");
        wiki.setType((byte) 15);
        wiki.setCommunityUuidWithoutZipfile("c1000000-0000-4000-8000-000000000001");
        source.setWidgets(Arrays.asList(wiki));
        CommunitiesManageCommand copy = new CommunitiesManageCommand();
        copy.setMode(CommunitiesManageCommand.MODE_COPY_COMMUNITY);
        copy.setCommunity(source);
        CommunityTO created = dispatcher().execute(copy).getCommunities().get(0);

        LoadCommunitiesCommand load = new LoadCommunitiesCommand();
        load.setMode((byte) 1);
        load.setCommunity(created);
        CommunityTO loaded = (CommunityTO) dispatcher().execute(load).getFeatures().get(0);
        assertEquals(2, loaded.getTags().size());
        assertTrue(loaded.getLibrary() != null);
        FilterTO inCommunity = new FilterTO();
        inCommunity.put("community", created.getUid());
        FetchWikisCommand wikis = new FetchWikisCommand();
        wikis.setMode(FetchWikisCommand.MODE_SUBMIT_FILTER);
        wikis.setPageSize(20);
        wikis.setFilters(Arrays.asList(inCommunity));
        assertEquals(1, dispatcher().execute(wikis).getFeatures().size());
    }

    @Test
    public void toCommunityMovedActivityShowsInTheCommunityFilter() throws Exception {
        restUser();
        CommunityTO community = new CommunityTO();
        community.setUid("c1000000-0000-4000-8000-000000000001");
        ActivityTO activity = new ActivityTO();
        activity.setUid("a1000000-0000-4000-8000-000000000001");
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
        assertFalse(dispatcher().execute(list).getFeatures().isEmpty());
    }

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
        String rows = Arrays.deepToString(answer.getTestResult().toArray());
        assertTrue(rows, rows.contains("XML Access, " + TestMBeanSettingsCommand.TEST_SUCCESS));
        assertFalse(rows, rows.contains(TestMBeanSettingsCommand.TEST_FAILURE));
    }

    @Test
    public void readsNotificationAndServiceGroupsAsJson() throws Exception {
        String answer = browser().send(rest("{\"___className\":\"" + LoadConfigurationGroupsCommand.class.getName()
                + "\",\"locale\":\"en\",\"mode\":0}"), HttpResponse.BodyHandlers.ofString()).body();
        assertTrue(answer, answer.contains("\"eventList\":[{"));
        answer = browser().send(rest("{\"___className\":\"" + LoadConfigurationGroupsCommand.class.getName()
                + "\",\"locale\":\"en\",\"mode\":1}"), HttpResponse.BodyHandlers.ofString()).body();
        assertTrue(answer, answer.contains("\"propertiesMap\":{\"InterService URL\""));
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
        assertEquals(rows, 7, rows.split(TestRestSettingsCommand.TEST_SUCCESS, -1).length - 1);
    }

    @Test
    public void searchTasksCarryTheirScheduleAndTheActiveNode() throws Exception {
        SearchManageDBCommand command = new SearchManageDBCommand();
        command.setFilter("a");
        SearchManageDBCommandReturnValue tasks = dispatcher().execute(command);
        assertFalse(tasks.getError(), tasks.getFile().isEmpty());
        assertTrue(tasks.getFile().stream().allMatch(t -> t.getInterval() != null && !t.getInterval().isEmpty()));
        SearchManageDBCommand nodes = new SearchManageDBCommand();
        nodes.setMode(SearchManageDBCommand.MODE_LOAD_SEARCHNODES);
        assertFalse(dispatcher().execute(nodes).getCurrentlyActiveSearchNode().isEmpty());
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
        list.setViewId("MainWindow.Cloud.Standin.Communities");
        LoadCommunitiesCommandReturnValue answer = dispatcher().execute(list);
        assertTrue(answer.getErrorMessage(), answer.getFeatures().stream().anyMatch(c -> c.getName().equals("Engineering")));
    }

    @Test
    public void theStandInsAnswerEveryReadingJob() throws Exception {
        HttpClient browser = browser();
        List<String> failures = new ArrayList<>();
        for (String line : Files.readAllLines(Paths.get("src/test/resources/jobs.txt"))) {
            if (line.startsWith("#")) {
                continue;
            }
            String[] job = line.split("\t");
            String answer = browser.send(rest("{\"___className\":\"de.ralbevia.connections.adminui.shared.command." + job[0] + "\""
                    + (job[1].isEmpty() ? "" : "," + job[1]) + "}"), HttpResponse.BodyHandlers.ofString()).body();
            if (!answer.contains(job[2]) || answer.matches("(?s).*(Exception|Cannot invoke|out of bounds).*")) {
                failures.add(job[0] + " {" + job[1] + "}: " + answer);
            }
        }
        assertTrue(String.join("\n", failures), failures.isEmpty());
    }

    private static HttpRequest rest(String json) {
        return HttpRequest.newBuilder(URI.create(base + "/rest"))
                .header("Authorization", "Basic " + Base64.getEncoder().encodeToString("admin:admin".getBytes()))
                .POST(HttpRequest.BodyPublishers.ofString(json)).build();
    }

    private static CommandDispatcherService dispatcher() {
        WebApplicationContext context = (WebApplicationContext) webapp.getServletContext()
                .getAttribute("org.springframework.web.servlet.FrameworkServlet.CONTEXT.app");
        return context.getBean(CommandDispatcherService.class);
    }

    private static HttpRequest get(String path) {
        return HttpRequest.newBuilder(URI.create(base + path)).build();
    }

    private static HttpRequest login(String user, String password) {
        return HttpRequest.newBuilder(URI.create(base + "/j_security_check"))
                .header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString("j_username=" + user + "&j_password=" + password)).build();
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
        return HttpClient.newBuilder().sslContext(ssl).cookieHandler(new CookieManager())
                .followRedirects(HttpClient.Redirect.NORMAL).build();
    }

    private static int freePort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }
}
