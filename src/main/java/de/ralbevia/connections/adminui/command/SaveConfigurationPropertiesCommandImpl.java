/*
 * Saves a batch of edited configuration property transfer objects (TOs) and returns any problems
 * as error text instead of throwing. execute resolves each TO that has a new value to a
 * ConfigurationProperty. It looks first in the service's dynamic mapping, then by name in the
 * application model service, and otherwise builds a new XPath property linked to its configuration
 * file. Properties flagged add-when-necessary or remove-when-default are moved to the command's
 * advanced list. The rest are loaded under a lock, pruned of those whose value stayed null,
 * updated, saved together with the advanced and report-structure-widget properties, and then
 * logged. The command is stored in a field that createLogChangesTable,
 * checkAndSaveSomeAdvancedProperties and saveAdvancedProperties read, so execute has to run first;
 * prototype scope gives each command its own instance.
 */
package de.ralbevia.connections.adminui.command;

import de.ralbevia.base.gwt.command.shared.Procedure;
import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.openjpa.model.ConfigurationFile;
import de.ralbevia.connections.adminui.openjpa.model.ConfigurationProperty;
import de.ralbevia.connections.adminui.openjpa.model.XPathCommentableConfigurationProperty;
import de.ralbevia.connections.adminui.openjpa.model.XPathConfigurationProperty;
import de.ralbevia.connections.adminui.service.ApplicationLoggingService;
import de.ralbevia.connections.adminui.service.ApplicationModelService;
import de.ralbevia.connections.adminui.service.ConfigurationService;
import de.ralbevia.connections.adminui.service.exceptions.ConfigurationDocumentException;
import de.ralbevia.connections.adminui.service.exceptions.ConfigurationInvalidException;
import de.ralbevia.connections.adminui.service.impl.LockInformation;
import de.ralbevia.connections.adminui.shared.command.multi.SaveConfigurationPropertiesCommand;
import de.ralbevia.connections.adminui.shared.command.multi.SaveConfigurationPropertiesCommandReturnValue;
import de.ralbevia.connections.adminui.shared.to.ConfigurationPropertyTO;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.NoResultException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;
import org.xml.sax.SAXException;

/**
 * This Class implements the logic of {@link de.ralbevia.connections.adminui.shared.command.multi.SaveConfigurationPropertiesCommand}<br/>
 * for the getting the properties from the database add them to a list and call to configuration Service{@link de.ralbevia.connections.adminui.service.ConfigurationService}<br/>
 */
@Service
@Scope("prototype")
public class SaveConfigurationPropertiesCommandImpl implements
        Procedure<SaveConfigurationPropertiesCommand, SaveConfigurationPropertiesCommandReturnValue> {

    /**
     * dependency to an implementation of {@link de.ralbevia.connections.adminui.service.ConfigurationService}
     */
    @Autowired
    private ConfigurationService configurationService;

    /**
     * Receives one change-log entry per execute, after the saves have been attempted.
     */
    @Autowired
    private ApplicationLoggingService applicationLoggingService;

    /**
     * Resolves properties by name or uid and configuration files by name, and saves non-dynamic
     * properties through savePropertyTO.
     */
    @Autowired
    private ApplicationModelService applicationModelService;

    /** 
     * logger to write information and debug messages to the console
     */
    private Log log = LogFactory.getLog(getClass());

    /**
     * Set at the start of execute; the helper methods read the advanced properties, report widget
     * settings and change rows from it.
     */
    private SaveConfigurationPropertiesCommand command;

    /**
     * This Method implements the logic of {@link de.ralbevia.connections.adminui.shared.command.multi.SaveConfigurationPropertiesCommand}<br/>
     * for the getting the properties from the database add them to a list and call to configuration Service{@link de.ralbevia.connections.adminui.service.ConfigurationService}<br/>
     * 
     * @see de.ralbevia.base.gwt.command.shared.Procedure#execute(de.ralbevia.base.gwt.command.shared.Command)
     * @param command
     *            used to save the changed properties.
     * @return Returns always the error that maybe occur. If no error occur, is error an empty String {@link java.lang.String} value
     * @throws de.ralbevia.base.gwt.command.shared.SharedException
     */
    @Override
    public SaveConfigurationPropertiesCommandReturnValue execute(
            SaveConfigurationPropertiesCommand command) throws SharedException {

        // Filled and returned even when the catch below runs, so the caller always gets an error
        // string, which is empty when nothing went wrong.
        SaveConfigurationPropertiesCommandReturnValue returnValue = new SaveConfigurationPropertiesCommandReturnValue();
        this.command = command;
        try {
            List<ConfigurationPropertyTO> configurationPropertiesTOs = command
                    .getConfigurationProperties();
            log.debug(configurationPropertiesTOs.size());
            for (ConfigurationPropertyTO p : configurationPropertiesTOs) {
                log.debug(p.getName());
            }
            // Keyed by property name; a property found here is treated as dynamic.
            HashMap<String, ConfigurationProperty> mapping = configurationService
                    .getDynamicMapping();
            // Caches configuration files by name, so several new properties from the same file
            // share one looked-up file object.
            HashMap<String, ConfigurationFile> configFileMapping = new HashMap<>();
            // Filled together with configurationProperties, so every property queued for a direct
            // save has its TO under its name; updateConfigurationProperties depends on this.
            Map<String, ConfigurationPropertyTO> configurationPropertyTOMap = new HashMap<>();
            ArrayList<ConfigurationProperty> configurationProperties = new ArrayList<>();
            for (ConfigurationPropertyTO configurationPropertyTO : configurationPropertiesTOs) {
                // TOs whose new value is null are only logged and take no further part in the
                // save.
                if (configurationPropertyTO.getNewValue() != null) {
                    // Save only new values
                    log.debug(configurationPropertyTO.getName());
                    ConfigurationProperty property = mapping
                            .get(configurationPropertyTO.getName());
                    if (property == null) {
                        // now get by name, save afterwards with new label
                        // also property is marked as static
                        try {
                            // A name missing from the dynamic mapping is looked up in the
                            // application model; when it is found, the TO is marked non-dynamic so
                            // that updateConfigurationProperties saves it through savePropertyTO.
                            property = applicationModelService
                                    .getPropertyByName(
                                            configurationPropertyTO.getName(),
                                            false);
                            configurationPropertyTO.setDynamic(false);
                        } catch (Exception e) {
                            // is normal
                            log.trace(e.getMessage());
                            // Any exception from the lookup means the property is unknown, so a
                            // new XPath property is built from the TO's expression, value, name
                            // and label and linked to its configuration file.
                            property = new XPathConfigurationProperty(); // this
                                                                         // will
                                                                         // be
                                                                         // linked
                                                                         // to
                                                                         // the
                                                                         // ConfigurationFileTO
                            ((XPathConfigurationProperty) property)
                                    .setXPathExpression(configurationPropertyTO
                                            .getXpath());
                            ((XPathConfigurationProperty) property)
                                    .setXPathValue(configurationPropertyTO
                                            .getXPathValue());
                            property.setName(configurationPropertyTO.getName());
                            // find configfile to link it to new configuration
                            // property
                            ConfigurationFile file = configFileMapping
                                    .get(configurationPropertyTO
                                            .getConfigFileName());
                            // The first TO that names a file fetches it from the application model
                            // service and stores it in configFileMapping under that name.
                            if (file == null) {
                                // get it from AMS and save it
                                file = applicationModelService
                                        .getFileByName(configurationPropertyTO
                                                .getConfigFileName());
                                configFileMapping.put(
                                        configurationPropertyTO
                                                .getConfigFileName(), file);
                            }
                            ((XPathConfigurationProperty) property)
                                    .setConfigFile(file);
                            property.setLabel(configurationPropertyTO
                                    .getLabel());
                        }
                    }
                    // Only properties with neither flag set are saved directly; the others go to
                    // the command's advanced list and are handled later by saveAdvancedProperties.
                    if (property != null && !property.isAddWhenNecessary()
                            && !property.isRemoveWhenDefault()) {
                        // save directly
                        configurationProperties.add(property);
                        configurationPropertyTOMap.put(
                                configurationPropertyTO.getName(),
                                configurationPropertyTO);
                    } else { // AddWhenNecessary && RemoveWhenDefault
                        if (property.isAddWhenNecessary()
                                || property.isRemoveWhenDefault()) {
                            command.getAdvancedProperties().add(
                                    configurationPropertyTO);
                        }
                    }
                } else {
                    log.debug(configurationPropertyTO.getName()
                            + " does not have a new value.");
                }
            }
            // Reads the current values of the queued properties; the returned lock must be handed
            // to the matching save call.
            LockInformation lock = configurationService
                    .loadProperties(configurationProperties);
            List<ConfigurationProperty> failed = new ArrayList<>();
            for (ConfigurationProperty p : configurationProperties) {
                // A value that is still null after loading marks the property as missing, unless
                // its name contains ".lang." or "mobile.configure.security.". For example, a
                // property named "x.lang.de" with a null value stays in the list.
                if (p.getValue() == null && !p.getName().contains(".lang.")
                        && !p.getName()
                                .contains("mobile.configure.security.")) {
                    log.trace(p.getName() + " does not exist. C4?");
                    failed.add(p);
                }
            }
            // Failed properties are removed before the update and save, so their new values are
            // neither applied nor written.
            configurationProperties.removeAll(failed);
            updateConfigurationProperties(configurationProperties,
                    configurationPropertyTOMap);
            // An empty string means both the plain save and the advanced/widget save went through.
            String error = saveConfigurationPropertiesTOXml(
                    configurationProperties, lock);
            if (!error.isEmpty()) {
                log.error("Error while updating config properties: " + error);
            }

            // A special log text set on the command takes precedence over the HTML table built
            // from the change rows.
            String applicationLogString = command
                    .getApplicationLogChangesSpecial() == null ? createLogChangesTable(configurationProperties) : command
                    .getApplicationLogChangesSpecial();
            applicationLoggingService.logChanges(
                    command.getApplicationLogDescription(),
                    command.getApplicationLogUser(),
                    command.getApplicationLogDate(), command.getComment(),
                    applicationLogString);
            // When anything failed, the message lists each failed property's name and label and
            // replaces any save error. For example, a with label A and b with label B give "...: a
            // A, b B".
            if (!failed.isEmpty()) {
                String err = "The following properties failed to save: ";
                for (int i = 0; i < failed.size(); i++) {
                    ConfigurationProperty prop = failed.get(i);
                    err = err + (i > 0 ? ", " : "") + prop.getName() + " "
                            + prop.getLabel();
                }
                returnValue.setError(err);
            } else {
                returnValue.setError(error);
            }
            // Returns the same TO list, whose value and commented fields
            // updateConfigurationProperties has synced.
            returnValue.setConfigurationPropertyTOs(configurationPropertiesTOs);
        } catch (Exception e) {
            // Any exception skips the remaining steps, including the change log, and its message
            // becomes the error.
            log.error(e.getMessage(), e);
            returnValue.setError("Could not save the properties: "
                    + e.getMessage());
        }
        return returnValue;
    }

    /**
     * Builds an HTML table from the command's change rows: row 0 is the header and the remaining
     * rows are data. For [["Name","Old","New"],["a","1","2"]] this gives one header row and one
     * data row. With fewer than two rows it returns the fixed message instead.
     */
    private String createLogChangesTable(
            ArrayList<ConfigurationProperty> configurationProperties) {
        List<String[]> changes = command.getApplicationChanges();
        if (changes != null && changes.size() > 1) {
            String[] header = changes.get(0);
            StringBuilder b = new StringBuilder();
            b.append("<table border='1'>").append("<tr>");
            for (String s : header) {
                // Cells are escaped so that values containing <, & or quotes cannot break the
                // table markup.
                b.append("<th>").append(escapeHtml(s)).append("</th>");
            }
            b.append("</tr>");
            for (int i = 1; i < changes.size(); i++) {
                b.append("<tr>");
                for (String s : changes.get(i)) {
                    b.append("<td>").append(escapeHtml(s)).append("</td>");
                }
                b.append("</tr>");
            }
            b.append("</table>");
            return b.toString();
        }
        return "There were no values in command.getApplicationChanges()";
    }

    /**
     * Escapes the five HTML-special characters. For example, a<b & "c" becomes a&lt;b &amp;
     * &quot;c&quot;. Null is returned as null.
     */
    private static String escapeHtml(String s) {
        if (s == null) {
            return null;
        }
        // Sized to the input length; the builder grows when entities replace characters.
        StringBuilder sb = new StringBuilder(s.length());
        for (char c : s.toCharArray()) {
            switch (c) {
            case '<': sb.append("&lt;"); break;
            case '>': sb.append("&gt;"); break;
            case '&': sb.append("&amp;"); break;
            case '"': sb.append("&quot;"); break;
            case '\'': sb.append("&#39;"); break;
            default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Applies the new values of the observed {@link de.ralbevia.connections.adminui.shared.to.ConfigurationPropertyTO}'s
     * to the configuration properties; static properties are saved through the application model service.
     * Afterwards the value and commented state of each TO are synced with its new value.
     * 
     * @param configurationProperties
     *            the properties to update
     * @param propertiesMap
     *            key: name, value: the properties TO
     */
    public void updateConfigurationProperties(
            ArrayList<ConfigurationProperty> configurationProperties,
            Map<String, ConfigurationPropertyTO> propertiesMap) {
        // Each property's name must be a key in propertiesMap and its TO must have a non-null new
        // value. Both callers ensure this by filling the map alongside the list, using only TOs
        // that have a new value.
        for (ConfigurationProperty configurationProperty : configurationProperties) {
            ConfigurationPropertyTO oldValue = propertiesMap
                    .get(configurationProperty.getName());
            ConfigurationPropertyTO newValue = propertiesMap.get(
                    configurationProperty.getName()).getNewValue();

            String logString = oldValue.getLabel() + ": " + oldValue.getValue()
                    + " &gt; " + newValue.getValue();
            log.trace(logString);
            // When both the observed TO and the new value are dynamic, the new value is set on the
            // property and written later by the service save.
            // Otherwise the property is saved at once through savePropertyTO with the whole new
            // TO.
            if (oldValue.isDynamic() && newValue.isDynamic()) {
                // Only the value is set here; the actual write happens when the caller later saves
                // the list with the lock.
                configurationProperty.setValue(newValue.getValue());
                // Only commentable XPath properties carry a commented flag, so other property
                // types keep just the value.
                if (configurationProperty instanceof XPathCommentableConfigurationProperty) {
                    ((XPathCommentableConfigurationProperty) configurationProperty)
                            .setCommented(newValue.isCommented());
                }
            } else {
                // save it full new
                applicationModelService.savePropertyTO(configurationProperty,
                        newValue);
            }
            // sync value
            oldValue.setValue(newValue.getValue());
            // Updating the observed TO means the TOs returned to the client show the new value and
            // commented state.
            oldValue.setCommented(newValue.isCommented());
        }

    }

    /**
     * Method to save the properties.<br/>
     * This method calls the configurationService saveProperties() method
     * 
     * @param configurationProperties
     *            the properties to save
     * @param lock
     *            the lock obtained when loading the properties
     * @return error string, empty if no error occurred
     */

    public String saveConfigurationPropertiesTOXml(
            List<ConfigurationProperty> configurationProperties,
            LockInformation lock) {

        // Saves under the lock taken by loadProperties, then appends the advanced and widget
        // result, with a space only when the first error is non-empty. For example, "E1" and "E2"
        // give "E1 E2", while "" and "E2" give "E2". An exception from either call becomes a
        // message string.
        try {
            String error = configurationService.saveProperties(
                    configurationProperties, lock);
            error = error + (error.isEmpty() ? "" : " ")
                    + checkAndSaveSomeAdvancedProperties();
            return error;
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            return "An Exception occurred. Message: " + e.getMessage();
        }

    }

    /**
     * Some properties are not directly saved but combined with other ones.<br/>
     * You can find the places where the properties are treated special.
     * 
     * @return error string
     * @throws de.ralbevia.connections.adminui.service.exceptions.ConfigurationDocumentException
     * @throws de.ralbevia.connections.adminui.service.exceptions.ConfigurationInvalidException
     * @throws java.io.IOException
     * @throws org.xml.sax.SAXException
     * @throws Exception
     */
    public String checkAndSaveSomeAdvancedProperties()
            throws ConfigurationDocumentException,
            ConfigurationInvalidException, IOException, SAXException,
            Exception {
        // Starts empty, so that an empty result means neither the widget step nor the advanced
        // step reported anything.
        String error = "";
        // Runs only when the command carries a report structure widget property; the property is
        // reloaded by uid and then passed with the command's comment flag.
        if (command.getReportStructureWidgetProperty() != null) {
            XPathConfigurationProperty propertyByUid = (XPathConfigurationProperty) applicationModelService.getPropertyByUid(new Long(command.getReportStructureWidgetProperty().getUid()));
            if (propertyByUid != null) {
                error = configurationService.findReportStructureWidget(
                        propertyByUid,
                        command.isCommentReportStructureWidget());
            } else {
                // A null lookup result produces an explanatory error instead of a call to the
                // service.
                error = "Could not load the property with uid "
                        + command.getReportStructureWidgetProperty()
                        + " because the installed Connections version doesn't support it.";
            }
        }

        // The advanced result is appended with no separator, so "" plus "E" gives "E".
        if (!command.getAdvancedProperties().isEmpty()) {
            error += saveAdvancedProperties();
        }
        return error;
    }

    /**
     * Method to save the advanced ConfigurationProperties.
     * 
     * @return error string
     * 
     */

    private String saveAdvancedProperties() throws Exception {
        log.debug("Start saving advanced properties.");
        String error = "";
        // Resolves names like execute, but with true as the lookup flag. Only NoResultException is
        // caught, and a name found neither in the mapping nor by lookup is dropped silently.
        HashMap<String, ConfigurationProperty> mapping = configurationService
                .getDynamicMapping();
        Map<String, ConfigurationPropertyTO> configurationPropertyTOMap = new HashMap<>();
        ArrayList<ConfigurationProperty> configurationProperties = new ArrayList<>();
        for (ConfigurationPropertyTO configurationPropertyTO : command
                .getAdvancedProperties()) {
            if (configurationPropertyTO.getNewValue() != null) {
                ConfigurationProperty property = mapping
                        .get(configurationPropertyTO.getName());
                if (property == null) {
                    try {
                        property = applicationModelService.getPropertyByName(
                                configurationPropertyTO.getName(), true);
                    } catch (NoResultException e) {
                        log.trace(e.getMessage());
                    }
                    // Any TO missing from the dynamic mapping is marked non-dynamic, even when the
                    // lookup found nothing.
                    configurationPropertyTO.setDynamic(false);
                }
                if (property != null) {
                    configurationProperties.add(property);
                    configurationPropertyTOMap.put(
                            configurationPropertyTO.getName(),
                            configurationPropertyTO);
                }
            } else {
                log.debug(configurationPropertyTO.getName()
                        + " does not have a new value.");
            }
        }
        // This second batch takes its own lock, separate from the one used for the plain
        // properties.
        LockInformation lock = configurationService
                .loadProperties(configurationProperties);
        updateConfigurationProperties(configurationProperties,
                configurationPropertyTOMap);
        try {
            // Only these two exception types are turned into error text here; any other exception
            // goes up to saveConfigurationPropertiesTOXml's catch.
            error = configurationService.saveAdvancedProperties(
                    configurationProperties, lock);
        } catch (ConfigurationDocumentException e) {
            log.error(e.getMessage(), e);
            error = e.getMessage();
        } catch (ConfigurationInvalidException e) {
            log.error(e.getMessage(), e);
            error = e.getMessage();
        }
        return error;
    }

}
