package de.ralbevia.connections.adminui.service.rest;

import de.ralbevia.connections.adminui.connectionsmodel.service.ProfilesModelService;
import de.ralbevia.connections.adminui.shared.to.MemberTO;
import de.ralbevia.connections.adminui.utils.StreamUtils;
import de.ralbevia.connections.adminui.utils.base64.Base64;
import de.ralbevia.connections.adminui.utils.base64.StringUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.httpclient.ConnectTimeoutException;
import org.apache.commons.httpclient.Cookie;
import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HostConfiguration;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpConnection;
import org.apache.commons.httpclient.HttpConnectionManager;
import org.apache.commons.httpclient.HttpHost;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.HttpState;
import org.apache.commons.httpclient.SimpleHttpConnectionManager;
import org.apache.commons.httpclient.URI;
import org.apache.commons.httpclient.methods.DeleteMethod;
import org.apache.commons.httpclient.methods.EntityEnclosingMethod;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.InputStreamRequestEntity;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.PutMethod;
import org.apache.commons.httpclient.methods.RequestEntity;
import org.apache.commons.httpclient.methods.StringRequestEntity;
import org.apache.commons.httpclient.params.HttpClientParams;
import org.apache.commons.httpclient.params.HttpConnectionParams;
import org.apache.commons.httpclient.protocol.Protocol;
import org.apache.commons.httpclient.protocol.ProtocolSocketFactory;
import org.apache.commons.httpclient.protocol.SecureProtocolSocketFactory;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Document;

public class RestService {

	private DocumentBuilderFactory domFactory;
	protected ProfilesModelService profilesModelService;
	public static final String ENCODING = "UTF-8";

	public void addImpersonationHeader(MemberTO creator, List<String[]> headers) {
		log.debug("Post impersonated as " + creator);
		if (creator == null)
			return;
		if (restUser != null && creator.getMemberId().equals(getRESTUser().getMemberId()))
			return;
		headers.add(new String[] { "X-LConn-RunAs", "userid=" + creator.getMemberId() });
	}

	public class HttpRESTResponse {
		public static final byte RETURN_IN_DOCUMENT = 1;
		public static final byte RETURN_IN_STRING = 2;
		public static final byte RETURN_IN_INPUTSTREAM = 3;

		private int status;
		private Map<String, List<String>> headers = new HashMap<String, List<String>>();
		private InputStream streamResponse;
		private String stringResponse;

		public int getStatus() {
			return status;
		}

		public void setStatus(int status) {
			this.status = status;
		}

		public Map<String, List<String>> getHeaders() {
			return headers;
		}

		public void setHeaders(Map<String, List<String>> headers) {
			this.headers = headers;
		}

		public String getLocation() {
			List<String> locations = headers.get("Location");
			if (locations != null && !locations.isEmpty())
				return locations.get(0);
			return "";
		}

		public String getContentLength() {
			List<String> lengths = headers.get("Content-Length");
			if (lengths != null && !lengths.isEmpty())
				return lengths.get(0);
			return "";
		}

		public InputStream getStreamResponse() {
			return streamResponse;
		}

		public void setStreamResponse(InputStream streamResponse) {
			this.streamResponse = streamResponse;
		}

		public String getContentType() {
			List<String> contentTypes = headers.get("Content-Type");
			if (contentTypes != null && !contentTypes.isEmpty())
				return contentTypes.get(0);
			return "";
		}

		public String getStringResponse() {
			return stringResponse;
		}

		public void setStringResponse(String stringResponse) {
			this.stringResponse = stringResponse;
		}

		public String toString() {
			return getStatus() + (stringResponse == null ? "" : " - " + getStringResponse());
		}
	}

	/* Hostname verifier to use for the connections, if set */
	private HostnameVerifier verifyAllServers = null;

	/* The cookie returned by the last request */
	private String cookie = "";

	/* The domain to send the request to */
	protected String server;

	/* the authorization deatils encoded in base64 */
	private String encodedAuthorization;

	/* The Document containing the parsing of the output stream */
	private Document doc;

	/* The MemberTO corresponding to the REST User */
	private MemberTO restUser;

	/* The login of the REST user */
	private String restRunAsUser;

	/* Indicates whether remote debugging is done */
	protected static boolean remoteDebug = false;

	/* The default https protocol */
	private Protocol defaultHttpsProtocol = Protocol.getProtocol("https");

	private HttpClient client;

	/** HACK: Option to suppress 403 messages. **/
	protected boolean suppress403 = false;

	/** Send requests using form based authentication **/
	public boolean useFormBased = false;

	/* Max # of tries for redirect */
	private static final byte REDIRECT_TRIES = 50;

	/* The page that manages the formbased login */
	public static final String URL_JSECURITY_CHECK = "/j_security_check";

	/** Abort additional requests if one timed out. **/
	private boolean hadTimeout = false;

	private static String xml10pattern = "[^" + "\u0009\r\n" + "\u0020-\uD7FF" + "\uE000-\uFFFD" + "\ud800\udc00-\udbff\udfff"
			+ "]";

	/**
	 * @return new HttpClient for the server, using the configured ssl protocol
	 *         and not following redirects itself
	 */
	private HttpClient getNewHttpClient() {
		HttpClientParams params = new HttpClientParams();
		params.setParameter("http.protocol.handle-redirects", false);
		HttpClient client = new HttpClient();
		client.setParams(params);

		HostConfiguration hostConfig = new HostConfiguration() {
			public String toString() {
				return super.toString() + " - MY HOSTCONFIG! ";
			}

			public synchronized void setHost(HttpHost host) {
				printHostInformation("hostConfig.setHost", host);
				super.setHost(host);
			}

			public synchronized void setHost(String host, int port, Protocol protocol) {
				log.trace(host + " - " + port + " - " + protocol);
				setHost(new HttpHost(host, port, sslProtocol));
			}

			public synchronized void setHost(String host, int port, String protocol) {
				log.trace(host + " - " + port + " - , protocolstring: " + protocol);
				setHost(new HttpHost(host, port, sslProtocol));
			}

		};

		String hostname = server.replace("https://", "");
		Protocol protocol = sslProtocol;

		printProtocolInformation("getNewHttpClient", hostname, protocol);
		HttpHost host = new HttpHost(hostname, protocol.getDefaultPort(), protocol);

		hostConfig.setHost(host);
		client.setHostConfiguration(hostConfig);
		HttpConnectionManager httpConnectionManager = new SimpleHttpConnectionManager() {
			private boolean inUse;
			private long idleStartTime;

			void finishLastResponse(HttpConnection conn) {
				InputStream lastResponse = conn.getLastResponseInputStream();
				if (lastResponse != null) {
					conn.setLastResponseInputStream(null);
					try {
						lastResponse.close();
					} catch (IOException ioe) {
						conn.close();
					}
				}
			}

			@Override
			public HttpConnection getConnectionWithTimeout(HostConfiguration hostConfiguration, long timeout) {

				log.trace("Host configuration: " + hostConfiguration);
				if (httpConnection == null) {
					log.trace("New connection!");
					httpConnection = new HttpConnection(hostConfiguration);
					httpConnection.setHttpConnectionManager(this);
					httpConnection.getParams().setDefaults(this.getParams());
					printProtocolInformation("getConnectionWithTimeout - hostConfig", hostname,
							hostConfiguration.getProtocol());
					printProtocolInformation("getConnectionWithTimeout - connection", hostname,
							httpConnection.getProtocol());
				} else if (!hostConfiguration.hostEquals(httpConnection) || !hostConfiguration.proxyEquals(httpConnection)) {
					if (httpConnection.isOpen()) {
						httpConnection.close();
					}

					httpConnection.setHost(hostConfiguration.getHost());
					httpConnection.setPort(hostConfiguration.getPort());
					httpConnection.setProtocol(hostConfiguration.getProtocol());
					httpConnection.setLocalAddress(hostConfiguration.getLocalAddress());
					httpConnection.setProxyHost(hostConfiguration.getProxyHost());
					httpConnection.setProxyPort(hostConfiguration.getProxyPort());
				} else {
					finishLastResponse(httpConnection);
				}

				this.idleStartTime = Long.MAX_VALUE;

				if (this.inUse) {
					log.trace("Connection is already in use.");
				}
				this.inUse = true;
				return httpConnection;
			}

			public void closeIdleConnections(long idleTimeout) {
				long maxIdleTime = System.currentTimeMillis() - idleTimeout;
				if (this.idleStartTime <= maxIdleTime) {
					httpConnection.close();
				}
			}
		};

		client.setHttpConnectionManager(httpConnectionManager);

		HttpState state = new HttpState();
		client.setState(state);

		return client;

	}

	protected static Log logStatic = LogFactory.getLog(RestService.class);
	protected Log log = LogFactory.getLog(getClass());
	private String password;
	private int timeoutMilliSeconds;

	private static void printHostInformation(String javaMethodName, HttpHost host) {
		if (logStatic.isTraceEnabled()) {
			System.out.println(javaMethodName + ": Host " + host.getHostName() + ", port: " + host.getPort() + ", protocol: ");
			printProtocolInformation(javaMethodName, host.getHostName(), host.getProtocol());
		}
	}

	private static void printProtocolInformation(String javaMethodName, String hostname, Protocol protocol) {
		if (logStatic.isTraceEnabled()) {
		}
	}

	private static Protocol sslProtocol;

	public static String getSslProtocol() {
		return sslProtocol.getScheme();
	}

	/** Sets the ssl protocol (e.g. TLS) used for https connections */
	public static void setSslProtocol(String sslProtocol) throws Exception {
		System.setProperty("http.maxRedirects", REDIRECT_TRIES + ""); // allow 50 tries for redirect

		SSLContext sslContext = SSLContext.getInstance(sslProtocol);
		sslContext.init(null, null, new SecureRandom());
		final SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();
		HttpsURLConnection.setDefaultSSLSocketFactory(sslSocketFactory);

		final String scheme = "https";
		Protocol baseHttps = Protocol.getProtocol(scheme);
		int defaultPort = baseHttps.getDefaultPort();
		ProtocolSocketFactory customFactory = new SecureProtocolSocketFactory() {

			private void reduceToOneProtocol(SSLSocket socket) {
				socket.setEnabledProtocols(new String[] { sslProtocol });
			}

			@Override
			public Socket createSocket(String host, int port) throws IOException {
				Socket ret = sslSocketFactory.createSocket(host, port);
				reduceToOneProtocol((SSLSocket) ret);
				return ret;
			}

			@Override
			public Socket createSocket(String host, int port, InetAddress localAddress, int localPort) throws IOException {
				Socket ret = sslSocketFactory.createSocket(host, port, localAddress, localPort);
				reduceToOneProtocol((SSLSocket) ret);
				return ret;
			}

			@Override
			/** overrides and reduces createSocket(host, port, localAddress, localPort) **/
			public Socket createSocket(String host, int port, InetAddress localAddress, int localPort, HttpConnectionParams params)
					throws IOException {
				Socket ret = createSocket(host, port, localAddress, localPort);
				reduceToOneProtocol((SSLSocket) ret);
				return ret;
			}

			@Override
			/** overrides createSocket(socket, host, port, autoClose) **/
			public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
				Socket ret = sslSocketFactory.createSocket(socket, host, port, autoClose);
				reduceToOneProtocol((SSLSocket) ret);
				return ret;
			}
		};
		RestService.sslProtocol = new Protocol(scheme, customFactory, defaultPort);
	}

	/**
	 * Initialize a RestService for the given REST user.
	 * 
	 * @param restURL
	 *            the server to send the requests to
	 * @param username
	 *            login of the REST user
	 * @param password
	 *            password of the REST user
	 * @param profilesModelService
	 *            used to look up the REST user, may be null
	 * @param timeoutSeconds
	 *            requests are aborted after one took longer; 0 for no timeout
	 * @throws Exception
	 *             if username or password is empty
	 */
	public RestService(String restURL, String username, String password, ProfilesModelService profilesModelService, int timeoutSeconds)
			throws Exception {
		log.trace("initializing RestService(" + restURL + ", " + username + ")");
		this.profilesModelService = profilesModelService;
		timeoutMilliSeconds = timeoutSeconds * 1000; // configured in seconds
		server = restURL;
		domFactory = DocumentBuilderFactory.newInstance();
		domFactory.setNamespaceAware(true);

		registerAlltrustingSocketFactory(true);
		setNewUserPasswordCredentials(username, password);

		try {
			domFactory.setValidating(false);
			domFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			domFactory.setNamespaceAware(false);
		} catch (Exception e) {
			log.error(" ~*~*~> Dom Factory Error: " + e.getMessage());
			e.printStackTrace(System.err);
		}
		log.trace("leaving");
	}

	public RestService(String domain, String restUsername, String password, ProfilesModelService profilesModelService)
			throws Exception {
		this(domain, restUsername, password, profilesModelService, 0);
	}

	/** To be called only on facade for testing purposes. **/
	protected void forTestingPurposeOnly(Log log) {
		this.log = log;
		verifyAllServers = new HostnameVerifier() {
			public boolean verify(String host, SSLSession session) {
				return session.isValid();
			}
		};
	}

	/**
	 * Returns the MemberTO that corresponds to the given REST User.
	 * 
	 * @return the MemberTO of the REST user, or null if it could not be found
	 */
	public MemberTO getRESTUser() {
		if (restUser != null)
			return restUser;
		log.trace("Rest user name: " + getRestUserName());

		// without a profiles service, the REST user name is used as name,
		// e-mail and uid.
		if (!getRestUserName().equals("")) {
			if (profilesModelService == null) {
				restUser = new MemberTO();
				restUser.setName(getRestUserName());
				restUser.setEmail(getRestUserName());
				restUser.setUid(getRestUserName());
				return restUser;
			}
			try {
				List<String> ids = profilesModelService.getUserDetails("profUidLower", getRestUserName().toLowerCase(), true);
				if (ids == null || ids.isEmpty()) {
					ids = profilesModelService.getUserDetails("profMailLower", getRestUserName().toLowerCase(), true);
				}
				if (ids == null || ids.isEmpty()) {
					ids = profilesModelService.getUserDetails("profLoginLower", getRestUserName().toLowerCase(), true);
				}

				if (ids == null || ids.isEmpty()) {
					log.error("Could not find the REST-User-Login in column PROF_UID, PROF_MAIL, or PROF_LOGIN");
					return null;
				}
				restUser = (MemberTO) profilesModelService.getUsers(ids).get(0);

			} catch (Exception e) {
				log.error(e.getMessage(), e);
				return null;
			}
		}
		return restUser;
	}

	public HttpRESTResponse delete(String url) throws Exception {
		// if formbased is true
		if (useFormBased) {
			return sendHttpsFormbasedRequest(HttpRESTResponse.RETURN_IN_STRING, url, "DELETE", null, "", null, true, false,
					REDIRECT_TRIES);
		}
		// else here
		return followRedirect(HttpRESTResponse.RETURN_IN_STRING, url, "DELETE", null, "", null, true, REDIRECT_TRIES);
	}

	public HttpRESTResponse delete(String urlString, List<String[]> headers, String nodeToString) throws Exception {
		// if formbased is true
		if (useFormBased) {
			return sendHttpsFormbasedRequest(HttpRESTResponse.RETURN_IN_STRING, urlString, "DELETE", headers, nodeToString, null,
					false, false, REDIRECT_TRIES);
		}
		// else here
		return followRedirect(HttpRESTResponse.RETURN_IN_STRING, urlString, "DELETE", headers, nodeToString, null, false,
				REDIRECT_TRIES);
	}

	/**
	 * @param contentString
	 *            what to write to the HTTPStream
	 * @param suppressPrintContent
	 *            flag if contentString should be logged or not (set true if
	 *            contentStream is big enough to garble the log)
	 * @param contentInputStream
	 *            alternative to contentString
	 * @param numberRedirects
	 *            remaining number of redirects
	 * @return the response of the request
	 */
	private HttpRESTResponse followRedirect(byte returnType, String urlString, String connectionType, List<String[]> headers,
			String contentString, InputStream contentInputStream, boolean suppressPrintContent, int numberRedirects) {
		log.trace("entering: (" + returnType + ", " + urlString + ", " + connectionType + ", " + getHeadersString(headers) + ", "
				+ (suppressPrintContent ? "-suppressed because too large-" : (contentString != null ? contentString
						: "-InputStream-")) + ")");
		HttpRESTResponse ret = new HttpRESTResponse();
		// if previous request timed out.
		if (hadTimeout) {
			ret.setStatus(-1);
			ret.setStringResponse("ERROR: Aborted because of a timeout > " + timeoutMilliSeconds + " ms.");
			return ret;
		}
		long startTime = System.currentTimeMillis();
		try {
			URL url = new URL(urlString.startsWith("https://") || urlString.startsWith("http://") ? urlString : server + urlString);

			HttpsURLConnection connection = (HttpsURLConnection) (HttpsURLConnection) url.openConnection();
			if (verifyAllServers != null) {
				connection.setHostnameVerifier(verifyAllServers);
			}
			/* Set Request method (GET, POST, etc) */
			connection.setRequestMethod(connectionType);

			connection.setRequestProperty("Authorization", "Basic " + encodedAuthorization);
			if (headers != null) {
				for (String[] header : headers) {
					connection.addRequestProperty(header[0], header[1]);
				}
			}
			if (cookie != null && !cookie.isEmpty()) {
				connection.addRequestProperty("Cookie", cookie);
			}

			long compensationForLargeInput = 0; // bytes
			boolean doOutput = (connectionType.equalsIgnoreCase("POST") || connectionType.equalsIgnoreCase("PUT"))
					&& (contentString != null || contentInputStream != null);

			/* Needed so that actually something can be written to stream */
			connection.setDoOutput(doOutput);

			if (doOutput) {
				if (contentString != null) {
					log.trace("Writing contentString now.");

					OutputStreamWriter osw = new OutputStreamWriter(connection.getOutputStream(), ENCODING);
					osw.write(contentString);
					osw.close();
					compensationForLargeInput = contentString.length();
				} else if (contentInputStream != null) {
					log.trace("write stream");
					OutputStream out = connection.getOutputStream();
					compensationForLargeInput = StreamUtils.writeInputStreamToOutputStream(contentInputStream, out);
					out.flush();
					out.close();
					contentInputStream.close();
				}
			}
			ret.setHeaders(connection.getHeaderFields());
			if (timeoutMilliSeconds > 0
					&& (System.currentTimeMillis() - startTime - 8 * compensationForLargeInput) > timeoutMilliSeconds) {
				hadTimeout = true;
			}
			log.trace("headers : " + ret.getHeaders());

			String location = ret.getLocation();
			ret.setStatus(connection.getResponseCode());

			log.trace("location: " + location); // --> follow location
			/* And eventually set a cookie if necessary */
			String setCookie = connection.getHeaderField("Set-Cookie");
			if (setCookie != null) {
				cookie = setCookie.split(";")[0];
			}
			if (location != null && !location.isEmpty() && numberRedirects > 0 && connection.getResponseCode() > 204
					&& connection.getResponseCode() < 400) {
				return followRedirect(returnType, location, connectionType, headers, contentString, contentInputStream,
						suppressPrintContent, --numberRedirects);
			}
			int status = ret.getStatus();
			if (status >= 400) { // Error Streams
				ByteArrayOutputStream errorOut = new ByteArrayOutputStream();
				try {
					InputStream errorStream = connection.getErrorStream();
					if (errorStream != null) {
						StreamUtils.writeInputStreamToOutputStream(errorStream, errorOut);
					}
					if (status != 404 && connection.getInputStream() != null) {
						StreamUtils.writeInputStreamToOutputStream(connection.getInputStream(), errorOut);
					}
				} catch (Exception e) {
					log.error(e.getMessage(), e);
				}
				try {
					ret.setStringResponse(errorOut.toString(ENCODING));
					if (status == 403 && suppress403) {
						log.trace("403 is suppressed - " + ret.getStringResponse());
					} else {
						log.info("Failure Response code for " + connectionType + "-Request: " + ret);
						log.info("Tried to send: "
								+ (suppressPrintContent ? "--suppressed because content too long -- " : contentString != null ? contentString
										: "inputStream"));
						log.info("Server Response: " + ret.getStringResponse());
					}
				} finally {
					errorOut.close();
				}
				return ret;
			}
			InputStream in = connection.getInputStream();
			switch (returnType) {
			case HttpRESTResponse.RETURN_IN_DOCUMENT:
				if (in != null) {
					try {
						setDoc(XMLParsingClass.parseXMLFeed(in));
					} catch (Exception e) {
						log.error("Could not parse the return to the document. Reason: " + e.getMessage(), e);
						if (connectionType.equalsIgnoreCase("GET")) {
							log.info("Try again...");
							HttpRESTResponse again = followRedirect(HttpRESTResponse.RETURN_IN_STRING, urlString, connectionType,
									headers, contentString, contentInputStream, false, numberRedirects);
							tryParsingStringToDocument(again.getStringResponse());
						} else {
							setDoc(null);
						}
					}
				} else {
					setDoc(XMLParsingClass.createEmptyDocumnet());
				}
				break;
			case HttpRESTResponse.RETURN_IN_INPUTSTREAM:
				ret.setStreamResponse(in);
				break;
			case HttpRESTResponse.RETURN_IN_STRING:
			default:
				if (ret.status != 204) {
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					StreamUtils.writeInputStreamToOutputStream(in, out);
					String content = out.toString(ENCODING);
					out.close();
					if (!suppressPrintContent)
						log.trace("return " + content);
					ret.setStringResponse(content);
				} else
					ret.setStringResponse("");
				break;
			}
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			ret.setStatus(500);
			ret.setStringResponse("ProfilesRestService.followRedirect: " + e.getMessage());
		}
		return ret;
	}

	private String getHeadersString(List<String[]> headers) {
		if (headers == null)
			return null;
		StringBuilder ret = new StringBuilder();
		for (String[] header : headers) {
			if (ret.length() > 0) {
				ret.append(",");
			}
			if (header == null) {
				ret.append("null");
			} else {
				ret.append(header[0] + "=" + header[1]);
			}
		}
		return ret.toString();
	}

	private void tryParsingStringToDocument(String response) {
		log.info("Try fixing following input stream to become XML-parsable:\n" + response);
		response = response.replaceAll(xml10pattern, "");
		try {
			doc = XMLParsingClass.parseXMLFeed(new ByteArrayInputStream(response.getBytes()));
		} catch (Exception e) {
			log.trace("Replacing invalid characters wasn't enough.", e);
			doc = null;
		}
	}

	public HttpRESTResponse post(String url, List<String[]> headers, String content, byte returnType) throws Exception {
		return post(url, headers, (InputStream) null, content, returnType);
	}

	public HttpRESTResponse get(String url, List<String[]> headers, byte returnType) throws Exception {
		// if formbased is true use this function
		if (useFormBased) {
			return sendHttpsFormbasedRequest(returnType, url, "GET", headers, null, null, false, false, REDIRECT_TRIES);
		}
		// else here
		return followRedirect(returnType, url, "GET", headers, "", null, false, REDIRECT_TRIES);
	}

	public HttpRESTResponse put(String url, List<String[]> headers, String content, byte returnType) throws Exception {
		// if formbased is true use this function
		if (useFormBased) {
			return sendHttpsFormbasedRequest(returnType, url, "PUT", headers, content, null, false, false, REDIRECT_TRIES);
		}
		// else here
		return followRedirect(returnType, url, "PUT", headers, content, null, false, REDIRECT_TRIES);
	}

	public HttpRESTResponse put(String url, List<String[]> headers, InputStream content, byte returnType) throws Exception {
		// if formbased is true use this function
		if (useFormBased) {
			return sendHttpsFormbasedRequest(returnType, url, "PUT", headers, null, content, false, false, REDIRECT_TRIES);
		}
		// else here
		return followRedirect(returnType, url, "PUT", headers, null, content, false, REDIRECT_TRIES);
	}

	public HttpRESTResponse post(String url, List<String[]> headers, InputStream content, byte returnType) throws Exception {
		return post(url, headers, content, null, returnType);
	}

	private HttpRESTResponse post(String url, List<String[]> headers, InputStream content, String stringContent, byte returnType)
			throws Exception {
		HttpRESTResponse ret;
		// if formbased is true use this function
		if (useFormBased) {
			ret = sendHttpsFormbasedRequest(returnType, url, "POST", headers, stringContent, content, content != null, false,
					REDIRECT_TRIES);
		} else {
			// else here
			ret = followRedirect(returnType, url, "POST", headers, stringContent, content, content != null, REDIRECT_TRIES);
		}

		// on failure, retry once without impersonation
		if (ret.getStatus() > 210) {
			int indexImpersonation = -1;
			for (int i = 0; headers != null && i < headers.size(); i++) {
				String[] pair = headers.get(i);
				if (pair.length > 0 && "X-LConn-RunAs".equals(pair[0])) {
					indexImpersonation = i;
					break;
				}
			}
			if (indexImpersonation > -1 && content == null) {
				headers.remove(indexImpersonation);
				ret = post(url, headers, content, stringContent, returnType);
			}
			return ret;
		}
		return ret;
	}

	private HttpRESTResponse sendHttpsFormbasedRequest(byte returnType, String url, String methodType, List<String[]> headers,
			String contentString, InputStream contentInputStream, boolean suppressPrintContent, boolean redirectExpected,
			byte numberRedirects) throws Exception {
		log.trace("entering(" + returnType + "," + url + "," + methodType + "," + getHeadersString(headers) + ")");
		if (hadTimeout) {
			HttpRESTResponse ret = new HttpRESTResponse();
			ret.setStatus(-1);
			ret.setStringResponse("ERROR: Aborted because of a timeout > " + timeoutMilliSeconds + " ms.");
			return ret;
		}

		long startTime = System.currentTimeMillis();
		// Create the method for the given type; unsupported types are rejected.
		HttpMethod method = null;
		try {
			if (methodType.equalsIgnoreCase("GET"))
				method = new GetMethod(url);
			else if (methodType.equalsIgnoreCase("POST"))
				method = new PostMethod(url);
			else if (methodType.equalsIgnoreCase("PUT"))
				method = new PutMethod(url);
			else if (methodType.equalsIgnoreCase("DELETE"))
				method = new DeleteMethod(url);
			else {
				log.error("Unknown method type '" + methodType + "'. Please use 'GET', 'POST', 'PUT', or 'DELETE'.");
				return null;
			}
		} catch (IllegalArgumentException e) {
			log.info("Query contains illegal arguments. Try and escape the arguments");
			if (methodType.equalsIgnoreCase("GET"))
				method = new GetMethod();
			else if (methodType.equalsIgnoreCase("POST"))
				method = new PostMethod();
			else if (methodType.equalsIgnoreCase("PUT"))
				method = new PutMethod();
			else
				method = new DeleteMethod();
			method.setURI(new URI(url, false));
		}
		String contentType = "";
		if (headers != null) {
			for (String[] header : headers) {
				method.addRequestHeader(header[0], header[1]);

				if (header[0].equals("Content-Type")) {
					contentType = header[1];
				}
			}
		}

		// Add the cookies of the client state to the Cookie request header

		if (client != null) {
			for (Cookie c : client.getState().getCookies()) {
				log.trace("Add cookie: " + c);
				Header existing_cookie = method.getRequestHeader("Cookie");

				if (existing_cookie == null) {
					existing_cookie = new Header();
					existing_cookie.setName("Cookie");
					method.addRequestHeader(existing_cookie);
				}

				String val = existing_cookie.getValue();

				if (val == null)
					val = "";

				if (val.isEmpty())
					val = c.toExternalForm();
				else
					val = val + ";" + c.toExternalForm();

				existing_cookie.setValue(val);
			}
		}
		long compensationForLargeInput = 0;
		// if the method is a post or put, set its request entity.
		if (method instanceof PutMethod || method instanceof PostMethod) {
			RequestEntity requestEntity = null;
			log.trace("Content type: " + contentType);
			// If we set the request entity to be a StringRequestEntity
			if (contentString != null) {
				log.trace("Writing content String. \n" + (suppressPrintContent ? "--suppressed content --" : contentString));

				requestEntity = new StringRequestEntity(contentString, contentType, ENCODING);
				compensationForLargeInput = contentString.length();
			} else if (contentInputStream != null) {
				requestEntity = new InputStreamRequestEntity(contentInputStream, contentType);
				compensationForLargeInput = 60000; // assumed size of stream content
			} else {
				log.error("Both String and Inputstream for " + methodType + " to " + url + " are null!");
				return null;
			}
			((EntityEnclosingMethod) method).setRequestEntity(requestEntity);
		}

		log.trace("About to post");
		if (client == null) {
			client = getNewHttpClient();
		}
		int status = client.executeMethod(method);
		if (timeoutMilliSeconds > 0
				&& (System.currentTimeMillis() - startTime - 8 * compensationForLargeInput) > timeoutMilliSeconds) {
			hadTimeout = true;
		}

		HttpRESTResponse response = new HttpRESTResponse();

		Map<String, List<String>> headerMap = new HashMap<String, List<String>>();
		for (Header h : method.getResponseHeaders()) {
			log.trace("URL: " + url + ", Response header: " + h);
			List<String> values = headerMap.get(h.getName());
			if (values == null) {
				values = new ArrayList<String>();
				headerMap.put(h.getName(), values);
			}
			values.add(h.getValue());
		}

		response.setHeaders(headerMap);
		response.setStatus(status);

		log.trace("Status: " + status);

		if (status < 300 || status >= 400) {
			if (status > 204) // Error Response
			{
				String error = method.getResponseBodyAsString();
				String headersString = "";
				for (Header requestHeader : method.getRequestHeaders()) {
					headersString += "\n" + requestHeader.getName() + ":\t" + requestHeader.getValue();
				}
				response.setStringResponse("Could not execute the request " + methodType + "'" + url
						+ "': server returned status code '" + status + "'. " + error + "\nHeaders: " + headersString);
				if (status == 403 && suppress403) {
					log.trace("403 suppressed: " + error);
				} else {
					log.error(response);
				}
				return response;
			}

			switch (returnType) {
			case HttpRESTResponse.RETURN_IN_DOCUMENT:
				InputStream in = method.getResponseBodyAsStream();
				if (in != null) {
					try {
						setDoc(XMLParsingClass.parseXMLFeed(in));
					} catch (Exception e) {
						log.error("Could not parse the return to the document. Reason: " + e.getMessage(), e);
						if (methodType.equalsIgnoreCase("GET")) {
							log.info("Try again...");
							HttpRESTResponse again = sendHttpsFormbasedRequest(HttpRESTResponse.RETURN_IN_STRING, url, methodType,
									headers, contentString, contentInputStream, suppressPrintContent, redirectExpected,
									numberRedirects);
							tryParsingStringToDocument(again.getStringResponse());
						} else {
							setDoc(null);
						}
					}
				} else {
					setDoc(XMLParsingClass.createEmptyDocumnet());
				}
				break;
			case HttpRESTResponse.RETURN_IN_STRING:
				if (response.status != 204) {
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					StreamUtils.writeInputStreamToOutputStream(method.getResponseBodyAsStream(), out);
					response.setStringResponse(out.toString(ENCODING));
				}
				break;
			case HttpRESTResponse.RETURN_IN_INPUTSTREAM:
				if (response.status != 204) {
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					StreamUtils.writeInputStreamToOutputStream(method.getResponseBodyAsStream(), out);
					response.setStreamResponse(new ByteArrayInputStream(out.toByteArray()));
				} else {
					response.setStreamResponse(new ByteArrayInputStream(new byte[] {}));
				}
				break;
			default:
				log.info("Return type '" + returnType + "' is unknown. By default, the response is returned as string.");
				response.setStringResponse(method.getResponseBodyAsString());
				break;
			}
		} else {
			log.info("Status code " + status);
			if (redirectExpected)
				return response;

			String location = response.getLocation();
			if (location != null) {
				log.info("Redirect to " + location);

				if (location.contains("siteminder")) {
				}
				if (numberRedirects == 0) {
					throw new Exception("Too many redirects! The request has been redirected more than 50 times.");

				}
				// A second redirect to the same page means the previous one was
				// unsuccessful
				if (location.equals(url)) {
					throw new Exception("Second time in row to be redirected to the same page.");
				}

				return sendHttpsFormbasedRequest(returnType, location, methodType, headers, contentString, contentInputStream,
						suppressPrintContent, false, --numberRedirects);
			} else
				throw new Exception("Request to '" + url + "' returned status code '" + status + "' but no redirect location.");
		}
		return response;
	}

	/* RestService - INFO Methods */

	public String getRestUserName() {
		return restRunAsUser;
	}

	public static List<String[]> getApplicationAtomXmlHeader() {
		List<String[]> ret = new ArrayList<String[]>();
		ret.add(new String[] { "Content-Type", "application/atom+xml" });
		return ret;
	}

	public String getServer() {
		return "";
	}

	public String getCNXHostname() {
		return server;
	}

	protected void setDoc(Document doc) {
		this.doc = doc;
	}

	public Document getDoc() {
		return doc;
	}

	public void setNewUserPasswordCredentials(String username, String password) throws Exception {
		if (username.isEmpty() || password.isEmpty())
			throw new Exception("Please make sure that both the username and the password are not empty.");
		log.trace("New REST user: " + username);
		restRunAsUser = username;
		String userpassword = username + ":" + password;

		this.password = password;
		// You need to base 64 encode that "user:password" string
		encodedAuthorization = StringUtils.newStringUtf8(Base64.encodeBase64(userpassword.getBytes()));
	}

	private void registerAlltrustingSocketFactory(boolean register) {
		try {
			if (register) {
				Protocol.registerProtocol("https", new Protocol("https", new MySSLSocketFactory(), 443));
			} else {
				Protocol.registerProtocol("https", defaultHttpsProtocol);
			}
		} catch (Exception e) {
			log.error("Could not register the SSL socket facotry...", e);
		}
	}

	protected static Method getLoginCookies;

	public static class MySSLSocketFactory implements SecureProtocolSocketFactory {
		SSLContext sslContext = SSLContext.getInstance("TLS");

		public MySSLSocketFactory() throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException,
				UnrecoverableKeyException {
			sslContext.init(null, null, null);
		}

		public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException,
				UnknownHostException {
			return sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
		}

		public Socket createSocket(String host, int port) throws IOException, UnknownHostException {
			return createSocket(host, port, null, 0);
		}

		public Socket createSocket(String host, int port, InetAddress localAddress, int localPort) throws IOException,
				UnknownHostException {
			return sslContext.getSocketFactory().createSocket(host, port, localAddress, localPort);
		}

		public Socket createSocket(String host, int port, InetAddress localAddress, int localPort, HttpConnectionParams params)
				throws IOException, UnknownHostException, ConnectTimeoutException {
			return createSocket(host, port, localAddress, localPort);
		}
	}

	/* Form-encodes a value; null stays "null" */
	private static String formEncode(String value) throws Exception {
		return value == null ? "null" : URLEncoder.encode(value, ENCODING);
	}

	protected void loginFormBased(String contextRoot, String username, String password, boolean cloud) throws Exception {
		String url = getServer() + contextRoot;
		log.trace("entering(" + url + "," + username + ")");
		if (cloud) {
			throw new Exception("Formbased login for Cloud is not available!");
		} else {
			/* Post it */
			List<String[]> headers = new ArrayList<String[]>();
			headers.add(new String[] { "Content-Type", "application/x-www-form-urlencoded" });
			String content = "j_username=" + formEncode(username) + "&j_password=" + formEncode(password);
			HttpRESTResponse post = sendHttpsFormbasedRequest(HttpRESTResponse.RETURN_IN_STRING, url, "POST", headers, content,
					null, true, true, ((byte) 0));
			log.trace("post response: " + post.getStatus() + " - " + post.getHeaders());
		}
	}

	/* Switches form based authentication and logs in if it is enabled */
	public void setUseFormbased(boolean formBased, String contextRoot, boolean cloud) throws Exception {
		useFormBased = formBased;
		if (useFormBased) {
			if (!contextRoot.contains(URL_JSECURITY_CHECK)) {
				contextRoot += URL_JSECURITY_CHECK;
			}
			loginFormBased(contextRoot, restRunAsUser, password, cloud);
		}
	}

	/** Returns whether form based authentication is used */
	public boolean isUseFormbased() {
		return useFormBased;
	}

}
