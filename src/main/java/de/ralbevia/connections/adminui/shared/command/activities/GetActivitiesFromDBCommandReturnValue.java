/*
 * Answers GetActivitiesFromDBCommand as an AbstractFetchFeaturesCommandReturnValue typed to
 * ActivityTO. This class supplies only how each JSON element becomes an ActivityTO and adds no
 * properties of its own.
 */
package de.ralbevia.connections.adminui.shared.command.activities;

import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.command.AbstractFetchFeaturesCommandReturnValue;
import de.ralbevia.connections.adminui.shared.to.activities.ActivityNodeTO;
import de.ralbevia.connections.adminui.shared.to.activities.ActivityTO;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer;

public class GetActivitiesFromDBCommandReturnValue
	extends
	AbstractFetchFeaturesCommandReturnValue<ActivityTO> {

    private static final long serialVersionUID = -4689946999684853496L;

    /*
     * @see de.ralbevia.connections.adminui.shared.command.AbstractFetchFeaturesCommandReturnValue#initializeGenericClassFromJSON(de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSON)
     */
    @Override
    protected ActivityTO initializeGenericClassFromJSON(JSONSerializer.JSON object) {
	// Builds the element through ActivityNodeTO's static factory and casts it to ActivityTO. Any
	// exception, including a failed cast, returns null instead of propagating, so the base class
	// can receive null for an element.
	try {
	    return (ActivityTO) ActivityNodeTO.initializeFromJSON(object);
	}
	catch (Exception e) {
	    return null;
	}
    }

    /*
     * @see de.ralbevia.connections.adminui.shared.command.AbstractFetchFeaturesCommandReturnValue#initializeAdditionalJSONProperties(de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject)
     */
    @Override
    protected void initializeAdditionalJSONProperties(JSONSerializer.JSONObject json) {
	// nothing

    }

    /*
     * @see de.ralbevia.connections.adminui.shared.command.AbstractFetchFeaturesCommandReturnValue#getAdditionalJSONProperties(de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject)
     */
    @Override
    protected void getAdditionalJSONProperties(JSONSerializer.JSONObject ret)
	    throws SharedException {
	// nothing
    }
}
