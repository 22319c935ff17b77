/*
 * Holds the answer to GetApplicationLoggingCommand on top of
 * AbstractFetchFeaturesCommandReturnValue. It supplies only the conversion of each JSON element
 * into a LogHistoryTO through LogHistoryTO.initializeFromJson.
 */
package de.ralbevia.connections.adminui.shared.command.logs;

import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.command.AbstractFetchFeaturesCommandReturnValue;
import de.ralbevia.connections.adminui.shared.to.LogHistoryTO;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSON;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject;

public class GetApplicationLoggingCommandReturnValue extends AbstractFetchFeaturesCommandReturnValue<LogHistoryTO> {

	private static final long serialVersionUID = -6484277764238625314L;

	@Override
	protected LogHistoryTO initializeGenericClassFromJSON(JSON object) {
		return LogHistoryTO.initializeFromJson(object);
	}

	/**
	 * This class adds no fields beyond the base class, so both additional-properties hooks do
	 * nothing.
	 */
	@Override
	protected void initializeAdditionalJSONProperties(JSONObject json) {
	}

	@Override
	protected void getAdditionalJSONProperties(JSONObject ret) throws SharedException {
	}

}
