/*
 * Abstract base for copy commands that carries a cloud view id, an old-to-new mapping handler,
 * four log strings, two originally-posted-by strings and a mode byte, and round-trips them through
 * the project's JSON map. getJSONMap writes each field under a fixed key and initializeFromJson
 * reads the same keys back. Both methods call a subclass hook last, so subclasses add their own
 * fields after the shared ones. Key names must match in both methods, or a value written by one is
 * not found by the other.
 */
package de.ralbevia.connections.adminui.shared;

import de.ralbevia.base.gwt.command.shared.Command;
import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.utils.CopyProcessOldToNewHandler;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject;

/**
 * Command class for big copy jobs between ojos, old and new
 * 
 * 
 * @param <R>
 */
public abstract class CopyCommand<R extends JSONCommandReturnValue> implements
		JSONCommand<R> {

	/**
	 * Defaults to null, unlike the string fields below, and is serialized with the caller's
	 * includechildren flag rather than true.
	 */
	private String cloudViewId;
	private CopyProcessOldToNewHandler oldToNew;

	private String logComment = "";
	private String logUser = "";
	private String logInformation = "";
	private String logDescription = "";

	private String originallyPostedByHTML = "";
	private String originallyPostedByText = "";

	/**
	 * Starts at -1 until setMode or initializeFromJson assigns a value; getMode returns it widened
	 * to int, so -1 stays -1.
	 */
	protected byte mode = -1;

	private static final long serialVersionUID = -4233544847001759389L;

	public CopyCommand() {
		super();
	}

	public void merge(Command command) {
		// intentionally empty: merging is not supported for copy commands
	}

	@Override
	public void initializeFromJson(JSONObject json) {
		// Every key read here must also be written by getJSONMap; these reads run before the
		// subclass hook, so the hook can rely on the shared fields already being set.
		cloudViewId = json.getProperty("cloudViewId").getString();
		logComment = json.getProperty("logComment").getString();
		logDescription = json.getProperty("logDescription").getString();
		logInformation = json.getProperty("logInformation").getString();
		logUser = json.getProperty("logUser").getString();
		mode = json.getProperty("mode").getByte();

		originallyPostedByHTML = json.getProperty("originallyPostedByHTML").getString();
		originallyPostedByText = json.getProperty("originallyPostedByText").getString();

		// The mapping handler is rebuilt by its own static factory from the nested property rather
		// than read as a plain value.
		oldToNew = CopyProcessOldToNewHandler.initializeFromJSON(json
				.getProperty("oldToNew"));

		initializeAdditionalFields(json);
	}

	protected abstract void initializeAdditionalFields(JSONObject json);

	@Override
	public JSONObject getJSONMap(boolean includechildren) throws SharedException {
		// The map is tagged with the runtime subclass, not with CopyCommand, so the concrete
		// command type is recorded with its data.
		JSONObject ret = new JSONObject(this.getClass());
		// cloudViewId and oldToNew honour includechildren, while the log, mode and
		// originally-posted-by values are always serialized with true.
		ret.addProperty("cloudViewId", JSONSerializer.parseObjectToJSON(cloudViewId, includechildren));
		ret.addProperty("logComment", JSONSerializer.parseObjectToJSON(logComment, true));
		ret.addProperty("logDescription", JSONSerializer.parseObjectToJSON(logDescription, true));
		ret.addProperty("logInformation", JSONSerializer.parseObjectToJSON(logInformation, true));
		ret.addProperty("logUser", JSONSerializer.parseObjectToJSON(logUser, true));
		ret.addProperty("mode", JSONSerializer.parseObjectToJSON(mode, true));

		ret.addProperty("originallyPostedByHTML", JSONSerializer.parseObjectToJSON(originallyPostedByHTML, true));
		ret.addProperty("originallyPostedByText", JSONSerializer.parseObjectToJSON(originallyPostedByText, true));

		ret.addProperty("oldToNew", JSONSerializer.parseObjectToJSON(oldToNew, includechildren));
		// Subclass properties go into the same map after the shared ones, so a subclass key equal
		// to one of the nine keys above would collide with it.
		addAdditionalFieldsToJSONMap(ret, includechildren);
		return ret;
	}

	protected abstract void addAdditionalFieldsToJSONMap(JSONObject ret,
                                                         boolean includechildren) throws SharedException;

	public CopyProcessOldToNewHandler getOldToNewMapping() {
		return this.oldToNew;
	}

	public void setOldToNewMapping(CopyProcessOldToNewHandler map) {
		this.oldToNew = map;
	}

	public String getCloudViewId() {
		return cloudViewId;
	}

	public void setCloudViewId(String cloudViewId) {
		this.cloudViewId = cloudViewId;
	}

	public abstract boolean isCopyMode();

	public String getLogComment() {
		return logComment;
	}

	public void setLogComment(String logComment) {
		this.logComment = logComment;
	}

	public String getLogUser() {
		return logUser;
	}

	public void setLogUser(String logUser) {
		this.logUser = logUser;
	}

	public String getLogInformation() {
		return logInformation;
	}

	public void setLogInformation(String logInformation) {
		this.logInformation = logInformation;
	}

	public String getLogDescription() {
		return logDescription;
	}

	public void setLogDescription(String logDescription) {
		this.logDescription = logDescription;
	}

	public String getOriginallyPostedByHTML() {
		return originallyPostedByHTML;
	}

	public void setOriginallyPostedByHTML(String originallyPostedByHTML) {
		this.originallyPostedByHTML = originallyPostedByHTML;
	}

	/**
	 * Returns the byte field widened to int, while setMode accepts only a byte, so values stay
	 * within -128 to 127.
	 */
	public int getMode() {
		return mode;
	}

	public void setMode(byte mode) {
		this.mode = mode;
	}


	public String getOriginallyPostedByText() {
		return originallyPostedByText;
	}

	public void setOriginallyPostedByText(String originallyPostedByText) {
		this.originallyPostedByText = originallyPostedByText;
	}
}
