// Stand-in for the administered servers' REST/Atom APIs: an HTTPS server on this machine over the stand-in databases.
package standin;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.sql.Connection;
import java.util.Base64;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.naming.InitialContext;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.sql.DataSource;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

public class RestStandIn {

	static final String COOKIE = "LtpaToken2";

	private final DataSource ds;
	private final Properties users = new Properties();
	private final Map<String, String> sessions = new ConcurrentHashMap<>();

	private RestStandIn(DataSource ds) throws Exception {
		this.ds = ds;
		try (InputStream in = RestStandIn.class.getResourceAsStream("users.properties")) {
			users.load(in);
		}
	}

	/** Starts the server on port cat.rest.port (9443) over the DataSource bound as jdbc/connections. */
	public static void start() {
		try {
			start((DataSource) new InitialContext().lookup("jdbc/connections"), Integer.getInteger("cat.rest.port", 9443));
		} catch (Exception e) {
			throw new IllegalStateException("REST stand-in could not start: " + e.getMessage(), e);
		}
	}

	public static HttpsServer start(DataSource ds, int port) throws Exception {
		char[] password = "changeit".toCharArray();
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(System.getProperty("cat.keystore", "src/main/jetty/keystore.p12"))) {
			keyStore.load(in, password);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keyStore, password);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		HttpsServer server = HttpsServer.create(new InetSocketAddress(port), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		RestStandIn standIn = new RestStandIn(ds);
		server.createContext("/", standIn::handle);
		server.setExecutor(Executors.newFixedThreadPool(4));
		server.start();
		return server;
	}

	private void handle(HttpExchange ex) {
		try (Connection con = ds.getConnection(); RestCall call = new RestCall(ex, con)) {
			try {
				if (call.path.endsWith("/j_security_check") && call.method.equals("POST")) {
					login(call);
					return;
				}
				String login = authenticate(call);
				if (login == null) {
					ex.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"defaultRealm\"");
					call.send(401, "text/plain", "Authentication required.");
					return;
				}
				if (!call.actAs(login)) {
					call.send(403, "text/plain", "X-LConn-RunAs: no such user or the user may not act for others.");
					return;
				}
				if (!ProfilesRest.serve(call) && !CommunitiesRest.serve(call) && !ContentRest.serve(call)) {
					call.send(404, "text/plain", "No such resource in the stand-in: " + call.method + " " + call.path);
				}
			} catch (Exception e) {
				e.printStackTrace();
				call.send(500, "text/plain", "Stand-in error: " + e);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private boolean valid(String user, String password) {
		// Passwords are only compared with the entries of the users.properties resource, unlike
		// WebSphere, which checks credentials against its configured user registry.
		return user != null && password != null && password.equals(users.getProperty(user));
	}

	private void login(RestCall call) throws Exception {
		Map<String, String> form = RestCall.parseQuery(new String(call.body, StandardCharsets.UTF_8));
		String user = form.get("j_username");
		if (!valid(user, form.get("j_password"))) {
			call.send(401, "text/plain", "Login failed for " + user + ".");
			return;
		}
		// The LtpaToken2 value here is a random UUID kept in memory for the life of the process,
		// unlike WebSphere's LTPA token, which is encrypted and expires after its configured
		// timeout.
		String token = UUID.randomUUID().toString();
		sessions.put(token, user);
		call.ex.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + token + "; Path=/");
		call.ex.getResponseHeaders().add("Location", call.path.substring(0, call.path.lastIndexOf('/') + 1));
		call.send(302, "text/plain", "");
	}

	private String authenticate(RestCall call) {
		String cookies = call.ex.getRequestHeaders().getFirst("Cookie");
		if (cookies != null) {
			for (String cookie : cookies.split("[;,]")) {
				String[] pair = cookie.trim().split("=", 2);
				if (pair.length == 2 && pair[0].equals(COOKIE) && sessions.containsKey(pair[1].replace("\"", ""))) {
					return sessions.get(pair[1].replace("\"", ""));
				}
			}
		}
		String auth = call.ex.getRequestHeaders().getFirst("Authorization");
		if (auth != null && auth.startsWith("Basic ")) {
			String[] pair = new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8).split(":", 2);
			if (pair.length == 2 && valid(pair[0], pair[1])) {
				return pair[0];
			}
		}
		return null;
	}

	static String decode(String s) {
		return URLDecoder.decode(s, StandardCharsets.UTF_8);
	}
}
