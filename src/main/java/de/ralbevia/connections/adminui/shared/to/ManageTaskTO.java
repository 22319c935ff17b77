/*
 * Carries the settings of one scheduled task as plain strings and converts them to and from the
 * JSONSerializer object form used by the admin UI. getJSONMap starts from the map built by
 * AbstractTO and adds one property per field. initializeFromJson reads the same keys back after
 * AbstractTO has restored its own part. The static initializeFromJSON checks the class-name marker
 * before building an instance, so a serialized object of another class is rejected rather than
 * read field by field. Field groups are organised per task kind (general, backup, crawler, content
 * retrieval, indexing, optimize, SaNd), and every group is serialized regardless of the task's
 * type.
 */
package de.ralbevia.connections.adminui.shared.to;

import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.to.generic.AbstractTO;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSON;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject;

public class ManageTaskTO extends AbstractTO {
	
	/**
	 * String values for feature names; the class's own methods only copy its fields and never read
	 * these constants, so callers decide where they are stored.
	 */
	public final static String FEATURE_ACTIVITIES="activities";
	public final static String FEATURE_ALL_CONFIGURED="all_configured";
	public final static String FEATURE_BLOGS="blogs";
	public final static String FEATURE_CALENDAR="calendar";
	public final static String FEATURE_COMMUNITIES="communities";
	public final static String FEATURE_DOGEAR="dogear";
	public final static String FEATURE_ECM_FILES="ecm_files";
	public final static String FEATURE_PEOPLE_FINDER="people_finder";
	public final static String FEATURE_FILES="files";
	public final static String FEATURE_FORUMS="forums";
	public final static String FEATURE_PROFILES="profiles";
	public final static String FEATURE_STATUS_UPDATES="status_updates";
	public final static String FEATURE_WIKIS="wikis";
	
	/**
	 * String values for job names, all lower-case with no separators.
	 */
	public final static String JOB_EVIDENCE="evidence";
	public final static String JOB_GRAPH="graph";
	public final static String JOB_MANAGEREMPLOYEES="manageremployees";
	public final static String JOB_TAGS="tags";
	public final static String JOB_TAGGEDBY="taggedby";
	public final static String JOB_COMMUNITYMEMBERSHIP="communitymembership";
	
	/**
	 * Task type names in CamelCase; the TYPE_BACKGROUND_ values below add a Background prefix to
	 * the same base names, except for the crawl entry, which has no non-background counterpart
	 * here.
	 */
	public final static String TYPE_BACKUP="BackupTask";
	public final static String TYPE_INDEXING="IndexingTask";
	public final static String TYPE_FILE="FileContentRetrievalTask";
	public final static String TYPE_OPTIMIZE="OptimizeTask";
	public final static String TYPE_SAND="SaNDTask";	
				
	public final static String TYPE_BACKGROUND_CRAWL="BackgroundCrawl";
	public final static String TYPE_BACKGROUND_INDEXING="BackgroundIndexingTask";
	public final static String TYPE_BACKGROUND_FILECONTENT="BackgroundFileContentRetrievalTask";
	public final static String TYPE_BACKGROUND_SAND="BackgroundSaNDTask";
	
	/**
	 * Fixed so that Java serialization keeps accepting instances written by earlier builds of this
	 * class; change it only when the serialized form is meant to become incompatible.
	 */
	private static final long serialVersionUID = 8015533579076778073L;
	
	//General
	private String taskID;
	/**
	 * Even flags such as enabled, contentFailuresOnly and indexingTaskOptimize are held as
	 * strings, so a maintainer converting them must parse the text themselves.
	 */
	private String taskName;
	private String interval;
	private String startby;
	private String taskType;
	private String enabled;
	
	//Backup
	private String backupTaskID;
	
	//Crawler
	private String type;
	private String script;
	
	//Content Retrieval
	private String fileContentTaskID;
	private String fileContentTaskServices;
	private String contentFailuresOnly;
	
	//Indexing
	private String indexingTaskID;
	private String indexingTaskServices;
	private String indexingTaskOptimize;
	
	//Optimize
	private String optimizeTaskID;
	
	//SaNd
	private String sandTaskID;
	private String sandTaskServices;
	
	/**
	 * Writes all 18 fields, each passed through parseObjectToJSON with false as its second
	 * argument. The property names must match the keys read in initializeFromJson exactly, because
	 * that method looks each one up by name; renaming a key on only one side breaks the round
	 * trip.
	 */
	public JSONObject getJSONMap(boolean includeChildren) throws SharedException{
		JSONObject ret=super.getJSONMap(includeChildren);
		ret.addProperty("taskID", JSONSerializer.parseObjectToJSON(taskID, false));
		ret.addProperty("taskName", JSONSerializer.parseObjectToJSON(taskName, false));
		ret.addProperty("interval", JSONSerializer.parseObjectToJSON(interval, false));
		ret.addProperty("startby", JSONSerializer.parseObjectToJSON(startby, false));
		ret.addProperty("taskType", JSONSerializer.parseObjectToJSON(taskType, false));
		ret.addProperty("enabled", JSONSerializer.parseObjectToJSON(enabled, false));
		ret.addProperty("backupTaskID", JSONSerializer.parseObjectToJSON(backupTaskID, false));
		ret.addProperty("type", JSONSerializer.parseObjectToJSON(type, false));
		ret.addProperty("script", JSONSerializer.parseObjectToJSON(script, false));
		ret.addProperty("fileContentTaskID", JSONSerializer.parseObjectToJSON(fileContentTaskID, false));
		ret.addProperty("fileContentTaskServices", JSONSerializer.parseObjectToJSON(fileContentTaskServices, false));
		ret.addProperty("contentFailuresOnly", JSONSerializer.parseObjectToJSON(contentFailuresOnly, false));
		ret.addProperty("indexingTaskID", JSONSerializer.parseObjectToJSON(indexingTaskID, false));
		ret.addProperty("indexingTaskServices", JSONSerializer.parseObjectToJSON(indexingTaskServices, false));
		ret.addProperty("indexingTaskOptimize", JSONSerializer.parseObjectToJSON(indexingTaskOptimize, false));
		ret.addProperty("optimizeTaskID", JSONSerializer.parseObjectToJSON(optimizeTaskID, false));
		ret.addProperty("sandTaskID", JSONSerializer.parseObjectToJSON(sandTaskID, false));
		ret.addProperty("sandTaskServices", JSONSerializer.parseObjectToJSON(sandTaskServices, false));
		return ret;
				
	}
	/**
	 * Calls the superclass first so the inherited part is restored before the task fields. Every
	 * one of the 18 keys written by getJSONMap is read here with getString, so the input is
	 * expected to contain all of them.
	 */
	public void initializeFromJson(JSONObject json) {
		super.initializeFromJson(json);
		taskID=json.getProperty("taskID").getString();
		taskName=json.getProperty("taskName").getString();
		interval=json.getProperty("interval").getString();
		startby=json.getProperty("startby").getString();
		taskType=json.getProperty("taskType").getString();
		enabled=json.getProperty("enabled").getString();
		backupTaskID=json.getProperty("backupTaskID").getString();
		type=json.getProperty("type").getString();
		script=json.getProperty("script").getString();
		fileContentTaskID=json.getProperty("fileContentTaskID").getString();
		fileContentTaskServices=json.getProperty("fileContentTaskServices").getString();
		contentFailuresOnly=json.getProperty("contentFailuresOnly").getString();
		indexingTaskID=json.getProperty("indexingTaskID").getString();
		indexingTaskServices=json.getProperty("indexingTaskServices").getString();
		indexingTaskOptimize=json.getProperty("indexingTaskOptimize").getString();
		optimizeTaskID=json.getProperty("optimizeTaskID").getString();
		sandTaskID=json.getProperty("sandTaskID").getString();
		sandTaskServices=json.getProperty("sandTaskServices").getString();
		
	}
	/**
	 * Returns null when the argument is not a JSONObject, which also covers a null argument
	 * because instanceof is false for null. Otherwise the ___className property must equal the
	 * fully qualified name of ManageTaskTO exactly; a subclass name or any other class name leads
	 * to the RuntimeException, so only objects marked as this exact class are read.
	 */
	public static ManageTaskTO initializeFromJSON(JSON object) {
		if (object instanceof JSONObject) {
			String classname=((JSONObject)object).getProperty("___className").getString();
			String targetClassname=ManageTaskTO.class.getName();
			if (targetClassname.equals(classname)) {
				ManageTaskTO ret=new ManageTaskTO();
				ret.initializeFromJson((JSONObject)object);
				return ret;
					
			}
			else
				throw new RuntimeException(((JSONObject)object)+" ist kein ManageTaskTO objekt");
		}
		else
			return null;
	}
	
	/**
	 * Plain accessors; each one reads or replaces a single field with no conversion or validation,
	 * so any string, including null, is accepted.
	 */
	public String getTaskID() {
		return taskID;
	}
	public void setTaskID(String taskID) {
		this.taskID = taskID;
	}
	public String getTaskName() {
		return taskName;
	}
	public void setTaskName(String taskName) {
		this.taskName = taskName;
	}
	public String getInterval() {
		return interval;
	}
	public void setInterval(String interval) {
		this.interval = interval;
	}
	public String getStartby() {
		return startby;
	}
	public void setStartby(String startby) {
		this.startby = startby;
	}
	public String getTaskType() {
		return taskType;
	}
	public void setTaskType(String taskType) {
		this.taskType = taskType;
	}
	public String getEnabled() {
		return enabled;
	}
	public void setEnabled(String enabled) {
		this.enabled = enabled;
	}
	public String getBackupTaskID() {
		return backupTaskID;
	}
	public void setBackupTaskID(String backupTaskID) {
		this.backupTaskID = backupTaskID;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getScript() {
		return script;
	}
	public void setScript(String script) {
		this.script = script;
	}
	public String getFileContentTaskID() {
		return fileContentTaskID;
	}
	public void setFileContentTaskID(String fileContentTaskID) {
		this.fileContentTaskID = fileContentTaskID;
	}
	public String getFileContentTaskServices() {
		return fileContentTaskServices;
	}
	public void setFileContentTaskServices(String fileContentTaskServices) {
		this.fileContentTaskServices = fileContentTaskServices;
	}
	public String getContentFailuresOnly() {
		return contentFailuresOnly;
	}
	public void setContentFailuresOnly(String contentFailuresOnly) {
		this.contentFailuresOnly = contentFailuresOnly;
	}
	public String getIndexingTaskID() {
		return indexingTaskID;
	}
	public void setIndexingTaskID(String indexingTaskID) {
		this.indexingTaskID = indexingTaskID;
	}
	public String getIndexingTaskServices() {
		return indexingTaskServices;
	}
	public void setIndexingTaskServices(String indexingTaskServices) {
		this.indexingTaskServices = indexingTaskServices;
	}
	public String getIndexingTaskOptimize() {
		return indexingTaskOptimize;
	}
	public void setIndexingTaskOptimize(String indexingTaskOptimize) {
		this.indexingTaskOptimize = indexingTaskOptimize;
	}
	public String getOptimizeTaskID() {
		return optimizeTaskID;
	}
	public void setOptimizeTaskID(String optimizeTaskID) {
		this.optimizeTaskID = optimizeTaskID;
	}
	public String getSandTaskID() {
		return sandTaskID;
	}
	public void setSandTaskID(String sandTaskID) {
		this.sandTaskID = sandTaskID;
	}
	public String getSandTaskServices() {
		return sandTaskServices;
	}
	public void setSandTaskServices(String sandTaskServices) {
		this.sandTaskServices = sandTaskServices;
	}
	/**
	 * Shows the task by its name, so a task with no name set prints as null.
	 */
	public String toString () {
		return getTaskName();
	}
}
