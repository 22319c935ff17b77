/*
 * Result object for PoliciesCommand: the base class holds the fetched PolicyTO elements, and this
 * class adds one newPolicy field and converts it to and from JSON under the key newPolicy.
 */
package de.ralbevia.connections.adminui.shared.command.files;

import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.command.AbstractFetchFeaturesCommandReturnValue;
import de.ralbevia.connections.adminui.shared.to.PolicyTO;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSON;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject;

public class PoliciesCommandReturnValues extends AbstractFetchFeaturesCommandReturnValue<PolicyTO> {

	private static final long serialVersionUID = 1029695969530441272L;
	private PolicyTO newPolicy;

	public PolicyTO getNewPolicy() {
		return newPolicy;
	}

	public void setNewPolicy(PolicyTO newPolicy) {
		this.newPolicy = newPolicy;
	}

	@Override
	protected PolicyTO initializeGenericClassFromJSON(JSON object) {
		// Converts one JSON element into a PolicyTO for the generic element type of the base
		// class.
		return PolicyTO.initializeFromJson(object);
	}

	@Override
	protected void initializeAdditionalJSONProperties(JSONObject json) {
		// Reads newPolicy with no presence or type check and passes the raw value to PolicyTO.
		this.newPolicy = PolicyTO.initializeFromJson(json.getProperty("newPolicy"));
	}

	@Override
	protected void getAdditionalJSONProperties(JSONObject ret) throws SharedException {
		ret.addProperty("newPolicy", JSONSerializer.parseObjectToJSON(newPolicy, false));
	}
}
