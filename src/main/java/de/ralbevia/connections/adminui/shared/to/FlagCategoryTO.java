/*
 * Represents one flag category: an id plus one description per language code, with a debug text
 * carried alongside. The JSON methods round-trip all three fields on top of AbstractTO's,
 * toXMLString and toHTMLString render the id and descriptions, and the static clone methods
 * produce separate copies. compareTo orders categories by id and also accepts a plain id string.
 */
package de.ralbevia.connections.adminui.shared.to;

import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.to.generic.AbstractTO;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer;

import java.util.HashMap;
import java.util.LinkedHashMap;

public class FlagCategoryTO extends AbstractTO implements Comparable {
	private static final long serialVersionUID = -5895793990206213664L;
	
	private String flagCategoryId;
	private HashMap<String, String> descriptions = new HashMap<String, String>(); // Key: Locale (en, de, ...); Value: flag description
	private String debugXMLParsing;
	
  	public FlagCategoryTO(){
		flagCategoryId = null;
	}
  	
	public void setFlagCategoryId(String flagCategoryId) {
		this.flagCategoryId = flagCategoryId;
	}

	public String getFlagCategoryId() {
		return flagCategoryId;
	}
	
	public void setDescriptions(HashMap<String, String> description) {
		this.descriptions = description;
	}
	
	public HashMap<String, String> getDescriptions() {
		return descriptions;
	}
	
	public String getDescription(String lang) {
		return descriptions.get(lang);
	}
	
	public void addDescription(String lang, String description) {
		descriptions.put(lang, description);
	}
	
	public String removeDescription(String lang) {
		return descriptions.remove(lang);
	}


	@Override
	public JSONSerializer.JSONObject getJSONMap(boolean includechildren) throws SharedException {
		JSONSerializer.JSONObject ret = super.getJSONMap(includechildren);
		
		ret.addProperty("debugXMLParsing", JSONSerializer.parseObjectToJSON(this.debugXMLParsing, false));
		ret.addProperty("flagCategoryId", JSONSerializer.parseObjectToJSON(this.flagCategoryId, false));
		ret.addProperty("descriptions", JSONSerializer.parseObjectToJSON(this.descriptions, false));
		
		return ret;
	}
	
	@Override
	public void initializeFromJson(JSONSerializer.JSONObject json) {
		super.initializeFromJson(json);
		
		this.debugXMLParsing = json.getProperty("debugXMLParsing").getString();
		this.flagCategoryId = json.getProperty("flagCategoryId").getString();
		
		// Descriptions
		JSONSerializer.JSON descriptionsMapJson = json.getProperty("descriptions");
		if (descriptionsMapJson instanceof JSONSerializer.JSONObject) {
			this.descriptions = descriptionsMapJson.getStringHashMap();
		}
	}
	
	
	/**
	 * Throws a RuntimeException when ___className is not exactly this class. Input that is not a
	 * JSON object returns null.
	 */
	public static FlagCategoryTO initializeFromJSON(JSONSerializer.JSON object) {
		if (object instanceof JSONSerializer.JSONObject) {
			String classname = ((JSONSerializer.JSONObject) object).getProperty("___className").getString();
			
			String targetClassname = FlagCategoryTO.class.getName();
			
			if (targetClassname.equals(classname)) {
				
				FlagCategoryTO ret = new FlagCategoryTO();
				ret.initializeFromJson((JSONSerializer.JSONObject) object);
				return ret;
				
			} else {
				throw new RuntimeException(object + " ist kein FlagCategoryTO objekt");
			}			
		}
		return null;
	}
	
	/**
	 * 
	 * @return a xml representation of the data in that class
	 */
	public String toXMLString() {
		// Builds one flagCategory element with an id child and one description child per language,
		// in the map's iteration order. Every text and attribute value goes through escapeXml.
		String ret = "";
		ret += "<flagCategory>";
		ret += "<id>"+escapeXml(this.flagCategoryId)+"</id>";
		for(String loc: this.descriptions.keySet()) {
			ret += "<description xml:lang=\""+escapeXml(loc)+"\">"+escapeXml(this.descriptions.get(loc))+"</description>";
		}
		ret += "</flagCategory>";
		
		return ret;
	}
	
	/**
	 * Replaces & first, so the ampersands of the entities added afterwards are not escaped again;
	 * "a<b" becomes "a&lt;b". String.valueOf turns null into the text "null".
	 */
	private static String escapeXml(String value) {
		String s = String.valueOf(value);
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&apos;");
	}
	
	/**
	 * Writes values without escaping. Each description adds lang-"text", and the trailing comma
	 * and space are cut once at least one exists, so {en=Spam} with id x gives ID:
	 * x<br>Description: en-"Spam".
	 */
	public String toHTMLString() {
		String ret = "";
		ret += "ID: "+this.flagCategoryId+"<br>";
		ret += "Description: ";
		for(String loc: this.descriptions.keySet()) {
			ret += loc+"-\""+this.getDescription(loc)+"\", ";
		}
		if(this.descriptions.size()>0) {
			ret = ret.substring(0, ret.length()-2);
		}
		return ret;
	}

	public void setDebugXMLParsing(String debug) {
		this.debugXMLParsing = debug;
	}

	public String getDebugXMLParsing() {
		return debugXMLParsing;
	}
	
	/**
	 * Copies only the id and the descriptions, into a new map. debugXMLParsing and the AbstractTO
	 * fields are not carried over, and toClone must not be null.
	 */
	public static FlagCategoryTO clone(FlagCategoryTO toClone) {
		FlagCategoryTO clone = new FlagCategoryTO();
		clone.setFlagCategoryId(toClone.getFlagCategoryId());
		for(String loc : toClone.getDescriptions().keySet()) {
			clone.addDescription(loc, toClone.getDescription(loc));
		}
		return clone;
	}
	
	/**
	 * Keeps the keys in the source map's iteration order, each mapped to a fresh copy. A null
	 * value in the map makes the per-entry clone throw.
	 */
	public static LinkedHashMap<String,FlagCategoryTO> clone (HashMap<String,FlagCategoryTO> collection) {
		LinkedHashMap<String,FlagCategoryTO> cloned = new LinkedHashMap<String,FlagCategoryTO>();
		for(String key : collection.keySet()) {
			cloned.put(key, FlagCategoryTO.clone(collection.get(key)));
		}
		return cloned;
	}

	@Override
	public int compareTo(Object o) {
		if (o instanceof FlagCategoryTO) {
			return this.flagCategoryId.compareTo(((FlagCategoryTO) o).getFlagCategoryId());
		} else if (o instanceof String) {
			return this.flagCategoryId.compareTo((String) o);
		} else {
			throw new ClassCastException();
		}
	}
	
}
