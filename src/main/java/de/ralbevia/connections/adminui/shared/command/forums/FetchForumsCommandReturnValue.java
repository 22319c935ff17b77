/*
 * Binds the generic fetch result to forums by decoding each JSON element into a ForumTO; it adds
 * no properties of its own, so both JSON hooks are empty.
 */
package de.ralbevia.connections.adminui.shared.command.forums;

import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.command.AbstractFetchFeaturesCommandReturnValue;
import de.ralbevia.connections.adminui.shared.to.forums.ForumTO;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSON;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject;

public class FetchForumsCommandReturnValue extends AbstractFetchFeaturesCommandReturnValue<ForumTO>
{

	private static final long serialVersionUID = -2626475894827207496L;

	/**
	 * Delegates element decoding to ForumTO, which decides the concrete forum type.
	 */
	@Override
	protected ForumTO initializeGenericClassFromJSON(JSON object)
	{
		return ForumTO.initializeFromJSON(object);
	}

	@Override
	protected void initializeAdditionalJSONProperties(JSONObject json)
	{

	}

	@Override
	protected void getAdditionalJSONProperties(JSONObject ret) throws SharedException
	{

	}

}
