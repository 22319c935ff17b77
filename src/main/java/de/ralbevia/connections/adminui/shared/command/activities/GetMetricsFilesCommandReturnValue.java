/*
 * Returns a list of statistics files for GetMetricsFilesCommand. It writes the list to JSON under
 * files together with the class name and rebuilds it from the same key.
 */
package de.ralbevia.connections.adminui.shared.command.activities;

import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.JSONCommandReturnValue;
import de.ralbevia.connections.adminui.shared.to.StatisticsFileTO;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSON;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONArray;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject;

import java.util.ArrayList;

public class GetMetricsFilesCommandReturnValue implements JSONCommandReturnValue{

	private static final long serialVersionUID = -6573646583631464953L;
	/**
	 * Null until it is set or until JSON holding a files array is read, so on a new instance JSON
	 * without such an array leaves it null.
	 */
	private ArrayList<StatisticsFileTO> files;

	public GetMetricsFilesCommandReturnValue(){
		super();
	}

	@Override
	public void initializeFromJson(JSONObject json) {
		JSON fileArray=json.getProperty("files");
		// The list is replaced only when files is a JSONArray, and any other value keeps the
		// current list.
		if(fileArray instanceof JSONArray){
			this.files=new ArrayList<StatisticsFileTO>();
			for(int i=0; i<((JSONArray)fileArray).size();i++){
				// Each array element goes through StatisticsFileTO's static factory, in array
				// order.
				this.files.add(StatisticsFileTO.initializeFromJSON(((JSONArray)fileArray).getObject(i)));	
			}	
		}
	}

	@Override
	public JSONObject getJSONMap(boolean includechildren)
			throws SharedException {
		JSONObject object=new JSONObject();
		object.addProperty("___className",JSONSerializer.parseObjectToJSON(this.getClass().getName(),false));
		// The list is always written with includechildren false, whatever flag the caller passed.
		object.addProperty("files", JSONSerializer.parseObjectToJSON(files,false));
		return object;
	}

	public ArrayList<StatisticsFileTO> getFiles() {
		return files;
	}

	public void setFiles(ArrayList<StatisticsFileTO> files) {
		this.files = files;
	}
}
