/*
 * Result type for CloudInstancesCommand. It supplies AbstractFetchFeaturesCommandReturnValue with
 * the factory that turns one JSON element into a CloudInstanceTO. It adds no properties of its
 * own, so both property hooks read and write nothing.
 */
package de.ralbevia.connections.adminui.shared.command.preferences;

import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.command.AbstractFetchFeaturesCommandReturnValue;
import de.ralbevia.connections.adminui.shared.to.CloudInstanceTO;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSON;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject;

public class CloudInstancesCommandReturnValue  extends AbstractFetchFeaturesCommandReturnValue<CloudInstanceTO> {
	
	
	@Override
	protected CloudInstanceTO initializeGenericClassFromJSON(JSON object) {
		return CloudInstanceTO.initializeFromJSON(object);
	}

	@Override
	protected void initializeAdditionalJSONProperties(JSONObject propertyHolder) {
		// nichts besonderes	
	}

	@Override
	protected void getAdditionalJSONProperties(JSONObject ret) throws SharedException {
	}

}
