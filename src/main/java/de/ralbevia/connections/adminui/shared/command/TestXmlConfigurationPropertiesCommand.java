/*
 * Carries lists of configuration groups and configuration properties to the command bean
 * registered as testXmlConfigurationPropertiesCommandImpl. Unlike the JSON commands in this
 * package, it defines no JSON conversion methods and is marked NoSerialization. Its answer type is
 * TestXmlConfigurationPropertiesReturnValue.
 */
package de.ralbevia.connections.adminui.shared.command;

import de.ralbevia.base.gwt.command.shared.Command;
import de.ralbevia.base.gwt.command.shared.CommandBean;
import de.ralbevia.connections.adminui.shared.NoSerialization;
import de.ralbevia.connections.adminui.shared.to.ConfigurationGroupTO;
import de.ralbevia.connections.adminui.shared.to.ConfigurationPropertyTO;

import java.util.List;

@CommandBean("testXmlConfigurationPropertiesCommandImpl")
@NoSerialization
public class TestXmlConfigurationPropertiesCommand  implements Command<TestXmlConfigurationPropertiesReturnValue> {

	private static final long serialVersionUID = -2105271188960153898L;
	
	/**
	 * Both lists are null until set, and the getters return the same list references that were
	 * set.
	 */
	private List<ConfigurationGroupTO> groups;
	private List<ConfigurationPropertyTO> properties;
	
	public TestXmlConfigurationPropertiesCommand() {
		super();
	}

	/**
	 * Empty, so merging another command into this one changes nothing.
	 */
	@Override
	public void merge(Command command) {

	}

	public List<ConfigurationGroupTO> getGroups() {
		return groups;
	}

	public void setGroups(List<ConfigurationGroupTO> groups) {
		this.groups = groups;
	}

	public List<ConfigurationPropertyTO> getProperties() {
		return properties;
	}

	public void setProperties(List<ConfigurationPropertyTO> properties) {
		this.properties = properties;
	}
}
