package de.ralbevia.connections.adminui.shared.command.communities;

import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.JSONCommandReturnValue;
import de.ralbevia.connections.adminui.shared.to.generic.AbstractTO;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSON;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONArray;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Result of CommunityWidgetContentCommand: the loaded features, an error message and the total row
 * count.
 */
public class CommunityWidgetContentCommandReturnValue implements JSONCommandReturnValue {
    private static final long serialVersionUID = -4031378993500556955L;

    public CommunityWidgetContentCommandReturnValue() {
        super();
    }
    
    /* - serialized fields */
    private List<AbstractTO> features = new ArrayList<AbstractTO>();
    /**
     * The error message starts as an empty string, not null.
     */
    private String errorMessage = "";
    /**
     * totalRows stays -1 until it is set or read from JSON.
     */
    private int totalRows = -1;
    

    /** the loaded features (documents, wikis, bookmarks, etc.) 
     * @return the features */
    public List<AbstractTO> getFeatures() {
        return features;
    }

    /** set loaded asset objects.
     * @param features the features to set */
    public void setFeatures(List<AbstractTO> features) {
        this.features = features;
    }

    /** 
     * in case of an error, an error message (not a exception stack trace). Shouldn't be too technical but
     * rather a user target like message.
     */
    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * @param errorMessage the errorMessage to set
     */
    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    /**
     * @return the totalRows
     */
    public int getTotalRows() {
        return totalRows;
    }

    /**
     * @param totalRows the totalRows to set
     */
    public void setTotalRows(int totalRows) {
        this.totalRows = totalRows;
    }

    /** {@inheritDoc} */
	@SuppressWarnings("unchecked")
	@Override
	public void initializeFromJson(JSONObject jsonObject)
			 {
		/* features  List<AbstractTO>  */
        JSON jfeatures = jsonObject.getProperty("features");
		// If "features" is not a JSON array, the current list is left as it is. Entries that are
		// not JSON objects are skipped here.
		if (jfeatures instanceof JSONArray) {
			this.features.clear();
			for (int i=0;i<((JSONArray)jfeatures).size();i++) {
				JSON json = ((JSONArray)jfeatures).getObject(i);
				if (json instanceof JSONObject)			
					this.features.add(AbstractTO.initializeFromJSON((JSONObject)json));
			}
		}
        /* features  List<AbstractTO>  */
        JSON json = jsonObject.getProperty("features");
        // This list replaces the one filled above. Entries that are not JSON objects are kept as
        // null, so positions match the JSON array.
        if (json instanceof JSONArray) {
            this.features = new ArrayList<AbstractTO>();
            for (int i=0;i<((JSONArray)json).size();i++) {
                JSON value = ((JSONArray)json).getObject(i);
                if (value instanceof JSONObject) {
                    this.features.add(AbstractTO.initializeFromJSON((JSONObject)value));
                } else {this.features.add(null);}
            }
        }        
        /* errorMessage  java.lang.String  */
        this.errorMessage=jsonObject.getProperty("errorMessage").getString();
        /* totalRows  int  */
        this.totalRows=jsonObject.getProperty("totalRows").getInt();
	}


	/** {@inheritDoc} */
	@SuppressWarnings("unchecked")
    @Override
	public JSONObject getJSONMap(boolean includechildren) throws SharedException {
	    JSONObject ret = new JSONObject();
		ret.addProperty("___className",JSONSerializer.parseObjectToJSON(this.getClass().getName(),false));
        /* features  java.util.List<AbstractTO>  */
        ret.addProperty("features",JSONSerializer.parseObjectToJSON(features,includechildren));
        /* errorMessage  java.lang.String  */
        ret.addProperty("errorMessage",JSONSerializer.parseObjectToJSON(errorMessage,false));
        /* totalRows  int  */
        ret.addProperty("totalRows",JSONSerializer.parseObjectToJSON(totalRows,false));
        ret.addProperty("features",JSONSerializer.parseObjectToJSON(features,includechildren));
		return ret;
	}
}
