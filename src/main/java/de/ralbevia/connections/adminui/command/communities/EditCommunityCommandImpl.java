/*
 * Carries out one community edit described by an EditCommunityCommand, choosing the work by the
 * command's mode. The modes are adding bookmarks, removing bookmarks, and copying events with
 * their instances and comments into a community. By default it instead renames the community,
 * changes its description, or removes or adds tags. execute stores the command in a field and
 * calls initService before anything else, because addBookmarks and addEvents read the stored
 * command and the REST factory and model service that initService picks. Changes go through the
 * MBean service or a REST service, and successful ones are written to the application log with the
 * command's user and comment. Exceptions are caught in execute, logged and returned as the
 * result's error text.
 */
package de.ralbevia.connections.adminui.command.communities;

import de.ralbevia.base.gwt.command.shared.Procedure;
import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.connectionsmodel.service.CommunitiesModelService;
import de.ralbevia.connections.adminui.connectionsmodel.service.ProfilesModelService;
import de.ralbevia.connections.adminui.service.ApplicationLoggingService;
import de.ralbevia.connections.adminui.service.ApplicationModelService;
import de.ralbevia.connections.adminui.service.CloudService;
import de.ralbevia.connections.adminui.service.ConfigurationService;
import de.ralbevia.connections.adminui.service.communities.CommunitiesAdminServiceMBeanService;
import de.ralbevia.connections.adminui.service.rest.CommunitiesRestService;
import de.ralbevia.connections.adminui.service.rest.RestServiceFactory;
import de.ralbevia.connections.adminui.shared.command.communities.EditCommunityCommand;
import de.ralbevia.connections.adminui.shared.command.communities.EditCommunityCommandReturnValue;
import de.ralbevia.connections.adminui.shared.to.CommunityBookmarkTO;
import de.ralbevia.connections.adminui.shared.to.CommunityTO;
import de.ralbevia.connections.adminui.shared.to.MemberTO;
import de.ralbevia.connections.adminui.shared.to.TagTO;
import de.ralbevia.connections.adminui.shared.to.communities.CommunityEventCommentTO;
import de.ralbevia.connections.adminui.shared.to.communities.CommunityEventInstanceTO;
import de.ralbevia.connections.adminui.shared.to.communities.CommunityEventTO;
import de.ralbevia.connections.adminui.shared.utils.DateParser;
import de.ralbevia.connections.adminui.utils.impersonation.CommunitiesImpersonationHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope gives each Spring lookup a new instance, which matters because command,
 * restServiceFactory and actualCommModelService hold state for a single execution.
 */
@Service
@Scope("prototype")
public class EditCommunityCommandImpl implements Procedure<EditCommunityCommand, EditCommunityCommandReturnValue> {

    /**
     * Non-cloud REST factory, chosen by initService when the command carries no cloud view id. The
     * add-tags branch of execute also uses it directly.
     */
    @Autowired
    @Qualifier("restServiceFactory")
    protected RestServiceFactory rsf;
    
    /**
     * Cloud REST factory, chosen by initService when a cloud view id is present; initService casts
     * it to CloudService to pass that id on.
     */
    @Autowired
    @Qualifier("cloudRestServiceFactory")
    protected RestServiceFactory cloudRsf;
    
    /**
     * Factory actually used by addBookmarks and addEvents; it is only set by initService, so it is
     * null until execute has called that.
     */
    private RestServiceFactory restServiceFactory;
    
    @Autowired
    protected ApplicationLoggingService applicationLoggingService;
    
    @Autowired
    protected CommunitiesAdminServiceMBeanService communitiesAdminServiceMBeanService;

    @Autowired
    protected ApplicationModelService applicationModelService; 

    @Autowired
    protected ConfigurationService configurationService;
    
    @Autowired
    protected ProfilesModelService profilesModelService;

    @Autowired
    @Qualifier("communitiesModelService")
    protected CommunitiesModelService communitiesModelService;    
    
    
    @Autowired
    @Qualifier("cloudCommunitiesModelService")
    protected CommunitiesModelService cloudCommunitiesModelService;    
    
    /**
     * Model service paired with restServiceFactory; it is set by initService to the cloud or
     * non-cloud model service.
     */
    private CommunitiesModelService actualCommModelService;
    
    protected Log log = LogFactory.getLog(getClass());

    /**
     * Command of the current execution, kept so that the helper methods can read logging data and
     * the originally-posted-by templates without extra parameters.
     */
    private EditCommunityCommand command;
    
	/**
	 * Returns a result whose error text is filled on failure; success is set explicitly only by
	 * the remove-bookmarks branch and the default-mode branches.
	 */
	@Override
	public EditCommunityCommandReturnValue execute(EditCommunityCommand command) throws SharedException {
        
		EditCommunityCommandReturnValue result = new EditCommunityCommandReturnValue();
		
		// A missing or empty log description falls back to a fixed label, and the branches below
		// append their own suffix such as " - Remove Tags".
		String description = (command.getApplicationLogDescription() != null && !command.getApplicationLogDescription().isEmpty()) ? 
				command.getApplicationLogDescription() : "Communities - Manage";		

		// Must be assigned before initService, which reads the cloud view id from this field.
		this.command = command;
		
		try {
		    
            // Selects the cloud or non-cloud services; any exception from it, such as a failed
            // cast, ends up in the catch block below.
            initService();

            switch (command.getMode()) {
                
                case EditCommunityCommand.MODE_ADD_BOOKMARKS:
                    addBookmarks(command.getReferences(), command.getCommunity(), result);
                    break;
                    
                case EditCommunityCommand.MODE_REMOVE_BOOKMARKS:
                    // Bookmarks are removed by URL, so duplicate URLs collapse in the set, while
                    // their names still go into the log text.
                    HashSet<String> urls = new HashSet<String>();
                    String urlNames = "";
                    for (CommunityBookmarkTO ref : command.getReferences()) {
                        // The separator test runs before the URL is added, so the first name gets
                        // no leading comma; for example, names A and B give "A, B".
                        urlNames += (urls.isEmpty() ? "" : ", ") + ref.getName();
                        urls.add(ref.getUrl());
                    }
                    
                    // Removal is addressed by community name, not by uid.
                    communitiesAdminServiceMBeanService.removeReferencesByUri(command.getCommunity().getName(), 
                                                                              urls);
                    
                    result.setSuccess(true);
                    applicationLoggingService.logChanges(description + " - Remove Bookmarks", 
                                                         command.getApplicationLogUser(), 
                                                         new Date(), 
                                                         command.getComment(),
                                                         "Removed bookmarks from community \"" + 
                                                         command.getCommunity().getName() + 
                                                         "\": \"" + urlNames + "\"");
                    break;
                    
                // The HTML template from the command is passed in, and addEvents falls back to
                // "($content)" when it is empty.
                case EditCommunityCommand.MODE_ADD_EVENTS:
                    addEvents(command.getCommunity(), 
                              command.getOriginallyPostedByHtml(),
                              command.getWaitMsAfterRest(),
                              result);
                    break;
                    
                default:
                    // Without a community name the default mode changes nothing and sets no
                    // success flag.
                    if (command.getCommunity().getName() != null) {
                        // Only the first matching change runs, in this order: rename, description,
                        // tag removal, tag addition; a command carrying several of them applies
                        // just the first.
                        if (command.getNewName() != null) {
                            communitiesAdminServiceMBeanService.updateCommunityName(command.getCommunity().getUid(), 
                                                                                    command.getNewName());

                            result.setSuccess(true);
                            applicationLoggingService.logChanges(description, 
                                                                 command.getApplicationLogUser(), 
                                                                 new Date(), 
                                                                 command.getComment(),
                                                                 "Community \"" + 
                                                                 command.getCommunity().getName() + 
                                                                 "\" was renamed to \"" + 
                                                                 command.getNewName() + 
                                                                 "\".");
                            
                            
                        } else if (command.getNewDescription() != null) {
                            communitiesAdminServiceMBeanService.updateCommunityDescription(command.getCommunity().getUid(), 
                                                                                           command.getNewDescription());

                            result.setSuccess(true);
                            applicationLoggingService.logChanges(description, 
                                                                 command.getApplicationLogUser(), 
                                                                 new Date(), 
                                                                 command.getComment(),
                                                                 "Community \"" + 
                                                                 command.getCommunity().getName() + 
                                                                 "\" description was changed to \"" + 
                                                                 command.getNewDescription() + 
                                                                 "\".");
                        } else if (!command.getTagsToRemove().isEmpty()) {
                            // Tag names go into a set, so duplicate names are sent once.
                            HashSet<String> tags = new HashSet<String>();
                            for (TagTO  tag : command.getTagsToRemove()) {
                                tags.add(tag.getName());
                            }

                            communitiesAdminServiceMBeanService.removeTagsFromCommunity(command.getCommunity().getName(), 
                                                                                        tags);

                            result.setSuccess(true);
                            
                            // Builds a quoted, comma-separated list: for tags a and b the loop
                            // gives "\"a\", \"b\", ", and the substring drops the trailing ", ".
                            // The list is known to be non-empty here, so the cut cannot go
                            // negative.
                            String applicationLogInfo = "";
                            for (TagTO tag : command.getTagsToRemove()) {
                                applicationLogInfo += "\"" + tag.getName() + "\", ";
                            }
                            applicationLogInfo = applicationLogInfo.substring(0, applicationLogInfo.length() - 2);
                            applicationLoggingService.logChanges(description + " - Remove Tags", 
                                                                 command.getApplicationLogUser(), 
                                                                 new Date(), 
                                                                 command.getComment(),
                                                                 "Removed tag" + (command.getTagsToRemove().size() > 1 ? "s " : " ") + 
                                                                 applicationLogInfo + 
                                                                 " from community \"" + 
                                                                 command.getCommunity().getName() + 
                                                                 "\".");
                            
                            
                            
                        } else if (!command.getTagsToAdd().isEmpty()) {
                            // Tags are added over REST rather than through the MBean service, and
                            // errors are handled here so they are merged into the result.
                            try {
                                CommunitiesRestService communitiesRestService = rsf.createCommunitiesRestService(communitiesModelService);
                                // The REST call returns an error text; an empty text means every
                                // tag was added.
                                result.setError(communitiesRestService.addTagsToCommunity(command.getCommunity(), 
                                                                                         command.getTagsToAdd()));

                                String applicationLogInfo = "";
                                for (TagTO tag : command.getTagsToAdd()) {
                                    applicationLogInfo += "\"" + tag.getName() + "\", ";
                                }
                                applicationLogInfo = applicationLogInfo.substring(0, applicationLogInfo.length() - 2);
                                
                                // The change is logged only when no error came back, and success
                                // below follows the same test.
                                if (result.getError().isEmpty()) {
                                    applicationLoggingService.logChanges(description + " - Add Tags", 
                                                                         command.getApplicationLogUser(), 
                                                                         new Date(), 
                                                                         command.getComment(),
                                                                         "Added tag" + (command.getTagsToAdd().size() > 1 ? "s " : " ") + 
                                                                         applicationLogInfo + 
                                                                         " to community \"" + 
                                                                         command.getCommunity().getName() + 
                                                                         "\".");
                                }
                                result.setSuccess(result.getError().isEmpty());
                            } catch (Exception e1) {
                                // An error already returned by the REST call is kept, and the
                                // exception message is appended after " - ".
                                if (!result.getError().isEmpty()) {
                                    result.setError(result.getError() + " - " + e1.getMessage());
                                } else {
                                    result.setError(e1.getMessage());
                                }
                                log.error(e1.getMessage(), e1);
                            }
                        }
                    }
                    break;
            }
		} catch (Exception e) {
            // Any failure in the chosen branch lands here and replaces the result's error text
            // with the prefixed message.
            log.error(e.getMessage(), e);
		    result.setError("Could not execute command: " + e.getMessage());
		}
		return result;
	}
	
	/**
	 * Sets restServiceFactory and actualCommModelService for this execution. With a cloud view id,
	 * that id is first handed to both cloud beans through their CloudService interface.
	 */
	private void initService() throws Exception {
	    
	    // Only the presence of the id is tested; its value is passed on unchanged.
	    if (command.getCloudViewId() != null) {
	        ((CloudService) cloudRsf).setCloudViewId(command.getCloudViewId());
            ((CloudService) cloudCommunitiesModelService).setCloudViewId(command.getCloudViewId());
            actualCommModelService = cloudCommunitiesModelService;
	        this.restServiceFactory = cloudRsf;
	    } else {
            this.restServiceFactory = rsf;
	        actualCommModelService = communitiesModelService;
	    }
	}
	
    /**
     * Creates each of the community's events over REST and reloads it to get its instances. It
     * then updates instances whose data differ and posts the source comments onto the matching
     * target instances. Problems are gathered per created event and returned as HTML in the
     * result's error text, so one bad instance or comment does not stop the rest.
     */
    private void addEvents(CommunityTO community, 
                           String originallyPostedBy, 
                           int waitMsAfterRest, 
                           EditCommunityCommandReturnValue result) throws Exception {
        
        log.trace("entering(" + community + 
                              ", " + originallyPostedBy + "," +
                  community.getEvents().size() + "," + 
                  waitMsAfterRest + 
                  ")");
        
        // Holds the uids of the source events that were created; it is only used to decide whether
        // anything gets logged.
        List<String> success = new ArrayList<String>();
        // Failure messages are keyed by the created event, and later messages for the same event
        // are appended after "<br>".
        HashMap<CommunityEventTO, String> failures = new HashMap<CommunityEventTO, String>();
        
        // Needs initService to have run, since both the factory and the model service come from
        // its fields.
        CommunitiesRestService rest = restServiceFactory.createCommunitiesRestService(actualCommModelService); 
        // The helper is built for the REST user and given both HTML and text templates from the
        // stored command.
        CommunitiesImpersonationHelper impersonationHelper = new CommunitiesImpersonationHelper(rest.getRESTUser());
        impersonationHelper.setOriginallyPostedByHtml(command.getOriginallyPostedByHtml());
        impersonationHelper.setOriginallyPostedByText(command.getOriginallyPostedByText());
        
        // With no template, "($content)" leaves each description as it was.
        if (originallyPostedBy == null || originallyPostedBy.isEmpty()) {
            originallyPostedBy = "($content)";
        }
        
        for (CommunityEventTO event : community.getEvents()) {
            
            // The event description is wrapped in the template before creation, filled with the
            // original creator, creation date and community name.
            event.setDescription(createOriginallyPostedBy(event.getDescription(),
                                                          event.getOriginalCommunityName(),
                                                          event.getCreator(),
                                                          event.getCreationDateLong(),
                                                          originallyPostedBy));
            
            // An exception here is not caught in this method, so it aborts the remaining events
            // and reaches execute's catch block.
            CommunityEventTO ret = rest.addEventToCommunity(community.getUid(), event, impersonationHelper);
            waitAfterREst(waitMsAfterRest);
                    
            // Counts as success once creation returned, even if instances or comments fail later.
            success.add(event.getUid());
            // Reloads the created event to get its instances. This goes through
            // actualCommModelService, the same service the event was created with.
            ret = actualCommModelService.loadCommunityEventDetails(ret.getUid());
            // write the instances and comments
            
            List<CommunityEventInstanceTO> targetInstances = ret.getInstances();
            List<CommunityEventInstanceTO> sourceInstances = event.getInstances();
            // Instances are paired by position, so differing counts would mix them up; the event
            // is recorded as a failure and its instances and comments are skipped.
            if (targetInstances.size() != sourceInstances.size()) {
                failures.put(ret, "Number of instances in the copied event is " + targetInstances.size() + 
                                  " versus the " + sourceInstances.size() + 
                                  " instances in the original. They will not be updated with the comments etc.");
                continue;
            }
                
            // Source instance i is assumed to correspond to target instance i in the reloaded
            // event.
            for (int i = 0; i < targetInstances.size(); i++) {
                CommunityEventInstanceTO source = sourceInstances.get(i);
                CommunityEventInstanceTO target = targetInstances.get(i);
                
                // copy the instance, because some attributes may have been updated
                if (updateEventInstance(source, target)) {
                    // need to update the target
                    if (source.getInfo() != null) {
                        // An instance description is wrapped with the modifier and last-modified
                        // time, not the creator and creation date.
                        source.getInfo().setDescription(createOriginallyPostedBy(source.getInfo().getDescription(),
                                                                                 source.getInfo().getOriginalCommunityName(),
                                                                                 source.getModifier(),
                                                                                 source.getLastModifiedLong(),
                                                                                 originallyPostedBy));
                    }
                    
                    // Returns an error text, where an empty text means the update worked; the
                    // pause follows even when it failed.
                    String error = rest.updateEventInstance(target, source);
                    waitAfterREst(waitMsAfterRest);
                    if (!error.isEmpty()){
                        // The message for this event is extended, or started when none exists yet.
                        failures.put(ret, (failures.containsKey(ret) ? failures.get(ret) : "") + "<br>Could not update instance " + source + ": " + error);
                    }
                }
                
                // click on GOING/NOT GOING not implemented
                for (CommunityEventCommentTO comment : source.getComments()) {
                    try {    
                        // Comments use the command's text template rather than the HTML one, and
                        // without the "($content)" fallback applied above.
                        comment.setDescription(createOriginallyPostedBy(comment.getDescription(),
                                                                        comment.getOriginalCommunityName(),
                                                                        comment.getCreator(),
                                                                        comment.getCreationDateLong(),
                                                                        command.getOriginallyPostedByText()));
                        // Each comment is posted on the target instance through the impersonation
                        // helper.
                        rest.createCommunityEventComment(target.getUid(), comment, impersonationHelper);
                        waitAfterREst(waitMsAfterRest);                        
                    } catch (Exception e) {
                        log.error(e.getMessage(), e);
                        // Each comment has its own try, so a failed comment is recorded and the
                        // next one is still posted.
                        failures.put(ret, (failures.containsKey(ret) ? failures.get(ret) : "") + "<br>Could not post comment " + comment + ": " + e.getMessage());
                    }
                }
            }
        }
        
        // Logs once for the whole call, using the command's own log description rather than
        // execute's fallback label.
        if (!success.isEmpty()) {
            applicationLoggingService.logChanges(command.getApplicationLogDescription(), 
                                                 command.getApplicationLogUser(), 
                                                 new Date(), 
                                                 command.getComment(),
                                                 "Created events " + 
                                                 community.getEvents() + 
                                                 " in community " + community); 
        }
        
        // Builds one paragraph per failing event with its messages; with no failures the error
        // text becomes empty.
        StringBuilder build = new StringBuilder();
        for (CommunityEventTO event : failures.keySet()) {
            build.append("<p><b>" + event + "</b><br>" + failures.get(event) + "</p>");
        }

        // Overwrites any earlier error text on the result.
        result.setError(build.toString());
        log.trace("leaving");
    }
    
    /**
     * Returns true when the target must be updated: the source carries info, or its start or end
     * time differs from the target's. For example, equal times and no info give false.
     */
    private boolean updateEventInstance(CommunityEventInstanceTO source, 
                                        CommunityEventInstanceTO target) {
    
        // An info object alone forces an update, without comparing its contents.
        if (source.getInfo() != null) {
            return true;
        }
        
        if (source.getStartTime() != target.getStartTime()) {
            return true;
        }
        
        if (source.getEndTime() != target.getEndTime()) {
            return true;
        }
        
        return false;
    }

    /**
     * Fills the template's ($owner), ($date) and ($itemName) placeholders, then puts the content
     * in place of ($content). For example, the template "($content) - by ($owner)" with content
     * "Hi" and no creator gives "Hi - by unknown".
     */
    private static String createOriginallyPostedBy(String content,
                                                   String originalCommunityName,
                                                   MemberTO creator,
                                                   long createDate,
                                                   String originallyPostedBy) {
        
        // Empty or missing content gives an empty string whatever the template, so nothing is
        // posted as text around it.
        if (content == null || content.isEmpty()) {
            return "";
        }

        // Content is substituted last, so any placeholder text inside it is kept as written.
        // A null template throws here.

        while (originallyPostedBy.contains("($owner)")) {
            // A missing creator is written as "unknown"; otherwise the member supplies its own
            // display string.
            originallyPostedBy = originallyPostedBy.replace("($owner)", 
                                                            creator == null ? "unknown" : creator.toOriginallyPostedByString());
        }
        
        while (originallyPostedBy.contains("($date)")) {
            // The date is rendered from the millisecond value by DateParser.
            originallyPostedBy = originallyPostedBy.replace("($date)", DateParser.longTimeToTimestamp(createDate));
        }
   
        while (originallyPostedBy.contains("($itemName)")) {
            originallyPostedBy = originallyPostedBy.replace("($itemName)", 
                                                            originalCommunityName == null ? "unknown" : originalCommunityName);
        }

        // replace substitutes every occurrence, so a template naming ($content) twice repeats the
        // content.
        originallyPostedBy = originallyPostedBy.replace("($content)", content);
        return originallyPostedBy;
    }

    /**
     * Pauses between REST calls when the delay is positive; zero or a negative value means no
     * pause.
     */
    private void waitAfterREst(int waitMsAfterRest) throws InterruptedException {
        if (waitMsAfterRest > 0) {
            // The sleep runs while holding this instance's monitor; an interrupt propagates as
            // InterruptedException.
            synchronized(this) {
                Thread.sleep(waitMsAfterRest);
            }
        }
    }

    /**
     * Adds each bookmark to the community over REST and appends the returned errors to the result.
     * It logs one entry listing the bookmarks that were added. It relies on initService having set
     * the factory and model service.
     */
    private void addBookmarks(List<CommunityBookmarkTO> references, 
                              CommunityTO community, 
                              EditCommunityCommandReturnValue result) throws Exception {

        log.trace("entering(" + references.size() + "," + community + ")");

        List<String> success = new ArrayList<String>();
        CommunitiesRestService rest = restServiceFactory.createCommunitiesRestService(actualCommModelService);

        // One failing bookmark does not stop the rest; a non-empty returned text marks that
        // bookmark as failed.
        for (CommunityBookmarkTO bm : references) {
            String error = rest.addBookmarkToCommunity(bm, community);
            if (!error.isEmpty()) {
                // Errors accumulate, each preceded by "<br>", after whatever error text the result
                // already had.
                result.setError(result.getError() + "<br>" + error);
                continue;
            }

            success.add(bm.toString());
        }

        // Nothing is logged when every bookmark failed.
        if (!success.isEmpty()) {
            applicationLoggingService.logChanges(command.getApplicationLogDescription(), 
                                                 command.getApplicationLogUser(), 
                                                 new Date(), 
                                                 command.getComment(),
                                                 "Added following bookmarks to community '" + community + ": <b>" + success + "</b>"); 
        }

        log.trace("leaving");

    }
}
