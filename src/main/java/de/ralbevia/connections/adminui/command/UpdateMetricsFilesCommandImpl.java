/*
 * Applies the client's updated statistics files to a configuration file object built on the spot,
 * named oa-config.xml and validated against oa-config.xsd. It then records the change in the
 * application log. Errors come back as text on the result, not as an exception.
 */
package de.ralbevia.connections.adminui.command;

import de.ralbevia.base.gwt.command.shared.Procedure;
import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.openjpa.model.ConfigurationFile;
import de.ralbevia.connections.adminui.service.ApplicationLoggingService;
import de.ralbevia.connections.adminui.service.ConfigurationService;
import de.ralbevia.connections.adminui.shared.command.activities.UpdateMetricsFilesCommand;
import de.ralbevia.connections.adminui.shared.command.activities.UpdateMetricsFilesCommandReturnValue;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class UpdateMetricsFilesCommandImpl implements Procedure<UpdateMetricsFilesCommand, UpdateMetricsFilesCommandReturnValue> {

    @Autowired
    private ConfigurationService configurationService;

    @Autowired
    private ApplicationLoggingService applicationLoggingService;

    private Log log = LogFactory.getLog(getClass());

    @Override
    public UpdateMetricsFilesCommandReturnValue execute(UpdateMetricsFilesCommand command) throws SharedException {
        UpdateMetricsFilesCommandReturnValue result = new UpdateMetricsFilesCommandReturnValue();
        // This ConfigurationFile is built in place and is not loaded from the application model;
        // only its name and validator are set.
        ConfigurationFile file = new ConfigurationFile();
        file.setName("oa-config.xml");
        file.setValidators("oa-config.xsd");
        try {
            // An error string returned here is stored on the result, and the change is still
            // logged afterwards.
            String error = configurationService.updateStatisticsFile(command.getUpdatedFiles(), file);
            result.setError(error);
            // Logging runs only when updateStatisticsFile returns without throwing, whether or not
            // that call reported an error.
            applicationLoggingService.logChanges(command.getDescription(),command.getUser(), command.getDate(),command.getComment(),command.getInfo());
        } catch (Exception e) {
            log.error(e.getMessage(),e);
            // Falls back to toString when the exception has no message, so the client always
            // receives non-null error text.
            result.setError(e.getMessage() != null ? e.getMessage() : e.toString());
        }
        return result;
    }

}
