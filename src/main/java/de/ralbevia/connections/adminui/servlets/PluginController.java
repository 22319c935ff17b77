/*
 * Starts plugin initialization once, right after Spring builds this singleton bean, and passes it
 * the webapp's real filesystem path. The container supplies that path through ServletContextAware.
 * It is kept in a static field so other classes can read it through getWebappDirectoryPath without
 * holding this controller.
 */
package de.ralbevia.connections.adminui.servlets;

import de.ralbevia.connections.adminui.impl.InitServiceImpl;

import javax.annotation.PostConstruct;
import javax.servlet.ServletContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;
import org.springframework.web.context.ServletContextAware;

/**
 * Starts the plugin initialization and keeps the webapp directory path.
 *
 */
@Controller
@Scope("singleton")
public class PluginController implements ServletContextAware {

	private static final Log log = LogFactory.getLog(PluginController.class);

	@Autowired
	private InitServiceImpl initService;

	private static String webappDirectoryPath;

	/**
	 * Checks the installed plugins by starting the plugin initialization for the webapp directory.
	 */
	@PostConstruct
	public void postConstruct() {
		log.info("Check installed plugins...");
		try {
			// Needs setServletContext to have run first; otherwise the path passed on is still
			// null.
			this.initService.startPluginInitialization(PluginController.webappDirectoryPath);
		} catch (Exception e) {
			// Any failure is logged and swallowed, so the application still starts without the
			// plugins.
			log.error("Could not import the plugins.", e);
		}
	}

	@Override
	public void setServletContext(ServletContext servletContext) {
		PluginController.webappDirectoryPath = servletContext.getRealPath("");
	}

	/**
	 * @return the webappDirectoryPath
	 */
	public static String getWebappDirectoryPath() {
		return PluginController.webappDirectoryPath;
	}

}
