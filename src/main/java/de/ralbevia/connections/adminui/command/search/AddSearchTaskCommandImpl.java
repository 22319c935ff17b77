/*
 * Carries out the admin UI's search-task commands by reading the command's mode string in execute
 * and sending it to the matching search MBean service calls. The modes cover add or edit, run
 * once, delete, enable or disable, index purge, SaND user inclusion and task reset. Each
 * successful change is recorded through applicationLoggingService.logChanges with the command's
 * user, date, comment and a parameter summary. Failures are gathered as text in the result's error
 * message instead of being thrown. execute must store the command in its field before dispatching,
 * because deleteTasks reads the audit user, date and comment from that field.
 */
package de.ralbevia.connections.adminui.command.search;

import de.ralbevia.base.gwt.command.shared.Procedure;
import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.service.ApplicationLoggingService;
import de.ralbevia.connections.adminui.service.impl.GenericJMXMethodInterceptorImpl;
import de.ralbevia.connections.adminui.service.search.SearchServiceMBeanService;
import de.ralbevia.connections.adminui.shared.command.search.AddSearchTaskCommand;
import de.ralbevia.connections.adminui.shared.command.search.AddSearchTaskCommandReturnValue;
import de.ralbevia.connections.adminui.shared.to.ManageTaskTO;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class AddSearchTaskCommandImpl implements
		Procedure<AddSearchTaskCommand, AddSearchTaskCommandReturnValue> {

	@Autowired
	private SearchServiceMBeanService searchService;

	private Log log = LogFactory.getLog(this.getClass());
	
	@Autowired
	private ApplicationLoggingService applicationLoggingService;
	
	/**
	 * Set by execute and read only by deleteTasks, which receives the task list but not the
	 * command itself.
	 */
	private AddSearchTaskCommand command;
	
	@Override
	public AddSearchTaskCommandReturnValue execute(AddSearchTaskCommand command)
			throws SharedException {
		AddSearchTaskCommandReturnValue result = new AddSearchTaskCommandReturnValue();
		// Assigned before any branch runs so that deleteTasks, reached through the "delete" mode,
		// finds the current command's audit data.
		this.command = command;
		try {
			String type = command.getType();
			String taskName = command.getTaskName();
			String schedule = command.getSchedule();
			String startBy = command.getStartBy();
			String applicationNames = command.getApplicationNames();
			String mode = command.getMode();
			log.trace("Entering mode " + mode);
			// "add" and "addedit" call the same add methods on the service; only the log label set
			// below tells them apart. A null mode throws here, and the outer catch turns that into
			// an error message.
			if (mode.equals("add") || (mode.equals("addedit"))) {
				//adding a new task or editing an existing one
				String parameter = "\"" + taskName + "\": Schedule " + schedule + ", start by " + startBy;
				boolean success = false;
				if (type.equals("BackupTask")) {
					// The service's add methods take startBy before schedule, the reverse of the
					// order used in the parameter text.
					success = searchService.addBackupIndexTask(taskName,
							startBy, schedule);
				} else if (type.equals("FileContentRetrievalTask")) {
					success = searchService.addFileContentTask(
							taskName,
							startBy,
							schedule,
							applicationNames,
							command.getBonusValue());
					parameter += ", " + applicationNames + ", " + command.getBonusValue();
				} else if (type.equals("IndexingTask")) {
					success = searchService.addIndexingTask(taskName,
							startBy, schedule, applicationNames,
							command.getBonusValue());
					parameter += ", " + applicationNames + ", " + command.getBonusValue();
					// Only the indexing and optimize branches refresh the service's task list
					// after adding.
					searchService.refreshTasks();
				} else if (type.equals("OptimizeTask")) {
					success = searchService.addOptimizeTask(taskName,
							startBy, schedule);
					searchService.refreshTasks();
				} else if (type.equals("SaNDTask")) {
					success = searchService.addSaNDIndexingTask(taskName, startBy, schedule, applicationNames);
					parameter += ", " + applicationNames;
				}
				String info = "Search - Manage - Added Task - ";
				if(mode.equals("addedit")){
					info = "Search - Manage - Edit Task - ";
				}
				// A type that matches no branch calls nothing and leaves success false, so it gets
				// this MBean error message.
				if (success) { //log the changes if the Task was successfully created
					applicationLoggingService.logChanges(info + type, command.getApplicationLogUser(), command.getApplicationLogDate(), command.getComment(), parameter);
				} else {
					String error = "Could not add/edit task! MBean returned 'false'. Possible cause: should you have selected 'ecm_files' but not installed the Connections Content Manager, the task will not be created. For more information, check the server-logs of the server your Search application is installed on.";
					result.setErrorMessage(error);
					log.error(error);
				} 
			} else if (mode.equals("run")) { //running a task
				// Kept as "none" for the backup and optimize types, which take no arguments when
				// run once.
				String parameter = "Parameter: none";
				boolean res = false;
				if (type.equals("BackupTask")) {
					res = searchService.addRunOnceBackupIndexTask();
				} else if (type.equals("FileContentRetrievalTask")) {
					res = searchService.addRunOnceFileContentTask(
							applicationNames, command.getBonusValue());
					parameter = "Parameter: " + applicationNames + ", " + command.getBonusValue();
				} else if (type.equals("IndexingTask")) {
					res = searchService.addRunOnceIndexingTask(
							applicationNames, command.getBonusValue());
					parameter = "Parameter: " + applicationNames + ", " + command.getBonusValue();
				} else if (type.equals("OptimizeTask")) {
					res = searchService.addRunOnceOptimizeTask();
				} else if (type.equals("SaNDTask")) {
					res = searchService.addRunOnceSaNDIndexingTask(applicationNames);
					parameter = "Parameter: " + applicationNames;
				}
				log.trace("Result: " + res);				
				// As in add mode, an unmatched type leaves res false and ends up here.
				if(!res){
					result.setErrorMessage("Could not execute the task. Please make sure that you have the IBM Content Manager installed when selecting 'External Content Manager' for file content or indexing tasks. For more information, check the logs of the server where the Search application is installed for the error stack trace.");
				}else{
					applicationLoggingService.logChanges("Search - Manage - Run Task - " + type, command.getApplicationLogUser(), command.getApplicationLogDate(), command.getComment(), parameter);
				}
			} else if (mode.equals("deleteedit")) {
				// Edit-deletion removes the task and refreshes without checking a result and
				// without writing a change log entry.
				searchService.deleteTaskByName(taskName);
				searchService.refreshTasks();
			} else if (mode.equals("delete")) {//deleting tasks
				deleteTasks(command.getTasks(), result);
			} else if (mode.equals("enable")) {//enabling tasks
				// Any type other than IndexingTask is treated as a file content task.
				if(type.equals("IndexingTask")){
					searchService.enableIndexingTaskWithName(taskName);
				} else{
					searchService.enableFileContentTaskWithName(taskName);
				}
				applicationLoggingService.logChanges("Search - Manage - Enabled Task", command.getApplicationLogUser(), command.getApplicationLogDate(), command.getComment(), "The " + type + " \"" + taskName + "\" has been enabled.");
			} else if (mode.equals("disable")) {//disabling tasks
				if(type.equals("IndexingTask")){
					searchService.disableIndexingTaskWithName(taskName);
				} else{
					searchService.disableFileContentTaskWithName(taskName);
				}
				applicationLoggingService.logChanges("Search - Manage - Disabled Task", command.getApplicationLogUser(), command.getApplicationLogDate(), command.getComment(), "The " + type + " \"" + taskName + "\" has been disabled.");
			} else if (mode.equals("purge")) {//purging indices
				purgeIndex(command, result);
			} else if (mode.equals("sandUser")) {//including or removing a SaND user
				boolean include = command.getBonusValue();
				//updateSandOptByExId/Mail: bonus value is used for inclusion/removal, not as bonus value for the task!
				if(!command.getExtID().equals("")){ 
					searchService.updateSandOptByExId(command.getExtID(), command.getBonusValue());
					applicationLoggingService.logChanges("Search - Manage - SAND User - " + (include? "Added" : "Removed"), command.getApplicationLogUser(), command.getApplicationLogDate(), command.getComment(), "The SAND User " + command.getExtID() + " has been " + (include? "included" : "removed")+ ".");
				} else if (!command.getEmail().equals("")){
					searchService.updateSandOptByMail(command.getEmail(), command.getBonusValue());
					applicationLoggingService.logChanges("Search - Manage - SAND User - " + (include? "Added" : "Removed"), command.getApplicationLogUser(), command.getApplicationLogDate(), command.getComment(), "The SAND User " + command.getEmail() + " has been " + (include? "included" : "removed")+ ".");				
				}
			} else if(mode.equals("resetTasks")){
				resetTasks(command, result);
			}else {
				// Caught just below, so an unknown mode reaches the caller only as error text.
				throw new Exception("unknown mode '" + mode + "'");
			}
		} catch(Exception e){
			log.trace(" ~*~*~> Broken: " + e.getMessage(), e);
			e.printStackTrace(System.err);
			// Appends after a space to any message an earlier step has already set, rather than
			// replacing it.
			result.setErrorMessage(result.getErrorMessage() + " " + e.getMessage());
		}
		log.trace("leaving");
		return result;
	}

	/**
	 * Deletes each task on its own, so one failure is logged and appended while the loop moves on
	 * to the rest. The task list is refreshed once at the end. Successfully deleted tasks are
	 * grouped by type so the change log gets one entry per type. For example, two IndexingTasks
	 * and one OptimizeTask give two entries.
	 */
	private void deleteTasks(List<ManageTaskTO> tasks, AddSearchTaskCommandReturnValue result) {
		log.trace("entering(" + tasks + ")");
		//task type -> deleted tasks
		HashMap<String,List<ManageTaskTO>> deleted = new HashMap<String, List<ManageTaskTO>>();
		for(ManageTaskTO t : tasks){
			try {
				searchService.deleteTaskByName(t.getTaskName());
				List<ManageTaskTO> l = deleted.get(t.getTaskType());
				if(l == null){
					l = new ArrayList<ManageTaskTO>();
					deleted.put(t.getTaskType(), l);
				}
				l.add(t);
			} catch (Exception e) {
				String errorMessage = "Could not delete Task " + t + ": " + e.getMessage();
				log.error(errorMessage, e);
				result.setErrorMessage(result.getErrorMessage() + " " + errorMessage);
			}
		}		
		searchService.refreshTasks();
		for(String type : deleted.keySet()){
			// The message pluralises the type by adding "s" and prints the grouped list through
			// its toString.
			applicationLoggingService.logChanges("Search - Manage - Deleted Task", command.getApplicationLogUser(), command.getApplicationLogDate(), command.getComment(), "The " + type + "s \"" + deleted.get(type) + "\" have been deleted.");
		}
		log.trace("leaving");
	}

	/**
	 * The reset stops right away if deleting all tasks fails, so defaults are never added on top
	 * of old tasks. After a successful delete, the four default tasks are created one by one, and
	 * a failure on one does not stop the others. The "delete" variable is reused to hold each add
	 * result. The log entries here use the current time, not the command's date.
	 */
	private void resetTasks(AddSearchTaskCommand command,
			AddSearchTaskCommandReturnValue result) {
		log.trace("enter");
		try{
			boolean delete = searchService.deleteAllTasks();
			if(!delete){
				result.setErrorMessage("Could not delete the old tasks. Please check the server-logs of the server on which the Search application runs for more information.");
				return;
			}
			applicationLoggingService.logChanges("Search - Manage - Reset Tasks", command.getApplicationLogUser(), new Date(), command.getComment(), "Reset Tasks part 1: Deleted all old tasks");
			
			delete = searchService.addFileContentTask("20min-file-retrieval-task", "0 10/20 0,2-23 * * ?", "0 1/20 0,2-23 * * ?", "all_configured", false);
			if(!delete){
				result.setErrorMessage(result.getErrorMessage() + " Could not add the filecontent task.");
			}else{
				applicationLoggingService.logChanges("Search - Manage - Reset Tasks", command.getApplicationLogUser(), new Date(), command.getComment(), "Reset Tasks part 2.1: Created 20min-file-retrieval-task");
			}
			
			delete = searchService.addIndexingTask("15min-search-indexing-task", "0 10/15 0,2-23 * * ?", "0 1/15 0,2-23 * * ?", "all_configured", false);
			if(!delete){
				result.setErrorMessage(result.getErrorMessage() + " Could not add the indexing task.");
			}else{
				applicationLoggingService.logChanges("Search - Manage - Reset Tasks", command.getApplicationLogUser(), new Date(), command.getComment(), "Reset Tasks part 2.2: Created 15min-search-indexing-task");
			}
			
			delete = searchService.addOptimizeTask("nightly-optimize-task", "0 35 1 * * ?", "0 30 1 * * ?");
			if(!delete){
				result.setErrorMessage(result.getErrorMessage() + " Could not add the optimize task.");
			}else{
				applicationLoggingService.logChanges("Search - Manage - Reset Tasks", command.getApplicationLogUser(), new Date(), command.getComment(), "Reset Tasks part 2.3: Created nightly-optimize-task");
			}
			
			delete = searchService.addSaNDIndexingTask("nightly-sand-task", "0 5 1 * * ?", "0 0 1 * * ?", "evidence,graph,manageremployees,tags,taggedby,communitymembership");
			if(!delete){
				result.setErrorMessage(result.getErrorMessage() + " Could not add the SAND task.");
			}else{
				applicationLoggingService.logChanges("Search - Manage - Reset Tasks", command.getApplicationLogUser(), new Date(), command.getComment(), "Reset Tasks part 2.4: Created nightly-sand-task");
			}
			// Writes the gathered add failures to the server log once, after all four attempts.
			if(!result.getErrorMessage().isEmpty()){
				log.error(result.getErrorMessage());
			}
		} catch(Exception e){
			String error = " Could not reset tasks. Reason: " + e.getMessage();
			log.error(error, e);
			result.setErrorMessage(result.getErrorMessage() + error);
		}
		log.trace("leaving");
	}

	/**
	 * Multi-Node compatible purging of a search index.
	 * Can purge multiple indices from one execution.
	 * @param command contains a comma-delimited list of feature names to purge indices
	 * @param result contains detailed information about the operation
	 */
	private void purgeIndex(AddSearchTaskCommand command,
			AddSearchTaskCommandReturnValue result) {
		// Feature names are split on commas with no trimming, so "a, b" yields "a" and " b".
		String applicationNames = command.getApplicationNames();
		log.trace("entering(" + applicationNames + ")");
		try {
			String[] featureNames = applicationNames.split(",");
			for (String feature : featureNames) {				
				boolean success = true;
				// Calls deleteFeatureIndex with the feature name on every node the interceptor
				// reaches and returns one entry per node plus a trailing element.
				Object[] ret = GenericJMXMethodInterceptorImpl.invokeMethodOnAllNodes(
						SearchServiceMBeanService.class,
						"deleteFeatureIndex", new Object[]{feature}, new String[]{"java.lang.String"});
				byte failures = 0;
				// the last element holds the node names, the others the per-node results
				String[] nodeNames = (String[]) ret[ret.length - 1];
				for (int i = 0; i < ret.length - 1; i++) {
					Object o = ret[i];
					// Any node result that is not Boolean true counts as a failure, including null
					// or a non-Boolean value.
					boolean s = (o instanceof Boolean) && ((Boolean) o); 
					success &= s;
					if(!s){
						failures++;
						log.trace("Could not delete index of feature " + feature + " on node " + nodeNames[i] + ": " + o);
					}
				}
				if (success) {
					applicationLoggingService.logChanges("Search - Manage - Index Purged", command.getApplicationLogUser(), command.getApplicationLogDate(), command.getComment(), "The index of feature " + feature + " has been purged on all " + (ret.length - 1) + " servers on which the Search application runs.");
				} else {
					// For ret = [true, false, names] there are 2 nodes and 1 failure, giving "in 1
					// of the available 2 nodes".
					result.setErrorMessage(result.getErrorMessage() + "<br>Could not delete index of feature " + feature + " in " + failures + " of the available " + (ret.length - 1) + " nodes. ");					
					log.trace("Could not delete index of feature " + feature);
				}
			}
		} catch (Exception e) {
			log.trace(e.getMessage(), e);
			// This replaces the error message instead of appending to it, so failures gathered for
			// earlier features are dropped.
			result.setErrorMessage("Could not purge the index. Reason: " + e.getMessage());
		}
		log.trace("leaving");
	}
}
