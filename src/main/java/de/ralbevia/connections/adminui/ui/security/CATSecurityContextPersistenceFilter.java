package de.ralbevia.connections.adminui.ui.security;

import de.ralbevia.connections.adminui.servlets.PluginController;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.security.web.context.SecurityContextPersistenceFilter;

/**
 * Extension of the {@link SecurityContextPersistenceFilter} which redirects non-https requests to https,
 * applies the configured session timeout to existing sessions and handles exceptions raised while
 * loading the requested session (SESN0008E) by dropping the session and LTPA cookies and answering
 * with the login error page.
 * 
 * @see SecurityContextPersistenceFilter
 */
@SuppressWarnings("deprecation")
public class CATSecurityContextPersistenceFilter extends SecurityContextPersistenceFilter {
	
	private final int SESSION_TIMEOUT;

	private static final Log log = LogFactory.getLog(CATSecurityContextPersistenceFilter.class);
	
	static final String FILTER_APPLIED = "__spring_security_scpf_applied";
	
	/**
	 * Constructor stores the session timeout which is applied to existing sessions.
	 * @param sessionTimeoutInSeconds The time a session is invalidated when it is not used.
	 */
	public CATSecurityContextPersistenceFilter(int sessionTimeoutInSeconds) {
		super();
		SESSION_TIMEOUT = sessionTimeoutInSeconds;
	}

	@Override
	public void doFilter(ServletRequest req, ServletResponse res, FilterChain chain) throws IOException, ServletException {
		try {
			log.trace("entering");
			HttpServletRequest request = (HttpServletRequest) req; 
			String protocol = request.getScheme();
			if (!"https".equals(protocol.toLowerCase())) {
				log.error("ERROR: Protocol was '" + protocol + "' instead of 'https'.");
				String url = request.getRequestURL().toString();
				if (request.getQueryString() != null) {
					url += "?" + request.getQueryString();
				}
				url = url.replaceFirst(protocol, "https");
				((HttpServletResponse) res).sendRedirect(url);
				return;
			}
			
			HttpSession session = request.getSession(false); 
			if (session != null) {
				session.setMaxInactiveInterval(SESSION_TIMEOUT);
			}
			log.trace("super.filter");
			super.doFilter(req, res, chain);
			log.trace("leaving");
		} catch (Exception e) {
			log.error(e);
			boolean sessionCreated = false;
			try {
				((HttpServletRequest) req).getSession(true);
				sessionCreated = true;
			} catch (Exception e1) {
				log.error(e1);
				HttpServletResponse resp = (HttpServletResponse) res;
				if(!isUnathorizedSessionRequestException(e1, resp)) {
					resp.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
					PrintWriter write = resp.getWriter();
					write.write("Unexpected exception.");
					log.error(e.getMessage(), e);
				}
			}
			log.trace("leaving");
			if (sessionCreated) {
				throw new ServletException(e);
			}
		}
	}

	@SuppressWarnings("deprecation")
	public static boolean isUnathorizedSessionRequestException(Exception e, HttpServletResponse resp) {
		log.trace("entering"); 
		if(e.getMessage() != null && e.getMessage().contains("SESN0008E")) {
			//we could not load the requested session from the context
			try {
				//return the login error page with the 500 error.
				//drop all jsession and ltpa cookies
				Cookie jsession = new Cookie("JSESSIONID", "");
				jsession.setPath("/");
				jsession.setMaxAge(0);
				resp.addCookie(jsession);
				Cookie ltpatoken2 = new Cookie("LtpaToken2", "");
				ltpatoken2.setPath("/");
				ltpatoken2.setMaxAge(0);
				resp.addCookie(ltpatoken2);
				Cookie ltpatoken = new Cookie("LtpaToken", "");
				ltpatoken.setPath("/");
				ltpatoken.setMaxAge(0);
				resp.addCookie(ltpatoken);
				
				resp.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
				resp.setContentType("text/html; charset=ISO-8859-1");
				
				File htmlResponseFile = new File(PluginController.getWebappDirectoryPath(), "WEB-INF/views/login_500.jsp");
				FileInputStream fis = new FileInputStream(htmlResponseFile);
				try {
					OutputStream out = resp.getOutputStream();
					int i = 0;
					byte[] buff = new byte[4096];
					while(i!=-1) {
						i = fis.read(buff);
						if(i>-1) out.write(buff, 0, i);
					}
					out.close();
				} finally {
					fis.close();
				}
				//End send back form
			} catch (Exception e1) {
				log.error(e1.getMessage(), e1);
				resp.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			}
			return true;
		}
		log.trace("leaving"); 
		return false;
	}
	
}
