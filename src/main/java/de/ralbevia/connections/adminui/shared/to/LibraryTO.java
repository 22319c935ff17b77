/*
 * Describes a library as a PolicyTO extended with summary, owner, type, theme, external ids, a
 * nested policy and its id, and moves these through JSONSerializer's model. setPolicy copies the
 * policy's uid and maximum size into this object, which keeps the nested policy, policyId and the
 * inherited maximum size in step when set that way. The CSV methods append maximum size, used size
 * and type columns after the parent's, in the same order for header and row. There are two static
 * factories: initializeFromJSON checks the "___className" tag, while initializeFromJson accepts
 * any JSONObject.
 */
package de.ralbevia.connections.adminui.shared.to;

import com.google.gwt.user.client.rpc.IsSerializable;

import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSON;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject;

import java.io.Serializable;
import java.util.List;

public class LibraryTO extends PolicyTO implements IsSerializable, Serializable {

	private static final long serialVersionUID = 7623590902870990685L;
	private String summary;
	private PolicyTO policy;
	private String externalContainerId;
	private String themeName;
	private String label;
	private String ownerUserId;
	private String type;
	private String externalInstanceId;
	private String policyId;
	private String wikiId;
	/**
	 * The type field is a String, so these short codes are not stored in it directly. toString
	 * tests the type by the names "personal" and "community" instead.
	 */
	public static final short TYPE_ALL = -1;
	public static final short TYPE_PERSONAL = 1;
	public static final short TYPE_COMMUNITY = 2;
	public static final short TYPE_ADMIN = 4;
	public static final short TYPE_RICHCONTENT = 5;
	
	@SuppressWarnings({ "incomplete-switch" })
    @Override
	public JSONObject getJSONMap(boolean includeChildren) throws SharedException {
		JSONObject ret = super.getJSONMap(includeChildren);    	
    	ret.addProperty("summary", JSONSerializer.parseObjectToJSON(this.summary, false));
    	ret.addProperty("policy", JSONSerializer.parseObjectToJSON(this.policy, false));
    	ret.addProperty("externalContainerId", JSONSerializer.parseObjectToJSON(this.externalContainerId, false));
    	ret.addProperty("themeName", JSONSerializer.parseObjectToJSON(this.themeName, false));
    	ret.addProperty("label", JSONSerializer.parseObjectToJSON(this.label, false));
    	ret.addProperty("ownerUserId", JSONSerializer.parseObjectToJSON(this.ownerUserId, false));
    	ret.addProperty("type", JSONSerializer.parseObjectToJSON(this.type, false));
    	ret.addProperty("externalInstanceId", JSONSerializer.parseObjectToJSON(this.externalInstanceId, false));
    	ret.addProperty("policyId", JSONSerializer.parseObjectToJSON(this.policyId, false));
    	ret.addProperty("wikiId", JSONSerializer.parseObjectToJSON(this.wikiId, false));
    	return ret;
	}

	@Override
	public void initializeFromJson(JSONObject json) {
		super.initializeFromJson(json);
    	this.summary = json.getProperty("summary").getString();
    	// The qualified call reaches PolicyTO's static reader, not the same-named factory below.
    	// policyId is read separately from its own property, so after reading it holds whatever
    	// the JSON carries, even if that differs from the nested policy's uid.
    	this.policy = PolicyTO.initializeFromJson(json.getProperty("policy"));
    	this.externalContainerId = json.getProperty("externalContainerId").getString();
    	this.themeName = json.getProperty("themeName").getString();
    	this.label = json.getProperty("label").getString();
    	this.ownerUserId = json.getProperty("ownerUserId").getString();
    	this.type = json.getProperty("type").getString();
    	this.externalInstanceId = json.getProperty("externalInstanceId").getString();
    	this.policyId = json.getProperty("policyId").getString();
    	this.wikiId = json.getProperty("wikiId").getString();
	}
	
	/**
	 * Returns null for a non-object and throws when "___className" is not exactly LibraryTO's
	 * class name. A JSON object tagged as a plain PolicyTO is therefore rejected here.
	 */
	public static LibraryTO initializeFromJSON(JSON object) {
		if(object instanceof JSONObject) {
			String classname = ((JSONObject)object).getProperty("___className").getString();
			String targetClassname = LibraryTO.class.getName();
			if(targetClassname.equals(classname)) {
				LibraryTO ret = new LibraryTO();
				ret.initializeFromJson((JSONObject)object);
				return ret;
			}
			throw new RuntimeException(object + " ist kein LibraryTO objekt");
		}
		return null;
	}


	public LibraryTO() {
	}


	public String getSummary() {
		return summary;
	}


	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getExternalContainerId() {
		return externalContainerId;
	}

	public void setExternalContainerId(String externalContainerId) {
		this.externalContainerId = externalContainerId;
	}



	public String getThemeName() {
		return themeName;
	}


	public void setThemeName(String themeName) {
		this.themeName = themeName;
	}


	public String getLabel() {
		return label;
	}


	public void setLabel(String label) {
		this.label = label;
	}


	public String getOwnerUserId() {
		return ownerUserId;
	}


	public void setOwnerUserId(String ownerUserId) {
		this.ownerUserId = ownerUserId;
	}


	public String getType() {
		return type;
	}


	public void setType(String type) {
		this.type = type;
	}


	public String getExternalInstanceId() {
		return externalInstanceId;
	}


	public void setExternalInstanceId(String externalInstanceId) {
		this.externalInstanceId = externalInstanceId;
	}



	public PolicyTO getPolicy() {
		return policy;
	}



	/**
	 * With a non-null policy, policyId becomes the policy's uid and the maximum size is copied
	 * from it. With null, only the reference is cleared, and the previous policyId and maximum
	 * size stay as they were.
	 */
	public void setPolicy(PolicyTO policy) {
		this.policy = policy;
		if(policy != null) {
			setPolicyId(policy.getUid());
			this.setMaximumSize(policy.getMaximumSize());
		} 
	}



	public String getPolicyId() {
		return policyId;
	}



	public void setPolicyId(String policyId) {
		this.policyId = policyId;
	}
	
	public void setWikiId(String wikiId) {
		this.wikiId = wikiId;
	}
	
	public String getWikiId() {
		return this.wikiId;
	}


	@Override
	public List<String> getHeaderForCSV() {
		List<String> stringBuffer = super.getHeaderForCSV();
		stringBuffer.add("maximum size");
		stringBuffer.add("used size");
		stringBuffer.add("type");
		return stringBuffer;
	}


	@Override
	public List<String> getObjectAsCSV() {
		List<String> stringBuffer = super.getObjectAsCSV();
		// Both sizes are formatted by inherited helpers as MB strings, and the type is added as
		// stored, so a null type yields a null cell.
		stringBuffer.add(this.getMaximumSizeStringWithMB());
		stringBuffer.add(this.getSizeStringWithMB());
		stringBuffer.add(this.getType());
		return stringBuffer;
	}



	/**
	 * No class-name check is made: any JSONObject becomes a LibraryTO, and anything else gives
	 * null.
	 */
	public static LibraryTO initializeFromJson(JSON property) {
		if(property instanceof JSONObject) {
			LibraryTO ret = new LibraryTO();
			ret.initializeFromJson((JSONObject)property);
			return ret;
		}
		return null;
	}
	
	@Override
	public String toString() {
		String name = this.getName() + " (" + this.getUid() + ")";
		// A "personal" or "community" library prints as "name (uid)". Any other type is appended,
		// so type "admin" gives "name (uid)[admin]" and a null type gives "name (uid)[null]".
		if("personal".equals(this.type)  || "community".equals(this.type)) {
			//do nothing
		} else {
			name += "[" + this.type + "]";
		}
		return name;
	}

}
