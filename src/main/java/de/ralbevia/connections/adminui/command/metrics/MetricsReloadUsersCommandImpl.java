/*
 * Reloads the attributes of every user known to the metrics users MBean service and reports the
 * outcome to the caller as a success flag, plus the exception message on failure. It first fetches
 * all user ids and hands that list to the reload call. Only after that does it write a change-log
 * entry from the command's log fields. Any exception from these steps is caught, logged and turned
 * into an unsuccessful return value rather than passed on.
 */
package de.ralbevia.connections.adminui.command.metrics;

import de.ralbevia.base.gwt.command.shared.Procedure;
import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.service.ApplicationLoggingService;
import de.ralbevia.connections.adminui.service.metrics.MetricsUsersMBeanService;
import de.ralbevia.connections.adminui.shared.command.metrics.MetricsReloadUsersCommand;
import de.ralbevia.connections.adminui.shared.command.metrics.MetricsReloadUsersCommandReturnValue;

import java.util.ArrayList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service()
@Scope("prototype")
public class MetricsReloadUsersCommandImpl implements Procedure<MetricsReloadUsersCommand, MetricsReloadUsersCommandReturnValue> {

    private Log log =   LogFactory.getLog(   this.getClass());
    @Autowired
    private MetricsUsersMBeanService metricsUsersMBeanService;
    @Autowired
    private ApplicationLoggingService applicationLoggingService;

    @Override
    public MetricsReloadUsersCommandReturnValue execute(MetricsReloadUsersCommand msuImportParametersCommand) throws SharedException {

        MetricsReloadUsersCommandReturnValue mruCRV = new MetricsReloadUsersCommandReturnValue();
        try {
            ArrayList<String> userUuids = metricsUsersMBeanService.getAllUsersId();
            metricsUsersMBeanService.reloadUsersAttributes(userUuids);
            // Success is set before the change is logged. If logChanges throws, the reload has
            // already happened, but the catch block overwrites success with false.
            mruCRV.setSuccess(true);
             applicationLoggingService.logChanges(msuImportParametersCommand.getLogLocation(),msuImportParametersCommand.getLogUser(),msuImportParametersCommand.getLogDate(),msuImportParametersCommand.getLogComment(),msuImportParametersCommand.getLogDetails());
        }
        catch (Exception e) {
            log.error(e.getMessage() , e);
            mruCRV.setSuccess(false);
            mruCRV.setErrorMessage(e.getMessage());
        }
        return mruCRV;
    }

}
