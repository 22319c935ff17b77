package de.ralbevia.connections.adminui.servlets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.ralbevia.base.gwt.command.server.CommandDispatcherService;
import de.ralbevia.connections.adminui.command.TestModelServiceCommandImpl;
import de.ralbevia.connections.adminui.shared.command.TestModelServiceCommand;
import de.ralbevia.connections.adminui.shared.command.basics.InitAccessCommand;
import de.ralbevia.connections.adminui.shared.command.basics.InitAccessCommandReturnValue;

import java.io.File;
import java.net.CookieManager;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Base64;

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
        HttpRequest rest = HttpRequest.newBuilder(URI.create(base + "/rest"))
                .header("Authorization", "Basic " + Base64.getEncoder().encodeToString("admin:admin".getBytes()))
                .POST(HttpRequest.BodyPublishers.ofString("{\"___className\":\"" + TestModelServiceCommand.class.getName()
                        + "\",\"mode\":5,\"feature\":\"\",\"jpaQuery\":\"\"}")).build();
        String result = browser().send(rest, HttpResponse.BodyHandlers.ofString()).body();
        String commands = result.substring(0, result.indexOf("</table>"));
        assertTrue(commands, commands.contains("InitAccessCommand"));
        assertFalse(commands, commands.contains(TestModelServiceCommandImpl.FAILURE));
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
