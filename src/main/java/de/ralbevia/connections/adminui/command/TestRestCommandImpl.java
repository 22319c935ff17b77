/*
 * Forwards an HTTP request described by the command, with its method, URL, headers and body,
 * through the REST service that the factory creates for Blogs. It returns the status code, the
 * response headers and the body as a string. Any failure, including an unsupported method, reaches
 * the caller as a SharedException carrying the message.
 */
package de.ralbevia.connections.adminui.command;

import de.ralbevia.base.gwt.command.shared.Procedure;
import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.connectionsmodel.service.ProfilesModelService;
import de.ralbevia.connections.adminui.service.rest.RestService;
import de.ralbevia.connections.adminui.service.rest.RestServiceFactory;
import de.ralbevia.connections.adminui.shared.command.TestRestCommand;
import de.ralbevia.connections.adminui.shared.command.TestRestCommandReturnValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class TestRestCommandImpl implements Procedure<TestRestCommand, TestRestCommandReturnValue> {

	private Log log = LogFactory.getLog(getClass());

    @Autowired
    @Qualifier("profilesModelService")
    private ProfilesModelService profilesModelService;

    @Autowired
    @Qualifier("restServiceFactory")
    private RestServiceFactory rsf;

    /**
     * Reassigned on every execute call; because the bean is prototype-scoped, each container
     * lookup gets its own instance.
     */
    private RestService rest;

	@Override
	public TestRestCommandReturnValue execute(TestRestCommand command) throws SharedException {
        TestRestCommandReturnValue ret = new TestRestCommandReturnValue();
        try {
            log.trace("entering");

            // Every request goes through the Blogs REST service, whatever URL the command carries.
            rest = rsf.createBlogsRestService();

            List<String[]> headers = new ArrayList<>();
            // The command's header map is flattened into name/value pairs, the form the REST
            // service expects.
            for (String header : command.getHeaders().keySet()) {
                headers.add(new String[]{header, command.getHeaders().get(header)});
            }
            RestService.HttpRESTResponse response = null;
            if ("GET".equals(command.getMethod())) {
                response = rest.get(command.getUrl(), headers, RestService.HttpRESTResponse.RETURN_IN_STRING);
            } else if ("POST".equals(command.getMethod())) {
                response = rest.post(command.getUrl(), headers, command.getBody(), RestService.HttpRESTResponse.RETURN_IN_STRING);
            } else if ("PUT".equals(command.getMethod())) {
                response = rest.put(command.getUrl(), headers, command.getBody(), RestService.HttpRESTResponse.RETURN_IN_STRING);
            } else if ("DELETE".equals(command.getMethod())) {
                // DELETE passes only the URL; the command's headers and body are not sent.
                response = rest.delete(command.getUrl());
            } else {
                throw new Exception("Unknown method '" + command.getMethod()+"'");
            }

            ret.setStatusCode(response.getStatus());

            // Multi-valued response headers are reduced to their first value, and a null or empty
            // list becomes an empty string.
            HashMap<String, String> respHeaders = new HashMap<>(response.getHeaders().size());
            for (String key : response.getHeaders().keySet()) {
                List<String> respHeader = response.getHeaders().get(key);
                respHeaders.put(key,(respHeader != null && !respHeader.isEmpty()) ? respHeader.get(0) : "");
            }
            ret.setHeaders(respHeaders);
            ret.setResponseBody(response.getStringResponse());

            log.trace("leaving");
            return ret;
        } catch (Exception e) {
            log.error("Could not execute request: "+e.getMessage(), e);
			// Wraps every failure, including the unknown-method exception above, so the client
			// always sees the "Could not execute request:" prefix.
			throw new SharedException ("", "Could not execute request: " + e.getMessage()); 
        }
	}

}
