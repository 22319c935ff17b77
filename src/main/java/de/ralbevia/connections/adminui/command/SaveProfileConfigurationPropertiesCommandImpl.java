/*
 * Saves a batch of profile configuration properties identified by uid and reports problems as a
 * result message. execute resolves each TO by uid, loads the current values under a lock, and
 * records the label of each property that has no loaded value. It gives every other property its
 * new value and sorts it into the normal save list, the advanced list (names containing
 * "advanced.") or the organizational structure switch. It then saves the normal properties,
 * updates the report-structure widget and the advanced profile properties, and writes a change log
 * only if no error text has built up. A non-empty failed list replaces the error text in the
 * result.
 */
package de.ralbevia.connections.adminui.command;

import de.ralbevia.base.gwt.command.shared.Procedure;
import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.openjpa.model.ConfigurationProperty;
import de.ralbevia.connections.adminui.openjpa.model.XPathConfigurationProperty;
import de.ralbevia.connections.adminui.service.ApplicationLoggingService;
import de.ralbevia.connections.adminui.service.ApplicationModelService;
import de.ralbevia.connections.adminui.service.ConfigurationService;
import de.ralbevia.connections.adminui.service.impl.LockInformation;
import de.ralbevia.connections.adminui.shared.command.profiles.SaveProfileConfigurationPropertiesCommand;
import de.ralbevia.connections.adminui.shared.command.profiles.SaveProfileConfigurationPropertiesCommmandReturnValue;
import de.ralbevia.connections.adminui.shared.to.ConfigurationPropertyTO;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;
import org.xml.sax.SAXException;

@Service
@Scope("prototype")
public class SaveProfileConfigurationPropertiesCommandImpl implements
        Procedure<SaveProfileConfigurationPropertiesCommand, SaveProfileConfigurationPropertiesCommmandReturnValue> {
    /**
     * Resolves properties by uid and the report structure widget property by name.
     */
    @Autowired
    private ApplicationModelService applicationModelService;

    @Autowired
    private ConfigurationService configurationService;

    @Autowired
    private ApplicationLoggingService applicationLoggingService;

    /**
     * logger to write information and debug messages to the console
     */
    private Log log = LogFactory.getLog(this.getClass());

    @Override
    public SaveProfileConfigurationPropertiesCommmandReturnValue execute(
            SaveProfileConfigurationPropertiesCommand command)
            throws SharedException {
        // Returned with whatever error text has built up; exceptions are caught below rather than
        // passed to the caller.
        SaveProfileConfigurationPropertiesCommmandReturnValue saveProfileConfigurationPropertiesCommmandReturnValue = new SaveProfileConfigurationPropertiesCommmandReturnValue();

        // UID of each changed property mapped to its new value
        HashMap<Long, String> changedPropertiesIDsValuesMap = new HashMap<>();
        // list of the AMSConfigProperties that have to be updated
        List<ConfigurationProperty> allprops = new ArrayList<>();
        // The list passed to saveProperties; the organizational structure property is added here
        // as well as being tracked separately.
        List<ConfigurationProperty> changedProperties = new ArrayList<>();
        // all the advanced properties that have to be updated
        List<XPathConfigurationProperty> advancedProperties = new ArrayList<>();
        XPathConfigurationProperty organizationalStructureProperty = null;
        for (ConfigurationPropertyTO changedPropertyTO : command
                .getProperties()) {
            // TOs whose uid resolves to null are skipped without any error entry.
            ConfigurationProperty property = applicationModelService
                    .getPropertyByUid(new Long(changedPropertyTO.getUid()));
            if (property != null) {
                // Keyed by uid and holding the TO's value field; the later lookups with getUid()
                // match through Long equality.
                changedPropertiesIDsValuesMap.put(
                        new Long(property.getUid().longValue()),
                        changedPropertyTO.getValue());
                allprops.add(property);
            }

        }
        // Loads the current values; the lock must be passed to saveProperties below.
        LockInformation lock = configurationService.loadProperties(allprops);
        List<String> failed = new ArrayList<>();
        log.trace("properties: " + allprops.size());
        for (ConfigurationProperty configurationProperty : allprops) {
            // A null loaded value means the property was not found; its label is recorded and the
            // property is neither updated nor saved.
            if (configurationProperty.getValue() == null) {
                log.trace(configurationProperty.getName() + " does not exist. C4?");
                failed.add(configurationProperty.getLabel());
                changedProperties.remove(configurationProperty);
                continue;
            }
            String logString = configurationProperty.getLabel() + ": "
                    + configurationProperty.getValue() + " > "
                    + changedPropertiesIDsValuesMap.
                    get(configurationProperty.getUid());
            log.trace(logString);
            // Applies the value sent for this uid, replacing the loaded one.
            configurationProperty.setValue(changedPropertiesIDsValuesMap
                    .get(configurationProperty.getUid()));
            // A name containing "advanced." anywhere routes the property to
            // updateOrCreateAdvancedProfileProperties instead of saveProperties; the cast expects
            // an XPath property.
            if (configurationProperty.getName().contains("advanced.")) {
                advancedProperties.add((XPathConfigurationProperty) configurationProperty);
            } else if (configurationProperty.getName().equals(
                    "organizationalStructure.enabled")) {
                // handled later by configurationService.findReportStructureWidget()
                organizationalStructureProperty = (XPathConfigurationProperty) configurationProperty;
                changedProperties.add(configurationProperty);
            } else {
                // All remaining properties are saved through the plain saveProperties call.
                changedProperties.add(configurationProperty);
            }
        }
        String error = "";
        try {
            // A save exception becomes the error text (its message, or toString when the message
            // is null), and execution goes on to the widget and advanced steps.
            error = configurationService.saveProperties(changedProperties, lock);
        } catch (Exception e) {
            error = e.getMessage() != null ? e.getMessage() : e.toString();
            log.error(e.getMessage(), e);
        }
        // If an exception is thrown here, its description is appended to error, so the change log
        // below is skipped.
        try {
            // The widget is commented out unless the organizational structure value parses as
            // true. Boolean.parseBoolean ignores case, so "True" enables the widget, while "false"
            // or "yes" comment it.
            if (organizationalStructureProperty != null) {
                error = error
                        + configurationService
                        .findReportStructureWidget(
                                (XPathConfigurationProperty) applicationModelService
                                        .getPropertyByName(
                                                "widgetInstance.reportStructure",
                                                false),
                                !Boolean
                                        .parseBoolean(organizationalStructureProperty
                                                .getValue()));
            }
            // The advanced result is appended directly to the error text, with no separator.
            if (!advancedProperties.isEmpty()) {
                error = error
                        + configurationService
                        .updateOrCreateAdvancedProfileProperties(advancedProperties);
            }

        } catch (IOException e) {
            // toString includes the exception class name, so the appended text shows the type as
            // well as the message.
            error = error + e.toString();
            e.printStackTrace();
        } catch (SAXException e) {
            error = error + e.toString();
            e.printStackTrace();
        } catch (Exception e) {
            error = error + e.toString();
            e.printStackTrace();
        }

        // The change log is written only when no error text has built up, with the current time as
        // its date.
        if (error.isEmpty()) {
            applicationLoggingService.logChanges(command.getView(),
                    command.getUser(), (new Date()), command.getComment(), createLogChangesTable(command));
        }
        // Failed labels replace any other error text. For labels A and B the message ends "A, B";
        // the loop increments i inside the body.
        if (!failed.isEmpty()) {
            error = "The following properties failed to save: ";
            for (int i = 0; i < failed.size(); ) {
                error = error + ((i > 0) ? ", " : "") + failed.get(i++);
            }
        }
        saveProfileConfigurationPropertiesCommmandReturnValue
                .setResultMessage(error);
        return saveProfileConfigurationPropertiesCommmandReturnValue;
    }

    private String createLogChangesTable(
            SaveProfileConfigurationPropertiesCommand command) {
        // The first row is the header and the rest are data rows; fewer than two rows yields the
        // fixed message.
        List<String[]> changes = command.getChanges();
        if (changes != null && changes.size() > 1) {
            String[] header = changes.get(0);
            StringBuilder b = new StringBuilder();
            b.append("<table border='1'>").append("<tr>");
            for (String s : header) {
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
     * Same escaping as the other command: the five HTML-special characters become entities and
     * null stays null.
     */
    private static String escapeHtml(String s) {
        if (s == null) {
            return null;
        }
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

}
