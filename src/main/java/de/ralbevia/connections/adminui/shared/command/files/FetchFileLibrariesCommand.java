/*
 * Requests the list of file libraries through the inherited fetch-features command, with each
 * result element a LibraryTO. It adds no JSON properties of its own, so both serialization hooks
 * leave the JSON untouched. getCommandReturnValueInstance supplies the
 * FetchFileLibrariesCommandReturnValue that decodes the libraries and their policies.
 */
package de.ralbevia.connections.adminui.shared.command.files;

import de.ralbevia.base.gwt.command.shared.CommandBean;
import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.command.AbstractFetchFeaturesCommand;
import de.ralbevia.connections.adminui.shared.to.LibraryTO;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer;

/**
 * retrieves all file libraries
 * this is a list of (meta-files)
 *
 */
@CommandBean(value = "fetchFileLibrariesCommandImpl")
public class FetchFileLibrariesCommand
		extends AbstractFetchFeaturesCommand<LibraryTO, FetchFileLibrariesCommandReturnValue> {

	/**
	 * Public order-by key with the value percentUsed; nothing in this class reads it.
	 */
	public static final String FILTER_ORDERBY_PERCENTUSED = "percentUsed";
	private static final long serialVersionUID = 6388888352457448573L;

	@Override
	protected void initializeAdditionalJSONProperties(JSONSerializer.JSONObject json) {
		// nothing to do - no additional parameters
	}

	@Override
	protected void getAdditionalJSONProperties(JSONSerializer.JSONObject ret) throws SharedException {
		// nothing to do - no additional parameters
	}

	@Override
	public FetchFileLibrariesCommandReturnValue getCommandReturnValueInstance() {
		return new FetchFileLibrariesCommandReturnValue();
	}

}
