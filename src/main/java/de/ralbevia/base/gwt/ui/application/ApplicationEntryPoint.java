package de.ralbevia.base.gwt.ui.application;

import com.google.gwt.core.client.EntryPoint;

import de.ralbevia.base.gwt.logging.Logger;
import de.ralbevia.base.gwt.logging.LoggerFactory;

/**
 * A common entry point for applications. It provides a common way to start application and relies on
 * application-specific modules to correctly wire-in all dependencies and handle further logic.
 * 
 */
public abstract class ApplicationEntryPoint implements EntryPoint {

   private static final Logger logger = LoggerFactory.getLogger(ApplicationEntryPoint.class);

   /**
    * Order matters here. The subclass first creates the injector, and only then is the application
    * presenter built from it. The presenter that comes back is not kept.
    */
   public void onModuleLoad() {
      final Application application = initApplication();
      if (logger.isDebugEnabled()) {
         logger.debug("Start application.");
      }
      application.initApplication();
      if (logger.isInfoEnabled()) {
         logger.info("Application initialized.");
      }
   }

   /**
    * Subclasses return the application injector here, typically created through GWT rather than
    * injected.
    */
   protected abstract Application initApplication();
}
