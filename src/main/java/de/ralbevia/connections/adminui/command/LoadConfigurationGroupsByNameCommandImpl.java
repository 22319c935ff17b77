/*
 * Reloads each configuration group named in the command. Each group is fetched by name from the
 * application model service, and its properties pass through the configuration service's
 * loadProperties. They are then converted to transfer objects and returned in a new
 * ConfigurationGroupTO with the group's uid, name and a timestamp, in the order the command lists
 * them.
 */
package de.ralbevia.connections.adminui.command;

import de.ralbevia.base.gwt.command.shared.Procedure;
import de.ralbevia.connections.adminui.Convertor;
import de.ralbevia.connections.adminui.openjpa.model.ConfigurationGroup;
import de.ralbevia.connections.adminui.openjpa.model.ConfigurationProperty;
import de.ralbevia.connections.adminui.service.ApplicationModelService;
import de.ralbevia.connections.adminui.service.ConfigurationService;
import de.ralbevia.connections.adminui.shared.command.multi.LoadConfigurationGroupsByNameCommand;
import de.ralbevia.connections.adminui.shared.command.multi.LoadConfigurationGroupsByNameCommandReturnValue;
import de.ralbevia.connections.adminui.shared.to.ConfigurationGroupTO;
import de.ralbevia.connections.adminui.shared.to.ConfigurationPropertyTO;

import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class LoadConfigurationGroupsByNameCommandImpl
		implements
		Procedure<LoadConfigurationGroupsByNameCommand, LoadConfigurationGroupsByNameCommandReturnValue> {

	@Autowired
	private ApplicationModelService appModelService;

	@Autowired
	private ConfigurationService configurationService;

	@Override
	public LoadConfigurationGroupsByNameCommandReturnValue execute(
			LoadConfigurationGroupsByNameCommand command) {
		LoadConfigurationGroupsByNameCommandReturnValue returnedValue = new LoadConfigurationGroupsByNameCommandReturnValue();

		// Only the name of each incoming group is read; everything else in the returned TO comes
		// from freshly loaded data.
		for (ConfigurationGroupTO configurationGroupTO : command.getGroupTOs()) {
			// The timestamp is taken per group before loading, so it marks when that group's load
			// began.
			Date dt = new Date();
			ConfigurationGroup configurationGroup = appModelService
					.getConfigurationGroup(configurationGroupTO.getName());
			List<ConfigurationPropertyTO> configurationProperties = getProperties(configurationGroup
					.getProperties());
			returnedValue.getGroups().add(
					new ConfigurationGroupTO(configurationGroup.getUid(),
							configurationGroup.getName(),
							configurationProperties, dt));
		}

		return returnedValue;
	}

	/**
	 * loadProperties receives the same entity list before conversion, so the conversion sees
	 * whatever that call sets on those entities.
	 */
	private List<ConfigurationPropertyTO> getProperties(
			List<ConfigurationProperty> getProperties) {
		configurationService.loadProperties(getProperties);
		return new Convertor().convertConfigurationProperties(getProperties);
	}
}
