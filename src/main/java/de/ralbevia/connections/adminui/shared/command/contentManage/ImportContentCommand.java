/*
 * Asks for a set of files to be imported as content items of one kind. The kind is given by a
 * sample item whose class, not its data, is what counts. The command serializes itself to JSON by
 * hand: getJSONMap writes its class name under "___className" and its fields, and
 * initializeFromJson reads them back. On reading, the sample item is rebuilt as a new empty
 * instance of whichever of six known transfer classes its "___className" names. loadedMembersMap
 * is neither written nor read, so it exists only in the process that set it. The command reports
 * itself as abortable through IProgressCommand.
 */
package de.ralbevia.connections.adminui.shared.command.contentManage;

import de.ralbevia.base.gwt.command.shared.Command;
import de.ralbevia.base.gwt.command.shared.CommandBean;
import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.JSONCommand;
import de.ralbevia.connections.adminui.shared.NoDeepSerialization;
import de.ralbevia.connections.adminui.shared.NoSerialization;
import de.ralbevia.connections.adminui.shared.command.IProgressCommand;
import de.ralbevia.connections.adminui.shared.to.CommunityTO;
import de.ralbevia.connections.adminui.shared.to.FileTO;
import de.ralbevia.connections.adminui.shared.to.MemberTO;
import de.ralbevia.connections.adminui.shared.to.activities.ActivityTO;
import de.ralbevia.connections.adminui.shared.to.blogs.BlogTO;
import de.ralbevia.connections.adminui.shared.to.forums.ForumTO;
import de.ralbevia.connections.adminui.shared.to.generic.AbstractTO;
import de.ralbevia.connections.adminui.shared.to.wikis.WikiTO;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSON;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONArray;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

@CommandBean("importContentCommandImpl")
public class ImportContentCommand<T extends AbstractTO> implements JSONCommand<ImportContentCommandReturnValue<T>>,IProgressCommand{

	private static final long serialVersionUID = 610455107900239319L;
	/**
	 * Null until set or read from JSON; initializeFromJson only builds a new set when
	 * "filesToLoad" is an array, and otherwise keeps the earlier value.
	 */
	private Set<FileTO> filesToLoad;
	/**
	 * Only the class of this item survives a JSON round trip, because initializeFromJson creates a
	 * new empty instance and copies none of its fields.
	 */
	@NoDeepSerialization
	private T sampleItem;
	
	private String cloudViewId;
	private String loggedInUser;
	private boolean loadDummyUsers;
	/**
	 * getJSONMap does not write this map and initializeFromJson does not read it.
	 */
	@NoSerialization
	private HashMap<String, MemberTO> loadedMembersMap;
	
	@Override
	public String getLoggedInUser() {
		return loggedInUser;
	}
	@Override
	public void setLoggedInUser(String loggedInUser) {
		this.loggedInUser = loggedInUser;
	}
	/**
	 * Nothing is combined when commands are merged.
	 */
	public void merge(Command command) {
	}
	/**
	 * @return the filesToLoad
	 */
	public Set<FileTO> getFilesToLoad() {
		return filesToLoad;
	}
	/**
	 * @param filesToLoad the filesToLoad to set
	 */
	public void setFilesToLoad(Set<FileTO> filesToLoad) {
		this.filesToLoad = filesToLoad;
	}
	/**
	 * @return the sampleItem
	 */
	public T getSampleItem() {
		return sampleItem;
	}
	/**
	 * @param sampleItem the sampleItem to set
	 */
	public void setSampleItem(T sampleItem) {
		this.sampleItem = sampleItem;
	}
	/**
	 * Always true, so a running import may be aborted.
	 */
	@Override
	public boolean isAbortable() {
		return true;
	}
	@Override
	public void initializeFromJson(JSONObject json) {
		// Each JSON element becomes a FileTO through FileTO.initializeFromJSON. Because the target
		// is a HashSet, elements whose FileTO objects are equal collapse into one.
		JSON filesToLoad = json.getProperty("filesToLoad");
		if (filesToLoad instanceof JSONArray){
			this.filesToLoad = new HashSet<FileTO>();
			for (int i = 0; i<((JSONArray)filesToLoad).size(); i++){
				JSON importFeature = ((JSONArray) filesToLoad).getObject(i);
				this.filesToLoad.add(FileTO.initializeFromJSON(importFeature));
			}
		}
		// These three properties are read with no null or type check on the getProperty result.
		loggedInUser=json.getProperty("loggedInUser").getString();
		loadDummyUsers=json.getProperty("loadDummyUsers").getBoolean();
		cloudViewId = json.getProperty("cloudViewId").getString();
		// If "sampleItem" is not an object, or its "___className" matches none of the six classes
		// below, sampleItem keeps its previous value. Example: a "___className" equal to
		// BlogTO.class.getName() yields a new, empty BlogTO.
		JSON sampleItem = json.getProperty("sampleItem");
		if (sampleItem instanceof JSONObject){
			String className = ((JSONObject)sampleItem).getProperty("___className").getString();
			if (ActivityTO.class.getName().equals(className)){
				// T is erased at runtime, so this cast is not checked here; a mismatch with the
				// caller's type argument surfaces only where the item is used as T.
				this.sampleItem = (T) new ActivityTO();
			}else if (BlogTO.class.getName().equals(className)){
				this.sampleItem = (T) new BlogTO();
			}else if(FileTO.class.getName().equals(className)){
				this.sampleItem = (T) new FileTO();
			}else if(CommunityTO.class.getName().equals(className)){
				this.sampleItem = (T) new CommunityTO();
			}else if(WikiTO.class.getName().equals(className)){
				this.sampleItem = (T) new WikiTO();
			}else if(ForumTO.class.getName().equals(className)){
				this.sampleItem = (T) new ForumTO();
			}
		}
	}
	/**
	 * Writes "___className" first, then the fields. Only filesToLoad receives the caller's
	 * includechildren flag; every other value uses false.
	 */
	@Override
	public JSONObject getJSONMap(boolean includechildren) throws SharedException {
		JSONObject ret = new JSONObject();
		ret.addProperty("___className",JSONSerializer.parseObjectToJSON(getClass().getName(), false));
		ret.addProperty("cloudViewId", JSONSerializer.parseObjectToJSON(cloudViewId, false));
		ret.addProperty("sampleItem", JSONSerializer.parseObjectToJSON(sampleItem, false));
		ret.addProperty("loadDummyUsers", JSONSerializer.parseObjectToJSON(loadDummyUsers, false));
		ret.addProperty("loggedInUser", JSONSerializer.parseObjectToJSON(loggedInUser, false));
		ret.addProperty("filesToLoad", JSONSerializer.parseObjectToJSON(filesToLoad, includechildren));
		return ret;
	}
	/**
	 * Each call returns a new, empty result object typed to the same item type.
	 */
	@Override
	public ImportContentCommandReturnValue<T> getCommandReturnValueInstance() {
		return new ImportContentCommandReturnValue<T>();
	}
	/**
	 * @return the cloudViewId
	 */
	public String getCloudViewId() {
		return cloudViewId;
	}
	/**
	 * @param cloudViewId the cloudViewId to set
	 */
	public void setCloudViewId(String cloudViewId) {
		this.cloudViewId = cloudViewId;
	}
	/**
	 * @return the loadDummyUsers
	 */
	public boolean isLoadDummyUsers() {
		return loadDummyUsers;
	}
	/**
	 * @param loadDummyUsers the loadDummyUsers to set
	 */
	public void setLoadDummyUsers(boolean loadDummyUsers) {
		this.loadDummyUsers = loadDummyUsers;
	}
	/**
	 * @return the loadedMembersMap
	 */
	public HashMap<String, MemberTO> getLoadedMembersMap() {
		// When no map was set, a new empty map is returned but not stored, so entries put into it
		// are lost. Call setLoadedMembersMap to keep a map.
		if (loadedMembersMap==null)return new HashMap<String, MemberTO>();
		return loadedMembersMap;
	}
	/**
	 * @param loadedMembersMap the loadedMembersMap to set
	 */
	public void setLoadedMembersMap(HashMap<String, MemberTO> loadedMembersMap) {
		this.loadedMembersMap = loadedMembersMap;
	}
	
	
}
