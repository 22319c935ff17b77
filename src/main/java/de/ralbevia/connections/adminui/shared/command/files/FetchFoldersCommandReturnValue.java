/*
 * Result of a folder fetch, holding the inherited list of FolderTO elements. Each element is
 * decoded through FolderTO.initializeFromJSON, and no extra JSON properties are read or written.
 */
package de.ralbevia.connections.adminui.shared.command.files;

import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.command.AbstractFetchFeaturesCommandReturnValue;
import de.ralbevia.connections.adminui.shared.to.files.FolderTO;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer;

public class FetchFoldersCommandReturnValue extends AbstractFetchFeaturesCommandReturnValue<FolderTO> {

	private static final long serialVersionUID = -7395425104697927136L;

	/**
	 * Declared public here, where the sibling return values keep this override protected.
	 */
	@Override
	public FolderTO initializeGenericClassFromJSON(JSONSerializer.JSON object) {
		return FolderTO.initializeFromJSON(object);
	}

	@Override
	protected void initializeAdditionalJSONProperties(JSONSerializer.JSONObject json) {
	}

	@Override
	protected void getAdditionalJSONProperties(JSONSerializer.JSONObject ret) throws SharedException {
	}

}
