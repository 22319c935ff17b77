/*
 * Binds the feature fetch result type to MemberTO. initializeGenericClassFromJSON turns a JSON
 * value into a MemberTO for the base class, and both additional-property hooks are empty, so no
 * JSON keys are added beyond the base class's.
 */
package de.ralbevia.connections.adminui.shared.command.usermanagement;

import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.command.AbstractFetchFeaturesCommandReturnValue;
import de.ralbevia.connections.adminui.shared.to.MemberTO;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSON;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject;

public class GetProfilesUsersCommandReturnValue extends AbstractFetchFeaturesCommandReturnValue<MemberTO> {

	private static final long serialVersionUID = 6308298999352063106L;

	@Override
	protected MemberTO initializeGenericClassFromJSON(JSON object) {
		return MemberTO.initializeFromJSON(object);
	}

	@Override
	protected void initializeAdditionalJSONProperties(JSONObject json) {
	}

	@Override
	protected void getAdditionalJSONProperties(JSONObject ret) throws SharedException {
	}
}
