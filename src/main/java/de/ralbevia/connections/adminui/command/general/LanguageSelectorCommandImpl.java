/*
 * Serves a language-selector command in one of two modes. Loading looks up each given property by
 * its uid in the application model and passes the entities found to the configuration service,
 * which produces the properties set on the return value. Saving passes the given properties to the
 * configuration service and then writes an application log entry. Any exception from either path
 * is logged and rethrown as a SharedException with the same message.
 */
package de.ralbevia.connections.adminui.command.general;

import de.ralbevia.base.gwt.command.shared.Procedure;
import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.openjpa.model.ConfigurationProperty;
import de.ralbevia.connections.adminui.service.ApplicationLoggingService;
import de.ralbevia.connections.adminui.service.ApplicationModelService;
import de.ralbevia.connections.adminui.service.ConfigurationService;
import de.ralbevia.connections.adminui.shared.command.general.LanguageSelectorCommand;
import de.ralbevia.connections.adminui.shared.command.general.LanguageSelectorCommandReturnValue;
import de.ralbevia.connections.adminui.shared.to.ConfigurationPropertyTO;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Implementation of the GWT Procedure for the LanguageSelectorCommand.
 *
 * @see LanguageSelectorCommand
 */
@Service
@Scope("prototype")
@SuppressWarnings("serial")
public class LanguageSelectorCommandImpl implements Procedure<LanguageSelectorCommand, LanguageSelectorCommandReturnValue> {

	/** The log. */
	private static final Log log = LogFactory.getLog(LanguageSelectorCommandImpl.class);

	/** The command. */
	private LanguageSelectorCommand command;

	/** The config service. */
	@Autowired
	private ConfigurationService configService;

	/** The app logging service. */
	@Autowired
	private ApplicationLoggingService appLoggingService;

	/** The app model service. */
	@Autowired
	private ApplicationModelService appModelService;

	@Override
	public LanguageSelectorCommandReturnValue execute(LanguageSelectorCommand command) throws SharedException {

		LanguageSelectorCommandReturnValue ret = new LanguageSelectorCommandReturnValue();

		try {

			// The command is kept in a field because saveProperties reads its log description,
			// user, comment and information from it, so it must be set before the dispatch below.
			this.command = command;

			switch (command.getMode()) {
			case LanguageSelectorCommand.MODE_LOAD: // load
				loadLanguageSelectorProperties(command.getConfigurationProperties(), ret);
				break;
			case LanguageSelectorCommand.MODE_SAVE: // save
				saveProperties(command.getConfigurationProperties(), ret);
				break;
			// An unknown mode is reported through the return value only, without logging or
			// throwing.
			default:
				ret.setErrorMessage("Unknown LanguageSelectorCommand mode: " + command.getMode());
				break;
			}

		} catch (Exception e) {
			log.error(e.getMessage(), e);
			throw new SharedException("", e.getMessage());
		}

		return ret;
	}

	/**
	 * Saves properties.
	 *
	 * @param configurationProperties
	 *            the configuration properties
	 * @param ret
	 *            the ret
	 * @throws Exception
	 *             the exception
	 */
	private void saveProperties(List<ConfigurationPropertyTO> configurationProperties, LanguageSelectorCommandReturnValue ret) throws Exception {

		configService.saveLanguageSelector(configurationProperties);
		// The log entry is written only when saveLanguageSelector returned without an exception.
		appLoggingService.logChanges(command.getLogDescription(), command.getLogUser(), new Date(), command.getLogComment(), command.getLogInformation());

	}

	/**
	 * Load properties from db.
	 *
	 * @param configurationProperties
	 *            the configuration properties
	 * @return the list
	 */
	private List<ConfigurationProperty> loadPropsFromDB(List<ConfigurationPropertyTO> configurationProperties) {
		List<ConfigurationProperty> configProps = new ArrayList<ConfigurationProperty>();

		// A null list raises an exception here, and a uid that is not a decimal number makes
		// parseLong throw NumberFormatException. Either one ends the whole load, and execute
		// rethrows it as a SharedException.
		for (ConfigurationPropertyTO configurationProperty : configurationProperties) {
			ConfigurationProperty propertyByUid = appModelService.getPropertyByUid(Long.parseLong(configurationProperty.getUid()));
			// Unknown uids are skipped, so the result can be shorter than the input: with three
			// inputs and one not found, two entities are passed on.
			if (propertyByUid != null) {
				configProps.add(propertyByUid);
			} else {
				log.trace("Could not find property " + configurationProperty.getName());
			}
		}
		return configProps;
	}

	/**
	 * Loads the language selector properties.
	 *
	 * @param configurationProperties
	 *            the configuration properties
	 * @param ret
	 *            the ret
	 */
	private void loadLanguageSelectorProperties(List<ConfigurationPropertyTO> configurationProperties, LanguageSelectorCommandReturnValue ret) {
		log.trace("entering");

		List<ConfigurationProperty> configProps = loadPropsFromDB(configurationProperties);

		ret.setConfigurationProperties(configService.loadLanguageSelectorProperties(configProps));

		log.trace("leaving");
	}
}
