/*
 * Carries out a community conversion requested by a ConvertCommunityCommand in one of three modes:
 * moving a subcommunity out to a standalone community, moving a standalone community under a
 * parent, or turning an internal restricted community into an external one. execute dispatches on
 * the mode, and the helpers report failure by setting an error message on the shared return value
 * instead of throwing to the caller. execute writes an application change-log entry only when that
 * message is still empty. The internal-to-external path recurses into subcommunities, then
 * converts activities, files, folders, libraries, the homepage entry and wikis, and converts the
 * community record last, appending each step to a per-community log file. The command is kept in a
 * field because the activity step reads its log user and description from it, so execute must run
 * before any helper.
 */
package de.ralbevia.connections.adminui.command.communities;

import de.ralbevia.base.gwt.command.shared.Procedure;
import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.SystemInfo;
import de.ralbevia.connections.adminui.command.members.AssignMemberRoleCommandImpl;
import de.ralbevia.connections.adminui.connectionsmodel.service.ActivitiesModelService;
import de.ralbevia.connections.adminui.connectionsmodel.service.CommunitiesModelService;
import de.ralbevia.connections.adminui.connectionsmodel.service.FilesModelService;
import de.ralbevia.connections.adminui.connectionsmodel.service.HomepageModelService;
import de.ralbevia.connections.adminui.connectionsmodel.service.WikisModelService;
import de.ralbevia.connections.adminui.exception.IsExternalException;
import de.ralbevia.connections.adminui.service.ApplicationLoggingService;
import de.ralbevia.connections.adminui.service.ApplicationModelService;
import de.ralbevia.connections.adminui.service.activities.ActivitiesMemberServiceMBeanService;
import de.ralbevia.connections.adminui.service.communities.CommunitiesAdminServiceMBeanService;
import de.ralbevia.connections.adminui.shared.command.communities.ConvertCommunityCommand;
import de.ralbevia.connections.adminui.shared.command.communities.ConvertCommunityCommandReturnValue;
import de.ralbevia.connections.adminui.shared.command.members.AssignMemberRoleCommand;
import de.ralbevia.connections.adminui.shared.command.members.AssignMemberRoleCommandReturnValue;
import de.ralbevia.connections.adminui.shared.to.CommunityTO;
import de.ralbevia.connections.adminui.shared.to.FileTO;
import de.ralbevia.connections.adminui.shared.to.FilterTO;
import de.ralbevia.connections.adminui.shared.to.LibraryTO;
import de.ralbevia.connections.adminui.shared.to.MemberTO;
import de.ralbevia.connections.adminui.shared.to.activities.ActivityTO;
import de.ralbevia.connections.adminui.shared.to.wikis.WikiPageTO;
import de.ralbevia.connections.adminui.shared.to.wikis.WikiTO;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope gives each lookup from the Spring context its own instance, so the command
 * stored by execute belongs to that instance alone.
 */
@Service
@Scope("prototype")
public class ConvertCommunityCommandImpl implements Procedure<ConvertCommunityCommand, ConvertCommunityCommandReturnValue> {

    protected Log log = LogFactory.getLog(this.getClass());

    @Autowired
    protected ApplicationLoggingService applicationLoggingService;

    @Autowired
    protected ApplicationModelService applicationModelService;

    @Autowired
    private CommunitiesAdminServiceMBeanService communitiesServiceMbean;

    @Autowired
    protected ActivitiesModelService activitiesModelService;

    @Autowired
    private ActivitiesMemberServiceMBeanService activitiesMemberServiceMBeanService;

    @Autowired
    @Qualifier("communitiesModelService")
    protected CommunitiesModelService communitiesModelService;

    @Autowired
    protected FilesModelService filesModelService;

    @Autowired
    protected WikisModelService wikisModelService;

    /**
     * Set by execute before any mode is handled and read later by convertActivities for the log
     * user and description; it stays null on an instance whose execute has not run.
     */
    private ConvertCommunityCommand command;

    /**
     * Reused in delete-members mode to strip the community's membership from activities that are
     * only shared with it, not owned by it.
     */
    @Autowired
    protected AssignMemberRoleCommandImpl<ActivityTO> assignMemberCommandImpl;

    @Autowired
    private HomepageModelService homepageModelService;

    @Override
    public ConvertCommunityCommandReturnValue execute(ConvertCommunityCommand command) throws SharedException {
        log.trace("entering");
        ConvertCommunityCommandReturnValue ret = new ConvertCommunityCommandReturnValue();
        try {
            // Stored before the dispatch because convertActivities, several calls deeper, reads
            // the log user and description from this field instead of taking them as parameters.
            this.command = command;
            String info = "";
            // Any mode outside the three handled cases throws, and the catch below turns that into
            // the error message, so an unknown mode never writes a change-log entry.
            switch (command.getMode()) {
                case ConvertCommunityCommand.MODE_SUB_TO_STANDALONE:
                    info = "Converted subcommunity <b>'" + command.getCommunity() + "'</b>"
                            + " to a standalone community.";
                    convertSubcommunityToCommunity(command.getCommunity().getCommunityID(), ret);
                    break;
                case ConvertCommunityCommand.MODE_STANDALONE_TO_SUB:
                    info = "Converted community <b>'" + command.getCommunity() + "'</b> to a subcommunity of "
                            + "community <b>'" + command.getParentCommunity() + "'</b>";
                    convertCommunityToSubcommunity(command.getCommunity().getCommunityID(), 
                            command.getParentCommunity().getCommunityID(), ret);
                    break;
                case ConvertCommunityCommand.MODE_INT_TO_EXT:
                    info = "Converted community <b>'" + command.getCommunity() + "'</b> from an internal community to an external community.";
                    // Subcommunities are rejected here because they are converted through the
                    // recursion in convertInternalToExternal when their parent is converted.
                    if (command.getCommunity().isSubcommunity()) {
                        throw new Exception("Community " + command.getCommunity() + " is a subcommunity. Only parent communities can be converted.");
                    }
                    convertInternalToExternal(command.getCommunity(), ret);
                    break;
                default:
                    throw new Exception("Unknown mode " + command.getMode());
            }
            // The helpers catch their own failures and only set the error message, so checking the
            // message is the only way to know whether the change-log entry should be written.
            if (ret.getErrorMessage().isEmpty()) {
                applicationLoggingService.logChanges(command.getLogDescription(), command.getLogUser(),
                        new Date(), command.getLogComment(), info);
            }
        }
        catch (Exception e) {
            // Exceptions thrown directly in execute, including IsExternalException from the
            // top-level conversion, end up here and are reported through the return value, never
            // rethrown.
            log.error(e.getMessage(), e);
            ret.setErrorMessage("Could not convert the community: " + e.getMessage());
        }
        log.trace("leaving");
        return ret;
    }

    /**
     * This procedure performs the following write actions:
     *
     - Convert all subcommunities
     - Convert Community Activities and remove Community shares from other Activities
     - Convert all Files, Folders and Libraries
     - Convert Entry in Homepage Database
     - Convert Wikis and Wiki Pages
     - Convert the Community itself
     *
     * @param community
     * @param ret
     * @throws IsExternalException if the community is already external
     */
    private void convertInternalToExternal(CommunityTO community, ConvertCommunityCommandReturnValue ret) throws IsExternalException {
        log.trace("entering(" + community + ")");
        // Write actions must be allowed and a writable log directory must exist
        if (!SystemInfo.isWriteToDatabase()) {
            ret.setErrorMessage("The CAT Administrator has not allowed write-actions to the Connections databases. "
                    + "Converting an internal community to an external one cannot be performed without write-actions.");
            return;
        }

        // The configured content transfer directory must already exist and be writable, because
        // canWrite is false for a missing path; only the dblog subdirectory below it is created on
        // demand.
        String logFileDir = applicationModelService.getSystemControlValue("contentTransferDirectory");
        File logDir = new File(logFileDir);
        if (!logDir.canWrite()) {
            ret.setErrorMessage("CAT cannot write to the CAT directory '" + logFileDir + "'. Please "
                    + "specify a valid, existing directory in the Installation settings.");
            return;
        }
        logDir = new File(logFileDir + "/dblog");
        if (!logDir.exists()) {
            logDir.mkdir();
        }
        // Thrown rather than reported so that the recursive call for a subcommunity can catch it
        // and skip that subcommunity; for the top-level community it reaches execute's catch.
        if (community.isExternal()) {
            throw new IsExternalException(community.toString());
        }
        // Only communities whose type is "private" pass; any other type returns with an error
        // before a log file is opened or any write happens.
        if (!"private".equals(community.getType())) {
            ret.setErrorMessage("Only restricted Communities can be converted from internal to external. "
                    + "Please use the Connections UI to change the community type.");
            return;
        }
        // The regex removes every character that is not a letter, digit or underscore from the
        // community's string form, so a name rendered as "Team A/B" gives "TeamAB" and the log
        // file "Convert_TeamAB.log".
        String comm = community.toString().replaceAll("\\W", "");
        String logName = "Convert_" + comm + ".log";
        // Communities whose names reduce to the same string share one log file; append mode keeps
        // the output of earlier runs instead of overwriting it.
        File logFile = new File(logDir, logName);
        PrintWriter logWriter = null;
        try {
            logFile.createNewFile();
            // Append is on and autoflush is on, so every println reaches the file at once and the
            // log still holds the steps already done if a later step throws.
            logWriter = new PrintWriter(new FileOutputStream(logFile, true), true);
            logWriter.println("\n\n--------------------------------------\n    " + new Date() + " \n"
                    + "    Convert Community " + community + " to external Community ---\n"
                    + "---------------------------------------\n");

            // A single filter holding the community uid under the key "community" is shared by
            // every widget query; convertFiles later reads the uid back from the first filter
            // under that same key.
            List<FilterTO> filters = new ArrayList<FilterTO>();
            FilterTO f = new FilterTO();
            f.put("community", community.getUid());
            filters.add(f);

            // The community expressed as a member entry: convertActivities removes it from shared
            // activities and convertHomepage converts its homepage record.
            MemberTO commMember = new MemberTO();
            commMember.setMemberId(community.getUid());
            commMember.setName(community.getName());
            commMember.setCommunity(true);
 
            log.info("Convert internal community " + community + " to external community.");

            // Handle subcommunities
            log.info("Check subcommunities...");
            // Communities matching the community filter are treated as the subcommunities to
            // convert, sorted ascending by name.
            List<CommunityTO> subcommunities = communitiesModelService.getCommunities(filters, null, 0, -1, "ASC", "name");
            if (subcommunities != null && !subcommunities.isEmpty()) {
                log.info(subcommunities.size() + " subcommunities to convert.");
                for (CommunityTO subcommunity : subcommunities) {
                    log.info("Convert subcommunity " + subcommunity + "...");
                    logWriter.println("Convert subcommunity " + subcommunity);
                    try {
                        // Each subcommunity passes through the same guards and gets its own log
                        // file; an already external one is skipped, while any other failure only
                        // sets the message on the shared return value.
                        convertInternalToExternal(subcommunity, ret);
                    } catch(IsExternalException e) {
                        log.info("Subcommunity is already external. No converting necessary.");
                    }
                    // Because the recursive call reports failure only through the shared return
                    // value, this check is what stops the parent before any of its own widgets are
                    // touched.
                    if (!ret.getErrorMessage().isEmpty()) {
                        throw new Exception(ret.getErrorMessage());
                    }
                    log.info("Successfully converted subcommunity " + subcommunity);
                }
            }
            else {
                log.info("No subcommunities to convert.");
            }

            log.info("Check for widgets to convert...");


            // Handle Widgets

            /**
             * Process the activities
             */
            convertActivities(filters, commMember, logWriter);

            logWriter.println("\nBlogs and Ideation Blogs do not need to be converted.");
            logWriter.println("\nBookmarks do not need to be converted.");

            /**
             * Process files (files, folders) and libraries
             */
            convertFiles(filters, commMember, logWriter);

            logWriter.println("\nForums do not need to be converted.");

            /**
             * Process the Homepage database entry
             */
            convertHomepage(filters, commMember, logWriter);

            /**
             * Process Wiki entries (wiki/pages)
             */
            convertWikis(filters, commMember, logWriter);

            log.info("Widgets converted.");


            /**
             * Change the Community itself
             */
            log.info("Change community...");
			// The community record itself is converted only after all its widgets succeeded; a
			// non-empty error string from the model service aborts the conversion through the
			// catch below.
			String error = communitiesModelService.convertInternalCommunityToExternal(community.getUid(), logWriter);
            if (!error.isEmpty()) {
                throw new Exception(error);
            }
            logWriter.println("Successfully changed Community " + community);
            log.info("Changing community complete.");
        }
        catch (Exception e) {
            // The log file receives the CAT version, the message and the full stack trace, and the
            // returned message points the user to that file so the partial write actions can be
            // traced.
            log.error(e.getMessage(), e);

            if (logWriter != null) {
                logWriter.println("ERROR: " + SystemInfo.getCatVersion() + " - " + e.getMessage());
                e.printStackTrace(logWriter);
            }
            ret.setErrorMessage("Could not convert the community " + community
                    + " to an external community. A log of all write actions so far performed can be found in "
                    + logFile
                    + ". <br>Error: " + e.getMessage());
        }
        finally {
            // Closing in finally releases the file handle on both success and failure; logWriter
            // stays null if the file could not be created or opened.
            if (logWriter != null) {
                logWriter.close();
            }
        }
        log.trace("leaving");
    }

    /**
     * For each wiki every page is loaded and each internal page is converted before the wiki
     * itself; pages and wikis already external are only noted in the log. The first error string
     * from the model service aborts the whole conversion.
     */
    private void convertWikis(List<FilterTO> filters, MemberTO commMember, PrintWriter logWriter) throws Exception {

        List<WikiTO> wikis = wikisModelService.getWikis(filters, 0, 0, true, "name");
        log.info("There are " + wikis.size() + " Files to handle.");
        logWriter.println("\nWikis Widget: " + wikis.size() + " wikis");
        if (wikis.size() > 0) {
            for (WikiTO w : wikis) {
                log.info("Convert wiki " + w + "...");


                // The pages must be loaded into the wiki object first, because getAllChildren
                // below returns only what this call has filled in.
                String error = wikisModelService.loadAllPagesOfWiki(w, true);
                if (!error.isEmpty()) {
                    throw new Exception("Could not convert Wiki " + w + ": Could not load all wiki pages - Error: " + error);
                }

                // The pages come from a HashSet, so the order in which they are converted is not
                // defined.
                HashSet<WikiPageTO> pages = w.getAllChildren();
                log.info("There are " + pages.size() + " pages to convert.");
                logWriter.println("\nWikis Widget: Convert " + w + " with " + pages.size() + " pages");
                for (WikiPageTO page : pages) {
                    log.info("Convert page " + page + "...");
                    if (page.isExternal()) {
                        log.info("Page " + page + " is already external.");
                        logWriter.println("Page " + page + " is already external.");
                    }

                    else {
                        error = wikisModelService.convertInternalPageToExternal(page, logWriter);
                        if (!error.isEmpty()) {
                            throw new Exception("Could not convert wiki page " + page  + ": " + error);
                        }
                        log.info("Successfully converted page " + page);
                    }
                }
                // The wiki entry is handled after its pages, so it is converted only once every
                // internal page has been converted.
                if (w.isExternal()) {
                    log.info("Wiki " + w + " is already external.");
                    logWriter.println("Page " + w + " is already external.");
                }
                else {
                    error = wikisModelService.convertInternalWikiToExternal(w, logWriter);
                    if (!error.isEmpty()) {
                        throw new Exception("Could not convert Wiki " + w + ": " + error);
                    }
                    log.info("successfully converted wiki " + w);
                }
            }
        }
        log.trace("leaving");
    }

    /**
     * Converts the community's entry in the homepage database through a single model-service call
     * with the community member entry; a non-empty error string is turned into an exception for
     * the caller.
     */
    private void convertHomepage(List<FilterTO> filters, MemberTO commMember, PrintWriter logWriter) throws Exception {

        log.info("Convert entry in Hompage.Person Table");
        logWriter.println("\nHomepage Database: convert entry in Person table");
        String error = homepageModelService.convertInternalCommunityToExternal(commMember, logWriter);
        if (!error.isEmpty()) {
            throw new Exception("Could not convert Homepage entry: " + error);
        }
        logWriter.println("Successfully converted Homepage database.");
        log.info("Successfully converted Homepage database entry.");
    }

    /**
     * Converts the community's internal files one by one, then all its folders in one call by
     * community uid, then its internal libraries; items already external are skipped and only
     * noted in the log.
     */
    private void convertFiles(List<FilterTO> filters, MemberTO commMember, PrintWriter logWriter) throws Exception {

        List<FileTO> files = filesModelService.getFiles(filters, 0, -1, "name", true);
        log.info("There are " + files.size() + " Files to handle.");
        logWriter.println("\nFiles Widget: " + files.size() + " files");
        if (files.size() > 0) {
            for (FileTO f : files) {
                log.info("Convert file " + f + "...");
                if (f.isExternal()) {
                    log.info("File " + f + " is already external.");
                    logWriter.println("File " + f + " is already external.");
                    continue;
                }
                String error = filesModelService.convertInternalFileToExternal(f, logWriter);
                if (!error.isEmpty()) {
                    throw new Exception("Could not convert File " + f + ": " + error);
                }
                log.info("successfully converted file " + f);
            }
        }

        /*
         * Handle Folders of the community
         */
        String communityUuid = filters.get(0).get("community");
        log.info("Convert folders of community " + communityUuid + ".");
        logWriter.println("\nFiles Widget: handle folders");
        String error = filesModelService.convertInternalFoldersToExternal(communityUuid, logWriter);
        if (!error.isEmpty()) {
            throw new Exception("Could not convert Folders: " + error);
        }
        log.info("successfully converted community folders.");

        /*
         * Handle Libraries
         */
        List<LibraryTO> libs = filesModelService.getLibraries(filters, null, 0, -1, "ASC", "name", true);
        log.info("There are " + libs.size() + " Community file libraries to handle.");
        logWriter.println("\nFiles Widget: " + libs.size() + " community libraries");
        if (libs.size() > 0) {
            for (LibraryTO lib : libs) {
                log.info("Convert library " + lib + "...");
                if (lib.isExternal()) {
                    log.info("Library " + lib + " is already external.");
                    logWriter.println("Library " + lib + " is already external.");
                    continue;
                }
                error = filesModelService.convertInternalLibraryToExternal(lib, logWriter);
                if (!error.isEmpty()) {
                    throw new Exception("Could not convert File Library " + lib + ": " + error);
                }
                log.info("Successfully converted library " + lib);
            }
        }

        log.trace("leaving");
    }

    /**
     * Splits the community's activities in two: community-owned activities are converted one by
     * one, while all others, which are only shared with the community, lose the community as a
     * member in one batched delete-members call.
     */
    private void convertActivities(List<FilterTO> filters, MemberTO community, PrintWriter logWriter) throws Exception {

        List<ActivityTO> acts = activitiesModelService.getActivities(filters, null, 0, -1, "ASC", "name");
        log.info("There are " + acts.size() + " Activities to handle.");
        logWriter.println("\nActivities Widget: " + acts.size() + " Activities");
        List<ActivityTO> sharedActivities = new ArrayList<ActivityTO>();
        for (ActivityTO act : acts) {
            // A community activity stops the loop on its first conversion error, before any share
            // is removed from the other activities.
            if (act.isCommunity()) {
                log.info("Convert Community Activity " + act + "...");
                String error = activitiesModelService.convertInternalActivityToExternal(act, logWriter);
                if (!error.isEmpty()) {
                    throw new Exception("Could not convert Activitiy " + act + ": " + error);
                }
                log.info("Successfully converted Community Activity " + act);
            }
            else {
                sharedActivities.add(act);
            }
        }
        // Remove the community share from activities that are not community activities
        if (sharedActivities.size() > 0) {
            log.info("Remove regular Activity share from " + sharedActivities + "...");
            logWriter.println("Remove Community share from Activities " + sharedActivities + "...");
            // The batch command carries the log user and description from the stored command, so
            // this method depends on execute having set that field.
            AssignMemberRoleCommand<ActivityTO> command = new AssignMemberRoleCommand<ActivityTO>();
            command.setFeatures(sharedActivities);
            command.setMode(AssignMemberRoleCommand.MODE_DELETE_MEMBERS);
            command.setApplicationLogUser(this.command.getLogUser());
            command.setApplicationLogDescription(this.command.getLogDescription());
            command.setComment("Convert internal Community " + community + " to external community requires removing"
                    + " all Activity shares with the community.");
            List<MemberTO> members = new ArrayList<MemberTO>();
            members.add(community);
            command.setMembers(members);
            AssignMemberRoleCommandReturnValue ret = assignMemberCommandImpl.execute(command);
            // The member command reports failure through its return value, not an exception, so a
            // non-empty error is turned into an exception to abort the whole conversion.
            if (!ret.getError().isEmpty()) {
                throw new Exception("Could not remove Community shares from activities " + sharedActivities + ".<br>Reason: " + ret.getError());
            }
            log.info("Completed removing Community share from activities.");
            logWriter.println("Completed removing Community share from Activities.");
        }
        log.trace("leaving");
    }

    /**
     * Delegates the move to the communities MBean service, passing the parent uid first; any
     * exception is kept only as an error message on the return value.
     */
    private void convertCommunityToSubcommunity(String communityUuid, String parentCommunityUuid, ConvertCommunityCommandReturnValue ret) {
        log.trace("entering(" + communityUuid + "," + parentCommunityUuid + ")");
        try {
            communitiesServiceMbean.moveCommunityToSubcommunity(parentCommunityUuid, communityUuid);
        }
        catch (Exception e) {
            log.error(e.getMessage(), e);
            ret.setErrorMessage("Could not convert the community to a subcommunity: " + e.getMessage());
        }
        log.trace("leaving");
    }

    /**
     * Asks the communities MBean service to make the subcommunity standalone; a failure is
     * reported only through the return value, so execute then skips the change log.
     */
    private void convertSubcommunityToCommunity(String communityUuid, ConvertCommunityCommandReturnValue ret) {
        log.trace("entering(" + communityUuid + ")");
        try {
            communitiesServiceMbean.moveSubcommunityToCommunity(communityUuid);
        }
        catch (Exception e) {
            log.error(e.getMessage(), e);
            ret.setErrorMessage("Could not convert the subcommunity to a community: " + e.getMessage());
        }
        log.trace("leaving");
    }
}
