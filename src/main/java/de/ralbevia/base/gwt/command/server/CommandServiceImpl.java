/*
 * Serves GWT RPC calls through a Spring MVC controller. A request to /commandService goes to the
 * inherited doPost, which passes the payload to processCall. processCall decodes it and invokes
 * execute on this instance, and execute forwards the command to the injected dispatcher. Spring
 * creates one instance per HTTP session and injects the servlet context instead of the servlet's
 * own configuration.
 */
package de.ralbevia.base.gwt.command.server;

import com.google.gwt.user.client.rpc.IncompatibleRemoteServiceException;
import com.google.gwt.user.client.rpc.SerializationException;
import com.google.gwt.user.server.rpc.RPC;
import com.google.gwt.user.server.rpc.RPCRequest;
import com.google.gwt.user.server.rpc.RemoteServiceServlet;

import de.ralbevia.base.gwt.command.shared.Command;
import de.ralbevia.base.gwt.command.shared.CommandReturnValue;
import de.ralbevia.base.gwt.command.shared.CommandService;
import de.ralbevia.base.gwt.command.shared.SharedException;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.context.ServletContextAware;
import org.springframework.web.servlet.ModelAndView;

@Controller
@Scope("session")
public class CommandServiceImpl extends RemoteServiceServlet implements
		ServletContextAware, CommandService {

	private static final long serialVersionUID = -1165086035687785903L;

	private ServletContext servletContext;

	private CommandDispatcherService dispatcher;

	@Autowired
	public CommandServiceImpl(CommandDispatcherService dispatcher) {
		super();
		this.dispatcher = dispatcher;
	}

	@Override
	public ServletContext getServletContext() {
		return servletContext;
	}

	/** Decodes the RPC request against this class and invokes it on this instance. */
	public String processCall( String payload ) throws SerializationException {
		String result = "";
		// Decoding against this class limits calls to methods of the RPC interfaces it implements,
		// such as CommandService's execute.
		RPCRequest request = RPC.decodeRequest(payload, this.getClass());

		try {
			result = RPC.invokeAndEncodeResponse( this, request.getMethod(), request.getParameters() );
		} catch (IncompatibleRemoteServiceException exception ) {
			// An IncompatibleRemoteServiceException raised while invoking is encoded as a failure
			// response for the client. A SerializationException is not caught here and propagates.
			result = RPC.encodeResponseForFailure(null, exception);
		}

		return result;
	}

	@Override
	public <P extends Command<R>, R extends CommandReturnValue> R execute(P procedure)
			throws SharedException {

		return dispatcher.execute( procedure );
	}

	@Override
	public void setServletContext(ServletContext servletContext) {
		this.servletContext = servletContext;
	}

	@RequestMapping("/commandService")
	public ModelAndView handleRpcRequest
	( final HttpServletRequest  request
	, final HttpServletResponse response
	) throws Exception
	{
		// doPost reads the request payload, calls processCall and writes the encoded result to the
		// response.
		doPost( request, response );
		// the response is already written, so no view is returned
		return null;
	}

}
