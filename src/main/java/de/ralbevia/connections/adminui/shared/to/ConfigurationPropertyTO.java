/*
 * Carries one configuration property between the admin UI's client and server, both as a
 * GWT-serializable bean and as a JSON map built on top of the base class's map. getJSONMap writes
 * each field under a fixed key, and initializeFromJson reads the same keys back after letting the
 * superclass restore its own fields. The static initializeFromJSON checks the ___className tag
 * before creating an instance. A property can hold a second ConfigurationPropertyTO as newValue,
 * which is serialized and rebuilt recursively. Most string setters turn null into an empty string,
 * so those getters return "" rather than null once the setter has run.
 */
package de.ralbevia.connections.adminui.shared.to;

import com.google.gwt.user.client.rpc.IsSerializable;

import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.to.generic.AbstractTO;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSON;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject;

import java.io.Serializable;
import java.util.Date;

public class ConfigurationPropertyTO extends AbstractTO implements
        IsSerializable, Serializable {

    private static final long serialVersionUID = -8143893135870999509L;

    public static final String DISPLAY_ONLY_WHEN_NOTNULL = "Display only when not null";

	/**
	 * Starts as "" so a new instance has a non-null value, but setValue stores its argument as is,
	 * including null.
	 */
	private String value = "";
	private String type;
	private String description;
	private String tooltip;
	private String defaultValues;
    /**
     * Nested property holding a replacement value. It is written under "newValue" and rebuilt
     * through the static initializeFromJSON, so its JSON must itself carry this class's
     * ___className tag.
     */
    private ConfigurationPropertyTO newValue;
    private ApplicationViewTO applicationViewTO;
    private FeatureTO featureTO;
    private String configFileName = "";
    private String label;
	
	private boolean commented;
	private String xpath;
	private String xPathValue;
	private String defaultValue;
	
	
	/**
	 * GWT serialization needs a no-argument constructor; the static factory and clone also create
	 * instances through it and then fill them field by field.
	 */
	public ConfigurationPropertyTO(){
	    
	}
	
	public String getConfigFileName() {
	    return configFileName ;
	}
	public void setConfigFileName(String configfilename) {
	    this.configFileName = configfilename ;
	}

	public FeatureTO getFeatureTO() {
	    return featureTO;
	}
	public void setFeatureTO(FeatureTO featureTO) {
	    this.featureTO = featureTO;
	}

	
	/**
	 * Defaults to true for new instances; initializeFromJson overwrites it from the "dynamic" key.
	 */
	private boolean dynamic = true;
	
	public boolean isDynamic(){
		return this.dynamic;
	}
	
	public void setDynamic(boolean dynamic){
		this.dynamic = dynamic;
	}
	
	public String getLabel() {
	    return label;
	}
	
	public void setLabel(String label) {
	    this.label = label==null?"":label;
	}

    @Override
    public JSONObject getJSONMap(boolean includeChildren) throws SharedException {

        // Base fields come from the superclass map first. Every key added here must match the key
        // read in initializeFromJson, or that field is lost on the round trip.
        JSONObject ret =super.getJSONMap(includeChildren);
        
        ret.addProperty("defaultValue", JSONSerializer.parseObjectToJSON(this.defaultValue, false));
        ret.addProperty("xPathValue", JSONSerializer.parseObjectToJSON(this.xPathValue, false));
        ret.addProperty("xpath", JSONSerializer.parseObjectToJSON(this.xpath, false));
        ret.addProperty("label", JSONSerializer.parseObjectToJSON(this.label, false));
        ret.addProperty("configFileName", JSONSerializer.parseObjectToJSON(this.configFileName, false));
        // featureTO is written only when includeChildren is true, while applicationViewTO and
        // newValue are written in every case.
        if (includeChildren)
            ret.addProperty("featureTO", JSONSerializer.parseObjectToJSON(this.featureTO, false));
        ret.addProperty("applicationViewTO", JSONSerializer.parseObjectToJSON(this.applicationViewTO, false));
        ret.addProperty("defaultValues", JSONSerializer.parseObjectToJSON(this.defaultValues, false));
        ret.addProperty("tooltip", JSONSerializer.parseObjectToJSON(this.tooltip, false));
        ret.addProperty("type", JSONSerializer.parseObjectToJSON(this.type, false));
        ret.addProperty("value", JSONSerializer.parseObjectToJSON(this.value, false));
        ret.addProperty("description", JSONSerializer.parseObjectToJSON(this.description, false));
        ret.addProperty("newValue", JSONSerializer.parseObjectToJSON(this.newValue, false));
    
        ret.addProperty("dynamic", JSONSerializer.parseObjectToJSON(this.dynamic, false));
        ret.addProperty("commented", JSONSerializer.parseObjectToJSON(this.commented, false));
        
        return ret;
    }

    @Override
    public void initializeFromJson(JSONObject json) {
        // The superclass restores its own fields before this class reads the keys it wrote in
        // getJSONMap.
        super.initializeFromJson(json);
        
        // String fields are assigned directly rather than through their setters, so the setters'
        // null-to-"" conversion does not apply here.
        this.defaultValue = json.getProperty("defaultValue").getString();
        this.commented = json.getProperty("commented").getBoolean();
        this.xPathValue = json.getProperty("xPathValue").getString();
        this.xpath = json.getProperty("xpath").getString();
        this.label = json.getProperty("label").getString();
        this.configFileName = json.getProperty("configFileName").getString();
        this.defaultValues = json.getProperty("defaultValues").getString();
        this.tooltip = json.getProperty("tooltip").getString();
        this.type = json.getProperty("type").getString();
        this.value = json.getProperty("value").getString();
        this.description = json.getProperty("description").getString();
        
        this.dynamic = json.getProperty("dynamic").getBoolean();
        
        JSON applicationViewTO = json.getProperty("applicationViewTO");
        this.applicationViewTO = ApplicationViewTO.initializeFromJSON(applicationViewTO);

        JSON featureTO = json.getProperty("featureTO");
        this.featureTO = FeatureTO.initializeFromJSON(featureTO);

        JSON newValue = json.getProperty("newValue");
        // The nested property goes through the static factory. A non-object value gives null, and
        // an object tagged with another class name throws a RuntimeException.
        this.newValue = initializeFromJSON(newValue);
        
    }
    
    public static ConfigurationPropertyTO initializeFromJSON(JSON object) {
        // Any JSON value that is not an object falls through to return null.
        if (object instanceof JSONObject) {
            String classname = ((JSONObject) object).getProperty("___className").getString();

            String targetClassname = ConfigurationPropertyTO.class.getName();
            
            // A tag mismatch is treated as an error and throws, rather than returning null.
            if (targetClassname.equals(classname)) {
                ConfigurationPropertyTO ret = new ConfigurationPropertyTO();
                ret.initializeFromJson((JSONObject) object);
                return ret;
            } else {
                throw new RuntimeException(object + " ist kein ConfigurationPropertyTO objekt");
            }
            
        }
        return null;
    }

	/**
	 * uid and creationDate must be non-null, because toString and getTime are called on them
	 * directly. The uid is stored in its string form and the date as epoch milliseconds. type is
	 * assigned without setType, so a null type stays null.
	 */
	public ConfigurationPropertyTO(Long uid, String name, String type, Date creationDate ){
		super();
		super.setName(name);
		this.type = type;
		super.setUid(uid.toString());
		super.setCreationDateLong(creationDate.getTime());
	}
	
	/**
	 * Routes through the setters, so a null label, type or description becomes "", while a null
	 * value stays null.
	 */
	public ConfigurationPropertyTO(String name, String value, String type, String label, String description){
		super.setName(name);		
		this.setValue(value);
		this.setType(type);
		this.setLabel(label);
		this.setDescription(description);
	}

	
	public ApplicationViewTO getApplicationViewTO(){
		return this.applicationViewTO;
	}
	
	public void setApplicationViewTO(ApplicationViewTO applicationViewTO) {
		this.applicationViewTO = applicationViewTO;
	}
	
	/**
	 * Builds a new property that shares this one's uid, name and type, is stamped with the current
	 * time as creation date and holds the given value. Label, description and the other fields
	 * keep the defaults of the constructor.
	 */
	public ConfigurationPropertyTO getNewConfigurationPropertyTO(String newvalue){
		ConfigurationPropertyTO configurationPropertyTO = new ConfigurationPropertyTO(new Long(this.getUid()),this.getName(), this.type, new Date());
		configurationPropertyTO.setValue(newvalue);
		
		return configurationPropertyTO;
	}
	
	@Override
	public String getName() {
		return super.getName();
	}

	@Override
	public void setName(String name) {
		super.setName(name);
	}

	public String getValue() {
		return value;
	}

	public String getDefaultValue(){
		return this.defaultValue;
	}
	
	public void setDefaultValue(String defaultValue){
		this.defaultValue = defaultValue==null?"" :defaultValue;
	}
	
	public void setValue(String value) {
		this.value = value; 
	}

	private void checkEmail(String value) throws Exception {
		if(value.contains("@")){
			this.value =  value;
		}
		else{
			throw new Exception("Value for Configuration Property "+ this.getName()+": "+ value +" is not a correct email ");
		}
		
	}

	private void checkUrl(String value) throws Exception {
		String[] split = value.split("[.]");
		if(split.length>0 && split[0].contains("http")){
			this.value =  value;
		}
		else{
			throw new Exception("Value for Configuration Property "+ this.getName()+": "+ value +" is not a correct URL ");
		}
		
	}

	private void checkPath(String value) throws Exception {
		String[] split1 = value.split("//");
		String[] split2 = value.split("/");
		String[] split3 = value.split("\\\\");
		if(split1.length==0 || split2.length==0 || split3.length==0){
			throw new Exception("Value for Configuration Property "+ this.getName()+": "+ value +" is not a correct PATH expression ");
		}
		this.value =  value; 
		
	}

	private void checkTime(String value) throws Exception {
		String[] split = value.split("[:]");

		if(split.length == 2){
			if(split[0].length()==2 && split[1].length()==2){
				for(String val: split){
					int valInt= Integer.parseInt(val);
					if(valInt < 0){
						throw new Exception("Value for Configuration Property "+ this.getName()+"  must have the format :  'hh':'ss' ");
					}
				}
				this.value =  value; 
			}
			else throw new Exception("Value for Configuration Property "+ this.getName()+"  must have the format :  'hh':'ss' ");
		}
		else throw new Exception("Value for Configuration Property "+ this.getName()+"  must have the format :  'hh':'ss' ");
	
		
	}

	private void checkInteger(String value) throws Exception {
		if(Integer.parseInt(value)>0){
			this.value =  value; 
		}
		else{
			throw new Exception("Value for Configuration Property "+ this.getName()+" must be positive integer");
		}
		
	}
	
	private void checkDouble(String value) throws Exception {
		if(Double.parseDouble(value)>=0){
			this.value =  value; 
		}
		else{
			throw new Exception("Value for Configuration Property "+ this.getName()+" must be positive double");
		}
		
	}

	public String getType(){
		return this.type;
	}
	
	public String getDefaultValues(){
		return this.defaultValues;
	}
	
	public void setDefaultValues(String defaultValues) {
		this.defaultValues  = defaultValues==null?"":defaultValues;
	}
	
	public void setNewValue(ConfigurationPropertyTO newValue){	
		this.newValue = newValue;
		}
	
	public ConfigurationPropertyTO getNewValue(){
		return this.newValue;
	}

	@Override

    public void setDescription(String description) {
		this.description = description==null?"":description;
	}

	@Override
	public String getDescription() {
		return description;
	}
	
	/**
	 * Falls back to "" when the field is null, so callers never receive null from this getter.
	 */
	public String getTooltip(){
		if(tooltip!=null)
			return tooltip;
		else return "";
	}
	
	public void setTooltip(String tooltip){
		this.tooltip = tooltip==null?"" : tooltip;
	}

	public void setType(String type) {
		this.type = type==null?"":type;
	}
	
	public void setCommented(boolean commented){
		this.commented = commented;
	}
	
	public boolean isCommented(){
		return this.commented;
	}
	
	
	public String getXpath() {
		return xpath;
	}
	/**
	 * Unlike setXPathValue, this stores null as is.
	 */
	public void setXpath(String xpath) {
		
		this.xpath = xpath;
	}
	
	public String getXPathValue() {
		return xPathValue;
	}
	
	public void setXPathValue(String xPathValue) {		
		// Null becomes "", so getXPathValue returns "" after the setter runs with null.
		this.xPathValue = xPathValue==null? "":xPathValue;
	}

	@Override
	public ConfigurationPropertyTO clone(){
		// The copy is filled through setters, so null label, type, tooltip and similar fields come
		// out as "". applicationViewTO is the same object reference, not a copy.
		ConfigurationPropertyTO newProp = new ConfigurationPropertyTO();
		newProp.setApplicationViewTO(this.getApplicationViewTO());
		newProp.setCreationDateLong(this.getCreationDateLong());
		newProp.setDefaultValues(this.getDefaultValues());
		newProp.setId(this.getId());
		newProp.setLabel(this.getLabel());
		newProp.setLastModifiedLong(this.getLastModifiedLong());
		newProp.setName(this.getName());
		// newValue is cleared so the copy carries no pending replacement.
		newProp.setNewValue(null);
		newProp.setTooltip(this.getTooltip());
		newProp.setType(this.getType());
		newProp.setUid(this.getUid());
		newProp.setValue(this.getValue());
		newProp.setCommented(this.isCommented());
		newProp.setXpath(this.getXpath());
		newProp.setXPathValue(this.getXPathValue());
		newProp.setDefaultValue(this.getDefaultValue());
		newProp.setConfigFileName(this.getConfigFileName());
		return newProp;
	}
	
	/**
	 * Compares name, value and the commented flag only. This overload is chosen only when the
	 * argument's static type is ConfigurationPropertyTO; collections and calls with an Object
	 * argument use the inherited equals(Object) instead.
	 */
	public boolean equals(ConfigurationPropertyTO p){
		return this.getName().equals(p.getName()) && this.getValue().equals(p.getValue()) && this.isCommented() == p.isCommented();
	}

}
