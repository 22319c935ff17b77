/*
 * Checks XPath configuration properties against their XML files, given either as named groups or
 * as a list of properties, and builds HTML result tables. Both paths go through checkLoadedProps.
 * It checks out one reader per config file name, reuses that reader for every property in the same
 * file, and resets it after each write attempt so that test inserts do not carry over. Groups are
 * checked one by one into separate tables under a heading per group. The bean is session-scoped,
 * so the same instance serves every command in a user session.
 */
package de.ralbevia.connections.adminui.command;

import de.ralbevia.base.gwt.command.shared.Procedure;
import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.openjpa.model.ConfigurationGroup;
import de.ralbevia.connections.adminui.openjpa.model.ConfigurationProperty;
import de.ralbevia.connections.adminui.openjpa.model.XPathCommentableConfigurationProperty;
import de.ralbevia.connections.adminui.openjpa.model.XPathConfigurationProperty;
import de.ralbevia.connections.adminui.service.ApplicationModelService;
import de.ralbevia.connections.adminui.service.ConfigurationService;
import de.ralbevia.connections.adminui.service.impl.LCConfigFileReaderUpdater;
import de.ralbevia.connections.adminui.service.impl.LockInformation;
import de.ralbevia.connections.adminui.shared.command.TestXmlConfigurationPropertiesCommand;
import de.ralbevia.connections.adminui.shared.command.TestXmlConfigurationPropertiesReturnValue;
import de.ralbevia.connections.adminui.shared.to.ConfigurationGroupTO;
import de.ralbevia.connections.adminui.shared.to.ConfigurationPropertyTO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * for each xpath configuration property, this module checks whether its node
 * can be found in the configuration file or, if allowed, added and validated.
 * The results are returned as an html table.
 */
@Service
@Scope("session")
public class TestXmlConfigurationPropertiesCommandImpl implements Procedure<TestXmlConfigurationPropertiesCommand, TestXmlConfigurationPropertiesReturnValue> {

	private static final Log log = LogFactory.getLog(TestXmlConfigurationPropertiesCommandImpl.class);

    @Autowired
    ConfigurationService configService;

    @Autowired
    ApplicationModelService appModelService;

    @Override
    public TestXmlConfigurationPropertiesReturnValue execute(TestXmlConfigurationPropertiesCommand command) throws SharedException {
        TestXmlConfigurationPropertiesReturnValue ret = new TestXmlConfigurationPropertiesReturnValue();
        try {
            // Groups take precedence; the property list is used only when groups is null.
            if (command.getGroups() != null) {
                this.loadGroups(command.getGroups(), ret);
            } else if (command.getProperties() != null) {
                this.loadProperties(command.getProperties(), ret);
            } else {
                // Giving neither list is reported as a message on the result, not as an exception.
                ret.setErrorMessage("Please specify groups or properties to load.");
            }
            return ret;
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            throw new SharedException("", e.getMessage());
        }
    }

    private void loadProperties(List<ConfigurationPropertyTO> properties, TestXmlConfigurationPropertiesReturnValue ret) {
        log.trace("entering("+properties.size()+")");

        List<ConfigurationProperty> dbProps = new ArrayList<>();
        for (ConfigurationPropertyTO prop : properties) {
            // Resolves each transfer object to its stored property by name; dbProps keeps the
            // request order, so the table rows come out in that order.
            ConfigurationProperty dbProp = appModelService.getPropertyByName(prop.getName(), true);
            dbProps.add(dbProp);
        }
        checkLoadedProps(dbProps, ret);

        log.trace("leaving");
    }

    private void checkLoadedProps(List<ConfigurationProperty> dbProps, TestXmlConfigurationPropertiesReturnValue ret) {
        StringBuilder build = new StringBuilder("<table><tr><th>Name</th><th>Test result</th><th>error</th></tr>");
        // Readers cached by config file name, so each file is checked out only once per call and
        // every property of that file shares the same reader.
        Map<String, LCConfigFileReaderUpdater> readerMap = new HashMap<>();
        for (ConfigurationProperty prop : dbProps) {
            build.append("<tr><td>" + prop.getName()+"</td>");
            // Properties that are not XPath-based get a row with a note and skip every file check.
            if (!(prop instanceof XPathConfigurationProperty || prop instanceof XPathCommentableConfigurationProperty)) {
                build.append("<td>Is no xpathconfig prop</td></td></tr>");
                continue;
            }
            LCConfigFileReaderUpdater reader = null;
            try {
                XPathConfigurationProperty xprop = (XPathConfigurationProperty) prop;

                // step 1: read xml with xpath expression
                String configFileName = xprop.getConfigFile().getName();
                // The first property of a file triggers the checkout, and later properties of that
                // file reuse the cached reader.
                reader = readerMap.get(configFileName);
                if (reader == null) {
                    reader = configService.checkOut(xprop.getConfigFile(), new LockInformation());
                    readerMap.put(configFileName, reader);
                }
                // A non-null value means the node exists, so the row is SUCCESS and no write is
                // attempted.
                String nodeValue = reader.getNode(xprop.getXPathExpression(), xprop.getXPathValue());

                if (nodeValue != null) {
                    build.append("<td style='color:green'>SUCCESS</td></tr>");
                    continue;

                } else if (nodeValue == null && !xprop.isAddWhenNecessary()) {
                    build.append("<td style='color:red'>NOT FOUND</td>" +
                            "<td>Config-file: "+configFileName+"</td></tr>");
                    continue;
                }

                // step 2: read+write xml with xpath + nodevalue
                boolean success = reader.saveAdvancedPropertyNode(xprop.getXPathExpression(),
                        "", xprop.getXPathValue(), xprop.getLabel(), xprop.getDescription(), xprop.getDefaultValue(),xprop.getDefaultValue(),
                        xprop.getRelativeNodeXPath() != null, xprop.getRelativeNodeXPath(),
                        xprop.isBeforeRelativeNode() ? 0 : 1);

                // Saving reports failure through its return value rather than by throwing; the
                // reset discards whatever was changed before the next property.
                if (!success) {
                    build.append("<td style='color:red'>could not save advanced node</td></tr>");
                    reader.resetReader();
                    continue;
                }
                try {
                    // Validates the in-memory XML after the insert. ADVANCED means the node could
                    // be added and the document still passed validation.
                    reader.validateCurrentXml();
                    build.append("<td style='color:green'>ADVANCED</td></tr>");
                } catch (Exception e) {
                    log.trace(e.getMessage(), e);
                    build.append("<td style='color:red'>NO VALIDATION</td><td>"+e.getMessage()+"</td></tr>");
                }
                // Resets after every write attempt so the test insertion does not persist for
                // later properties on the same reader; this method never calls checkIn.
                reader.resetReader();
            }catch (Exception e) {
                log.trace(e.getMessage(), e);
                build.append("<td style='color:red'>UNEXPECTED</td><td>"+e.getMessage()+"</td></tr>");
                // reader stays null when the checkout itself failed, so only a reader that was
                // actually checked out is reset.
                if (reader != null) {
                    reader.resetReader();
                }
            }
        }

        build.append("</table>");
        ret.setHtmlTestResultString(build.toString());
    }

    private void loadGroups(List<ConfigurationGroupTO> groups, TestXmlConfigurationPropertiesReturnValue ret) {
        log.trace("entering("+groups.size()+")");

        StringBuilder build = new StringBuilder();
        for (ConfigurationGroupTO group : groups) {
            try {
                build.append("<b>"+group.getName()+"</b>:<br>");
                // Each group is rendered into its own return value so that its table can be placed
                // under the group's heading.
                TestXmlConfigurationPropertiesReturnValue temp = new TestXmlConfigurationPropertiesReturnValue();
                ConfigurationGroup dbGroup = appModelService.getConfigurationGroup(group.getName());
                this.checkLoadedProps(dbGroup.getProperties(), temp);
                build.append(temp.getErrorMessage());
                build.append(temp.getHtmlTestResultString());
                build.append("<p></p>");
            } catch (Exception e) {
                log.trace(e.getMessage(), e);
                // The group's heading is already in build, so a failed group shows its name with
                // no table, and the cause is added to the overall error message.
                ret.setErrorMessage(ret.getErrorMessage()+"<br>"+group.getName()+": "+e.getMessage());
            }
        }
        ret.setHtmlTestResultString(build.toString());

        log.trace("leaving");
    }
}
