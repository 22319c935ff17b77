/*
 * Carries out delete, purge, restore and clear-trash requests on items an admin selected across
 * activities, files, folders, forums and communities, and reports problems as an HTML error string
 * on the return value instead of throwing. execute looks at the mode and, for the first three
 * modes, at the runtime type of the first selected item, then hands the whole list to one per-type
 * handler. Each handler calls the matching REST or MBean service, gathers per-item errors into the
 * return value and writes one application log entry for what succeeded. Clear trash splits the
 * items by their deleted flag and calls execute twice: first it deletes the active items, then it
 * purges them together with the items that were already deleted.
 */
package de.ralbevia.connections.adminui.command;

import com.ibm.openactivities.exception.OpenActivitiesException;

import de.ralbevia.base.gwt.command.shared.Procedure;
import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.connectionsmodel.service.CommunitiesModelService;
import de.ralbevia.connections.adminui.connectionsmodel.service.ForumModelService;
import de.ralbevia.connections.adminui.service.ApplicationLoggingService;
import de.ralbevia.connections.adminui.service.activities.ActivityServiceMBeanService;
import de.ralbevia.connections.adminui.service.activities.TrashCollectionServiceMBeanService;
import de.ralbevia.connections.adminui.service.communities.CommunitiesAdminServiceMBeanService;
import de.ralbevia.connections.adminui.service.forum.ForumsServiceMBeanService;
import de.ralbevia.connections.adminui.service.forum.ForumsTopicsServiceMBeanService;
import de.ralbevia.connections.adminui.service.rest.CommunitiesRestService;
import de.ralbevia.connections.adminui.service.rest.FilesRestService;
import de.ralbevia.connections.adminui.service.rest.ForumsRestService;
import de.ralbevia.connections.adminui.service.rest.RestServiceFactory;
import de.ralbevia.connections.adminui.shared.command.DeletePurgeRestoreCommand;
import de.ralbevia.connections.adminui.shared.command.DeletePurgeRestoreCommandReturnValue;
import de.ralbevia.connections.adminui.shared.to.CommunityTO;
import de.ralbevia.connections.adminui.shared.to.FileTO;
import de.ralbevia.connections.adminui.shared.to.activities.ActivityTO;
import de.ralbevia.connections.adminui.shared.to.files.FolderTO;
import de.ralbevia.connections.adminui.shared.to.forums.ForumGeneralTO;
import de.ralbevia.connections.adminui.shared.to.forums.ForumReplyTO;
import de.ralbevia.connections.adminui.shared.to.forums.ForumTO;
import de.ralbevia.connections.adminui.shared.to.forums.ForumTopicTO;
import de.ralbevia.connections.adminui.shared.to.generic.AbstractTO;
import de.ralbevia.connections.adminui.shared.utils.Utils;
import de.ralbevia.connections.cloud.server.rest.impl.CloudRestServiceFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * DeletePurgeRestoreCommand with extended functionality.
 * <ul>
 * <li>Purge will purge all selected items</li>
 * <li>Restore will restore all selected items</li>
 * <li>Delete will delete all selected items</li>
 * <li>Remove will delete the active items and then purge them together with
 * the already deleted items</li>
 * </ul>
 * 
 * WARNING: In fact, deletion of an active parent community will cause all
 * its subcommunities to be deleted/purged as well.
 * 
 * @param <T> type of the selected items
 */
@Service
@Scope("prototype")
public class DeletePurgeRestoreCommandImpl<T extends AbstractTO> implements Procedure<DeletePurgeRestoreCommand<T>, DeletePurgeRestoreCommandReturnValue> {
	
	public DeletePurgeRestoreCommandImpl() {
		// nothing for now
	}
	
	/**
	 * getClass() is the runtime class, so a subclass logs under its own name.
	 */
	protected Log log = LogFactory.getLog(getClass());

	@Autowired
	private ApplicationLoggingService applicationLoggingService;
	
	/**
	 * Trash service for activities; the forums trash service below has the same simple name from
	 * another package.
	 */
	@Autowired
	private TrashCollectionServiceMBeanService activitiesTrashCollectionServiceMBeanService;
	
	@Autowired
	private de.ralbevia.connections.adminui.service.forum.TrashCollectionServiceMBeanService forumsTrashCollectionServiceMBeanService;
	
	/**
	 * Default REST factory; communities() swaps it for the cloud factory when the command carries
	 * a cloud view id.
	 */
	@Autowired
	@Qualifier("restServiceFactory")
	private RestServiceFactory rsf;
	
	@Autowired
	@Qualifier("cloudRestServiceFactory")
	private CloudRestServiceFactory cloudRestServiceFactory;
	
	@Autowired
	private CommunitiesAdminServiceMBeanService communitiesAdminServiceMBeanService;
	
	@Autowired
	@Qualifier("communitiesModelService")
	protected CommunitiesModelService communitiesModelService;
	
	@Autowired
	private ActivityServiceMBeanService activityServiceMBeanService;
	
    @Autowired
    private ForumsServiceMBeanService forumsServiceMBeanService;
	
	@Autowired
	private ForumModelService forumModelService;
	
	@Autowired
	private ForumsTopicsServiceMBeanService forumTopicsServiceMBeanService;

	/**
	 * Any exception from a handler is caught, logged and appended to the error message, so callers
	 * learn of failures only by reading getErrorMessage(), never by catching.
	 */
	@Override
	public DeletePurgeRestoreCommandReturnValue execute(DeletePurgeRestoreCommand<T> command) throws SharedException {
		
		DeletePurgeRestoreCommandReturnValue ret = new DeletePurgeRestoreCommandReturnValue();
		
		try {
			
			switch(command.getMode()) {
			case DeletePurgeRestoreCommand.MODE_RESTORE:
			case DeletePurgeRestoreCommand.MODE_PURGE:
			case DeletePurgeRestoreCommand.MODE_DELETE:
		        // The empty-selection check covers only these three modes; clear trash goes
		        // straight to removeCompletely().
		        if (command.getFeatures() == null || command.getFeatures().isEmpty()) {
		        	ret.setErrorMessage("There were no items selected for delete/purge/restore");
		            return ret;
		        }
		        
				log.trace("entering(mode: " + command.getMode() + ", #: " + command.getFeatures().size() + ")");
				
				// Only the first item picks the handler, and the handler then casts every element,
				// so the list must hold one kind of item. For example, a list that starts with a
				// FileTO goes entirely to files(). A list that starts with a ForumTO goes to
				// forums(), which also accepts topics and replies in the same list.
				T e = command.getFeatures().get(0);
				if (e == null) {
					throw new Exception("There are no null-values allowed in the items to delete/restore/purge.");
				}
				
				if (e instanceof ActivityTO) {
					activities((DeletePurgeRestoreCommand<ActivityTO>)command, ret);
				} else if(e instanceof FileTO) {
					files(command, ret);
				} else if (e instanceof ForumTO) {
					forums(command, ret);
				} else if (e instanceof CommunityTO) {
					communities(command, ret);
				} else if (e instanceof FolderTO) {
					folder(command, ret);
				}else {
					ret.setErrorMessage("Delete/Purge/Restore not implemented for class " + e.getClass());
				}
				
				break;
			// Clear trash reuses execute() recursively for its delete and purge steps.
			case DeletePurgeRestoreCommand.MODE_CLEAR_TRASH:
				removeCompletely(command, ret);
				break;
			default:
				throw new Exception("DeletePurgeRestoreCommand: invalid mode " + command.getMode());				
			}
				
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			// Appends to any message a handler already set, so per-item errors collected before
			// the exception stay in front of it.
			ret.setErrorMessage(ret.getErrorMessage() + "<br>Could not delete/purge/restore items " + command.getFeatures() + ": " + e.getMessage());
		}
		return ret;
	}

	
	/**
	 * Deletes or purges communities through the communities REST service and restores them through
	 * the admin MBean. Each community is handled on its own, so one failure does not stop the
	 * others.
	 */
	private void communities(DeletePurgeRestoreCommand<T> command,
			DeletePurgeRestoreCommandReturnValue ret) throws Exception {
	    
		List<CommunityTO> communities = (List<CommunityTO>)command.getFeatures();
		
	    log.trace("entering(" + communities.size() + ")");
	    
	    switch (command.getMode()) {
        case DeletePurgeRestoreCommand.MODE_DELETE:
        case DeletePurgeRestoreCommand.MODE_PURGE:
            
            // The selected uuids let the loop skip a subcommunity whose parent is also selected.
            // For example, selecting parent P and its child C sends only P, and C goes with it.
            HashSet<String> communityUuids = new HashSet<String>();
            for (CommunityTO c : communities) {
                communityUuids.add(c.getUid());
            }
            
            String cloudViewId = command.getCloudViewId();
            RestServiceFactory rsf = this.rsf;
            // A cloud view id switches to the cloud factory, after first setting that id on the
            // factory.
            if (cloudViewId != null) {
                cloudRestServiceFactory.setCloudViewId(cloudViewId);
                rsf = cloudRestServiceFactory;
            }
            
            CommunitiesRestService communitiesRestService = rsf.createCommunitiesRestService(communitiesModelService);
            
            String failed = ""; 
            String successDelete = "";
            String successPurge = "";
            
            for (CommunityTO c : communities) {
                
                // subcommunities will be deleted automatically
                if (!c.isSubcommunity() || !communityUuids.contains(c.getParentUUID())) {
                    // deleteCommunity returns an empty string on success and an error text
                    // otherwise.
                    String error = communitiesRestService.deleteCommunity(c);
                    if (error.isEmpty()) {
                        // The same call trashes an active community or purges one already in the
                        // trash, so the deleted flag decides which success list the name joins.
                        if (c.isDeleted()) {
                            successPurge += (successPurge.isEmpty() ? "" : ", ") + c.getName();
                        } else {
                            successDelete += (successDelete.isEmpty() ? "" : ", ") + c.getName();
                        }
                    } else {
                        failed += (failed.isEmpty() ? "" : ". ") + error;
                    }
                }
                
                // Pauses 100 ms after every community, including the subcommunities that were
                // skipped.
                waitMs(100);
            }
            
            // Overwrites the error message with the joined failures; it stays empty when every
            // call succeeded.
            ret.setErrorMessage(failed);

            if (!successPurge.isEmpty() || !successDelete.isEmpty()) {
                try {
                    // A failure while logging is caught here and only written to the log, so it
                    // never reaches the returned error message.
                    applicationLoggingService.logChanges(
                            command.getLogDescription(),
                            command.getLogUser(),
                            new Date(), 
                            command.getLogComment(), 
                            (successDelete.isEmpty() ? "" : "Communities  \"<b>" + successDelete + "\"</b> have been moved to the trash.<br>") +
                            (successPurge.isEmpty() ? "" : "Communities  \"<b>" + successPurge + "\"</b> have been purged from the system.<br>")
                    );
                } catch (Exception e) {
                    log.error(e.getMessage(), e);
                }
            }
            
            break;
            
        case DeletePurgeRestoreCommand.MODE_RESTORE:
            
            List<String> failures = new ArrayList<String>();
            List<String> success = new ArrayList<String>();
            
            for (CommunityTO c : communities) {
                try {
                    // Restores by community id with an empty second argument; an exception marks
                    // only this community as failed.
                    communitiesAdminServiceMBeanService.unDeleteCommunity(c.getCommunityID(), "");
                    success.add(c.getName());
                } catch (Exception e) {
                    log.error("Error undeleting " + c.toString() + ": " + e.getMessage());
                    failures.add(c.getName());
                }
            }
            
            if (!failures.isEmpty()) {
                // The error lists both the failed and the restored names, so the user sees a
                // partial outcome.
                ret.setErrorMessage("Could not undelete following communities: " + failures.toString() + ". Following communities were restored: " + success.toString());
            }
            
            if (!success.isEmpty()) {
                // This log call is not guarded, so an exception here propagates to execute() and
                // is appended to the error message.
                applicationLoggingService.logChanges(
                        command.getLogDescription(),
                        command.getLogUser(),
                        new Date(), 
                        command.getLogComment(), 
                        "Communities <b>" + success.toString() + "</b> were restored from trash.");
            }
            
            break;
        default:
            break;
        }

        log.trace("leaving");
	}

	/**
	 * Handles a mixed list of forums, topics and replies, processing the replies first, then the
	 * topics, then the forums. It writes one error string and one log entry for all successes.
	 */
	private void forums(DeletePurgeRestoreCommand<T> command,
			DeletePurgeRestoreCommandReturnValue ret) throws Exception {
		log.trace("entering( );");
		List<T> successes = new ArrayList<T>();
		String errorMessage = "";
		
		List<ForumGeneralTO> forums = new ArrayList<ForumGeneralTO>();
		// The forum and topic MBeans take vectors of hashtables that identify each item.
		Vector<Hashtable> forumsvector = new Vector<Hashtable>();
		
		List<ForumTopicTO> topics = new ArrayList<ForumTopicTO>();
		Vector<Hashtable<String, String>> topicsVector = new Vector<Hashtable<String, String>>();
		
		List<ForumReplyTO> replies = new ArrayList<ForumReplyTO>();
		
		for (T t : command.getFeatures()) {
			if (t instanceof ForumGeneralTO) {
				forums.add((ForumGeneralTO) t);
				Hashtable<String, String> h = new Hashtable<String, String>();
				// A forum's uid is stored under both the "forumID" and "uuid" keys.
				h.put("forumID", t.getUid());
				h.put("uuid", t.getUid());
				forumsvector.add(h);
			} else if (t instanceof ForumTopicTO) {
				ForumTopicTO topicTO = (ForumTopicTO)t;
				topics.add(topicTO);
				
				// for delete, the complete topic data is fetched
				if (command.getMode() == DeletePurgeRestoreCommand.MODE_DELETE) {
					// When fetching returns null, an error is recorded, but the topic stays in
					// topics and still takes part in the bulk call below.
					Vector<Hashtable<String, String>> fetchTopicById = forumTopicsServiceMBeanService.fetchTopicById(topicTO.getUid(), "");
					
					if (fetchTopicById != null) {
						topicsVector.addAll(fetchTopicById);
					} else {
						errorMessage += "<br>ERROR -- could not fetch topic by Id " + topicTO;
					}
				} else {
					// Purge and restore identify a topic by its uuid alone.
					Hashtable<String, String> h = new Hashtable<String, String>();
					h.put("uuid", topicTO.getUid());
					topicsVector.add(h);
				}
			} else if (t instanceof ForumReplyTO) {
				replies.add((ForumReplyTO)t);
			} 
		}
		
		if (!replies.isEmpty()) {
			switch (command.getMode()) {
			case DeletePurgeRestoreCommand.MODE_DELETE:
			    // Replies are deleted through the default REST factory one by one, each with its
			    // own error text.
			    ForumsRestService rest = rsf.createForumsRestService();
				for (ForumReplyTO r : replies) {
					// The log comment becomes the deletion reason stored on the reply.
					r.setDelReason(command.getLogComment());
					
					// A reply without a parent gets a placeholder ForumTO built from its original
					// parent uid.
					if (r.getParent() == null) {
						ForumTO t = new ForumTO();
						t.setUid(r.getOriginalParent());
						r.setParent(t);
					}
					
					String error = rest.deleteReply(r, command.getMode() == DeletePurgeRestoreCommand.MODE_RESTORE);
					if (!error.isEmpty()) {
						errorMessage += "<br>" + error;
					} else {
						successes.add((T) r);
					}
				}
				
				break;
			case DeletePurgeRestoreCommand.MODE_RESTORE:
			    for (ForumReplyTO r : replies) {
                    // Restoring a reply goes through the model service; an empty string means
                    // success.
                    String error = forumModelService.undeleteForumReply(r.getUid());
                    if (!error.isEmpty()) {
                        errorMessage += "<br>" + error;
                    } else {
                        successes.add((T) r);
                    }
                }
			    
				break;
			// Purging replies makes no call, so purged replies appear neither in the errors nor in
			// the log entry.
			case DeletePurgeRestoreCommand.MODE_PURGE:
			default:
			    break;
			}
		}
		
		if (!topics.isEmpty()) {
			try {
				Vector result = null;
				switch(command.getMode()) {
				case DeletePurgeRestoreCommand.MODE_DELETE:
					// The topic MBean deletes the full fetched topic records in one bulk call with
					// a "default" second argument.
					result = forumTopicsServiceMBeanService.deleteTopics(topicsVector, "default");
					break;
				case DeletePurgeRestoreCommand.MODE_PURGE:
					result = forumsTrashCollectionServiceMBeanService.purgeTopicsTrash(topicsVector);
					break;
				case DeletePurgeRestoreCommand.MODE_RESTORE:
					result = forumsTrashCollectionServiceMBeanService.undeleteTopicsTrash(topicsVector);
					break;
				default:
				}
				log.trace("reult: " + result);
				// Every topic counts as a success once the bulk call returns without throwing; the
				// returned vector is only traced.
				successes.addAll((Collection<? extends T>) topics);
			} catch (Exception e) {
				log.error(e.getMessage(), e);
				errorMessage += "<br>Could not delete topics " + topics + ": " + e.getMessage();
			}
		}
		
		if (!forums.isEmpty()) {
			try {
				Vector<Hashtable> result = null;
				switch(command.getMode()) {
				case DeletePurgeRestoreCommand.MODE_DELETE:
					result = forumsServiceMBeanService.deleteForums(forumsvector, "default");
					break;
				case DeletePurgeRestoreCommand.MODE_PURGE:
					result = forumsTrashCollectionServiceMBeanService.purgeForumsTrash(forumsvector);
					break;
				case DeletePurgeRestoreCommand.MODE_RESTORE:
					result = forumsTrashCollectionServiceMBeanService.undeleteForumsTrash(forumsvector);
					break;
				default:
				}
				log.trace("result: " + result);
				// Each result entry that holds a "forumsException" key adds that text to the
				// error. The forums are still added to successes afterwards.
				if(result != null && result.size()>0){
					for(Hashtable h : result){
						if(h.containsKey("forumsException")){
							errorMessage += h.get("forumsException") + "<br>";
						}
					}
					log.trace(errorMessage);
				}				
				successes.addAll((Collection<? extends T>) forums);
			} catch (Exception e) {
				log.error(e.getMessage(), e);
				errorMessage += "<br>Could not delete forums " + forums + ": " + e.getMessage();
			}
		}

		// Replaces any earlier message with the errors collected across replies, topics and
		// forums.
		ret.setErrorMessage(errorMessage);
		
		createLogEntry(successes, command);
		log.trace("leaving");
	}
	
	/**
	 * Calls the files REST service once per file for the current mode. A non-empty response or an
	 * exception records an error for that file and the loop moves on.
	 */
	private void files(DeletePurgeRestoreCommand<T> command,
			DeletePurgeRestoreCommandReturnValue ret) throws Exception {
		log.trace("entering( );");
		List<T> successes = new ArrayList<T>();
		FilesRestService files = rsf.createFilesRestService();
		String errorMessage = "";
		for (T e: command.getFeatures()) {
			try {
				String response = "";
				
				switch (command.getMode()) {
				case DeletePurgeRestoreCommand.MODE_DELETE:
					response = files.deleteFile((FileTO)e);
					break;
				case DeletePurgeRestoreCommand.MODE_RESTORE:
					response = files.restoreFile((FileTO)e);
					break;
				case DeletePurgeRestoreCommand.MODE_PURGE:
					response = files.purgeFile((FileTO)e);
					break;
				default:
				}
				
				if (!response.isEmpty()) {
					// The error entry starts with the item's toString(); removeCompletely() looks
					// for that text to decide which items failed.
					errorMessage += e.toString() + ": " + response + "; ";
				} else {
					successes.add(e);
				}
				
			} catch (Exception ex) {
				log.error(ex.getMessage(), ex);
				errorMessage += e + ": " + ex.getMessage();
			}
		}

		ret.setErrorMessage(errorMessage);
		
		createLogEntry(successes, command);
		log.trace("leaving");
	}
	/**
	 * Deletes folders through the files REST service. Restore and purge are answered with fixed
	 * error texts, so those folders always end up in the error message and never in successes.
	 */
	private void folder(DeletePurgeRestoreCommand<T> command,
			DeletePurgeRestoreCommandReturnValue ret) throws Exception {
		log.trace("entering( );");
		List<T> successes = new ArrayList<T>();
		FilesRestService files = rsf.createFilesRestService();
		String errorMessage = "";
		for (T e: command.getFeatures()) {
			try {
				String response = "";
				
				switch (command.getMode()) {
				case DeletePurgeRestoreCommand.MODE_DELETE:
					response = files.deleteFolder((FolderTO)e);
					break;
				case DeletePurgeRestoreCommand.MODE_RESTORE:
					response = "Failed to restore the folder because the Trash is missing.";
					break;
				case DeletePurgeRestoreCommand.MODE_PURGE:
					response = "Failed to purge the folder because the Trash is missing.";
					break;
				default:
				}
				
				if (!response.isEmpty()) {
					errorMessage += e.toString() + ": " + response + "; ";
				} else {
					successes.add(e);
				}
				
			} catch (Exception ex) {
				log.error(ex.getMessage(), ex);
				errorMessage += e + ": " + ex.getMessage();
			}
		}

		ret.setErrorMessage(errorMessage);
		
		createLogEntry(successes, command);
		log.trace("leaving");
	}

	/**
	 * Runs two nested execute() calls that share one command object, taking the log fields from
	 * the original command.
	 */
	private void removeCompletely(DeletePurgeRestoreCommand<T> command, DeletePurgeRestoreCommandReturnValue ret) throws SharedException {
		log.trace("entering( )");

		List<T> active = new ArrayList<T>();
		List<T> deleted = new ArrayList<T>();
		// The deleted flag splits the items: already trashed items only need purging, while active
		// ones must first be moved to the trash.
		for (T t: command.getFeatures()) {
			if (t.isDeleted()) {
				deleted.add(t);
			} else {
				active.add(t);
			}
		}
		
		DeletePurgeRestoreCommand<T> act = new DeletePurgeRestoreCommand<T>();
		act.setLogComment(command.getLogComment());
		act.setLogDescription(command.getLogDescription());
		act.setLogUser(command.getLogUser());
		
		if (!active.isEmpty()) {
			act.setMode(DeletePurgeRestoreCommand.MODE_DELETE);
			act.setFeatures(active);
			
			// The nested call dispatches on the first active item, so the list must hold one kind
			// of item.
			DeletePurgeRestoreCommandReturnValue result = execute(act);
			if (result.getErrorMessage().isEmpty()) {
				deleted.addAll(active);
			} else {
				
				// items not mentioned in the error message are treated as deleted
				for (T t: active) {
					// The match is a plain substring test on toString(). For example, when the
					// error contains "f1: not found; ", the item whose toString() is "f1" is not
					// purged.
					if (! result.getErrorMessage().contains(t.toString())) {
						deleted.add(t);
					}
				}
				
				ret.setErrorMessage(ret.getErrorMessage() + "<br>" + result.getErrorMessage());
			}
		}
		
		if (!deleted.isEmpty()) {
			// The same command object is reused, so the purge covers the items trashed just now
			// plus those that were already deleted.
			act.setMode(DeletePurgeRestoreCommand.MODE_PURGE);
			act.setFeatures(deleted);
			
			DeletePurgeRestoreCommandReturnValue result = execute(act);
			
			if (!result.getErrorMessage().isEmpty()) {
				ret.setErrorMessage(ret.getErrorMessage() + "<br>" + result.getErrorMessage());
			}
		}
		
		log.trace("leaving");
	}


	/**
	 * Writes one log entry such as "Purged items " followed by the HTML list of successes; it
	 * writes nothing when the list is empty.
	 */
	private void createLogEntry(List<T> successes, DeletePurgeRestoreCommand<T> command) {
		if (successes.isEmpty()) {
			return;
		}
		
		String info = "";
		switch (command.getMode()) {
		case DeletePurgeRestoreCommand.MODE_DELETE:
		case DeletePurgeRestoreCommand.MODE_CLEAR_TRASH:
			info = "Deleted";
			break;
		case DeletePurgeRestoreCommand.MODE_PURGE:
			info = "Purged";
			break;
			
		case DeletePurgeRestoreCommand.MODE_RESTORE:
			info = "Restored";
			break;
		default:
		}
		
		info += " items " + Utils.createHTMLDisplayFromCollection(successes);
			
		applicationLoggingService.logChanges(
				command.getLogDescription(),
				command.getLogUser(),
				new Date(), 
				command.getLogComment(), 
				info);
	}
	
	
	/**
	 * Deletes, purges or restores the selected activities with one bulk MBean call. Activities
	 * that cannot be loaded are left out of the log entry.
	 */
	private void activities(DeletePurgeRestoreCommand<ActivityTO> command, DeletePurgeRestoreCommandReturnValue ret) throws OpenActivitiesException {
        log.trace("entering( )");
        
        List<T> success = new ArrayList<T>();
        List<ActivityTO> notLoaded = new ArrayList<ActivityTO>();

        Vector<Object> activities = new Vector<Object>();
        
        
        // Purge and restore pass this vector of uuid-only hashtables.
        for(ActivityTO activityTOId : command.getFeatures()){
            Hashtable<Object, Object> hashtable = new Hashtable<Object, Object>();
            hashtable.put("uuid", activityTOId.getUid());
            activities.add(hashtable);
        }
        
        log.trace("Standard activities vector: " + activities);
        
        switch (command.getMode()) {
        case DeletePurgeRestoreCommand.MODE_DELETE:
            // For delete, the vector is rebuilt from the full activity records. An activity that
            // fails to load adds an error, is recorded in notLoaded and is left out of the delete
            // call.
            activities = new Vector<Object>();
            
            for(ActivityTO activityTOId : command.getFeatures()){
                try {
                    activities.add(activityServiceMBeanService.fetchActivityById(activityTOId.getUid()));
                    log.trace(activities);
                } catch (OpenActivitiesException e) {
                    ret.setErrorMessage(ret.getErrorMessage() + "<br>Could not load activity " + activityTOId);
                    notLoaded.add(activityTOId);
                }
            }
            // The delete call runs even if no activity could be loaded.
            Vector<Object> deleteActivitiesResult = activityServiceMBeanService.deleteActivities(activities);
            log.trace("purged ret size: " + deleteActivitiesResult.size() + (deleteActivitiesResult.size() > 0 ? ", at 0: " + deleteActivitiesResult.get(0) : ""));
            break;
        case DeletePurgeRestoreCommand.MODE_PURGE:
            Vector<Object> purged = activitiesTrashCollectionServiceMBeanService.purgeTrash(activities);
            log.trace("Purge result: " + purged);
            break;
        case DeletePurgeRestoreCommand.MODE_RESTORE:
            Vector undeleteResult = activitiesTrashCollectionServiceMBeanService.undeleteTrash(activities);
            log.trace("Undelete result: " + undeleteResult);
            break;
        }

        // All selected activities that could be loaded are logged as successes whenever no
        // exception escapes; the returned vectors are only traced.
        success.addAll((Collection<? extends T>) command.getFeatures());
        // removeAll relies on ActivityTO equality to drop the entries that failed to load.
        success.removeAll(notLoaded);
        
        // The cast through the raw type adapts the ActivityTO command to the generic signature of
        // createLogEntry().
        createLogEntry(success, (DeletePurgeRestoreCommand<T>) (DeletePurgeRestoreCommand) command);
        log.trace("leaving");
    }
	
	/**
	 * Wait a certain amount of milliseconds.
	 * @param ms milliseconds to wait
	 */
	private void waitMs(long ms) {
		// Sleeps while holding this instance's monitor; an interrupt is logged and ends the pause
		// early.
		synchronized(this) {
			try {
				Thread.sleep(ms);
			} catch (InterruptedException e1) {
				log.error(e1.getMessage(), e1);
			}
		}
	}
	
}
