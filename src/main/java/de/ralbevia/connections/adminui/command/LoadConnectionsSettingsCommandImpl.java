/*
 * Answers the connections-settings command with a fresh return value whose settings list is always
 * empty; nothing from the command is read and no service is consulted.
 */
package de.ralbevia.connections.adminui.command;

import de.ralbevia.base.gwt.command.shared.Procedure;
import de.ralbevia.connections.adminui.shared.command.multi.LoadConnectionsSettingsCommand;
import de.ralbevia.connections.adminui.shared.command.multi.LoadConnectionsSettingsCommandReturnValue;
import de.ralbevia.connections.adminui.shared.to.ConnectionsSettingTO;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class LoadConnectionsSettingsCommandImpl
		implements
		Procedure<LoadConnectionsSettingsCommand, LoadConnectionsSettingsCommandReturnValue> {

	@Override
	public LoadConnectionsSettingsCommandReturnValue execute(
			LoadConnectionsSettingsCommand command) {
		LoadConnectionsSettingsCommandReturnValue returnedValue = new LoadConnectionsSettingsCommandReturnValue();
		new Date();
		// An empty list is set explicitly, so callers receive an empty list rather than an unset
		// field.
		List<ConnectionsSettingTO> settings = new ArrayList<ConnectionsSettingTO>();
		returnedValue.setSettings(settings);

		return returnedValue;
	}
}
