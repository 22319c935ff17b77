/*
 * Requests folders through the inherited fetch-features command, with each result element a
 * FolderTO. It adds no JSON properties, so both serialization hooks do nothing.
 */
package de.ralbevia.connections.adminui.shared.command.files;

import de.ralbevia.base.gwt.command.shared.CommandBean;
import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.command.AbstractFetchFeaturesCommand;
import de.ralbevia.connections.adminui.shared.to.files.FolderTO;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer;

@CommandBean(value = "fetchFolderCommandImpl")
public class FetchFolderCommand extends AbstractFetchFeaturesCommand<FolderTO, FetchFoldersCommandReturnValue> {

	private static final long serialVersionUID = 4744526594286866164L;

	/**
	 * The paired result type is the plural FetchFoldersCommandReturnValue, which decodes each
	 * element as a FolderTO.
	 */
	@Override
	public FetchFoldersCommandReturnValue getCommandReturnValueInstance() {
		return new FetchFoldersCommandReturnValue();
	}

	@Override
	protected void initializeAdditionalJSONProperties(JSONSerializer.JSONObject json) {
	}

	@Override
	protected void getAdditionalJSONProperties(JSONSerializer.JSONObject ret) throws SharedException {
	}

}
