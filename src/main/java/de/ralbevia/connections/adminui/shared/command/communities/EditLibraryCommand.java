/*
 * Carries a mode byte plus policy, library, library list, log user, log description and comment
 * data as a command that converts itself to and from the shared JSON object form. getJSONMap
 * writes each field under its own key, with the class name under "___className".
 * initializeFromJson reads the same keys back, so the two methods must list the same names.
 * getCommandReturnValueInstance pairs the command with EditLibraryCommandReturnValue as its reply
 * type.
 */
package de.ralbevia.connections.adminui.shared.command.communities;

import de.ralbevia.base.gwt.command.shared.Command;
import de.ralbevia.base.gwt.command.shared.CommandBean;
import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.JSONCommand;
import de.ralbevia.connections.adminui.shared.to.LibraryTO;
import de.ralbevia.connections.adminui.shared.to.PolicyTO;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSON;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONArray;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject;

import java.util.ArrayList;
import java.util.List;

@CommandBean("editLibraryCommandImpl")
public class EditLibraryCommand implements
		JSONCommand<EditLibraryCommandReturnValue> {

	private static final long serialVersionUID = -1254778211195425517L;

	/**
	 * The MODE constants are the values meant for the mode field, but nothing in this class checks
	 * that mode holds one of them.
	 */
	public static final byte MODE_SET_POLICY_COMMUNITIES = 1;

	public static final byte MODE_SET_POLICY_USER = 2;

	public static final byte MODE_SET_POLICY_WIKI = 3;
	
	/**
	 * Values 4 and 5 stay declared but are marked deprecated, and setMode still stores them like
	 * any other byte.
	 */
	@Deprecated
	public static final byte MODE_DELETE_LIBRARY_FILES = 4;

	@Deprecated
	public static final byte MODE_DELETE_LIBRARY_WIKI = 5;

	private PolicyTO policy = null;

	private LibraryTO library = null;

	private String applicationLogUser;

	private String comment;

	private String applicationLogDescription;

	/**
	 * Starts as an empty list, so getLibraries returns a list even when no JSON has been read or
	 * the JSON lacked an array.
	 */
	private List<LibraryTO> libraries = new ArrayList<LibraryTO>();

	/**
	 * The -1 default matches none of the MODE constants, so an unset mode can be told apart from a
	 * chosen one.
	 */
	private byte mode = -1;

	@Override
	public void initializeFromJson(JSONObject json) {
		// Each property is read under the same key that getJSONMap writes, and library and policy
		// are rebuilt through their own initializeFromJSON factories.
		library = LibraryTO.initializeFromJSON(json.getProperty("library"));
		policy = PolicyTO.initializeFromJSON(json.getProperty("policy"));
		applicationLogUser = json.getProperty("applicationLogUser").getString();
		comment = json.getProperty("comment").getString();
		mode = json.getProperty("mode").getByte();
		applicationLogDescription = json.getProperty(
				"applicationLogDescription").getString();
		JSON libraryArray = json.getProperty("libraries");
		// The list is replaced only when "libraries" is a JSONArray, and any other value leaves
		// the current list in place. For example, an array of three objects yields a fresh list of
		// three LibraryTO entries in the same order.
		if (libraryArray instanceof JSONArray) {
			libraries = new ArrayList<LibraryTO>();
			for (int i = 0; i < ((JSONArray) libraryArray).size(); i++) {
				libraries.add(LibraryTO
						.initializeFromJSON(((JSONArray) libraryArray)
								.getObject(i)));
			}
		}

	}

	@Override
	public JSONObject getJSONMap(boolean includechildren) throws SharedException {
		JSONObject object = new JSONObject();
		// The fully qualified class name is stored under "___className" alongside the data fields.
		object.addProperty("___className", JSONSerializer
				.parseObjectToJSON(getClass().getName(), false));
		// Every field is converted with includechildren false, whatever value the caller passed to
		// this method.
		object.addProperty("library", JSONSerializer.parseObjectToJSON(library,
				false));
		object.addProperty("policy", JSONSerializer.parseObjectToJSON(policy,
				false));
		object.addProperty("applicationLogUser", JSONSerializer
				.parseObjectToJSON(applicationLogUser, false));
		object.addProperty("comment", JSONSerializer.parseObjectToJSON(comment,
				false));
		object.addProperty("mode", JSONSerializer
				.parseObjectToJSON(mode, false));
		object.addProperty("applicationLogDescription", JSONSerializer
				.parseObjectToJSON(applicationLogDescription, false));
		object.addProperty("libraries", JSONSerializer.parseObjectToJSON(
				libraries, false));

		return object;
	}

	/**
	 * Leaves this command unchanged for any command passed in.
	 */
	public void merge(Command command) {
	}

	/**
	 * @return the applicationLogUser
	 */
	public String getApplicationLogUser() {
		return applicationLogUser;
	}

	/**
	 * @param applicationLogUser
	 *            the applicationLogUser to set
	 */
	public void setApplicationLogUser(String applicationLogUser) {
		this.applicationLogUser = applicationLogUser;
	}

	/**
	 * @return the comment
	 */
	public String getComment() {
		return comment;
	}

	/**
	 * @param comment
	 *            the comment to set
	 */
	public void setComment(String comment) {
		this.comment = comment;
	}

	/**
	 * @param applicationLogDescription
	 *            the applicationLogDescription to set
	 */
	public void setApplicationLogDescription(String applicationLogDescription) {
		this.applicationLogDescription = applicationLogDescription;
	}

	/**
	 * @return the applicationLogDescription
	 */
	public String getApplicationLogDescription() {
		return applicationLogDescription;
	}

	/**
	 * @return the libraries
	 */
	public List<LibraryTO> getLibraries() {
		return libraries;
	}

	/**
	 * @param libraries
	 *            the libraries to set
	 */
	public void setLibraries(List<LibraryTO> libraries) {
		this.libraries = libraries;
	}

	@Override
	public EditLibraryCommandReturnValue getCommandReturnValueInstance() {
		return new EditLibraryCommandReturnValue();
	}

	public byte getMode() {
		return mode;
	}

	public void setMode(byte mode) {
		this.mode = mode;
	}

	public PolicyTO getPolicy() {
		return policy;
	}

	public void setPolicy(PolicyTO policy) {
		this.policy = policy;
	}

	public LibraryTO getLibrary() {
		return library;
	}

	public void setLibrary(LibraryTO library) {
		this.library = library;
	}

}
