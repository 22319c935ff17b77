/*
 * Transfer object for a tag that carries a tagged count, a source and a target member, and a
 * nested TagTO held as newValue, and it round-trips through the shared JSONSerializer. getJSONMap
 * writes the AbstractTO fields followed by four extra properties. initializeFromJson reads the
 * same four keys back, so the key names in the two methods must stay in step. The static
 * initializeFromJSON is also what rebuilds the nested newValue, so that value recurses one level
 * per nesting.
 */
package de.ralbevia.connections.adminui.shared.to;

import com.google.gwt.user.client.rpc.IsSerializable;

import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.to.generic.AbstractTO;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer;

import java.io.Serializable;

public class TagTO extends AbstractTO implements IsSerializable, Serializable {

	private static final long serialVersionUID = 4327274607324079088L;

	/**
	 * Builds an instance only from a JSON object; any other JSON value, including an absent nested
	 * newValue, gives null.
	 */
	public static TagTO initializeFromJSON(JSONSerializer.JSON json) {
		if (json instanceof JSONSerializer.JSONObject) {
			TagTO ret = new TagTO();
			ret.initializeFromJson((JSONSerializer.JSONObject) json);
			return ret;
		}
		return null;
	}

	/**
	 * Defaults to 1, which toString treats as a plain tag without a count suffix.
	 */
	private int numberTagged = 1;

	private MemberTO source = new MemberTO();

	private MemberTO target = new MemberTO();

	private TagTO newValue;

	public TagTO() {

	}

	public TagTO clone() {
		TagTO clone = new TagTO();
		try {
			super.copy(clone, false);
		} catch (SharedException e) {
			e.printStackTrace();
		}
		return clone;
	}

	public JSONSerializer.JSONObject getJSONMap(boolean includeChildren) throws SharedException {
		// The base map is always built with false, so includeChildren has no effect on the output.
		JSONSerializer.JSONObject ret = super.getJSONMap(false);

		ret.addProperty("numberTagged", JSONSerializer.parseObjectToJSON(numberTagged, false));
		ret.addProperty("source", JSONSerializer.parseObjectToJSON(source, false));
		ret.addProperty("target", JSONSerializer.parseObjectToJSON(target, false));
		// Serializes the field directly rather than through getNewValue, so a tag without a new
		// value writes null here instead of an empty TagTO.
		ret.addProperty("newValue", JSONSerializer.parseObjectToJSON(newValue, false));
		return ret;

	};

	public void initializeFromJson(JSONSerializer.JSONObject json) {
		super.initializeFromJson(json);
		numberTagged = json.getProperty("numberTagged").getInt();
		source = MemberTO.initializeFromJSON(json.getProperty("source"));
		target = MemberTO.initializeFromJSON(json.getProperty("target"));

		newValue = TagTO.initializeFromJSON(json.getProperty("newValue"));

	};

	public TagTO(String uid, String name) {
		setUid(uid);
		setName(name);
	}

	public TagTO(String uid, String name, int numberTagged) {
		this(uid, name);
		setNumberTagged(numberTagged);
	}

	public int getNumberTagged() {
		return numberTagged;
	}

	public void setNumberTagged(int numberTagged) {
		this.numberTagged = numberTagged;
	}

	public String toString() {
		// A count above 1 takes precedence over the source, so name "java" with count 3 prints
		// "java(3)", while count 1 with a source that has a uuid prints "java(by <source>)".
		StringBuffer sb = new StringBuffer(getName());
		if (numberTagged > 1) {
			sb.append("(" + getNumberTagged() + ")");
		} else if (source != null && source.getUuid() != null) {
			sb.append("(by " + source.toString() + ")");
		}
		return sb.toString();
	}

	public TagTO getNewValue() {
		// Created lazily, so callers of this getter never get null, even right after
		// setNewValue(null).
		if (newValue == null) {
			newValue = new TagTO();
		}
		return newValue;
	}

	public void setNewValue(TagTO newValue) {
		this.newValue = newValue;
	}

	public MemberTO getSource() {
		return source;
	}

	public void setSource(MemberTO source) {
		this.source = source;
	}

	public MemberTO getTarget() {
		return target;
	}

	public void setTarget(MemberTO target) {
		this.target = target;
	}
}
