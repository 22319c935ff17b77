/*
 * Describes a scheduled content backup job on top of CATSchedulerTO, adding a feature name, an
 * export directory, a list of backup items and a short count field. Each override extends the
 * superclass's output: the CSV header and row lists get three matching columns appended, and
 * getJSONMap and initializeFromJson add their own keys after the base fields. The static
 * initializeFromJSON creates an instance only for a JSON object tagged with this class name.
 */
package de.ralbevia.connections.adminui.shared.to;

import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.to.generic.AbstractTO;
import de.ralbevia.connections.adminui.shared.to.generic.CATSchedulerTO;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSON;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONArray;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class ContentBackupSchedulerTO extends CATSchedulerTO {

	private static final long serialVersionUID = 2294895188469544695L;
    /**
     * Shared key under which getJSONMap writes the feature and initializeFromJson reads it back.
     */
    public static final String KEY_FEATURE = "feature";
    public static final String KEY_ITEM = "item";
    public static final String KEY_NUMBERBACKUPS = "numberBackups";
	private String feature;
	private String exportDirectory = "";
	/**
	 * Starts as an empty list; initializeFromJson replaces it only when the JSON holds an array.
	 */
	private List<AbstractTO> backupItems = new ArrayList<AbstractTO>();
	private short numberLogs = -1;
	
	public ContentBackupSchedulerTO(){
		
	}

	
    public String getFeature() {
        return feature;
    }

    public void setFeature(String feature) {
        this.feature = feature;
    }
	
    @Override
    public List<String> getHeaderForCSV() {
        // The three headers appended here must stay in the same order as the values appended in
        // getObjectAsCSV, so that the columns line up.
        List<String> l = super.getHeaderForCSV();
        l.add("Feature");
        l.add("Backup Items");
        l.add("Export Directory");
        return l;
    }

    @Override
    public List<String> getObjectAsCSV() {
        List<String> l = super.getObjectAsCSV();
        l.add(this.getFeature());
        // The whole list becomes one cell through its toString; a null list yields the text
        // "null".
        l.add(backupItems+"");
        l.add(this.exportDirectory);
        return l;
    }
	
    @Override
    public JSONObject getJSONMap(boolean includechildren) throws SharedException {
    	
    	JSONObject ret = super.getJSONMap(includechildren);
    	
    	ret.addProperty(KEY_FEATURE, JSONSerializer.parseObjectToJSON(feature, false));	
    	ret.addProperty("exportDirectory", JSONSerializer.parseObjectToJSON(exportDirectory, false));
    	
    	ret.addProperty("backupItems", JSONSerializer.parseObjectToJSON(backupItems, false));
    	ret.addProperty("numberLogs", JSONSerializer.parseObjectToJSON(numberLogs, false));
    	
    	ret.addProperty("backupItems", JSONSerializer.parseObjectToJSON(backupItems, false));
        return ret;  
    }
    
    @Override
    public void initializeFromJson(JSONObject json) {
    	// The superclass fields are restored first, then this class's keys are read.
    	super.initializeFromJson(json);
    	this.feature = json.getProperty(KEY_FEATURE).getString();	
    	this.exportDirectory = json.getProperty("exportDirectory").getString();
    	this.numberLogs = json.getProperty("numberLogs").getShort();
    	JSON backupArray = (json.getProperty("backupItems"));

    	// If "backupItems" is not a JSON array, the current list is kept, which is empty for a
    	// freshly created instance.
    	if(backupArray instanceof JSONArray){
        	backupItems = new ArrayList<AbstractTO>();
        	for(int j=0;j<((JSONArray) backupArray).size(); j++){
        		JSON initialize = ((JSONArray) backupArray).getObject(j);
        		if(initialize instanceof JSONObject){
        			AbstractTO addBackupItem = AbstractTO.initializeFromJSON(initialize);
        			this.backupItems.add(addBackupItem );
        		}else{
        			// Non-object entries become null placeholders so positions match the JSON
        			// array. For example, three entries whose second is not an object give a list
        			// of size 3 with null at index 1.
        			this.backupItems.add(null);
        		}
        	}
    	}

    }

    public List<AbstractTO> getBackupItems() {
    	return backupItems;
    }
    public void setBackupItems(List<AbstractTO> backupItems) {
    	// Stores the given list reference as is; later changes to that list show up here.
    	this.backupItems = backupItems;
    }
    
    
    public static ContentBackupSchedulerTO initializeFromJSON(JSON object) {
        if (object instanceof JSONObject) {
            String classname = ((JSONObject) object).getProperty("___className").getString();
            
            // A tag mismatch returns null instead of throwing, so callers must check the result
            // for null.
            if (!ContentBackupSchedulerTO.class.getName().equals(classname)) {
                return null;                
            }
            ContentBackupSchedulerTO ret = new ContentBackupSchedulerTO();
            ret.initializeFromJson((JSONObject) object);
            return ret;
        }
        return null;
    }


    public String getExportDirectory() {
        return exportDirectory;
    }


    public void setExportDirectory(String exportDirectory) {
        this.exportDirectory = exportDirectory;
    }


    public short getNumberLogs() {
        return numberLogs;
    }


    public void setNumberLogs(short numberLogs) {
        this.numberLogs = numberLogs;
    }
}
