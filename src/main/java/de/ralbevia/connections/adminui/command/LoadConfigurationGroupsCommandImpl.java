/*
 * Serves four read-only loads selected by the command's mode number and writes the result into one
 * return value. Mode 0 builds notification features with their event lists, 1 loads the service
 * features, 2 the notification follows and 3 the URL base. Each mode helper sets its own field of
 * the return value, so only that field is filled. Any exception, including an unknown mode, is
 * logged and rethrown as a SharedException whose message is prefixed with the class name.
 */
package de.ralbevia.connections.adminui.command;

import de.ralbevia.base.gwt.command.shared.Procedure;
import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.Convertor;
import de.ralbevia.connections.adminui.openjpa.model.ConfigurationProperty;
import de.ralbevia.connections.adminui.openjpa.model.Feature;
import de.ralbevia.connections.adminui.service.ApplicationModelService;
import de.ralbevia.connections.adminui.service.ConfigurationService;
import de.ralbevia.connections.adminui.shared.command.multi.LoadConfigurationGroupsCommand;
import de.ralbevia.connections.adminui.shared.command.multi.LoadConfigurationGroupsCommandReturnValue;
import de.ralbevia.connections.adminui.shared.to.ConfigurationPropertyTO;
import de.ralbevia.connections.adminui.shared.to.NotificationFeatureTO;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class LoadConfigurationGroupsCommandImpl
        implements
        Procedure<LoadConfigurationGroupsCommand, LoadConfigurationGroupsCommandReturnValue> {

    @Autowired
    private ApplicationModelService appModelService;

    @Autowired
    private ConfigurationService configurationService;

    /**
     * One Convertor per instance is shared by all conversions in loadNotifications.
     */
    Convertor convertor = new Convertor();

    @SuppressWarnings("unused")
    private Map<String, String> fieldDescription = null;

    private Log log = LogFactory.getLog(this.getClass());

    @Override
    public LoadConfigurationGroupsCommandReturnValue execute(
            LoadConfigurationGroupsCommand command) throws SharedException {

        LoadConfigurationGroupsCommandReturnValue returnedValue = new LoadConfigurationGroupsCommandReturnValue();
        log.trace("entering");
        try {
            // Example: mode 2 calls loadNotificationFollows. A value such as 7 throws below, and
            // the catch wraps it again, so the caller reads "LoadConfigurationGroupsCommandImpl:
            // Could not find command mode 7".
            switch (command.getMode()) {
                case 0:
                    loadNotifications(returnedValue);
                    break;
                case 1:
                    loadServices(returnedValue);
                    break;
                case 2:
                    loadNotificationFollows(returnedValue);
                    break;
                case 3:
                    loadServiceProperty(returnedValue);
                    break;
                default:
                    throw new SharedException("", "Could not find command mode "
                            + command.getMode());
            }
        }

        catch (Exception e) {
            log.error(e.getMessage(), e);
            throw new SharedException("",
                    "LoadConfigurationGroupsCommandImpl: " + e.getMessage());
        }
        return returnedValue;
    }

    private void loadServiceProperty(
            LoadConfigurationGroupsCommandReturnValue returnedValue)
            throws Exception {
        log.trace("entering");
        // Mode 3 returns the application model service's URL base as the single property value.
        returnedValue.setPropertyValue(appModelService.getUrlBase());
        log.trace("leaving");
    }

    private void loadNotificationFollows(
            LoadConfigurationGroupsCommandReturnValue returnedValue) {
        log.trace("entering");
        List<NotificationFeatureTO> notifications = configurationService
                .loadNotificationFollows();
        returnedValue.setNotificationFeaturesTO(notifications);
    }

    private void loadServices(
            LoadConfigurationGroupsCommandReturnValue returnedValue) {

        returnedValue.setFeatures(configurationService.loadServices());

    }

    /**
     * For each notification feature that has properties, this derives a short name from the
     * feature ID and asks the configuration service for its channel properties. It then converts
     * the feature and attaches events built from those channel properties. Features with null
     * properties are skipped with a warning.
     */
    private void loadNotifications(
            LoadConfigurationGroupsCommandReturnValue returnedValue) {

        List<Feature> notificationFeatures = appModelService
                .getNotificationFeatures();
        List<NotificationFeatureTO> notificatios = new ArrayList<NotificationFeatureTO>();
        for (Feature feature : notificationFeatures) {
            log.trace("Loading " + feature.getFeatureID());
            // The short name is the text after the last dot, so a.b.mail gives mail. An ID without
            // a dot yields the whole ID, because lastIndexOf returns -1 and substring then starts
            // at 0.
            String featureName = feature.getFeatureID().substring(
                    feature.getFeatureID().lastIndexOf(".") + 1);
            if (feature.getProperties() != null) {
                log.trace("Found " + feature.getProperties().size()
                        + " properties...");
                List<ConfigurationPropertyTO> notificationProperties = getDynamicNotificationProperties(
                        featureName, feature.getProperties());
                NotificationFeatureTO notificationFeature = convertor
                        .convertNotificationFeatures(feature);
                // The events come from the channel properties returned for the short name, not
                // directly from the feature's raw property list.
                notificationFeature.setEventList(convertor.convertEvents(
                        notificationProperties, notificationFeature));
                if (notificationFeature != null)
                    notificatios.add(notificationFeature);
            } else {
                log.warn("no props found");
            }
        }
        returnedValue.setNotificationFeaturesTO(notificatios);
    }

    /**
     * Passes the raw properties and the short feature name to getNotificationChannels and returns
     * that list unchanged.
     */
    private List<ConfigurationPropertyTO> getDynamicNotificationProperties(
            String name, List<ConfigurationProperty> propertyList) {
        List<ConfigurationPropertyTO> returnedValue = configurationService
                .getNotificationChannels(propertyList, name);

        return returnedValue;
    }
}
