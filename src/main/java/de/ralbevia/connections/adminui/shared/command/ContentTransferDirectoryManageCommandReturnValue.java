/*
 * Carries the result of ContentTransferDirectoryManageCommand. It inherits a FileTO feature list
 * plus errorMessage and totalRows, and adds no fields of its own.
 */
package de.ralbevia.connections.adminui.shared.command;

import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.to.FileTO;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSON;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject;

public class ContentTransferDirectoryManageCommandReturnValue extends AbstractFetchFeaturesCommandReturnValue<FileTO> {

	private static final long serialVersionUID = 6816990794582592701L;

	@Override
	protected FileTO initializeGenericClassFromJSON(JSON json) {

		// The base initializeFromJson calls this once for each element of the "features" array.
		// Each element is turned into a FileTO.
		return FileTO.initializeFromJSON(json);
	}

	/**
	 * Left empty because this class declares no fields beyond the inherited ones.
	 */
	@Override
	protected void initializeAdditionalJSONProperties(JSONObject json) {

	}

	/**
	 * Nothing is added, so the JSON holds only the base keys: errorMessage, totalRows and
	 * features.
	 */
	@Override
	protected void getAdditionalJSONProperties(JSONObject ret) throws SharedException {

	}

}
