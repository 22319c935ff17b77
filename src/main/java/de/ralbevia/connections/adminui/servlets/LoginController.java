/*
 * Builds the "login" view for the login page. The model carries the version read by ReadManifest,
 * the optional login error code passed through as given (null when absent), and a logout flag.
 */
package de.ralbevia.connections.adminui.servlets;

import de.ralbevia.connections.adminui.utils.ReadManifest;

import javax.servlet.http.HttpServletRequest;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.servlet.ModelAndView;

/**
 * This is the login controller for the LoginPage.
 * 
 */
@Controller
public class LoginController {

	@RequestMapping("login")
	public ModelAndView login(HttpServletRequest request,
			@RequestParam(value="login_error", required=false) Integer loginError,
			@RequestParam(value="logout", required=false) Boolean logout
			) {
		String viewName = "login";
		ModelAndView modelAndView = new ModelAndView(viewName);

		String version = ReadManifest.getVersion();
		modelAndView.addObject("version", version);
		
		modelAndView.addObject("login_error",loginError);
		// The view always gets a logout value: a missing request parameter becomes false, so the
		// page never sees null here.
		if (logout != null)
			modelAndView.addObject("logout",logout);
		else
			modelAndView.addObject("logout",false);
		return modelAndView;
	}

}
