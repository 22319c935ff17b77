package de.ralbevia.connections.adminui.shared.command;

import static de.ralbevia.connections.adminui.shared.utils.JSONSerializer.parseObjectToJSON;

import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.JSONCommandReturnValue;
import de.ralbevia.connections.adminui.shared.to.generic.AbstractTO;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSON;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONArray;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Return value object for commands returning a list of AbstractTO objects
 */
public abstract class AbstractFetchFeaturesCommandReturnValue<T extends AbstractTO>
		implements IDeleteCommandReturnValue, JSONCommandReturnValue {

	private static final long serialVersionUID = 2752753935128388562L;

	/**
	 * Until set, features is empty, errorMessage is "" and totalRows is -1.
	 */
	private List<T> features = new ArrayList<T>();
	private String errorMessage = "";
	private int totalRows = -1;

	@Override
	public JSONObject getJSONMap(boolean includechildren) throws SharedException {
		JSONObject ret = new JSONObject(getClass());

		ret.addProperty("errorMessage", parseObjectToJSON(this.errorMessage, includechildren));
		ret.addProperty("totalRows", parseObjectToJSON(this.totalRows, includechildren));

		// The features are always serialized including their children.
		ret.addProperty("features", parseObjectToJSON(this.features, true));

		// Subclass properties are written after the base ones.
		getAdditionalJSONProperties(ret);

		return ret;
	}

	@Override
	public void initializeFromJson(JSONObject json) {
		// Read without a presence check, so the JSON has to contain both keys.
		this.totalRows = json.getProperty("totalRows").getInt();
		this.errorMessage = json.getProperty("errorMessage").getString();

		final JSON filtersObject = json.getProperty("features");
		// Features are appended to the existing list, so deserializing into a non-empty instance
		// keeps earlier entries. Each element is built by the subclass's
		// initializeGenericClassFromJSON.
		if(filtersObject instanceof JSONArray) {
			for(int i = 0; i < ((JSONArray) filtersObject).size(); i++) {
				features.add(initializeGenericClassFromJSON(((JSONArray) filtersObject).getObject(i)));
			}

		}

		initializeAdditionalJSONProperties(json);
	}

	/**
	 * Use this method to initialize all additional properties, introduced by
	 * private members of child classes.
	 * 
	 * @param json JSON-object containing all informations about private members
	 *           introduced by a child class
	 */
	protected abstract void initializeAdditionalJSONProperties(JSONObject json);

	/**
	 * Use this method to return the JSONMap of all additional properties,
	 * introduced by private members of the child classes of this abstract class.
	 * 
	 * @param ret The {@link JSONObject}, containing all properties of this object.
	 */
	protected abstract void getAdditionalJSONProperties(JSONObject ret) throws SharedException;

	/**
	 * Creates an object of class T from its JSON representation.
	 * 
	 * @param json The JSON representation of a single feature.
	 * @return The initialized object of class T.
	 */
	protected abstract T initializeGenericClassFromJSON(JSON json);

	/**
	 * Set the currently resulting list of items
	 * 
	 * @param features a list of type T
	 */
	public void setFeatures(List<T> features) {
		// Stores the given list itself. initializeFromJson later appends to it.
		this.features = features;
	}

	public List<T> getFeatures() {
		return features;
	}

	/**
	 * In case other errors than a technical Exception occurs, this property may
	 * be used to communicate a {@link String} with further details about the
	 * occurred error.
	 * 
	 * @param errorMessage The {@link String} with some details about the occurred
	 *           error.
	 */
	@Override
	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	@Override
	public String getErrorMessage() {
		return this.errorMessage;
	}

	/**
	 * Set the number of total rows matching the criteria
	 * 
	 * @param totalRows total rows matching the filter criteria
	 */
	public void setTotalRows(int totalRows) {
		this.totalRows = totalRows;
	}

	public int getTotalRows() {
		return this.totalRows;
	}
}
