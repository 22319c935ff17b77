package de.ralbevia.connections.adminui.ui.security;

import java.io.IOException;
import java.util.HashMap;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.springframework.security.authentication.AuthenticationTrustResolver;
import org.springframework.security.authentication.AuthenticationTrustResolverImpl;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.web.DefaultRedirectStrategy;
import org.springframework.security.web.RedirectStrategy;
import org.springframework.security.web.authentication.AuthenticationFailureHandler;
import org.springframework.security.web.authentication.SimpleUrlAuthenticationFailureHandler;
import org.springframework.security.web.authentication.session.SessionAuthenticationException;
import org.springframework.security.web.authentication.session.SessionAuthenticationStrategy;
import org.springframework.security.web.authentication.session.SessionFixationProtectionStrategy;
import org.springframework.security.web.context.SecurityContextRepository;
import org.springframework.util.Assert;
import org.springframework.web.filter.GenericFilterBean;

/**
 * This filter adds sessionManagement to the spring filter chain.
 * It remembers the session and authentication of each principal and restores the
 * authentication for a known session after a timeout.
 */
public class CatSessionManagementFilter extends GenericFilterBean{

	static final String FILTER_APPLIED = "__spring_security_session_mgmt_filter_applied";
	private final SecurityContextRepository securityContextRepository;
	private SessionAuthenticationStrategy sessionStrategy = new SessionFixationProtectionStrategy();
	private AuthenticationTrustResolver authenticationTrustResolver = new AuthenticationTrustResolverImpl();
	private String invalidSessionUrl;
	private AuthenticationFailureHandler failureHandler = new SimpleUrlAuthenticationFailureHandler();
	private RedirectStrategy redirectStrategy = new DefaultRedirectStrategy();
	private final long SESSION_TIMEOUT;
	private static HashMap<String, String> principalToSessionIdMapping = new HashMap<String, String>();
	private static HashMap<String, Authentication> principalToAuthenticationMapping = new HashMap<String, Authentication>();
	private static HashMap<String, String> principalToLtpaTokenMapping = new HashMap<String, String>();
	/**
	 * @param securityContextRepository
	 * the SecurityContextRepository which is currently used by the applications HttpSecurity object.
	 * @param invalidSessionUrl
	 * The page where the redirect should happen.
	 * @param sessionTimeoutInSeconds
	 * The timeout of the session in seconds.
	 * 
	 */
	public CatSessionManagementFilter(SecurityContextRepository securityContextRepository, String invalidSessionUrl, int sessionTimeoutInSeconds) {
		this.SESSION_TIMEOUT = (long)sessionTimeoutInSeconds*1000l;
		this.securityContextRepository = securityContextRepository;
		setInvalidSessionUrl(invalidSessionUrl);
	}
	
	
	@Override
	public void doFilter(ServletRequest req, ServletResponse res, FilterChain chain) throws IOException, ServletException {

		HttpServletRequest request = (HttpServletRequest) req;
		HttpServletResponse response = (HttpServletResponse) res;

		if (request.getAttribute(FILTER_APPLIED) != null) {
			// ensure that filter is only applied once per request
			logger.trace("Filter has already been applied.");
			chain.doFilter(request, response);
			return;
		}
		
		request.setAttribute(FILTER_APPLIED, Boolean.TRUE);

		// First check: Is this session for an already logged in (known) user available?
		String principal = request.getUserPrincipal()+"";
		logger.trace("Principal: "+principal);
		logger.trace("Authenticate type: " + request.getAuthType());
		logger.trace("Remote user: " + request.getRemoteUser());
		
		logger.trace("Requested Session ID: " + request.getRequestedSessionId());
		HttpSession currentSession = request.getSession(false);
		logger.trace("request sesion ID: " + (currentSession == null ? null : currentSession.getId()));
		
		request.getCookies();

		String savedSessionId;
		synchronized (CatSessionManagementFilter.class) {
			savedSessionId = principalToSessionIdMapping.get(principal);
		}
		if(savedSessionId != null && savedSessionId.equals(request.getRequestedSessionId())){
			logger.trace("User " + principal + " requests already started session " + request.getRequestedSessionId());
		}else{
			logger.trace("User " + principal + " has saved session " + savedSessionId + " for request " + request.getRequestedSessionId());
		}
		if (!securityContextRepository.containsContext(request)) {
			
			Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
			logger.trace("Authentication: "+authentication);
			
			if (authentication != null && !authenticationTrustResolver.isAnonymous(authentication)) {
				// The user has been authenticated during the current request, so
				// call the session strategy
				try {
					sessionStrategy.onAuthentication(authentication, request, response);
				} catch (SessionAuthenticationException e) {
					logger.error(
							"SessionAuthenticationStrategy rejected the authentication object",
							e);
					SecurityContextHolder.clearContext();
					failureHandler.onAuthenticationFailure(request, response, e);

					return;
				}

				// Eagerly save the security context to make it available for
				// any
				// possible re-entrant requests which may occur before the
				// current
				// request completes.
				securityContextRepository.saveContext(SecurityContextHolder.getContext(), request, response);
				
				//new session id
				String newSessionId = request.getSession(false).getId();
				synchronized (CatSessionManagementFilter.class) {
					//save new session id
					principalToSessionIdMapping.put(principal, newSessionId);
					
					//save new security context
					principalToAuthenticationMapping.put(principal, SecurityContextHolder.getContext().getAuthentication());
				}
				
				logger.trace("User " + principal + " has new session " + newSessionId);
				
			} else {
				// No security context or authentication present. Check for a session
				// timeout
				HttpSession session = request.getSession(false);
				
				if (request.getRequestedSessionId() == null) {
					logger.trace("Requested session is null.");
				} else if (session != null && System.currentTimeMillis()-session.getLastAccessedTime() <= SESSION_TIMEOUT) {
					// This session is valid, but there isn't any authentication
					// information
					logger.trace("The requested session is valid, but there is no authentication in the context.");
				} else {
					// We have a session timeout: Let's check if this is a known
					// session and restore its authentication if that is the case.
					logger.trace("Session is null or timeout. Null? " + (session == null));
					if(!isKnownSession(principal, request.getRequestedSessionId())){
						if (invalidSessionUrl != null) {
							logger.trace("Starting new session (if required) and redirecting to '"
									+ invalidSessionUrl +"'");
							request.getSession();
							redirectStrategy.sendRedirect(request, response,invalidSessionUrl);
							return;
						} else {
							logger.trace("The invalid session url is null.");
						}
					}else{
						logger.trace("Known session for the user. Continue as usual.");
					}
				}
			}
		}else{
			Authentication auth = SecurityContextHolder.getContext().getAuthentication();
			synchronized (CatSessionManagementFilter.class) {
				principalToAuthenticationMapping.put(principal, auth);
				principalToSessionIdMapping.put(principal, request.getRequestedSessionId());
			}
			logger.trace("SecurityContextHolder contains context w/ auth " + auth + ".");
		}
		
		

		chain.doFilter(request, response);
	}

	/**
	 * This question checks whether the given session for a given user is known.
	 * If so, the saved authentication of the user is set back to the security context.
	 * @param principal The name of the user principal.
	 * @param requestedSessionId The session id requested by the user.
	 * @return true if the session is known and the old authentication has been restored.
	 */
	private boolean isKnownSession(String principal, String requestedSessionId) {
		logger.trace("entering("+principal + "," + requestedSessionId+")");
		if(principal == null || requestedSessionId == null)
			return false;
		
		String existingSession;
		synchronized (CatSessionManagementFilter.class) {
			existingSession = principalToSessionIdMapping.get(principal);
		}
		if(existingSession == null){
			logger.trace("No session saved for " + principal);
			return false;
		}else if(!existingSession.equals(requestedSessionId)) {
			logger.trace("Different session saved: "+existingSession);
			return false;
		}
		
		// Before doing anything, make sure we actually have an old Authentication object saved.
		Authentication oldAuthentication;
		synchronized (CatSessionManagementFilter.class) {
			oldAuthentication = principalToAuthenticationMapping.get(principal);
		}
		if(oldAuthentication == null){
			logger.trace("Don't have old authentication saved for " + principal);
			return false;
		}
		
		// Set the old authentication back to the SecurityContextHolder
		SecurityContextHolder.getContext().setAuthentication(oldAuthentication);
		logger.trace("Set old authentication");
		return true;
	}
	
	/**
	 * Sets the strategy which will be invoked when a user has been authenticated
	 * during the current request.
	 * @param sessionStrategy
	 * the SessionAuthenticationStrategy used
	 */
	public void setSessionAuthenticationStrategy(
			SessionAuthenticationStrategy sessionStrategy) {
		Assert.notNull(sessionStrategy,
				"authenticatedSessionStratedy must not be null");
		this.sessionStrategy = sessionStrategy;
	}

	/**
	 * Sets the URL to which the user will be redirected if an invalid session
	 * is detected. The default is null, in which case no redirection will be done.
	 * @param invalidSessionUrl
	 * the invalidSessionUrl and can be null
	 */
	public void setInvalidSessionUrl(String invalidSessionUrl) {
		this.invalidSessionUrl = invalidSessionUrl;
	}
	
	/**
	 * Sets the {@link AuthenticationFailureHandler} to be used when the 
	 * {@link SessionAuthenticationStrategy} throws an exception. Default is a 
	 * {@link SimpleUrlAuthenticationFailureHandler}.
	 * @param failureHandler cannot be null
	 */
	public void setAuthenticationFailureHandler(AuthenticationFailureHandler failureHandler) {
		Assert.notNull(failureHandler, "failureHandler cannot be null");
		this.failureHandler = failureHandler;
	}
	
	/**
	 * @param redirectStrategy
	 * The strategy used to redirect to the invalid session URL.
	 */
	public void setRedirectStrategy(RedirectStrategy redirectStrategy) {
		this.redirectStrategy = redirectStrategy;
	}

}
