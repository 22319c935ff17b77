/*
 * Adds a feature name, a labelled duplicate value, a guid and a mail string to AbstractTO's base
 * fields. It moves them to and from JSON under keys equal to the field names, with the superclass
 * handling its own fields first in both directions. Identity comes from guid, uid and mail
 * together: equals and hashCode both use one concatenated string key.
 */
package de.ralbevia.connections.adminui.shared.to;

import com.google.gwt.user.client.rpc.IsSerializable;

import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.to.generic.AbstractTO;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSON;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject;

import java.io.Serializable;

public class DuplicateTO extends AbstractTO implements IsSerializable, Serializable {

	private static final long serialVersionUID = 893358309099398046L;
    private String feature;
	private String duplicateValueLabel;
	private String duplicateValue;
	private String guid;
	private String mail;


    public DuplicateTO(){
	}


    @Override
    public JSONObject getJSONMap(boolean includeChildren) throws SharedException {
        
        // Built on the superclass map; the five keys here must match those read in
        // initializeFromJson.
        JSONObject ret = super.getJSONMap(includeChildren);
        
        ret.addProperty("feature", JSONSerializer.parseObjectToJSON(feature, false));
        ret.addProperty("duplicateValueLabel", JSONSerializer.parseObjectToJSON(duplicateValueLabel, false));
        ret.addProperty("duplicateValue", JSONSerializer.parseObjectToJSON(duplicateValue, false));
        ret.addProperty("guid", JSONSerializer.parseObjectToJSON(guid, false));
        ret.addProperty("mail", JSONSerializer.parseObjectToJSON(mail, false));

        return ret;
    }

    @Override
    public void initializeFromJson(JSONObject json) {
        // Base fields are restored before the five string keys are read.
        super.initializeFromJson(json);
        
        this.feature = json.getProperty("feature").getString();
        this.duplicateValueLabel = json.getProperty("duplicateValueLabel").getString();
        this.duplicateValue = json.getProperty("duplicateValue").getString();
        this.guid = json.getProperty("guid").getString();
        this.mail = json.getProperty("mail").getString();
    }
    
    public static DuplicateTO initializeFromJSON(JSON object) {
        // Input that is not a JSON object yields null.
        if (object instanceof JSONObject) {
            String classname = ((JSONObject) object).getProperty("___className").getString();

            String targetClassname = DuplicateTO.class.getName();
            
            // A ___className other than this class's name throws a RuntimeException instead of
            // returning null.
            if (targetClassname.equals(classname)) {
                DuplicateTO ret = new DuplicateTO();
                ret.initializeFromJson((JSONObject) object);
                return ret;
            } else {
                throw new RuntimeException(object + " ist kein DuplicateTO objekt");
            }
            
        }
        return null;
    }

	public String getFeature() {
		return feature;
	}

	public void setFeature(String feature) {
		this.feature = feature;
	}

	public String getDuplicateValueLabel() {
		return duplicateValueLabel;
	}

	public void setDuplicateValueLabel(String duplicateValueLabel) {
		this.duplicateValueLabel = duplicateValueLabel;
	}

	public String getDuplicateValue() {
		return duplicateValue;
	}

	public void setDuplicateValue(String duplicateValue) {
		this.duplicateValue = duplicateValue;
	}
	
	public void setMail(String mail){
		this.mail  = mail;
	}
	
	public String getMail(){
		return this.mail;
	}

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getGuid() {
        return this.guid;
    }


    @Override
    public String toString(){
        // Appends the guid in brackets and the feature to the base text. For example, base text
        // "X", guid "g1" and feature "f" give "X [g1] in f".
        return super.toString()+" ["+guid+"] in "+this.feature;
    }
    
    @Override
    public boolean equals(Object o ){
    	if(!(o instanceof DuplicateTO)){
    		return false;
    	}
    	DuplicateTO d = (DuplicateTO)o;
    	// String concatenation renders null fields as the text "null". For example, guid "g1", uid
    	// "7" and mail "a@b" give the key "g17a@b".
    	String thisKey = this.guid+this.getUid()+this.mail;
    	String otherKey = d.guid+d.getUid()+d.mail;
    	if(!thisKey.equals(otherKey)){
    		return false;
    	}else{
    		return true;
    	}
    }

    @Override
    public int hashCode(){
    	// Uses exactly the same key as equals, so equal objects get equal hash codes; the two
    	// methods must be changed together.
    	return (this.guid+this.getUid()+this.mail).hashCode();
    }

    
}
