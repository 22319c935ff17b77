package de.ralbevia.connections.adminui.ui.security;

import com.ibm.ws.util.Base64;

import de.ralbevia.base.gwt.command.server.CommandDispatcherService;
import de.ralbevia.base.gwt.command.shared.Command;
import de.ralbevia.base.gwt.command.shared.CommandReturnValue;
import de.ralbevia.connections.adminui.service.PluginBeanFactory;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializable;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSON;
import net.sf.json.JSONObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.web.FilterChainProxy;
import org.springframework.security.web.SecurityFilterChain;

/**
 * This filter checks whether the current request is a REST request and if it is, it tries 
 * to authenticate the user with basic authentication against the container and executes
 * the command transported as JSON in the request content.<br>
 * All other requests are passed to the Spring filter chain.
 */
public class CATSecurityRestFilter extends FilterChainProxy {
	private static final Log log = LogFactory.getLog(CATSecurityRestFilter.class);
	private static final String restUrl = "/cat/rest";
	
	@Autowired
	private CommandDispatcherService commandDispatcher; 

	public CATSecurityRestFilter(List<SecurityFilterChain> filterChains) {
		super(filterChains);
	}

	
	/**
	 * Method implementation is a dispatcher. Depending on the URL, the request is either passed
	 * to a super Spring filter or processed separately. An incoming request for the REST API of
	 * this module is a call without login. If a basic authentication header is present, the request
	 * is executed in the context of the logged in user, who is logged out again afterwards. If REST
	 * is not requested, the request will continue with the Spring filter chain.
	 */
	@Override
	public void doFilter(ServletRequest requ, ServletResponse resp, FilterChain chain) throws IOException, ServletException {
		log.trace("entering");
        HttpServletRequest httpReq = ((HttpServletRequest)requ);
        String uri = httpReq.getRequestURI();
        log.trace("request uri: "+uri);
        if(uri.length() >= restUrl.length() && restUrl.equals(uri.substring(0, restUrl.length()))) {
        	log.trace("REST");
        	filterRest(httpReq, (HttpServletResponse)resp, chain);
        }else{
        	log.trace("SUPER");
        	try {
        		super.doFilter(requ, resp, chain);
        	}catch(IOException e) {
        		if(!CATSecurityContextPersistenceFilter.isUnathorizedSessionRequestException(e, (HttpServletResponse)resp))
					throw e;
        	}
        }
        log.trace("leaving");
	}
	
	/**
	 * Manages the process of user/password extraction, verification and execution of REST requests. If the 
	 * request has a basic authentication header, the user is logged in for this request, the command is
	 * executed if the user has the role ROLE_EXTERNAL_ACCESS and the user is logged out afterwards.
	 * Requests with another authorization type are passed to the Spring filter chain.
	 * @param requ The REST request.
	 * @param resp The response to the REST request.
	 * @param chain The filter chain.
	 * @throws IOException
	 * @throws ServletException
	 */
	private void filterRest(HttpServletRequest requ, HttpServletResponse resp, FilterChain chain) throws IOException, ServletException {
		log.trace("entering"); 
		//Authorization: Basic xyz
		String authorization = requ.getHeader("Authorization");
		if(authorization == null || authorization.isEmpty()) {
			//forward response with authorization denied.
			writeError("Please set a basic authorization header!", HttpServletResponse.SC_UNAUTHORIZED, resp);
			return;
		}
		
		int typeIndex = authorization.toLowerCase().indexOf("basic ");
		if(typeIndex == -1) {
			log.trace("Not BASIC authentication");
			super.doFilter(requ, resp, chain);
			return;
		}
		String userPasswordEncoded = authorization.substring(typeIndex+"basic ".length());
		
		byte[] decoded = Base64.decode(userPasswordEncoded);
		String userPasswordDecoded = new String(decoded);
		int index = userPasswordDecoded.indexOf(':');
		if(index == -1) {
			writeError("The username and password need to be separated by a ':' in Basic authentication.", HttpServletResponse.SC_BAD_REQUEST, resp);
			return;
		}
		String loginname = userPasswordDecoded.substring(0, index);
		String password = userPasswordDecoded.substring(index+1);
		try {
			requ.login(loginname, password);
			log.trace("User principal: "+requ.getUserPrincipal());
            log.trace("remote user: "+requ.getRemoteUser());

		}catch(Exception e) {
			if(!e.getMessage().contains("SECJ0431E")) {
				log.error(e.getMessage(), e);
				writeError("Invalid Username/password combination.", HttpServletResponse.SC_UNAUTHORIZED, resp);
				return;
			}
			log.trace("User principal before logout: "+requ.getUserPrincipal());
            log.trace("remote user before logout: "+requ.getRemoteUser());
            if(!loginname.equals(requ.getRemoteUser())){
            	requ.logout();
            	log.trace("User principal: "+requ.getUserPrincipal());
            	log.trace("remote user: "+requ.getRemoteUser());
            	requ.login(loginname, password);
            	log.trace("User principal: "+requ.getUserPrincipal());
            	log.trace("remote user: "+requ.getRemoteUser());
            }
		}
		try {
			boolean authorized = requ.isUserInRole("ROLE_EXTERNAL_ACCESS");
			if(authorized) 
				executeRest(requ.getRemoteUser(), requ, resp);
			else
				writeError("User is not authorized to execute REST Requests against CAT. Please make sure they have the role ROLE_EXTERNAL_ACCESS", HttpServletResponse.SC_FORBIDDEN, resp);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			writeError(e.getMessage(), HttpServletResponse.SC_BAD_REQUEST, resp);
			return;
		} finally {
			//logout
			requ.logout();
		}
		log.trace("leaving"); 
	}
	
	/**
	 * Reset the buffer of the response, set the statuscode to inform the user of the type of error
	 * and write the error message to the buffer. 
	 * @param message The error message to be printed.
	 * @param statuscode The statuscode to be used in the response.
	 * @param response The response used to answer the users request.
	 * @throws IOException
	 */
	private void writeError(String message, int statuscode, HttpServletResponse response) throws IOException {
		response.resetBuffer();
		response.setStatus(statuscode);
		response.getWriter().write(message);
		response.flushBuffer();
	}
	
	/**
	 * Handles the request structure and uses the command dispatcher to execute the command
	 * transported in the request. The return value is written to the given HttpServletResponse object
	 * and returned to the user. 
	 * @param username The name of the user executing the REST request.
	 * @param request The request object containing the data. The payload is a JSON object that can be deserialized
	 * to a subclass of Command.
	 * @param resp The response used for outputting the data.
	 * @throws IOException If the request can not be read or the response can not be written.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private void executeRest(String username, HttpServletRequest request, HttpServletResponse resp) throws IOException {
		log.trace("entering("+username+")");
		
		BufferedReader read = request.getReader();
		Object content;
		StringBuilder jsonCommandBuilder = new StringBuilder();
		String line = ""; 
		while((line = read.readLine()) != null) {
			jsonCommandBuilder.append(line);
		}
		
		String jsonString = jsonCommandBuilder.toString();
		String encoding = "";
		try {
			encoding = getCharsetEncoding(request);
			
			if(encoding !=null && !encoding.isEmpty()) {
				log.trace("Request is encoded '"+encoding+"'");
				jsonString = new String(jsonString.getBytes(), encoding);
			}
		}catch(UnsupportedEncodingException e) {
			writeError("Unknown encoding '"+encoding+"'. Please choose a valid one.", HttpServletResponse.SC_BAD_REQUEST, resp);
			return;
		}
		
		try {
			content = deserializeJSONObject(jsonCommandBuilder.toString());
		}catch(ClassNotFoundException e) {
			writeError("Could not find the class '"+e.getMessage()+"' that has been serialized in the request content.", HttpServletResponse.SC_BAD_REQUEST, resp);
			return;
		}catch(Throwable e) {
			writeError("Could not deserialize the class transported in the request content. Please make sure it is a JSON object and has the ___className parameter set.", HttpServletResponse.SC_BAD_REQUEST, resp);
			return;
		}
		
		
		CommandReturnValue returnValue = executeCommand(content, resp);
		if(returnValue == null) {
			//Error has been printed to response
			return;
		}else {
			try {
				if(JSONSerializable.class.isInstance(returnValue)) {
					JSONSerializer.JSON json = JSONSerializer.parseObjectToJSON(returnValue, true);
					jsonString = json.toString();
				}else {
					//fall back to old parsing -> net.sf.json
					JSON json = net.sf.json.JSONSerializer.toJSON(returnValue);
					//add the type of the return value
					if(json instanceof JSONObject)
						((JSONObject)json).element("___className", returnValue.getClass().getName());
					
					jsonString = json.toString(2);
				}
				
				log.trace("Response: "+jsonString);
				
				resp.setStatus(HttpServletResponse.SC_OK);
				resp.setHeader("Content-Type", "application/json");
				OutputStreamWriter write = new OutputStreamWriter(resp.getOutputStream(), "UTF-8");
				write.write(jsonString);
				write.close();
			}catch(Exception e) {
				log.error(e.getMessage(), e);
				writeError("Could not write the CommandReturnValue back to the output stream.", HttpServletResponse.SC_INTERNAL_SERVER_ERROR, resp);
				return;
			}
		}
		
		log.trace("leaving");
	}
	
	/**
	 * Extracts the information about the encoding used to send the request.
	 * @param request The request to process. The encoding should be stated in the content-type header.
	 * @return The character set encoding of the send data or null if no encoding found in the header.
	 */
	private String getCharsetEncoding(HttpServletRequest request) {
		log.trace("entering");
		try {
			String contentType = request.getHeader("Content-Type");
			if(contentType == null) contentType = request.getHeader("content-type");
			
			if(contentType != null) {
				String[] split = contentType.split(";");
				for(String s : split)
				{
					s = s.trim();
					String[] pair = s.split("=");
					if(pair.length == 2 && "charset".equals(pair[0].toLowerCase().trim())){
						return pair[1].trim();
					}
				}
			}
			log.trace("No encoding found in content-type header '"+contentType+"'");
			return null;
		}catch(Exception e){
			log.error(e.getMessage(), e);
			return null;
		}
	}
	
	/**
	 * Executes a command. If the given object is not a CAT command or the command dispatcher 
	 * cannot execute the command, a null return value indicates an error. The given response
	 * is set to an appropriate status code and status message. 
	 * @param content The object to be executed as a command.
	 * @param resp The response to be used for the status code and message whenever an error occours.
	 * @return if not null, the return value of the executed command.
	 * @throws IOException if the error message cannot be written to the response.
	 */
	private <R extends CommandReturnValue> R executeCommand(Object content, HttpServletResponse resp) throws IOException {
		try {
			if(content == null)
				throw new NullPointerException("The deserialized object is null.");
			if(!(content instanceof Command)) {
				debugClassNames(content.getClass());
				
				throw new ClassCastException(content.getClass()+" is not an instance of "+Command.class);
			}
		}catch(Exception e) {
			log.error(e.getMessage(), e);
			writeError("The request content cannot be parsed to a CAT command.", HttpServletResponse.SC_BAD_REQUEST, resp);
			return null;
		}
		try {
			@SuppressWarnings({ "rawtypes", "unchecked" })
			Command c = (Command) content;
			@SuppressWarnings("unchecked")
			R returnValue = (R) commandDispatcher.execute(c);
			return returnValue;
		}catch(Exception e) {
			log.error(e.getMessage(), e);
			writeError("The command dispatcher could not execute the command: "+e.getMessage(), HttpServletResponse.SC_INTERNAL_SERVER_ERROR, resp);
			return null;
		}
	}
	
	/**
	 * Logs a trace message for the given class, its interfaces and its superclasses.
	 * @param clazz The class to debug.
	 */
	@SuppressWarnings("rawtypes")
	private void debugClassNames(Class clazz) {
		if(clazz == null)
			return;
		log.trace("Class: "+clazz.getName()+"; interfaces:");
		for(Class c : clazz.getInterfaces()) {
			debugClassNames(c);			
		}
		log.trace("superclass:");
		debugClassNames(clazz.getSuperclass());
	}
	
	/**
	 * Executes the deserialization of an object stored as JSON in a string. The JSON object
	 * has to contain a key '___className' naming the class to instantiate. If the class
	 * is not found a {@link ClassNotFoundException} is raised, if it does not implement the
	 * interface {@link JSONSerializable} an {@link InstantiationException} is raised. 
	 * @param jsonCommand The string containing a complete JSON object.
	 * @return The class instance if available.
	 * @throws ClassNotFoundException If the class is not found or there is no such key.
	 * @throws InstantiationException If the class is not JSONSerializable or no instance can be created.
	 * @throws IllegalAccessException If the class is found, but there is no access rights.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private Object deserializeJSONObject(String jsonCommand) throws ClassNotFoundException, InstantiationException, IllegalAccessException {
		log.trace("entering("+jsonCommand+")");
		JSONSerializer.JSONObject object = JSONSerializer.parseStringToJSON(jsonCommand);
		String className = object.getProperty("___className").getString();
		if(className == null)
			throw new ClassNotFoundException("The JSON object does not contain a key '___className'");
		Object instance = null;
		try {
			//regular class?
			Class clazz = Class.forName(className, false, CATSecurityRestFilter.class.getClassLoader());
			instance = instantiateSerializable(clazz);
		}catch(ClassNotFoundException e) {
			//probably a plugin class
			HashMap<String, ClassLoader> classLoaders = PluginBeanFactory.getPluginClassloaders();
			for(ClassLoader c : classLoaders.values()) {
				try {
					Class clazz = c.loadClass(className);
					instance = instantiateSerializable(clazz);
				}catch(ClassNotFoundException e1) {
					//continue
				}
			}
		}
		
		if(instance == null)
			throw new ClassNotFoundException("Class "+className+" is neither a regular class nor a plugin class.");
		
		if(!JSONSerializable.class.isInstance(instance))
			throw new InstantiationException("Class "+className+" is not JSONSerializable.");
		
		((JSONSerializable)instance).initializeFromJson(object);
		
		return instance;
	}
	
	/**
	 * Creates an instance of the given class if it implements {@link JSONSerializable}.
	 * @param clazz The class to instantiate.
	 * @return The new instance.
	 * @throws InstantiationException If the class is not JSONSerializable or no instance can be created.
	 * @throws IllegalAccessException If there is no access to the constructor.
	 */
	@SuppressWarnings("rawtypes")
	private Object instantiateSerializable(Class clazz) throws InstantiationException, IllegalAccessException {
		if(!JSONSerializable.class.isAssignableFrom(clazz))
			throw new InstantiationException("Class "+clazz.getName()+" is not JSONSerializable.");
		return clazz.newInstance();
	}
}
