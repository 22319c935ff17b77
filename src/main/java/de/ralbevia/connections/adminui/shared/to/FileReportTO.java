/*
 * Holds one report row: identity fields for a user or community, a feature name, a file count, a
 * total size and two byte codes. getJSONMap writes ten keys on top of the base class's map, and
 * initializeFromJson reads the same ten back. The static initializeFromJSON checks the
 * "___className" tag before building an instance. getHeaderForCSV gives the column titles, and
 * getObjectAsCSV gives the matching cell texts, each as a list of strings.
 */
package de.ralbevia.connections.adminui.shared.to;

import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.to.generic.AbstractTO;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSON;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One row of a file report. getObjectAsCSV must yield its columns in the same order as
 * getHeaderForCSV, 11 in all.
 */
public class FileReportTO extends AbstractTO {
	private static final long serialVersionUID = -4908307820626195041L;

	public static final char CSV_SEPARATOR = ',';
	public static final char CSV_DELIMITER = '"';

	/**
	 * TYPE_USER_* codes apply to type and TYPE_FILE_* codes to state. Their values overlap (0 and
	 * 1), so each is only meaningful for its own field.
	 */
	public static final byte TYPE_COMMUNITY = 2;
	public static final byte TYPE_USER = 3;
	public static final byte TYPE_USER_ACTIVE = 1;
	public static final byte TYPE_USER_INACTIVE = 0;
	
	public static final byte TYPE_FILE_ACTIVE = 0;
	public static final byte TYPE_FILE_DELETED = 1;
	public static final byte TYPE_BLOG = 4;

	private String email;
	private String guid;
	
	private String profUid;
	private String distinguishedName;
	private String feature;

	// type:
	// 0 -> inactive user,
	// 1 -> active user,
	// 2 -> community,
	// 3 -> user,
	// 4 -> blog
	private byte state;	private byte type;

	/**
	 * Unlike the other text fields, surname starts as an empty string, so a fresh object
	 * serializes "" for it rather than null. surname is not one of the CSV columns.
	 */
	private String surname = "";

	public void setEmail(String email) {
		this.email = email;
	}

	public String getEmail() {
		return email;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	public String getGuid() {
		return guid;
	}

	public void setFeature(String feature) {
		this.feature = feature;
	}

	public String getFeature() {
		return feature;
	}

	/**
	 * A type that is never set stays 0, which getObjectAsCSV prints as "inactive user".
	 */
	public void setType(byte type) {
		this.type = type;
	}

	public byte getType() {
		return type;
	}

	/**
	 * Both counters start at -1 and are exported as "-1" when never set.
	 */
	private long numberFiles = -1;
	private long totalFileSize = -1;
	
	

	public void setTotalFileSize(long totalFileSize) {
		this.totalFileSize = totalFileSize;
	}

	public long getTotalFileSize() {
		return totalFileSize;
	}

	/**
	 * A state that is never set stays 0, the same value as TYPE_FILE_ACTIVE, so the Deleted column
	 * prints "false".
	 */
	public void setState(byte state) {
		this.state = state;
	}

	public byte getState() {
		return state;
	}

	public void setNumberFiles(long numberFiles) {
		this.numberFiles = numberFiles;
	}

	public long getNumberFiles() {
		return numberFiles;
	}

	@Override
	public JSONObject getJSONMap(boolean includeChildren) throws SharedException {
		// The base-class entries are written first, then these keys are added to the same object.
		// Every key name here must match the one read in initializeFromJson.
		JSONObject ret = super.getJSONMap(includeChildren);
		ret.addProperty("email", JSONSerializer.parseObjectToJSON(email, false));
		ret.addProperty("type", JSONSerializer.parseObjectToJSON(type, false));
		ret.addProperty("state", JSONSerializer.parseObjectToJSON(state, false));
		ret.addProperty("guid", JSONSerializer.parseObjectToJSON(guid, false));
		ret.addProperty("profUid", JSONSerializer.parseObjectToJSON(profUid, false));
		ret.addProperty("distinguishedName", JSONSerializer.parseObjectToJSON(distinguishedName, false));
		ret.addProperty("feature", JSONSerializer.parseObjectToJSON(feature, false));
		ret.addProperty("surname", JSONSerializer.parseObjectToJSON(surname, false));
		ret.addProperty("numberFiles", JSONSerializer.parseObjectToJSON(numberFiles, false));
		ret.addProperty("totalFileSize", JSONSerializer.parseObjectToJSON(totalFileSize, false));
		return ret;
	}

	@Override
	public void initializeFromJson(JSONObject json) {
		// The base class restores its own fields first. Each key written by getJSONMap is read
		// back with the getter for its Java type: getByte for the two codes and getLong for the
		// counters.
		super.initializeFromJson(json);
		email = json.getProperty("email").getString();
		type = json.getProperty("type").getByte();
		state = json.getProperty("state").getByte();
		guid = json.getProperty("guid").getString();
		profUid = json.getProperty("profUid").getString();
		distinguishedName = json.getProperty("distinguishedName").getString();
		feature = json.getProperty("feature").getString();
		surname = json.getProperty("surname").getString();
		numberFiles = json.getProperty("numberFiles").getLong();
		totalFileSize = json.getProperty("totalFileSize").getLong();
	}

	/**
	 * Returns null when the input is not a JSON object. The tag must equal this class's fully
	 * qualified name exactly, so a subclass name or any other class name raises a
	 * RuntimeException.
	 */
	public static FileReportTO initializeFromJSON(JSON object) {
		if(object instanceof JSONObject){
			String classname = ((JSONObject)object).getProperty("___className").getString();
			String targetClassname = FileReportTO.class.getName();
			if(targetClassname.equals(classname)){
				FileReportTO ret = new FileReportTO();
				ret.initializeFromJson((JSONObject) object);
				return ret;
			} else throw new RuntimeException(object + " ist kein FileReportTO objekt");
		} else return null;
	}

	@Override
	public List<String> getHeaderForCSV() {
		// The order in which titles are added is the column order, and getObjectAsCSV must add its
		// cells in the same order.
		List<String> fields = new ArrayList<String>();
		fields.add("Name");
		fields.add("GUID");
		fields.add("Email");
		fields.add("UID");
		fields.add("Distinguished Name");
		fields.add("Feature");
		fields.add("Number Files");
		fields.add("File Size");
		fields.add("File Size (MB)");
		fields.add("Deleted");
		fields.add("Type");
		return fields;
	}

	@Override
	public List<String> getObjectAsCSV() {
		List<String> fields = new ArrayList<String>();
		// Concatenation works here because getName() is a String. Two chars would add as numbers.
		// A null value is written as "null" inside the quotes.
		fields.add(CSV_DELIMITER + getName() + CSV_DELIMITER);
		// For example, a guid of "abc" becomes the cell "abc" with the quote character on each
		// side.
		fields.add(CSV_DELIMITER + getGuid() + CSV_DELIMITER);
		fields.add(CSV_DELIMITER + getEmail() + CSV_DELIMITER);
		fields.add(CSV_DELIMITER + getProfUid() + CSV_DELIMITER);
		fields.add(CSV_DELIMITER + getDistinguishedName() + CSV_DELIMITER);
		// The feature and numeric columns are written without quotes.
		fields.add(getFeature());
		fields.add(getNumberFiles() + "");
		fields.add(getTotalFileSize() + "");
		// The MB column is produced by PolicyTO.convertToMB from the byte count as text. With an
		// unset counter, the input is "-1".
		fields.add(PolicyTO.convertToMB(getTotalFileSize() + "", false));
		// Only state 1 counts as deleted, and every other state prints "false".
		fields.add(getState() == TYPE_FILE_DELETED ? "true" : "false");
		// Every case below and the default branch assign type, so the empty start value never
		// reaches the list.
		String type = "";
		// Any unknown code has no case, so it falls to default and is written as the bare number.
		switch (getType()) {
        case TYPE_USER_INACTIVE:
            type = "inactive user";
            break;
        case TYPE_USER_ACTIVE:
            type = "active user";
            break;
        case TYPE_COMMUNITY:
            type = "community";
            break;
        case TYPE_USER:
            type = "user";
            break;
        case TYPE_BLOG:
            type = "blog";
            break;
        default:
            // For example, a type code of 7 is written as the cell 7.
            type = getType() + "";
            break;
    }
		fields.add(type);
		return fields;
	}

	public void setDistinguishedName(String distinguishedName) {
		this.distinguishedName = distinguishedName;
	}

	public String getDistinguishedName() {
		return distinguishedName;
	}

	public void setProfUid(String profUid) {
		this.profUid = profUid;
	}

	public String getProfUid() {
		return profUid;
	}

	public String getSurname() {
		return surname;
	}

	public void setSurname(String surname) {
		this.surname = surname;
	}
}
