/*
 * Serves the "login_error" view, whose model holds only the version read by ReadManifest; unlike
 * the login page it reads no request parameters.
 */
package de.ralbevia.connections.adminui.servlets;

import de.ralbevia.connections.adminui.utils.ReadManifest;

import javax.servlet.http.HttpServletRequest;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.servlet.ModelAndView;

/**
 * This is the Error controller for the LoginErrorPage.
 * 
 */
@Controller
public class LoginErrorController {

	@RequestMapping("login_error")
	public ModelAndView login(HttpServletRequest request) {
		String viewName = "login_error";
		ModelAndView modelAndView = new ModelAndView(viewName);
		
		new ReadManifest();
		String version = ReadManifest.getVersion();
		// Uses the same model key as the login page, so both views find the version under
		// "version".
		modelAndView.addObject("version", version);
		
		return modelAndView;
	}
}
