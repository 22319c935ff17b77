/*
 * Builds an in-memory tree of JSON nodes from Java values and leaves the conversion to and from
 * text to a pluggable implementation. parseObjectToJSON walks a value recursively. Null, numbers,
 * booleans and dates become JSONSimple leaves, and strings and characters become JSONString
 * leaves. Collections and arrays become JSONArray, and maps become JSONObject, while
 * JSONSerializable objects supply their own map through getJSONMap. Readers pull values back out
 * through the typed getters on JSON, which every node type answers. Writing and reading text both
 * go through the static SERIALIZER, so setJsonSerializationImplementation must install it before
 * toString, toHtmlFormattedJsonString, JSONObject.getString or parseStringToJSON is called.
 */
package de.ralbevia.connections.adminui.shared.utils;

import de.ralbevia.base.gwt.command.shared.SharedException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 
 * This class can parse all Objects that may be sent to the Client into JSON Objects
 *
 */
public class JSONSerializer {

	/**
	 * Common node type. Every subclass answers every typed getter, so a caller can read a property
	 * with any getter without checking its node type first.
	 */
	public abstract static class JSON{
		
		@Override
		public String toString(){
			// Delegates to the shared SERIALIZER field, which is null until
			// setJsonSerializationImplementation has run, so calling this earlier throws
			// NullPointerException.
			return SERIALIZER.parseJSONToJsonString(this);
		}
		
		public String toHtmlFormattedJsonString(){
			return SERIALIZER.parseJSONToHtmlFormattedString(this);
		}

		public abstract String getString();
		public abstract byte getByte();
		public abstract boolean getBoolean();
		public abstract long getLong();
		public abstract int getInt();
		
		/**
		 * Can be used if this JSON is only a list of Strings
		 */
		public List<String> getStringList(){
			// Only JSONArray overrides this, so every other node type yields null here rather than
			// an empty list.
			return null;
		}
		
		public HashMap<String, String> getStringHashMap(){
			// Only JSONObject overrides this, so every other node type yields null.
			return null;
		}
		public abstract short getShort();
		
		@Override
		public abstract boolean equals(Object o);

		public abstract JSONArray getArray();
	}

	/**
	 * This represents a mapping of the properties of an object (Content of the Map) to the names of these properties (KeyStrings)
	 */
	public static class JSONObject extends JSON{
		/**
		 * Maps each property name to its node. Adding a name a second time replaces the earlier
		 * node, and iteration order is not the order of insertion.
		 */
		private HashMap<String, JSON> propertiesMap = new HashMap<String, JSON>();
		
		public JSONObject(Class<?> clazz){
			// The reserved key ___className lets a reader such as
			// MemberListUploadResult.initializeFromJSON check which type the object describes
			// before rebuilding it.
			addProperty("___className", new JSONString(clazz.getName()));
		}
		public JSONObject(){
		}
		
		public void addProperty(String name, JSON property){
			// A null property is stored as JSONSimple(null), whose text is "null", so a name that
			// was added never maps to a Java null.
			if(property == null)
				property = new JSONSimple(null);
			propertiesMap.put(name, property);
		}
		
		@Override
		public HashMap<String, String> getStringHashMap(){
			HashMap<String, String> ret = new HashMap<String, String>();
			for(String key : propertiesMap.keySet()){
				// Each value is flattened with its own getString. Nested objects come back as
				// their serialized text, arrays come back as null, and null leaves come back as
				// null.
				ret.put(key, propertiesMap.get(key).getString());
			}
			return ret;
		}
		
		public JSON getProperty(String name){
			JSON ret = propertiesMap.get(name);
			// A missing name yields a fresh JSONSimple(null) instead of null, so a chained call
			// such as getProperty("x").getInt() returns 0 rather than throwing.
			if(ret == null)
				ret = new JSONSimple(null);
			return ret;
		}
		@Override
		public String getString() {
			//basically unsupported
			return toString();
		}
		@Override
		public byte getByte() {
			return 0;
		}
		@Override
		public boolean getBoolean() {
			return false;
		}
		@Override
		public long getLong() {
			return 0;
		}
		@Override
		public int getInt() {
			return 0;
		}
		@Override
		public short getShort() {
			return 0;
		}

		@Override
		public boolean equals(Object o) {
			// Two objects are equal when their sizes match and every key of the other object
			// exists here with an equal node. Together these mean both key sets are the same.
			if(!(o instanceof JSONObject)){
				JSONSerializer.log("not a JSONObject");
				return false;
			}
			JSONObject obj = (JSONObject)o;
			if(obj.propertiesMap.size() != propertiesMap.size())
				return false;
			for(String key : obj.propertiesMap.keySet()){
				if(!propertiesMap.containsKey(key))
					return false;
				// The other object's node decides the comparison, so its own equals rules apply
				// when the two node types differ.
				if(!obj.getProperty(key).equals(getProperty(key)))
					return false;
			}
			return true;
		}
		
		public Set<String> keySet(){
			// This is the map's own key view, so removing a key from it also removes that
			// property.
			return propertiesMap.keySet();
		}
		
		@Override
		public JSONArray getArray() {
			// An empty array is returned instead of null, so callers can loop over size() without
			// a null check.
			return new JSONArray();
		}

	}
	
	/**
	 * Leaf for numbers, booleans and null, stored as their text. The typed getters parse that text
	 * on every call and fall back to 0 or false when parsing fails.
	 */
	public static class JSONSimple extends JSON{
		private String content = "";
		
		public JSONSimple(Object content){
			setContent(content);
		}
		public JSONSimple(){
		}

		public String getContent() {
			return content;
		}

		public void setContent(Object content) {
			// Concatenation turns null into the text "null" and a number into its toString form,
			// for example 42 into "42". Content is therefore never null after this call.
			this.content = content+"";
		}
		@Override
		public String getString() {
			// The text "null" maps back to a Java null. parseObjectToJSON sends strings to
			// JSONString, so this text normally comes from a null value.
			if(content.equals("null"))
				return null;
			return content;
		}
		@Override
		public byte getByte() {
			try {
				// Out-of-range or non-numeric text throws and yields 0. For example, "300" exceeds
				// the byte range and "null" is not a number.
				return Byte.parseByte(content);
			} catch (Exception e) {
				return 0;
			}
		}
		@Override
		public boolean getBoolean() {
			try {
				// Boolean.parseBoolean does not throw. Any text other than "true", in any letter
				// case, gives false.
				return Boolean.parseBoolean(content);
			} catch (Exception e) {
				return false;
			}
		}
		@Override
		public long getLong() {
			try {
				// parseObjectToJSON stores a Date as its millisecond count, and this getter reads
				// that count back.
				return Long.parseLong(content);
			} catch (Exception e) {
				return 0;
			}
		}
		@Override
		public int getInt() {
			try {
				// Text such as "5000000000", which exceeds the int range, yields 0, as does a
				// decimal such as "2.5".
				return Integer.parseInt(content);
			} catch (Exception e) {
				return 0;
			}
		}
		@Override
		public short getShort() {
			try {
				return Short.parseShort(content);
			} catch (Exception e) {
				return 0;
			}
		}

		@Override
		public boolean equals(Object o) {
			if(!(o instanceof JSONSimple)){
				JSONSerializer.log("Object is not a JSONSimple");
				return false;
			}
			JSONSimple s = (JSONSimple)o;
			
			// The comparison is on the stored text, so an Integer 1 equals a Long 1L because both
			// are "1", but 1 and 1.0 differ.
			if((s.getContent() == null && getContent() != null) || (s.getContent() != null && !s.getContent().equals(getContent())))
				return false;
			
			return true;
		}
		
		@Override
		public JSONArray getArray() {
			return new JSONArray();
		}

	}
	
	/**
	 * An extra class to manage Strings (because this is a type is ambiguous since in Java this could be char if it is only one character or a String, which is an object
	 *
	 */
	public static class JSONString extends JSON{
		private String content = "";

		public JSONString(String content) {
			setContent(content);
		}
		
		public JSONString(){
			
		}

		public void setContent(String content) {
			// Unlike JSONSimple, a null is kept as null, so getString returns exactly what was
			// set.
			this.content = content;
		}

		@Override
		public String getString() {
			return content;
		}

		@Override
		public byte getByte() {
			return 0;
		}

		@Override
		public boolean getBoolean() {
			return false;
		}

		@Override
		public long getLong() {
			return 0;
		}

		@Override
		public int getInt() {
			// Nothing is parsed, so JSONString("5").getInt() is 0. A number is only readable as a
			// number when it arrives as JSONSimple.
			return 0;
		}

		@Override
		public short getShort() {
			return 0;
		}

		@Override
		public boolean equals(Object o) {
			if(!(o instanceof JSONString)){
				// When this string's content is null, it also equals a JSONSimple whose text is
				// "null", so both encodings of null match. Any other node type is unequal.
				if(o instanceof JSONSimple){
					if(content == null){
						return ((JSONSimple)o).getString() == null;
					}
				}
				return false;
			}
			// Null-safe comparison of the two contents.
			if(content == null ? ((JSONString)o).content != null : !content.equals(((JSONString)o).content))
				return false;

			return true;
		}
		@Override
		public JSONArray getArray() {
			return new JSONArray();
		}

		
	}
	
	/**
	 * Ordered list of nodes that keeps the order in which they were added.
	 */
	public static class JSONArray extends JSON{
		private ArrayList<JSON> content = new ArrayList<JSON>();
		
		public void addObject(JSON json){
			content.add(json);
		}
		
		public JSON getObject(int index){
			// Throws IndexOutOfBoundsException for an index outside 0 to size()-1.
			return content.get(index);
		}
		
		public int size(){
			return content.size();
		}

		@Override
		public String getString() {
			return null;
		}

		@Override
		public byte getByte() {
			return 0;
		}

		@Override
		public boolean getBoolean() {
			return false;
		}

		@Override
		public long getLong() {
			return 0;
		}

		@Override
		public int getInt() {
			return 0;
		}
		@Override
		public List<String> getStringList(){
			// Each element becomes its getString value. A JSONSimple number comes back as text
			// such as "3", and a null leaf comes back as null.
			List<String> ret = new ArrayList<String>();
			for(JSON j : content){
				ret.add(j.getString());
			}
			return ret;
		}

		@Override
		public short getShort() {
			return 0;
		}

		@Override
		public boolean equals(Object o) {
			if(!(o instanceof JSONArray)){
				JSONSerializer.log("Object is not a jsonarray");
				return false;
			}
			JSONArray a = (JSONArray)o;
			if(a.size() != size()){
				JSONSerializer.log("array Sizes are different");
				return false;
			}
			for(int i = 0; i < a.size(); i++){
				// Elements are compared index by index, so [1,2] and [2,1] are unequal.
				if(!a.getObject(i).equals(content.get(i))){
					JSONSerializer.log("Items at index "+i+" are different");
					return false;	
				}
			}
			return true;
		}

		@Override
		public JSONArray getArray() {
			// Returns this same instance, so changes made through the result change this array.
			return this;
		}
		
	}
	
	/**
	 * The implementation set here writes JSON text and reads it back. The enclosing class only
	 * builds and inspects the node tree.
	 */
	public static interface SerializerImplementation{
		public String parseJSONToJsonString(JSON json);
		public JSON parseJsonStringToObject(String jsonString);
		public String parseJSONToHtmlFormattedString(JSON json);
	}
	
	/**
	 * Shared by all nodes and static methods. Each call to setJsonSerializationImplementation
	 * replaces it for all of them.
	 */
	private static SerializerImplementation SERIALIZER;
	
	/**
	 * Parses the passed object into a JSON object<br>
	 * Dates are stored as their time in milliseconds, collections and arrays become {@link JSONArray}s,
	 * maps become {@link JSONObject}s and <code>JSONSerializable</code>s deliver their own JSON map.
	 *
	 * @param o the Object to be parsed
	 * @param includechildren if true, passed object must also include all children fieldobjects
	 * @return <code>{@link JSON}</code> object containing all the properties of the passed object
	 * @throws SharedException if the class of the object is not supported
	 */
	public static final JSON parseObjectToJSON(Object o, boolean includechildren) throws SharedException{
		if (o instanceof Date) {
			// A Date is converted first so that it continues as a Long into the numeric branch and
			// becomes a JSONSimple holding its millisecond count.
			o = ((Date)o).getTime();
		}
		if(o == null || o instanceof Number || o instanceof Boolean){
			return new JSONSimple(o);
		}
		else if(o instanceof String || o instanceof Character){
			// A Character becomes a one-character string, for example 'x' becomes "x".
			return new JSONString(o+"");
		}
		else if(o instanceof Collection){
			JSONArray ret = new JSONArray();
			Collection list = (Collection)o;
			// Elements follow the collection's iteration order, and each one is converted
			// recursively with the same includechildren flag.
			for(Object obj : list){
				ret.addObject(parseObjectToJSON(obj, includechildren));
			}
			return ret;
		}
		else if(o instanceof Map){
			// The no-argument constructor is used, so a map carries no ___className entry.
			JSONObject ret = new JSONObject();
			Map map = (java.util.Map) o;
			int i = 0;
			for(Object key : map.keySet()){
				// A null key or a String key is used directly. A Number key becomes its text, for
				// example 7 becomes "7".
				if(key == null || key instanceof String)
					ret.addProperty((String) key, parseObjectToJSON(map.get(key), includechildren));
				else if(key instanceof Number)
					ret.addProperty(key+"", parseObjectToJSON(map.get(key), includechildren));
				else{
					// other keys are stored as separate key/value entries
					ret.addProperty("key_"+i, parseObjectToJSON(key, includechildren));
					ret.addProperty("value_"+i, parseObjectToJSON(map.get(key), includechildren));
				}
				// i counts every entry, not only the paired ones. If the third entry visited has a
				// non-string key, its pair is stored as key_2 and value_2.
				i++;
			}
			return ret;
		}
		else{
			Class oClass = o.getClass();
			if(oClass.isArray()){
				JSONArray ret = new JSONArray();
				Class oArrayType = oClass.getComponentType();
				// A primitive array cannot be cast to Object[], so each element type gets its own
				// branch. Elements are boxed and converted recursively, so int[]{1,2} becomes two
				// JSONSimple nodes.
				if(oArrayType.isPrimitive()){
					if(o instanceof int[])
						for(int i = 0; i < ((int[])o).length; i++){
							ret.addObject(parseObjectToJSON(((int[])o)[i], includechildren));
						}
					else if(o instanceof byte[])
						for(int i = 0; i < ((byte[])o).length; i++){
							ret.addObject(parseObjectToJSON(((byte[])o)[i], includechildren));
						}
					else if(o instanceof long[])
						for(int i = 0; i < ((long[])o).length; i++){
							ret.addObject(parseObjectToJSON(((long[])o)[i], includechildren));
						}
					else if(o instanceof short[])
						for(int i = 0; i < ((short[])o).length; i++){
							ret.addObject(parseObjectToJSON(((short[])o)[i], includechildren));
						}
					else if(o instanceof double[])
						for(int i = 0; i < ((double[])o).length; i++){
							ret.addObject(parseObjectToJSON(((double[])o)[i], includechildren));
						}
					else if(o instanceof float[])
						for(int i = 0; i < ((float[])o).length; i++){
							ret.addObject(parseObjectToJSON(((float[])o)[i], includechildren));
						}
					else if(o instanceof boolean[])
						for(int i = 0; i < ((boolean[])o).length; i++){
							ret.addObject(parseObjectToJSON(((boolean[])o)[i], includechildren));
						}
					else if(o instanceof char[])
						for(int i = 0; i < ((char[])o).length; i++){
							ret.addObject(parseObjectToJSON(((char[])o)[i], includechildren));
						}
				}
				else{
					// Any array of reference types, including nested arrays, can be read through
					// an Object[] cast.
					for(int i = 0; i < ((Object[])o).length; i++){
						ret.addObject(parseObjectToJSON(((Object[])o)[i], includechildren));
					}
				}
				return ret;
			}
			// This check comes after the Collection, Map and array checks, so a JSONSerializable
			// that is also a Collection or Map is serialized by the earlier branch, not by
			// getJSONMap.
			if(o instanceof JSONSerializable)
				return ((JSONSerializable)o).getJSONMap(includechildren);
			// Class.toString is part of the message, for example "Class class java.lang.Object not
			// supported for JSON serialization!".
			throw new SharedException("", "Class "+o.getClass()+" not supported for JSON serialization!");
		} 
			
	}
	
	public static void log(String message) {
		
	}
	public static JSONObject getClassJsonmap(Class<? extends JSONSerializable> clazz) throws SharedException{
		JSONObject ret = new JSONObject();
		
		// Produces the same ___className header that the JSONObject(Class) constructor adds,
		// without any other properties.
		ret.addProperty("___className", new JSONString(clazz.getName()));
		
		return ret;
	}
	public static void setJsonSerializationImplementation(SerializerImplementation impl){
		// Must run before any node is rendered or any text is parsed.
		SERIALIZER = impl;
	}
	/**
	 * Parses a JSONed String into a JSONObject
	 * @param jsonString The String to be parsed - it must start with "{" (defining a JSONObject and end with a "}"
	 */
	public static JSONObject parseStringToJSON(String jsonString){
		// The cast requires the implementation to return a JSONObject, so a top-level array or
		// scalar throws ClassCastException.
		return (JSONObject) SERIALIZER.parseJsonStringToObject(jsonString);
	}
}
