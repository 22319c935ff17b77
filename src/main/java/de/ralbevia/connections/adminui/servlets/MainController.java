package de.ralbevia.connections.adminui.servlets;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.context.ServletContextAware;
import org.springframework.web.servlet.ModelAndView;

/**
 * Takes care of the initial startup of the Web Application as well as redirecting the
 * user if there is no session.
 *
 */
@Controller
public class MainController implements ServletContextAware {

	private Log log = LogFactory.getLog(this.getClass());

	private static final String CAT_APPLICATION_CSS = "application.css";

	/**
	 * Set by setServletContext to the webapp's real path; stays empty until then.
	 */
	private String webappDirectory = "";

	/**
	 * This is the starting point after logging in or when surfing to {connections}/cat
	 *
	 * @param request the http servlet request
	 * @return the application view, or null after a redirect
	 * @throws IOException
	 */
	@RequestMapping(value={"cat",""})
	public ModelAndView app(
			HttpServletRequest request,
			HttpServletResponse resp,
			@RequestParam(value="firebug", required = false) Boolean firebug,
			@RequestParam(value = "username", required = false) String theusername,
			@RequestParam(value = "logging", required = false) Boolean logging
	) throws IOException {
		log.trace("entering(" + firebug + ", " + theusername + ", " + logging + ")");

		// Without a session the user is redirected to the logout, which leads back to the login page
		HttpSession session = request.getSession(false);
		if (session != null) {
			log.trace("new session? " + session.isNew());
			ModelAndView modelAndView = new ModelAndView("applicationView");
			// Assumes an authentication is present whenever a session exists.
			String userName = SecurityContextHolder.getContext().getAuthentication().getName();
			modelAndView.addObject("username", userName);
			if (firebug == null) { // need to be this way because otherwise we won't find out if the url parameter was set at all
				modelAndView.addObject("firebug", Boolean.FALSE);
			} else {
				modelAndView.addObject("firebug", firebug);
			}
			if (logging == null) {
				modelAndView.addObject("logging", Boolean.FALSE);
			} else {
				modelAndView.addObject("logging", logging);
			}

			// Null when the webapp directory is unreadable, and the view then receives null.
			List<String> cssUrls = this.getCssUrls();
			modelAndView.addObject("plugincssurls", cssUrls);

			log.trace("return " + modelAndView);
			return modelAndView;
		} else {
			// The path is absolute from the server root, so it assumes deployment under /cat.
			resp.sendRedirect("/cat/app/ibm_security_logout?logout=Logout&logoutExitPage=/cat/app/login.jsp");
			log.trace("return redirect");
			// Null tells Spring the response is already handled and no view is rendered.
			return null;
		} 

	}

	// **************************************************************************
	// *** Private or internal methods ******************************************
	// **************************************************************************

	/**
	 * Looks through the web directory css folder. Each filename which contains .css gets returned in the List,
	 * except the CAT_APPLICATION_CSS file.
	 *
	 * @return the List containing the paths to the css files, relative like ../css/bootstrap.min.css, or null if the webapp directory cannot be read.
	 */
	private List<String> getCssUrls() {
		File webappDir = new File(this.webappDirectory);
		if (!webappDir.canRead()) {
			log.error("Cannot read the webapp directory!");
			return null;
		}

		// check the css directory, search for other css files and add them to the list
		String[] cssFilenames = new File(this.webappDirectory, "css").list();
		List<String> ret = new ArrayList<>();
		// list() returns null when css is missing or not a directory. An empty list is returned
		// then, not null.
		if (cssFilenames == null)
			return ret;
		for (String filename : cssFilenames) {
			// Matches by contains, not suffix, so "x.css.map" is included too. Example:
			// "bootstrap.min.css" gives "../css/bootstrap.min.css".
			if (filename.contains(".css") && !filename.equals(CAT_APPLICATION_CSS))
				ret.add("../css/" + filename);
		}
		return ret;
	}
	
	@RequestMapping("/noAccess")
	public ModelAndView noAccess() {
		return new ModelAndView("redirectToApplication", "pageId", "start");
	}
	
	@Override
	public void setServletContext(ServletContext servletContext) {
		this.webappDirectory = servletContext.getRealPath("");
	}
	
	@RequestMapping("auth")
	public void auth(
			HttpServletRequest request,
			HttpServletResponse response
		) {
	

		// Writes a JSON array with one {"role": ...} per authority followed by the user entry
		// last, e.g. [{"role":"admin"},{"loggedIn":"jdoe"}].
		JSONArray jsonArray = new JSONArray();
		
		//Authorities/Rollen eines Benutzers
		for (GrantedAuthority grantedAuthority : SecurityContextHolder.getContext().getAuthentication().getAuthorities()) {
			JSONObject jsonObject = new JSONObject();
			jsonObject.accumulate("role", grantedAuthority.getAuthority());
			jsonArray.add(jsonObject);
			}
		
		String loggedInUser = SecurityContextHolder.getContext().getAuthentication().getName();
		JSONObject jsonObjectUser = new JSONObject();
		jsonObjectUser.accumulate("loggedIn", loggedInUser);
		jsonArray.add(jsonObjectUser);
		
		try {
			log.trace("loggedIn user: " + jsonArray.toString());
			response.getWriter().append(jsonArray.toString());
		} catch (IOException e) {
			// A write failure is only printed, and the response stays empty.
			e.printStackTrace();
		}
	}

}
