/*
 * Supplies the result of the backup scheduler command. List handling comes from
 * AbstractFetchFeaturesCommandReturnValue, and this class only says how one list element is built
 * from JSON. It adds no properties of its own.
 */
package de.ralbevia.connections.adminui.shared.command.contentManage;

import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.command.AbstractFetchFeaturesCommandReturnValue;
import de.ralbevia.connections.adminui.shared.to.ContentBackupSchedulerTO;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSON;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject;

public class ContentBackupSchedulerCommandReturnValue extends AbstractFetchFeaturesCommandReturnValue<ContentBackupSchedulerTO>{

	private static final long serialVersionUID = 1223229674998306296L;

	/**
	 * Builds one ContentBackupSchedulerTO from a JSON object. Any element that is not a JSONObject
	 * yields null instead of an exception.
	 */
	@Override
	protected ContentBackupSchedulerTO initializeGenericClassFromJSON(JSON object) {
		if (object instanceof JSONObject){
			ContentBackupSchedulerTO ret = new ContentBackupSchedulerTO();
			ret.initializeFromJson((JSONObject)object);
			return ret;
		}
		return null;
	}

	/**
	 * There are no extra fields, so both hooks are empty; a new field needs matching code in both,
	 * under the same property name.
	 */
	@Override
	protected void initializeAdditionalJSONProperties(JSONObject json) {
		//do nothing
	}

	@Override
	protected void getAdditionalJSONProperties(JSONObject ret)
			throws SharedException {
		//do nothing
	}

}
