/*
 * Runs commands sent over HTTP by callers holding the external-access role, in two encodings: a
 * Java-serialized object at the externalCommand mapping and a JSON object at the rest mapping.
 * Both paths check the caller's authorities, turn the request body into an object and pass it to
 * executeCommand. That method accepts only Command instances and hands them to the injected
 * dispatcher, and the return value is written back in the same encoding. Failures found at these
 * steps go through writeError, which sends an HTML page with a status code and ends the request. A
 * third mapping forwards the request to a servlet bean looked up by name.
 */
package de.ralbevia.connections.adminui.servlets;

import de.ralbevia.base.gwt.command.server.CommandDispatcherService;
import de.ralbevia.base.gwt.command.shared.Command;
import de.ralbevia.base.gwt.command.shared.CommandReturnValue;
import de.ralbevia.connections.adminui.service.BeanService;
import de.ralbevia.connections.adminui.service.PluginBeanFactory;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializable;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer;
import de.ralbevia.connections.adminui.utils.StreamUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.HashMap;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSON;
import net.sf.json.JSONObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;

/*
 * zum aufrufen von commands werden POJOs verwendet, die in den Body des
 * post-requests geschrieben werden
 * 
 * 
 * server liest objekt aus dem stream, führt es aus
 * methode commandDispatcher.execute dispatched das commando, das ergebnis
 * (commandReturnValue) wird in den outputstream geschrieben
 */

@Controller
public class CATAPIController {
	/**
	 * Authority name a caller must hold for both command endpoints, compared by exact string
	 * equality with each granted authority.
	 */
	private static final String ROLE_SLAVE = "ROLE_EXTERNAL_ACCESS";
	private static final Log log = LogFactory.getLog(CATAPIController.class);

	@Autowired
	private CommandDispatcherService commandDispatcher;
	
	/**
	 * Supplies the HttpServlet beans that the servlets mapping forwards to.
	 */
	@Autowired
	private BeanService beanService;
	
	/**
	 * Binary endpoint: expects a body written by ObjectOutputStream that holds one Command, and
	 * answers with the serialized return value. Errors give 403 for a missing role, 500 when the
	 * stream cannot be opened and 400 otherwise.
	 */
	@RequestMapping("externalCommand")
	public <R extends CommandReturnValue> void externalCommandJavaObjectStream(
			HttpServletRequest request, HttpServletResponse resp)
			throws IOException {

		OutputStream respOut = resp.getOutputStream();
		resp.setCharacterEncoding("UTF-8");

		// check roles
		try {
			boolean hasRole = false;
			// Without an authentication, getAuthentication() returns null, and the resulting
			// NullPointerException lands in the catch below, so that case also yields 403.
			for (GrantedAuthority grantedAuthority : SecurityContextHolder
					.getContext().getAuthentication().getAuthorities()) {
				if (ROLE_SLAVE.equals(grantedAuthority.getAuthority())) {
					hasRole = true;
					break;
				}
			}
			if (!hasRole) {
				String username = SecurityContextHolder.getContext()
						.getAuthentication().getName();
				throw new Exception("Please make sure that user '" + username
						+ "' is mapped to role '" + ROLE_SLAVE
						+ "' in the CAT application installed on server '"
						+ request.getServerName() + "'.");
			}
		} catch (Exception e) {
			writeError("Access denied.", e, 403, resp);
			return;
		}

		ObjectInputStream in;
		Object content;

		// read command from inputstream
		try {
			// getContentLength() returns -1 when the length is unknown, so only an explicit 0 is
			// refused here; the ObjectInputStream constructor then reads the stream header, so a
			// malformed start also fails here with 500.
			if (request.getContentLength() == 0) {
				throw new Exception("Request content length is 0.");
			}
			in = new ObjectInputStream(request.getInputStream());
			// admit only the classes of commands and their fields; any other class is refused before it is created
			in.setObjectInputFilter(ObjectInputFilter.Config.createFilter("de.ralbevia.**;java.**;!*"));
		} catch (Exception e) {
			writeError("Could not read the servlet inputstream.", e, 500, resp);
			return;
		}

		// deserialize command
		try {
			// A class refused by the filter makes readObject throw InvalidClassException, which
			// falls into the general catch and gives 400.
			content = in.readObject();
		} catch (ClassNotFoundException e) {
			writeError(
					"Could not find the class that has been serialized in the request content.",
					e, resp);
			return;
		} catch (Exception e) {
			writeError(
					"Could not deserialize the class transported in the request content.",
					e, resp);
			return;
		}

		// execute command
		R returnValue = executeCommand(content, resp);
		// Null means executeCommand has already written an error page; a dispatcher that returns
		// null also ends here, leaving the response without a body.
		if (returnValue == null) {
			return;
		}

		// send result back to the client
		try {
			resp.setStatus(200);
			// Closing the ObjectOutputStream flushes it and closes the servlet output stream, so
			// this is the last write on the success path.
			ObjectOutputStream out = new ObjectOutputStream(respOut);
			out.writeObject(returnValue);
			out.close();
		} catch (Exception e) {
			writeError(
					"Could not write the CommandReturnValue back to the output stream.",
					e, resp);
		}
	}
	
	/**
	 * JSON endpoint for POST: the body names its class in a ___className key, and the result is
	 * sent as JSON with status 200.
	 */
	@RequestMapping(value="rest", method=RequestMethod.POST)
	public <R extends CommandReturnValue> void externalCommandJSON(HttpServletRequest request, HttpServletResponse resp) throws IOException {
		log.trace("entering ("+request.getContentLength()+")");
		String jsonCommand;
		
		// The whole body is buffered and decoded as UTF-8 before the role check, so it is read and
		// trace-logged even for callers that are then refused.
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		StreamUtils.writeInputStreamToOutputStream(request.getInputStream(), bout);
		jsonCommand = bout.toString("UTF-8");
		bout.close();
		
		log.trace("Request body: "+jsonCommand);

		// set headers
		OutputStream out = resp.getOutputStream();
		resp.setCharacterEncoding("UTF-8");

		if (!hasNecessaryRoles(request, resp)) {
			return;
		}

		// get command as string

		try {
			// An empty body is reported as 500, unlike the parsing failures below, which default
			// to 400.
			if (jsonCommand.isEmpty()) {
				throw new Exception("Please pass on a JSON-serialized command.");
			}
		} catch (Exception e) {
			writeError("Could not read the servlet inputstream.", e, 500, resp);
			return;
		}

		// deserialize object
		Object content;
		try {
			content = deserializeJSONObject(jsonCommand);
		} catch (ClassNotFoundException e) {
			writeError(
					"Could not find the class that has been serialized in the request content.",
					e, resp);
			return;
		} catch (Throwable e) {
			// Throwable is caught so that errors from the parser or from the command's constructor
			// still produce a page; the raw body is echoed, escaped by writeError.
			writeError(
					"Could not deserialize the class transported in the request content: '"
							+ jsonCommand + "'", e, resp);
			return;
		}

		// execute command
		R returnValue = executeCommand(content, resp);
		if (returnValue == null) {
			return;
		}

		// send result back to the client
		try {
			// get result as JSON
			JSON json;
			String jsonString;
			// JSONSerializable results use the project's own serializer; other results use
			// json-lib. When json-lib yields an object, ___className is added, the same key
			// deserializeJSONObject reads.
			if (JSONSerializable.class.isInstance(returnValue)) {
				
				JSONSerializer.JSON jsontree = JSONSerializer.parseObjectToJSON(returnValue, true);
				jsonString = jsontree.toString();
			} else {
				json = net.sf.json.JSONSerializer.toJSON(returnValue);
				if (json instanceof JSONObject) {
					((JSONObject) json).element("___className", returnValue
							.getClass().getName());
				}
				jsonString = json.toString( 2 );
			}
			log.trace("Response: " + jsonString );
			resp.setStatus(200);
			resp.setHeader("Content-Type", "application/json");
			OutputStreamWriter write = new OutputStreamWriter(out, "UTF-8");
			write.write(jsonString);
			write.close();
			out.close();
		} catch (Exception e) {
			writeError(
					"Could not write the CommandReturnValue back to the output stream.",
					e, resp);
		}
		
	}

	/**
	 * Reads the class name from ___className, creates an instance through its no-argument
	 * constructor and lets it fill its own fields through initializeFromJson. Example:
	 * {"___className":"a.b.Cmd"} loads a.b.Cmd and passes it the parsed object.
	 */
	private Object deserializeJSONObject(String jsonCommand)
			throws ClassNotFoundException, InstantiationException,
			IllegalAccessException {
		JSONSerializer.JSONObject object = JSONSerializer.parseStringToJSON( jsonCommand );
		
		String className = object.getProperty("___className").getString();
		
		if (className == null) {
			throw new ClassNotFoundException(
					"The JSON object does not contain a key '___className'");
		}
		Object instance = null;
		try {
			// Class.forName uses this controller's class loader; the plugin class loaders are
			// tried only when that fails.
			Class<?> clazz = Class.forName(className);
			instance = clazz.newInstance();
		} catch (ClassNotFoundException e) {
			// try to load the class from one of the plugin classloaders
			HashMap<String, ClassLoader> classLoaders = PluginBeanFactory
					.getPluginClassloaders();
			// The loop does not stop at a hit, so if several plugin loaders know the class, the
			// instance from the last one in the map's iteration order is kept.
			for (ClassLoader c : classLoaders.values()) {
				try {
					Class<?> clazz = c.loadClass(className);
					instance = clazz.newInstance();
				} catch (ClassNotFoundException e1) {
				}
			}
		}
		if (instance == null) {
			throw new ClassNotFoundException("Class " + className
					+ " is neither a regular class nor a plugin class.");
		}
		// This runs after construction, so the constructor of a class that is not JSONSerializable
		// has already run; the caller reports the exception as 400.
		if (!(instance instanceof JSONSerializable)) {
			throw new InstantiationException("Class " + className
					+ " is not JSONSerializable.");
		}
		((JSONSerializable) instance).initializeFromJson(object);
		return instance;
	}

	/**
	 * Same authority check as the inline one in the binary endpoint; on refusal it writes the 403
	 * page itself and returns false, so callers only need to return.
	 */
	private boolean hasNecessaryRoles(ServletRequest request,
			HttpServletResponse resp) throws IOException {
		try {
			boolean hasRole = false;
			for (GrantedAuthority grantedAuthority : SecurityContextHolder
					.getContext().getAuthentication().getAuthorities()) {
				if (ROLE_SLAVE.equals(grantedAuthority.getAuthority())) {
					hasRole = true;
					break;
				}
			}
			if (!hasRole) {
				String username = SecurityContextHolder.getContext()
						.getAuthentication().getName();
				throw new Exception("Please make sure that user '" + username
						+ "' is mapped to role '" + ROLE_SLAVE
						+ "' in the CAT application installed on server '"
						+ request.getServerName() + "'.");
			}
			return true;
		} catch (Exception e) {
			writeError("Access denied.", e, 403, resp);
			return false;
		}
	}

	/**
	 * Returns null after writing a 400 page for a null object, a non-Command or a dispatcher
	 * exception, which is why both callers stop on null.
	 */
	private <R extends CommandReturnValue> R executeCommand(Object content,
			HttpServletResponse resp) throws IOException {

		// cast object to command
		try {
			if (content == null) {
				throw new NullPointerException(
						"The deserialized object is null.");
			}
			if (!(content instanceof Command)) {
				debugClassNames(content.getClass());
				throw new ClassCastException(content.getClass()
						+ " is not an instance of " + Command.class);
			}
		} catch (Exception e) {
			writeError("The request content cannot be parsed to a CAT command.",
					e, resp);
			return null;
		}

		try {
			@SuppressWarnings("unchecked")
			Command<R> c = (Command<R>) content;

			@SuppressWarnings("unchecked")
			R returnValue = (R) commandDispatcher.execute(c);
			return returnValue;

		} catch (Exception e) {
			writeError("The command dispatcher could not execute the command.",
					e, resp);
			return null;
		}

	}

	/**
	 * Walks depth-first through the interfaces, then the superclass, stopping at null, which
	 * getSuperclass returns for Object and for interfaces; an interface reached by several paths
	 * is logged once per path.
	 */
	private void debugClassNames(Class clazz) {
		if (clazz == null)
			return;
		log.trace("Class: " + clazz.getName() + "; interfaces:");
		for (Class c : clazz.getInterfaces()) {
			debugClassNames(c);
		}
		log.trace("superclass:");
		debugClassNames(clazz.getSuperclass());
	}

	/**
	 * Shorthand that reports the failure with status 400.
	 */
	private void writeError(String errorMessage, Throwable e,
			HttpServletResponse resp) throws IOException {
		writeError(errorMessage, e, 400, resp);
	}

	/**
	 * Closing the writer also closes the response output stream, and flushBuffer then commits the
	 * response with the status set here.
	 */
	private void writeError(String errorMessage, Throwable e, int statusCode,
			HttpServletResponse resp) throws IOException {
		log.error(errorMessage, e);
		resp.setStatus(statusCode);
		resp.setHeader("Content-Type", "text/html");
		Writer w = new OutputStreamWriter(resp.getOutputStream(), "UTF-8");
		w.write("<!DOCTYPE html>\n<html><head></head><body>");
		w.write("ERROR " + statusCode + "<h1>" + escapeHtml(errorMessage) + "</h1>");
		w.write("<p>" + escapeHtml(e.getMessage()) + "</p>");
		for (StackTraceElement el : e.getStackTrace()) {
			w.write(escapeHtml(el.toString()) + "<br>");
		}
		w.write("</body></html>");
		w.close();
		resp.flushBuffer();
	}

	// escapes text taken from requests and exceptions before it is put into the HTML error page
	private static String escapeHtml(String text) {
		// A null message, as from an exception built without one, renders as the text null.
		if (text == null)
			return "null";
		// Each of the five characters becomes its entity and all others are copied, so a<b"c
		// becomes a&lt;b&quot;c.
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char ch = text.charAt(i);
			switch (ch) {
			case '&':
				sb.append("&amp;");
				break;
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '"':
				sb.append("&quot;");
				break;
			case '\'':
				sb.append("&#39;");
				break;
			default:
				sb.append(ch);
			}
		}
		return sb.toString();
	}

	/**
	 * Forwards the whole request to an HttpServlet bean chosen by the beanName parameter, which
	 * then writes the response itself.
	 */
	@RequestMapping("servlets")
	public <R extends CommandReturnValue> void servlet(
			@RequestParam(value="beanName", required=true) String beanName,
			HttpServletRequest request,
			HttpServletResponse resp) throws IOException {
		try {
			// required=true makes Spring reject a missing parameter before this method runs; this
			// check covers one sent with an empty value.
			if (beanName == null || beanName.isEmpty()) {
				throw new Exception("Parameter 'beanName' may not be empty!");
			}
			HttpServlet servlet = beanService.getBean(beanName, HttpServlet.class);
			servlet.service(request, resp);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			writeError("Could not call servlet.", e, resp);
		}
	}
}
