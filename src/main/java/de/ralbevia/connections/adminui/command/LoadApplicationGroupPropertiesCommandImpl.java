/*
 * Loads the configuration properties for one admin UI view from the UIDs sent in the command. Each
 * UID is resolved through the application model service, and unknown ones are dropped. For the
 * notification configuration view of an application listed in the subgroup table, the resolved
 * properties go to the configuration service to build notification channel properties for that
 * application. For any other view the properties are loaded by the configuration service and
 * converted to transfer objects.
 */
package de.ralbevia.connections.adminui.command;

import de.ralbevia.base.gwt.command.shared.Procedure;
import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.Convertor;
import de.ralbevia.connections.adminui.openjpa.model.ConfigurationProperty;
import de.ralbevia.connections.adminui.service.ApplicationModelService;
import de.ralbevia.connections.adminui.service.ConfigurationService;
import de.ralbevia.connections.adminui.shared.command.multi.LoadApplicationGroupPropertiesCommand;
import de.ralbevia.connections.adminui.shared.command.multi.LoadApplicationGroupPropertiesCommandReturnValue;
import de.ralbevia.connections.adminui.shared.to.ConfigurationPropertyTO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class LoadApplicationGroupPropertiesCommandImpl
		implements
		Procedure<LoadApplicationGroupPropertiesCommand, LoadApplicationGroupPropertiesCommandReturnValue> {

	@Autowired
    private ApplicationModelService appModelService; 
	
	@Autowired 
	private ConfigurationService configurationService;

	/**
	 * Maps a view name to the application name the notification channels are requested under, for
	 * example "Bookmarks" to "dogear".
	 */
	private HashMap<String, String> subgroups = new HashMap<String, String>();
	Convertor converter = new Convertor();

	private Log log = LogFactory.getLog(this.getClass());

	@Override
	public LoadApplicationGroupPropertiesCommandReturnValue execute(
			LoadApplicationGroupPropertiesCommand command) throws SharedException {
		LoadApplicationGroupPropertiesCommandReturnValue result = new LoadApplicationGroupPropertiesCommandReturnValue();
		
		// Filled on every call; repeated puts write the same values, so calling execute again on
		// the instance changes nothing.
		fillSubgroupMap();
		List<ConfigurationProperty> propertyList = new ArrayList<ConfigurationProperty>();
		for (ConfigurationPropertyTO configurationProperty : command.getConfigurationPropertyTOs()) {
			// A UID that is not a decimal number makes parseLong throw; nothing here catches it,
			// so it leaves execute.
			ConfigurationProperty propertyByUid = appModelService.getPropertyByUid(Long.parseLong(configurationProperty.getUid()));
			if (propertyByUid != null)
				propertyList.add(propertyByUid);
		}

		// Both conditions are needed: a notification view whose name is missing from the table
		// falls through to the plain property path.
		if (command.getView().getViewID().equals("MainWindow.General.Configuration.NotificationConfiguration") && subgroups.get(command.getView().getName()) != null) {
			result.setConfigurationPropertyTOs(getDynamicNotificytionProperties(command, propertyList));
		} 
		else {
			result.setConfigurationPropertyTOs(getProperties(command, propertyList));
		}
		return result;
	}

	private List<ConfigurationPropertyTO> getDynamicNotificytionProperties(LoadApplicationGroupPropertiesCommand command, List<ConfigurationProperty> propertyList) {
		return configurationService.getNotificationChannels(propertyList, subgroups.get(command.getView().getName()));
	}

	/**
	 * Resolves the command's UIDs again on its own, has the configuration service load those
	 * properties, then converts them into transfer objects.
	 */
	private List<ConfigurationPropertyTO> getProperties(LoadApplicationGroupPropertiesCommand command, List<ConfigurationProperty> propertyList) {
		List<ConfigurationProperty> configurationProperties = new ArrayList<ConfigurationProperty>();

		for (ConfigurationPropertyTO configurationPropertyTO : command.getConfigurationPropertyTOs()) {
			ConfigurationProperty p = appModelService.getPropertyByUid(new Long(
					configurationPropertyTO.getUid()));
			if (p != null)
				configurationProperties.add(p);
		}

		configurationService.loadProperties(configurationProperties);
		return converter.convertConfigurationProperties(configurationProperties);
	}

	private void fillSubgroupMap() {
		subgroups.put("Activities","Activities");
		subgroups.put("Blogs", "Blogs");
		subgroups.put("Bookmarks", "dogear");
		subgroups.put("Communities", "Communities");
		subgroups.put("Files","files");
		subgroups.put("News","news");
		subgroups.put("Forums","Forums");
		subgroups.put("Profiles","Profiles");
		subgroups.put("Wikis","wikis");
	}
	
}
