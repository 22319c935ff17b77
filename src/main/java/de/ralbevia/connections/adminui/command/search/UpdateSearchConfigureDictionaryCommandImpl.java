package de.ralbevia.connections.adminui.command.search;

import de.ralbevia.base.gwt.command.shared.Procedure;
import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.service.ApplicationLoggingService;
import de.ralbevia.connections.adminui.service.ConfigurationService;
import de.ralbevia.connections.adminui.shared.command.search.UpdateSearchConfigureDictionaryCommand;
import de.ralbevia.connections.adminui.shared.command.search.UpdateSearchConfigureDictionaryCommandReturnValue;
import de.ralbevia.connections.adminui.shared.to.DictionaryTO;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.config.ConfigurableBeanFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * This is the implementation of the
 * {@link UpdateSearchConfigureDictionaryCommand}. It has the responsibility to
 * tell the {@link ConfigurationService} to update all attributes
 * from the {@link UpdateSearchConfigureDictionaryCommand} command and to call
 * {@link ApplicationLoggingService} to write these changes into the
 * application log.
 * 
 * @see UpdateSearchConfigureDictionaryCommand
 * @see ApplicationLoggingService ApplicationLoggingService for writing to
 *      application log
 * 
 * 
 */
@Service
@Scope(value = ConfigurableBeanFactory.SCOPE_PROTOTYPE)
public class UpdateSearchConfigureDictionaryCommandImpl
        implements
        Procedure<UpdateSearchConfigureDictionaryCommand, UpdateSearchConfigureDictionaryCommandReturnValue> {

    /**
     * Both services are injected by Spring into each prototype instance.
     */
    @Autowired
    private ConfigurationService configurationService;
    @Autowired
    private ApplicationLoggingService applicationLoggingService;

    /**
     * Standard constructor
     */
    public UpdateSearchConfigureDictionaryCommandImpl() {
    }

    /**
     * 1. Call the {@link ConfigurationService} method updateDictionary() to
     * store the attributes from the command. 2. Call the
     * {@link ApplicationLoggingService} method logChanges() to log the
     * activity in the application log.
     * 
     * @see #applicationLoggingService applicationLoggingService for calling
     *      application logging
     * @see #configurationService configurationService for updating the
     *      dictionary configuration
     * 
     * 
     */
    @Override
    public UpdateSearchConfigureDictionaryCommandReturnValue execute(
            UpdateSearchConfigureDictionaryCommand command) throws SharedException {

        // Nothing in this method catches exceptions. If updateDictionary throws, the change is not
        // logged and the exception leaves execute.
        UpdateSearchConfigureDictionaryCommandReturnValue result = new UpdateSearchConfigureDictionaryCommandReturnValue();
        DictionaryTO dictionaryTO = new DictionaryTO();

        // Only the default locale and the locale map are copied into the new DictionaryTO; no
        // other field is set.
        dictionaryTO.setDefaultLocale(command.getDefaultLocal());
        dictionaryTO.setLocale(command.getLocalMap());

        // Whatever updateDictionary returns becomes the result's error text. Logging still
        // follows, so the change is logged even when an error is reported.
        result.setError(this.configurationService.updateDictionary(dictionaryTO));

        // Write to the application log
        this.applicationLoggingService.logChanges("Search - Dictionary",
                command.getApplicationLogUser(), command.getApplicationLogDate(),
                command.getComment(), command.getApplicationChanges());

        // The returned result carries only that error text; the logging outcome is not included.
        return result;
    }
}
