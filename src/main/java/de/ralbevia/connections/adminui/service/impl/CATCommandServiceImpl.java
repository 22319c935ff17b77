/*
 * Exposes command execution to GWT clients as a Spring controller mapped to /commandService. The
 * request handler passes each request to the inherited doPost, which ends in processCall.
 * processCall decodes the RPC payload against this class, invokes the requested method on this
 * instance, and encodes the result. In practice that method is execute, which forwards the command
 * to the injected CommandDispatcherService. Failures are reported to the client in two ways: an
 * encoded RPC failure response, or a SharedException.
 */
package de.ralbevia.connections.adminui.service.impl;

import com.google.gwt.user.client.rpc.SerializationException;
import com.google.gwt.user.server.rpc.RPCRequest;
import com.google.gwt.user.server.rpc.RemoteServiceServlet;

import de.ralbevia.base.gwt.command.server.CommandDispatcherService;
import de.ralbevia.base.gwt.command.shared.Command;
import de.ralbevia.base.gwt.command.shared.CommandReturnValue;
import de.ralbevia.base.gwt.command.shared.CommandService;
import de.ralbevia.base.gwt.command.shared.SharedException;
import com.google.gwt.user.server.rpc.RPC;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.context.ServletContextAware;
import org.springframework.web.servlet.ModelAndView;

@Controller
public class CATCommandServiceImpl extends RemoteServiceServlet implements ServletContextAware, CommandService {

	private static final long serialVersionUID = -1165086035687785903L;

	private ServletContext servletContext;
	private CommandDispatcherService dispatcher;

	private static final Log log = LogFactory.getLog(CATCommandServiceImpl.class);

	@Autowired
	public CATCommandServiceImpl(CommandDispatcherService dispatcher) {
		super();
		this.dispatcher = dispatcher;
	}

	/**
	 * @return the servletContext
	 */
	public ServletContext getServletContext() {
		// Returns the context Spring supplied through setServletContext, not one taken from a
		// servlet config, so it stays null until that setter has run.
		return servletContext;
	}

	/**
	 * Decoding and encoding go through RPC against this class. Any exception, including a
	 * decode failure, becomes an encoded failure response instead of propagating.
	 */
	public String processCall(String payload) throws SerializationException {
		String result = "";
		try {
			// Passing this as the serialization policy provider lets GWT resolve the client's
			// serialization policy through the servlet's own lookup.
			RPCRequest request = RPC.decodeRequest(payload, this.getClass(), this);
			result = RPC.invokeAndEncodeResponse(this, request.getMethod(), request.getParameters(),
					request.getSerializationPolicy());
		}
		catch (Exception e) {
			// With a null method, GWT encodes the exception without matching it against declared
			// exceptions and uses its default serialization policy.
			result = RPC.encodeResponseForFailure(null, e);
		}
		return result;
	}

	@SuppressWarnings("unchecked")
	public <P extends Command<R>, R extends CommandReturnValue> R execute(final P procedure) throws SharedException {
		try {
			// The cast is unchecked; a dispatcher result of another type fails only when the
			// caller uses it as R.
			return (R) dispatcher.execute(procedure);
		}
		catch (Exception e) {
			// A SharedException is rethrown unchanged so the client receives the original error,
			// while any other exception is logged here and then wrapped.
			if (e instanceof SharedException)
				throw (SharedException) e;
			log.error(e.getMessage(), e);
			throw new SharedException("", "Unexpected exception in the command dispatcher: " + e.getMessage());
		}
	}

	/**
	 * @param servletContext the servletContext to set
	 */
	public void setServletContext(ServletContext servletContext) {
		this.servletContext = servletContext;
	}

	@RequestMapping("/commandService")
	public ModelAndView handleRpcRequest(HttpServletRequest request, HttpServletResponse response) throws Exception {
		// doPost reads the request body, calls processCall and writes the response itself;
		// returning null tells Spring MVC that the response is already complete.
		doPost(request, response);
		return null;
	}

}
