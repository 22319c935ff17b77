/*
 * Carries out an admin command against the scheduled tasks of one feature: it reads a task's
 * details from every node, pauses or resumes a task, or forces one run of it. execute rejects a
 * command without a feature, stores the command and dispatches on its mode. Each helper checks the
 * task name, calls the scheduler service selected by the feature number and writes its outcome
 * into the shared return value. Pause and resume then re-read the details on all nodes to confirm
 * the new status. Pause, resume and accepted force runs are recorded through the logging service
 * with the description, user and comment held by the stored command, and failures become
 * HTML-bearing error messages instead of exceptions.
 */
package de.ralbevia.connections.adminui.command;

import de.ralbevia.base.gwt.command.shared.Procedure;
import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.service.ApplicationLoggingService;
import de.ralbevia.connections.adminui.service.activities.ActivitiesScheduledTaskMBeanService;
import de.ralbevia.connections.adminui.service.communities.ScheduledTaskServiceMBeanService;
import de.ralbevia.connections.adminui.service.files.FilesSchedulerMBeanService;
import de.ralbevia.connections.adminui.service.forum.ForumsScheduledTaskMBeanService;
import de.ralbevia.connections.adminui.service.impl.GenericJMXMethodInterceptorImpl;
import de.ralbevia.connections.adminui.service.metrics.MetricsSchedulerMBeanService;
import de.ralbevia.connections.adminui.service.news.NewsScheduledTaskMBeanService;
import de.ralbevia.connections.adminui.service.news.OEmbedScheduledTaskMBeanService;
import de.ralbevia.connections.adminui.service.profiles.ProfilesScheduledTaskMBeanService;
import de.ralbevia.connections.adminui.service.wikis.WikisSchedulerMBeanService;
import de.ralbevia.connections.adminui.shared.command.ScheduledTasksCommand;
import de.ralbevia.connections.adminui.shared.command.ScheduledTasksCommandReturnValue;

import java.util.Date;
import java.util.HashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope gives each lookup a fresh instance, which matters because execute keeps the
 * current command in a field.
 */
@Service("scheduledTasksCommandImpl")
@Scope(value = "prototype")
public class ScheduledTasksCommandImpl implements
		Procedure<ScheduledTasksCommand, ScheduledTasksCommandReturnValue> {

	/**
	 * Feature numbers 0 to 8 select these services in the order declared here, from activities at
	 * 0 to the oEmbed service at 8; forceExecute uses only features 2, 4, 6, 7 and 8.
	 */
	@Autowired private ActivitiesScheduledTaskMBeanService activitiesScheduledTaskService;
	@Autowired private ScheduledTaskServiceMBeanService communitiesScheduledTaskService;
	@Autowired private FilesSchedulerMBeanService filesScheduledTaskService;
	@Autowired private ForumsScheduledTaskMBeanService forumsScheduledTaskService;
	@Autowired private MetricsSchedulerMBeanService metricsScheduledTaskService;
	@Autowired private NewsScheduledTaskMBeanService newsScheduledTaskService;
	@Autowired private ProfilesScheduledTaskMBeanService profilesScheduledTaskService;
	@Autowired private WikisSchedulerMBeanService wikisScheduledTaskService;
	@Autowired private OEmbedScheduledTaskMBeanService oEmbedScheduledTaskMBeanService;
	/**
	 * Receives an audit entry for each recorded change, built from the stored command's log
	 * description, user and comment plus a text naming the action.
	 */
	@Autowired private ApplicationLoggingService applicationLoggingService;
	
	private final Log log = LogFactory.getLog(getClass());
	/**
	 * Holds the command of the current execute call so the helpers can read its log fields without
	 * taking it as a parameter.
	 */
	private ScheduledTasksCommand command;

	@Override
	public ScheduledTasksCommandReturnValue execute(ScheduledTasksCommand command) throws SharedException {
		log.trace("entering");
		// -1 marks a command without a feature and is the only value rejected up front; other
		// unknown numbers reach the helpers and fail in their switch defaults.
		if(command.getFeature() == -1){
			throw new SharedException("", "Please give the ScheduledTasksCommand a feature to work with.");
		}
		ScheduledTasksCommandReturnValue ret = new ScheduledTasksCommandReturnValue();
		// Must be set before the dispatch below, because every helper that logs a change reads the
		// log fields from this field.
		this.command = command;
		try{
			// Mode 0 reads details, 1 pauses, 2 resumes and 3 forces a run; any other mode only
			// sets an error message.
			switch(command.getMode()){
			case 0:
				getTaskDetails(command.getFeature(), command.getTaskName(), ret);
				break;
			case 1:
				pauseTask(command.getFeature(), command.getTaskName(), ret);
				break;
			case 2:
				resumeTask(command.getFeature(), command.getTaskName(), ret);
				break;
			case 3:
				forceExecute(command.getFeature(), command.getTaskName(), ret);
				break;
			default:
				ret.setErrorMessage("Mode '" + command.getMode() + "' is unknown.");
			}
		}catch(Exception e){
			// Each helper catches its own exceptions and writes them into ret, so this handler is
			// reached only by failures outside them, such as in the command's getters.
			log.error(e.getMessage(), e);
			ret.setErrorMessage(ret.getErrorMessage() + "Could not execute command: " + e.getMessage());
		}
		log.trace("leaving");
		return ret;
	}

	/**
	 * Triggers one immediate run of the task through the feature's service and logs it when the
	 * service does not report otherwise.
	 */
	private void forceExecute(byte feature, String taskName, ScheduledTasksCommandReturnValue ret) {
		try{
			if(taskName == null || taskName.isEmpty()){
				throw new Exception("Empty task name!");
			}
			Integer returnValue = null;
			// feature numbers as mapped in getSchedulerTaskServiceClass
			switch(feature){
			case 2:
				returnValue = filesScheduledTaskService.forceTaskExecution(taskName, "false");
				break;
			case 4:
				returnValue = metricsScheduledTaskService.forceTaskExecution(taskName, "false");
				break;
			// The profiles and oEmbed calls store no result, so returnValue stays null and the run
			// is always logged as executed.
			case 6:
				profilesScheduledTaskService.forceTaskExecution(taskName, "false");
				break;
			case 7:
				returnValue = wikisScheduledTaskService.forceTaskExecution(taskName, "false");
				break;
			case 8:
				oEmbedScheduledTaskMBeanService.forceTaskExecution(taskName, "false");
				break;
			default:
				throw new Exception("Feature '" + feature + "' does not contain a scheduled task service.");
			}
			
			// Null and 1 both count as success; null is checked first so the unboxing for the
			// comparison cannot fail. Any other number, say 0 from the files service, leaves the
			// run unlogged and sets no error message.
			if(returnValue == null || returnValue == 1){
				applicationLoggingService.logChanges(command.getLogDescription(), command.getLogUser(), new Date(), command.getLogComment(), "Executed scheduled task '" + taskName + "' outside the regular schedule.");
			}
		}catch(Exception e){
			log.error(e.getMessage(), e);
			Throwable cause = e.getCause();
			// A cause whose message contains CLFWY0279E is reported as the task not being enabled,
			// with a link to the scheduler overview; any other failure reports its own message
			// plus the cause's message in a paragraph.
			if(cause != null && cause.getMessage() != null && cause.getMessage().contains("CLFWY0279E")){
				ret.setErrorMessage("Task " + taskName + " has not been enabled. If you have just enabled the task, make sure that the corresponding application has been restarted. To see which tasks are currently available, use <a href='/cat/app/cat#General-Administration-GeneralSchedulers'>General - Administration - Schedulers</a>");
			}else{
				ret.setErrorMessage("Could not execute task '" + taskName + "': " + e.getMessage() + (cause == null ? "" : "<p>" + cause.getMessage() + "</p>"));
			}
		}
	}

	/**
	 * Calls getTaskDetails on the feature's scheduler on every node and fills ret's task details
	 * with one string map per node name, appending per-node failures to the error message.
	 */
	@SuppressWarnings("unchecked")
	private void getTaskDetails(byte feature, String taskName, ScheduledTasksCommandReturnValue ret) {
		try{
			if(taskName == null || taskName.isEmpty()){
				throw new Exception("Empty task name!");
			}
			Class<?> schedulerClass = getSchedulerTaskServiceClass(feature);
			// The method is addressed by name and by its parameter type list, so both must match
			// the scheduler interface.
			Object[] result = GenericJMXMethodInterceptorImpl.invokeMethodOnAllNodes(schedulerClass, "getTaskDetails", new Object[]{taskName}, new String[]{"java.lang.String"});
			if(result.length==0){
				throw new Exception("No results returned.");
			}
			// the last element holds the node names, one per preceding result
			String[] nodeNames = (String[]) result[result.length-1];
			// Clearing first makes the map hold only the nodes answered in this call.
			ret.getTaskDetails().clear();
			// With three elements, indices 0 and 1 are node results paired with nodeNames[0] and
			// nodeNames[1], and index 2 is the name array itself.
			for(int i = 0; i < result.length-1; i++){
				HashMap<String, String> details = new HashMap<String, String>();
				String nodeName = nodeNames[i];
				// Every node gets an entry even when its call failed; such nodes keep an empty
				// map, which pauseResumeWasSuccessful reports as lacking a status.
				ret.getTaskDetails().put(nodeName, details);
				Object resulti = result[i];
				if(resulti instanceof Exception){
					Exception e = (Exception)resulti;
					Throwable cause = e.getCause();
					if(cause != null && cause.getMessage() != null && cause.getMessage().contains("CLFWY0279E")){
						// Node messages are appended with a line break so failures on several
						// nodes are all reported.
						ret.setErrorMessage(ret.getErrorMessage() + "<br>" + nodeName + ": Task " + taskName + " has not been enabled. If you have just enabled the task, make sure that the corresponding application has been restarted. To see which tasks are currently available, use <a href='/cat/app/cat#General-Administration-GeneralSchedulers'>General - Administration - Schedulers</a>");
					}else{
						ret.setErrorMessage(ret.getErrorMessage() + "<br>" + nodeName + ": Could not get details for task '" + taskName + "': " + e.getMessage() + (cause == null ? "" : "<p>" + cause.getMessage() + "</p>"));
					}
				}else if (!(resulti instanceof HashMap)) {
					ret.setErrorMessage(ret.getErrorMessage() + "<br>" + nodeName + ": Error - " +  resulti);
				}else{
					HashMap<?, ?> map = (HashMap<?, ?>)result[i];
					for(Object o1 : map.keySet()){
						// Null keys and values are stored as the text "null" so every details
						// entry is a non-null string.
						String key = o1 == null ? "null" : o1.toString();
						Object v = map.get(o1);
						String value = v == null ? "null" : v.toString();
						details.put(key, value);
					}
				}
			}
		}catch(Exception e){
			log.error(e.getMessage(), e);
			Throwable cause = e.getCause();
			// The error message is replaced here, so any per-node messages appended before the
			// failure are dropped.
			if(cause != null && cause.getMessage() != null && cause.getMessage().contains("CLFWY0279E")){
				ret.setErrorMessage("Task " + taskName + " has not been enabled. If you have just enabled the task, make sure that the corresponding application has been restarted. To see which tasks are currently available, use <a href='/cat/app/cat#General-Administration-GeneralSchedulers'>General - Administration - Schedulers</a>");
			}else{
				ret.setErrorMessage("Could not get details for task '" + taskName + "': " + e.getMessage() + (cause == null ? "" : "<p>" + cause.getMessage() + "</p>"));
			}
		}
	}

	/**
	 * Maps a feature number to the scheduler interface class that the JMX call looks up on each
	 * node; numbers outside 0 to 8 throw.
	 */
	private Class<?> getSchedulerTaskServiceClass(byte feature) throws Exception {
		switch(feature){
			case 0:
				return ActivitiesScheduledTaskMBeanService.class;
			case 1:
				return ScheduledTaskServiceMBeanService.class;
			case 2:
				return FilesSchedulerMBeanService.class;
			case 3:
				return ForumsScheduledTaskMBeanService.class;
			case 4:
				return MetricsSchedulerMBeanService.class;
			case 5:
				return NewsScheduledTaskMBeanService.class;
			case 6:
				return ProfilesScheduledTaskMBeanService.class;
			case 7:
				return WikisSchedulerMBeanService.class;
			case 8:
				return OEmbedScheduledTaskMBeanService.class;
			default:
				throw new Exception("Feature '" + feature + "' does not contain a corresponding scheduler class.");
		}
	}

	/**
	 * Resumes the task through the feature's service, checks on all nodes that it left the
	 * suspended state and logs the resume, adding any check failure to the log text.
	 */
	private void resumeTask(byte feature, String taskName, ScheduledTasksCommandReturnValue ret) {
		try{
			if(taskName == null || taskName.isEmpty()){
				throw new Exception("Empty task name!");
			}
			switch(feature){
			case 0:
				activitiesScheduledTaskService.resumeSchedulingTask(taskName);
				break;
			case 1:
				communitiesScheduledTaskService.resumeSchedulingTask(taskName);
				break;
			case 2:
				filesScheduledTaskService.resumeSchedulingTask(taskName);
				break;
			case 3:
				forumsScheduledTaskService.resumeSchedulingTask(taskName);
				break;
			case 4:
				metricsScheduledTaskService.resumeSchedulingTask(taskName);
				break;
			case 5:
				newsScheduledTaskService.resumeSchedulingTask(taskName);
				break;
			case 6:
				profilesScheduledTaskService.resumeSchedulingTask(taskName);
				break;
			case 7:
				wikisScheduledTaskService.resumeSchedulingTask(taskName);
				break;
			case 8:
				oEmbedScheduledTaskMBeanService.resumeSchedulingTask(taskName);
				break;
			default:
				throw new Exception("Feature '" + feature + "' does not contain a scheduled task service.");
			}
			
			// The check fills ret's task details and may add node errors to ret, but its own
			// findings go only into the log entry, which is written whether or not problems were
			// found.
			String errorMessage = pauseResumeWasSuccessful(false, feature, taskName, ret);
			applicationLoggingService.logChanges(command.getLogDescription(), command.getLogUser(), new Date(), command.getLogComment(), "Resumed task '" + taskName + "'." + (errorMessage.isEmpty() ? "" : " Error: " + errorMessage));
		}catch(Exception e){
			log.error(e.getMessage(), e);
			Throwable cause = e.getCause();
			if(cause != null && cause.getMessage() != null && cause.getMessage().contains("CLFWY0279E")){
				ret.setErrorMessage("Task " + taskName + " has not been enabled. If you have just enabled the task, make sure that the corresponding application has been restarted. To see which tasks are currently available, use <a href='/cat/app/cat#General-Administration-GeneralSchedulers'>General - Administration - Schedulers</a>");
			}else{
				ret.setErrorMessage("Could not resume task '" + taskName + "': " + e.getMessage() + (cause == null ? "" : "<p>" + cause.getMessage() + "</p>"));
			}
		}
	}

	/**
	 * Mirror of resumeTask: pauses the task, then checks on all nodes that it is no longer
	 * scheduled before logging the pause.
	 */
	private void pauseTask(byte feature, String taskName, ScheduledTasksCommandReturnValue ret) {
		try{
			if(taskName == null || taskName.isEmpty()){
				throw new Exception("Empty task name!");
			}
			switch(feature){
			case 0:
				activitiesScheduledTaskService.pauseSchedulingTask(taskName);
				break;
			case 1:
				communitiesScheduledTaskService.pauseSchedulingTask(taskName);
				break;
			case 2:
				filesScheduledTaskService.pauseSchedulingTask(taskName);
				break;
			case 3:
				forumsScheduledTaskService.pauseSchedulingTask(taskName);
				break;
			case 4:
				metricsScheduledTaskService.pauseSchedulingTask(taskName);
				break;
			case 5:
				newsScheduledTaskService.pauseSchedulingTask(taskName);
				break;
			case 6:
				profilesScheduledTaskService.pauseSchedulingTask(taskName);
				break;
			case 7:
				wikisScheduledTaskService.pauseSchedulingTask(taskName);
				break;
			case 8:
				oEmbedScheduledTaskMBeanService.pauseSchedulingTask(taskName);
				break;
			default:
				throw new Exception("Feature '" + feature + "' does not contain a scheduled task service.");
			}
			
			String errorMessage = pauseResumeWasSuccessful(true, feature, taskName, ret);
			applicationLoggingService.logChanges(command.getLogDescription(), command.getLogUser(), new Date(), command.getLogComment(), "Paused task '" + taskName + "'." + (errorMessage.isEmpty() ? "" : " Error: " + errorMessage));
		}catch(Exception e){
			log.error(e.getMessage(), e);
			Throwable cause = e.getCause();
			if(cause != null && cause.getMessage() != null && cause.getMessage().contains("CLFWY0279E")){
				ret.setErrorMessage("Task " + taskName + " has not been enabled. If you have just enabled the task, make sure that the corresponding application has been restarted. To see which tasks are currently available, use <a href='/cat/app/cat#General-Administration-GeneralSchedulers'>General - Administration - Schedulers</a>");
			}else{
				ret.setErrorMessage("Could not pause task '" + taskName + "': " + e.getMessage() + (cause == null ? "" : "<p>" + cause.getMessage() + "</p>"));
			}
		}
	}

	/**
	 * Re-reads the task's details on all nodes and returns text describing every node whose status
	 * disagrees with the action just taken, or an empty string.
	 */
	@SuppressWarnings("unchecked")
	private String pauseResumeWasSuccessful(boolean pause, byte feature,
			String taskName, ScheduledTasksCommandReturnValue ret) {
		getTaskDetails(feature, taskName, ret);
		StringBuilder errorBuilder = new StringBuilder();
		for(String nodename : ret.getTaskDetails().keySet()){
			// The cast holds because getTaskDetails stores only string-to-string maps.
			String status = (String) ((HashMap<?, ?>) ret.getTaskDetails().get(nodename)).get("status");
			if(status == null || status.isEmpty()){
				errorBuilder.append("<br>Task " + taskName + " dos not have a status property on node " + nodename);
				continue;
			}
			// Example: after a pause with node A SUSPENDED and node B SCHEDULED, only B yields
			// "still running"; statuses other than these two add nothing.
			if(status.equals("SUSPENDED") && !pause){
				errorBuilder.append("Task " + taskName + " is still suspended on node " + nodename);
			}
			if(status.equals("SCHEDULED") && pause){
				errorBuilder.append("Task " + taskName + " is still running on node " + nodename);
			}
		}
		// Empty when every node matches, including when no node details were gathered at all.
		return errorBuilder.toString();
	}

}
