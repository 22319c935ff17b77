/*
 * Holds the outcome of an import: the imported items and an error message, serialized by hand to
 * JSON. On reading, each array element becomes a transfer object chosen by its "___className", and
 * ForumGeneralTO names are read through ForumTO. Non-object elements become null entries. An
 * unrecognised class name throws a RuntimeException and stops the read.
 */
package de.ralbevia.connections.adminui.shared.command.contentManage;

import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.JSONCommandReturnValue;
import de.ralbevia.connections.adminui.shared.to.CommunityTO;
import de.ralbevia.connections.adminui.shared.to.FileTO;
import de.ralbevia.connections.adminui.shared.to.activities.ActivityTO;
import de.ralbevia.connections.adminui.shared.to.blogs.BlogTO;
import de.ralbevia.connections.adminui.shared.to.forums.ForumGeneralTO;
import de.ralbevia.connections.adminui.shared.to.forums.ForumTO;
import de.ralbevia.connections.adminui.shared.to.generic.AbstractTO;
import de.ralbevia.connections.adminui.shared.to.wikis.WikiTO;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSON;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONArray;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class ImportContentCommandReturnValue<T extends AbstractTO> implements JSONCommandReturnValue{

	private static final long serialVersionUID = 3680275001940155753L;
	/**
	 * Starts empty. initializeFromJson appends to it, so reading into a filled instance adds to
	 * the existing items rather than replacing them.
	 */
	private List<T> importedFeatures = new ArrayList<T>();
	private String errorMessage = "";

	/**
	 * Reads the list first and errorMessage last, so a throw on an unknown class leaves
	 * errorMessage as it was. Items read before the throw remain in the list.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void initializeFromJson(JSONObject json) {
		JSON importedFeatures = json.getProperty("importedFeatures");
		if (importedFeatures instanceof JSONArray){
			for (int i = 0; i<((JSONArray)importedFeatures).size(); i++){
				JSON importFeature = ((JSONArray) importedFeatures).getObject(i);
				if (importFeature instanceof JSONObject){
					// The class name decides which static initializeFromJSON builds the element,
					// because the list's element type T is not known at runtime.
					String className = ((JSONObject)importFeature).getProperty("___className").getString();
					if (ActivityTO.class.getName().equals(className)){
						this.importedFeatures.add((T) ActivityTO.initializeFromJSON(importFeature));
					}else if (BlogTO.class.getName().equals(className)){
						this.importedFeatures.add((T) BlogTO.initializeFromJSON(importFeature));
					}else if(FileTO.class.getName().equals(className)){
						this.importedFeatures.add((T) FileTO.initializeFromJSON(importFeature));
					}else if(CommunityTO.class.getName().equals(className)){
						this.importedFeatures.add((T) CommunityTO.initializeFromJSON(importFeature));
					}else if(WikiTO.class.getName().equals(className)){
						this.importedFeatures.add((T) WikiTO.initializeFromJSON(importFeature));
					}else if(ForumTO.class.getName().equals(className) || ForumGeneralTO.class.getName().equals(className)){
						this.importedFeatures.add((T) ForumTO.initializeFromJSON(importFeature));		
					}else {
						throw new RuntimeException("Unknown importedFeatures classname "+className);
					}
				}else {
					// A null entry keeps later items at the same index as in the JSON array.
					this.importedFeatures.add(null);
				}
			}
		}
		errorMessage = json.getProperty("errorMessage").getString();
	}

	/**
	 * Writes "___className", then errorMessage, then the list. Only the list receives the caller's
	 * includechildren flag.
	 */
	@Override
	public JSONObject getJSONMap(boolean includechildren)
			throws SharedException {
		JSONObject ret = new JSONObject();
		ret.addProperty("___className",JSONSerializer.parseObjectToJSON(getClass().getName(), false));
		ret.addProperty("errorMessage", JSONSerializer.parseObjectToJSON(errorMessage, false));
		ret.addProperty("importedFeatures", JSONSerializer.parseObjectToJSON(importedFeatures, includechildren));
		return ret;
	}
	
	public List<T> getImportedFeatures() {
		return importedFeatures;
	}

	/**
	 * Replaces the list reference; later JSON reads append to the list passed in here.
	 */
	public void setImportedFeatures(List<T> importedFeatures) {
		this.importedFeatures = importedFeatures;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

}
