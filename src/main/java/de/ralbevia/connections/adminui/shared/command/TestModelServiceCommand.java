/*
 * Carries a test request made of a feature string, a query string and a mode byte to the command
 * bean registered as testModelServiceCommandImpl. It converts to and from JSON: getJSONMap writes
 * the class name plus the three fields, and initializeFromJson reads the same three keys back, so
 * the key names in both methods must stay in step. getCommandReturnValueInstance supplies the
 * empty TestModelServiceCommandReturnValue that the answer is read into.
 */
package de.ralbevia.connections.adminui.shared.command;

import de.ralbevia.base.gwt.command.shared.Command;
import de.ralbevia.base.gwt.command.shared.CommandBean;
import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.JSONCommand;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject;

@Deprecated
@CommandBean("testModelServiceCommandImpl")
public class TestModelServiceCommand implements JSONCommand<TestModelServiceCommandReturnValue> {

	private static final long serialVersionUID = 4426885014840255697L;

	/**
	 * The mode values do not follow declaration order: MODE_JPQL_QUERY is 0 and MODE_LDAP is 1,
	 * and the values run from 0 to 6 with each used once.
	 */
	public static final byte MODE_LDAP=(byte) 1;
	public static final byte MODE_JPQL_QUERY=(byte) 0;
	public static final byte MODE_MODEL_SERVICES=(byte)2;
	public static final byte MODE_JPA_PERSISTENCE=(byte)3;
	public static final byte MODE_NATIVE_QUERY=(byte)4;
	public static final byte MODE_COMMAND=(byte)5;
	public static final byte MODE_JSON_SERIALIZATION=(byte)6;
	private String feature="";
	private String jpaQuery="";
	/**
	 * Starts at -1, which matches none of the MODE_ constants, so a command sent without setMode
	 * selects no mode.
	 */
	private byte mode=-1;

	public TestModelServiceCommand(){
		super();
	}

	/**
	 * Empty, so merging another command into this one changes nothing.
	 */
	@Override
	public void merge(Command command) {

	}

	public void setFeature(String feature) {
		this.feature = feature;
	}

	public String getFeature() {
		return feature;
	}

	public String getJpaQuery() {
		return jpaQuery;
	}

	public void setJpaQuery(String jpaQuery) {
		this.jpaQuery = jpaQuery;
	}

	public byte getMode() {
		return mode;
	}

	public void setMode(byte mode) {
		this.mode = mode;
	}

	@Override
	public void initializeFromJson(JSONObject json) {
		// Reads back exactly the keys that getJSONMap writes, and reads mode as a byte to match
		// the byte field.
		feature=json.getProperty("feature").getString();
		jpaQuery=json.getProperty("jpaQuery").getString();
		mode=json.getProperty("mode").getByte();
	}

	@Override
	public JSONObject getJSONMap(boolean includechildren) throws SharedException {
		JSONObject ret=new JSONObject();
		// The ___className entry records the concrete class name and is always written without
		// children.
		ret.addProperty("___className",JSONSerializer.parseObjectToJSON(this.getClass().getName(), false));
		// Only feature passes the caller's includechildren flag on, while jpaQuery and mode always
		// use false.
		ret.addProperty("feature",JSONSerializer.parseObjectToJSON(feature, includechildren));
		ret.addProperty("jpaQuery",JSONSerializer.parseObjectToJSON(jpaQuery, false));
		ret.addProperty("mode",JSONSerializer.parseObjectToJSON(mode, false));
		return ret;
	}

	public TestModelServiceCommandReturnValue getCommandReturnValueInstance() {
		return new TestModelServiceCommandReturnValue();
	}
}
