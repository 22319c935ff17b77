/*
 * Carries out the admin UI's user-management commands. execute reads the command's mode string,
 * hands it to one private handler, and returns a single result object; handlers report problems by
 * setting error text on that object instead of throwing. Per-feature member changes pass through
 * executeMemberManagementFunction, which maps a feature name and a function code onto the matching
 * member-service MBean call. Profiles-side changes go through profilesServiceMBean, and attribute
 * reads and writes go through a REST service that is built again before each use. Successful
 * writes are recorded with applicationLoggingService.logChanges, using the command's log
 * description, log user and comment. searchUserSelectOne calls back into execute with commands it
 * builds itself, and gdprAnonymize chains update, syncAll and saveRESTAttributes.
 */
package de.ralbevia.connections.adminui.command;

import de.ralbevia.base.gwt.command.shared.Procedure;
import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.SystemInfo;
import de.ralbevia.connections.adminui.connectionsmodel.service.HomepageModelService;
import de.ralbevia.connections.adminui.connectionsmodel.service.ProfilesModelService;
import de.ralbevia.connections.adminui.openjpa.model.TimeStamp;
import de.ralbevia.connections.adminui.service.ApplicationLoggingService;
import de.ralbevia.connections.adminui.service.ApplicationModelService;
import de.ralbevia.connections.adminui.service.ConfigurationService;
import de.ralbevia.connections.adminui.service.LdapService;
import de.ralbevia.connections.adminui.service.activities.ActivitiesMemberServiceMBeanService;
import de.ralbevia.connections.adminui.service.blogs.BlogsMemberServiceMBeanService;
import de.ralbevia.connections.adminui.service.communities.CommunitiesMemberServiceMBeanService;
import de.ralbevia.connections.adminui.service.dogear.DogearMemberServiceMBeanService;
import de.ralbevia.connections.adminui.service.files.FilesMemberServiceMBeanService;
import de.ralbevia.connections.adminui.service.forum.ForumsMemberServiceMBeanService;
import de.ralbevia.connections.adminui.service.homepage.HomepageMemberServiceMBeanService;
import de.ralbevia.connections.adminui.service.profiles.ProfilesServiceMBeanService;
import de.ralbevia.connections.adminui.service.rest.ProfilesRestService;
import de.ralbevia.connections.adminui.service.rest.RestServiceFactory;
import de.ralbevia.connections.adminui.service.search.SearchServiceMBeanService;
import de.ralbevia.connections.adminui.service.wikis.WikisMemberServiceMBeanService;
import de.ralbevia.connections.adminui.shared.command.usermanagement.UserManagementCommand;
import de.ralbevia.connections.adminui.shared.command.usermanagement.UserManagementCommandReturnValue;
import de.ralbevia.connections.adminui.shared.to.DuplicateTO;
import de.ralbevia.connections.adminui.shared.to.MemberTO;
import de.ralbevia.connections.adminui.shared.to.TimeStampTO;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.config.ConfigurableBeanFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope gives each bean lookup its own instance, so the mutable profilesRestService
 * field belongs to that instance alone.
 */
@Service
@Scope(value = ConfigurableBeanFactory.SCOPE_PROTOTYPE)
public class UserManagementCommandImpl implements Procedure<UserManagementCommand, UserManagementCommandReturnValue>
{

	/**
	 * These eight member-service fields are the only targets of executeMemberManagementFunction,
	 * one for each feature name it accepts.
	 */
	@Autowired
	private ActivitiesMemberServiceMBeanService activitiesMemberService;
	@Autowired
	private BlogsMemberServiceMBeanService blogsMemberService;
	@Autowired
	private CommunitiesMemberServiceMBeanService communitiesMemberService;
	@Autowired
	private DogearMemberServiceMBeanService dogearMemberService;
	@Autowired
	private FilesMemberServiceMBeanService filesMemberService;
	@Autowired
	private ForumsMemberServiceMBeanService forumsMemberService;
	@Autowired
	private HomepageMemberServiceMBeanService homepageMemberService;
	@Autowired
	private WikisMemberServiceMBeanService wikisMemberService;
	/**
	 * Used only by createProfilesRESTService, which builds a new REST client from this factory on
	 * every call.
	 */
	@Autowired @Qualifier("restServiceFactory")
	private RestServiceFactory rsf;
	/**
	 * Handles every Profiles-side write in this class: activation, inactivation, update,
	 * publishing, access swap and role changes.
	 */
	@Autowired
	private ProfilesServiceMBeanService profilesServiceMBean;
	/**
	 * Used only by gdprAnonymize, to rewrite a person's name and email.
	 */
	@Autowired
	private SearchServiceMBeanService searchServiceMBeanService;
	/**
	 * Supplies the log directory setting and reads, creates and updates the per-feature time
	 * stamps.
	 */
	@Autowired
	private ApplicationModelService applicationModelService;
	/**
	 * Records each successful change, taking description, user, date, comment and a text that
	 * names the change.
	 */
	@Autowired
	private ApplicationLoggingService applicationLoggingService;
	/**
	 * Answers database queries: users by GUID or uuid, feature entries, tags, duplicates, user
	 * counts and feature status.
	 */
	@Autowired
	private ProfilesModelService profilesModelService;
	/**
	 * Used only to resolve duplicate Homepage GUIDs.
	 */
	@Autowired
	private HomepageModelService homepageModelService;
	@Autowired
	private ConfigurationService configurationService;
	/**
	 * Used only by getDetails to look up the user's LDAP uid.
	 */
	@Autowired
	private LdapService ldapService;

	/**
	 * Null until a REST handler runs createProfilesRESTService; each REST handler replaces it
	 * before use, so no handler depends on an earlier client.
	 */
	private ProfilesRestService profilesRestService;

	private final Log log = LogFactory.getLog(getClass());

	/**
	 * Functions: 0 = sync all members, 1 = inactivate by email, 2 = inactivate by external ID, 3 = sync member by external ID
	 */
	private Object executeMemberManagementFunction(String feature, byte function, String param1, HashMap<String, String> param2) throws Exception
	{
		// Feature names are matched exactly and are case-sensitive. An unknown name throws from
		// the last else. A known name whose switch has no matching case leaves its block and
		// reaches the final throw. Example: ("blogs", 2, id, null) returns
		// blogsMemberService.inactivateMemberByExtId(id). param2 is read only by function 3.
		if (feature.equals("activities"))
		{
			switch (function)
			{
				case 0: return activitiesMemberService.syncAllMembersByExtId(param1);
				case 1: return activitiesMemberService.inactivateMemberByEmail(param1);
				case 2: return activitiesMemberService.inactivateMemberByExtId(param1);
				case 3: return activitiesMemberService.syncMemberByExtIdExt(param1, param2);
			}
		}
		else if (feature.equals("blogs"))
		{
			switch (function)
			{
				case 0: return blogsMemberService.syncAllMembersByExtId(param1);
				case 1: return blogsMemberService.inactivateMemberByEmail(param1);
				case 2: return blogsMemberService.inactivateMemberByExtId(param1);
				case 3: return blogsMemberService.syncMemberByExtIdExt(param1, param2);
			}
		}
		else if (feature.equals("dogear"))
		{
			switch (function)
			{
				case 0: return dogearMemberService.syncAllMembersByExtId(param1);
				case 1: return dogearMemberService.inactivateMemberByEmail(param1);
				case 2: return dogearMemberService.inactivateMemberByExtId(param1);
				case 3: return dogearMemberService.syncMemberByExtIdExt(param1, param2);
			}
		}
		else if (feature.equals("communities"))
		{
			switch (function)
			{
				case 0: return communitiesMemberService.syncAllMembersByExtId(param1);
				case 1: return communitiesMemberService.inactivateMemberByEmail(param1);
				case 2: return communitiesMemberService.inactivateMemberByExtId(param1);
				case 3: return communitiesMemberService.syncMemberByExtIdExt(param1, param2);
			}
		}
		else if (feature.equals("files"))
		{
			switch (function)
			{
				case 0: return filesMemberService.syncAllMembersByExtId(param1);
				case 1: return filesMemberService.inactivateMemberByEmail(param1);
				case 2: return filesMemberService.inactivateMemberByExtId(param1);
				case 3: return filesMemberService.syncMemberByExtIdExt(param1, param2);
			}
		}
		else if (feature.equals("forum"))
		{
			switch (function)
			{
				case 0: return forumsMemberService.syncAllMembersByExtId(param1);
				case 1: return forumsMemberService.inactivateMemberByEmail(param1);
				case 2: return forumsMemberService.inactivateMemberByExtId(param1);
				case 3: return forumsMemberService.syncMemberByExtIdExt(param1, param2);
			}
		}
		else if (feature.equals("homepage"))
		{
			switch (function)
			{
				// For homepage, functions 0, 2 and 3 call no service. They log and return the
				// Integer 1, so callers such as syncDirectory, inactivate and
				// executeSyncMemberByExtIdForFeature count homepage as a success.
				case 0: //homepage does not support "sync all"
				case 2: //homepage does not support inactivation by external ID
				case 3: //homepage does not support sync by external ID
					log.info("No homepage synchronizing features available.");
					return 1;
				case 1: return homepageMemberService.inactivateMemberByEmail(param1);
			}
		}
		else if (feature.equals("wikis"))
		{
			switch (function)
			{
				case 0: return wikisMemberService.syncAllMembersByExtId(param1);
				case 1: return wikisMemberService.inactivateMemberByEmail(param1);
				case 2: return wikisMemberService.inactivateMemberByExtId(param1);
				case 3: return wikisMemberService.syncMemberByExtIdExt(param1, param2);
			}
		}
		else
		{
			throw new Exception("Cannot find feature " + feature + ".");
		}
		// Reached only when the feature matched but its switch had no case for the function code.
		throw new Exception("Cannot find function " + function + ".");
	}

	/**
	 * A null mode returns an empty result. Any exception from a handler is caught at the bottom
	 * and appended, with the mode, to the error text. Callers therefore learn of failures by
	 * reading getErrorMsg, not by catching an exception.
	 */
	@Override
	public UserManagementCommandReturnValue execute(UserManagementCommand command) throws SharedException
	{
		UserManagementCommandReturnValue result = new UserManagementCommandReturnValue();

		try
		{
			String mode = command.getMode();

			if (mode != null)
			{
				log.trace("Executing mode " + mode);
				
				//----------------------------------------------
				// INDIVIDUAL USER MODES 
				//----------------------------------------------
	
				if (mode.equals("activateUser"))
				{
					activateProfiles(command, result);
				}
				else if ("gdprPseudonym".equals(mode))
				{
					// The command's name is used as the pseudonym and its email as the
					// pseudonymous email address.
					gdprAnonymize(command.getUserTO(), command.getName(), command.getEmail(), command, result);
				}
				else if (mode.equals("inactivateUser"))
				{
					inactivateProfiles(command, result);
				}
				else if (mode.equals("update"))
				{
					// update takes no result object. Its exceptions reach the outer catch and
					// appear there as "Could not execute command".
					update(command);
				}
				else if (mode.equals("inactivateFeature"))
				{
					inactivate(command, result);
				}
				else if (mode.equals("deleteDuplicateGUIDs"))
				{
					deleteDuplicateHomepageGUID(command, result);
				}
				else if (mode.equals("pushProfiles"))
				{
					// Publishes one user's data, found by email or else by ID, to all features. It
					// does not run a directory-wide sync.
					syncAll(command);
				}
				else if (mode.equals("syncDirectory"))
				{
					syncDirectory(command, result);
				}
				else if (mode.equals("swapExtIdFeatures"))
				{
					// These three modes share one handler. searchUserSelectOne depends on
					// "activateFeature" landing here.
					syncMemberByExtIdInFeatures(command, result);
				}
				else if (mode.equals("activateFeature"))
				{
					syncMemberByExtIdInFeatures(command, result);
				}
				else if (mode.equals("syncUserWithProfiles"))
				{
					syncMemberByExtIdInFeatures(command, result);
				}
				else if (mode.equals("deleteProfPic"))
				{
					// Requires a user on the command. Only that user's picture URL is passed on.
					deleteProfilePicture(command.getUserTO().getProfilePictureUrl(), command, result);
				}
				else if (mode.equals("externalToInternal"))
				{
					externalToInternal(command.getUserTO(), command, result);
				}
				else if (mode.equals("saveRestAttributes"))
				{
					saveRESTAttributes(command, result);
				}
				else if (command.getMode().equals("getAllDetails") && command.getUserTO() != null)
				{
					// Replaces the command's user with the database copy when exactly one row
					// matches, so the next line reads the loaded member when one was found.
					getDBIndividualUser(command);
					MemberTO member = command.getUserTO();
					getDetails(member, result);
					// getRESTDetails overwrites the error text rather than appending to it. The
					// details error is therefore saved first and joined with the REST error
					// afterwards. Example: details "<br>a" and REST "b" give "<br>a<br>b"; a null
					// or empty REST error leaves "<br>a".
					String detailsError = result.getErrorMsg();
					getRESTDetails(member, result);
					String restError = result.getErrorMsg();
					result.setErrorMsg(detailsError + (restError == null || restError.isEmpty() ? "" : "<br>" + restError));
					List<MemberTO> users = new ArrayList<>();
					users.add(member);
					result.setUsers(users);
					// Runs after the message is combined, so any duplicate-check error is appended
					// to it rather than lost.
					checkDuplicates(command.getUserTO(), result);
				}
				else if (mode.equals("smallDetails"))
				{
					getSmallDetails(command.getUserTO(), result);
				}
				else if (mode.equals("getTimestamps"))
				{
					getTimeStamp(result);
				}
				else if (mode.equals("getMultiple"))
				{
					// Has its own catch, so a failure sets just the exception message, without the
					// "Could not execute command" prefix added by the outer catch.
					try
					{
						log.trace("get multiple users named " + command.getUserTO() + ", feature " + command.getFeature());
						// The command's user serves as the search example, and the feature picks
						// the database that is searched.
						result.setUsers(profilesModelService.getUsersInFeature(command.getUserTO(), command.getFeature()));
						log.trace("return " + (result.getUsers() == null ? "null" : result.getUsers().size()) + " users");
					}
					catch (Exception e)
					{
						log.trace(e.getMessage(), e);
						result.setErrorMsg(e.getMessage());
					}
				}
				else if (mode.equals("swap"))
				{
					swap(command, result);
				}
				else if (mode.equals("checkForDuplicates"))
				{
					checkDuplicates(command.getUserTO(), result);
				}
				else if (mode.equals("deleteDuplicate"))
				{
					deleteDuplicates(command, result);
				}
				else if (mode.equals("selectOneUserInFeature"))
				{
					// The command's users are the entries to inactivate, and its single user is
					// the one to activate.
					searchUserSelectOne(command.getUserTO(), command.getUsers(), command.getFeature(), command, result);
				}
	
				//----------------------------------------------
				// ALL USER MODES
				//----------------------------------------------
	
				
				
				else if (mode.equals("numberActive"))
				{
					getNumberActiveUsers(result);
				}
				else if (mode.equals("externalUserInteraction"))
				{
					// The command's isAsc flag is passed on as the allow-interaction switch.
					externalUserInteraction(command.getUsers(), command.isAsc(), command, result);
				}
				else if (mode.equals("syncSelectedInFeature"))
				{
					syncSelectedUsersInFeature(command, result);
				}
				else
				{
					log.error("Could not find mode '" + mode + "'");
					result.setErrorMsg("Could not find mode '" + mode + "'");
				}
			}
		}
		catch (Exception e)
		{
			log.error(e.getMessage(), e);
			// Appends to whatever error text the handler set before it threw, so earlier partial
			// failures stay visible.
			result.setErrorMsg(result.getErrorMsg() + "<br>Could not execute command '" + command.getMode() + "': " + e.getMessage());
		}

		return result;
	}

	/**
	 * Converts one external member to an internal one. Each run's database actions are written to
	 * a per-member log file under the configured directory, in a dblog subfolder.
	 */
	private void externalToInternal(MemberTO userTO, UserManagementCommand command, UserManagementCommandReturnValue ret)
	{
		log.trace("entering(" + userTO + ")");

		// A user who is not external is only traced; the conversion still goes ahead.
		if (!userTO.isExternal())
		{
			log.trace("User '" + userTO + "' is not an external user.");
		}

		// Stops before any file or database work when the system-wide write-to-database setting is
		// off.
		if (!SystemInfo.isWriteToDatabase())
		{
			ret.setErrorMsg("CAT is not allowed to write to the necessary databases. "
					+ "Please contact your administrators "
					+ "to enable the database write access in Preferences - Installation.");
			return;
		}

		// Init Logging Mechanism
		String logFileDir = applicationModelService.getSystemControlValue("contentTransferDirectory");
		File logDir = new File(logFileDir);
		if (!logDir.canWrite())
		{
			ret.setErrorMsg("CAT cannot write to the CAT directory '" + logFileDir + "'. "
					+ "Please specify a valid, existing directory in the Installation settings.");
			return;
		}

		// mkdir makes only the last level. That is enough here, because the parent was just found
		// writable.
		logDir = new File(logFileDir + "/dblog");

		if (!logDir.exists()) { logDir.mkdir(); }

		// The member ID becomes part of the file name. isInDirectory rejects any ID whose
		// canonical path would leave dblog; for example, an ID of "../x" resolves the parent to
		// the base directory and is refused.
		String logName = "Convert_User_" + userTO.getMemberId() + ".log";
		File logFile = new File(logDir, logName);
		if (!isInDirectory(logDir, logFile))
		{
			ret.setErrorMsg("Invalid log file name '" + logName + "'.");
			return;
		}
		PrintWriter logWriter = null;
		try
		{
			// createNewFile leaves an existing file alone, and the FileOutputStream opens in
			// append mode, so earlier runs for the same member are kept. With autoflush on, lines
			// written before a failure reach the file.
			logFile.createNewFile();
			logWriter = new PrintWriter(new FileOutputStream(logFile, true), true);
			logWriter.println("\n\n--------------------------------------\n    " + new Date() + " "
					+ "\n    Convert User " + userTO + " to internal user "
					+ "---\n---------------------------------------\n");

			// The service writes into the same writer, so its actions share the file with the
			// header above.
			profilesModelService.makeExternalUserToInternal(userTO.getMemberId(), logWriter);
		}
		catch (Exception e)
		{
			log.error(e.getMessage(), e);
			// The writer is still null if the file could not be created or opened. In that case
			// the error goes only to the server log and the result.
			if (logWriter != null)
			{
				logWriter.println("ERROR: " + SystemInfo.getCatVersion() + " - " + e.getMessage());
				e.printStackTrace(logWriter);
			}
			// The error text names the log file, so the admin can see which writes finished before
			// the failure.
			ret.setErrorMsg(ret.getErrorMsg() + "<br>Could not convert the user " + userTO + " to an internal user. "
					+ "A log of all write actions so far performed can be found in " + logFile + ". "
					+ "<br>Error: " + e.getMessage());
		}
		finally
		{
			// Closing in finally releases the file whether the conversion succeeded or failed.
			if (logWriter != null) { logWriter.close(); }
		}

		log.trace("leaving");
	}

	/**
	 * Pseudonymizes an active user in this order: set the display name and publish it, overwrite
	 * the name attributes over REST, rewrite name and email through the search service, then set
	 * the email and publish again. An exception from update or syncAll ends the method and reaches
	 * execute's catch, and the later steps do not run.
	 */
	private void gdprAnonymize(MemberTO user, String pseudonym, String pseudoEmail, UserManagementCommand command, UserManagementCommandReturnValue result)
	{
		log.trace("entering(" + user + "," + pseudonym + ")");

		// Deleted users are refused before anything is changed.
		if (user.isDeleted())
		{
			result.setErrorMsg("Anonymization can only take place for active users. Please reactivate the user with their original email address before using this function.");
			return;
		}

		// update in regular databases
		UserManagementCommand newNameCommand = new UserManagementCommand();
		// An email is set, so update and syncAll find the user by their current email rather than
		// by ID.
		newNameCommand.setEmail(user.getEmail());
		HashMap<String, String> args = new HashMap<>();
		args.put("displayName", pseudonym);
		newNameCommand.setActivateArgs(args);
		newNameCommand.setApplicationLogDescription(command.getApplicationLogDescription());
		newNameCommand.setApplicationLogInformation("GDPR: Update name in regular databases to '" + pseudonym + "'");
		newNameCommand.setApplicationLogUser(command.getApplicationLogUser());
		newNameCommand.setComment(command.getComment());

		update(newNameCommand);
		syncAll(newNameCommand);

		// update attributes
		HashMap<String, String> restAttributes = new HashMap<>();
		// Each of the five attribute keys receives the pseudonym; the distinguished name is built
		// from it under an anonymized OU.
		restAttributes.put("com.ibm.snx_profiles.base.givenNames", pseudonym);
		restAttributes.put("com.ibm.snx_profiles.base.givenName", pseudonym);
		restAttributes.put("com.ibm.snx_profiles.base.surnames", pseudonym);
		restAttributes.put("com.ibm.snx_profiles.base.surname", pseudonym);
		restAttributes.put("com.ibm.snx_profiles.base.distinguishedName", "CN=" + pseudonym + ",OU=anonymized");

		// A clone carries the new attribute map, so the caller's user object keeps its original
		// attributes.
		MemberTO attributesUser = (MemberTO)user.clone();
		attributesUser.setAttributeMap(restAttributes);
		newNameCommand.setUserTO(attributesUser);

		// saveRESTAttributes overwrites the result's error text, so later failures in this method
		// are appended after its outcome. On success it logs this command's application-log
		// information, which is still the name-update text.
		saveRESTAttributes(newNameCommand, result);

		try
		{
			// update the name
			searchServiceMBeanService.updatePersonNameInDatabase("", user.getEmail(), pseudonym);
			// update the email
			searchServiceMBeanService.updatePersonEmailInDatabase("", user.getEmail(), pseudoEmail);

			// log it
			applicationLoggingService.logChanges(command.getApplicationLogDescription(), command.getApplicationLogUser(), new Date(), command.getComment(), "Set user '" + user.getEmail() + "' to pseudonym '" + pseudonym + "' / '" + pseudoEmail + "'");
		}
		catch (Exception e)
		{
			log.error(e.getMessage(), e);
			// This failure is reported, but the method goes on to update the email.
			result.setErrorMsg(result.getErrorMsg() + "<br>Could not anonymize user " + user + " in news, search and homepage. Please make sure that you have installed a Connection CR-level where GDPR support for News, Search and Homepage is implemented. See <a href='https://help.hcltechsw.com/connections/v65/admin/admin/c_common_manage_personal_data_for_gdpr.html?hl=gdpr'>HCL Documentation</a> for more information.");
		}

		// update in regular databases
		args.clear();
		// The same map is cleared and reused, so the second update sends only the email and does
		// not repeat the display name.
		args.put("email", pseudoEmail);
		newNameCommand.setActivateArgs(args);
		newNameCommand.setApplicationLogInformation("GDPR: Update email in regular databases to '" + pseudoEmail + "'");
		update(newNameCommand);
		// syncAll finds the user by the command's email. After this update that has to be the
		// pseudonymous address.
		newNameCommand.setEmail(pseudoEmail);
		syncAll(newNameCommand);

	}

	/**
	 * For each selected user in one feature, finds that feature's entries for the user, keeps the
	 * entry whose member ID equals the Profiles GUID, and passes the remaining entries to
	 * searchUserSelectOne for inactivation. The whole outcome report is returned as the error
	 * text.
	 */
	private void syncSelectedUsersInFeature(UserManagementCommand command, UserManagementCommandReturnValue result)
	{
		log.trace("entering(" + command.getFeature() + ", " + command.getUsers().size() + ")");

		StringBuilder error = new StringBuilder();
		List<String> noNeedToSynchronize = new ArrayList<>();
		List<String> success = new ArrayList<>();
		List<String> notVisitedFeatureYet = new ArrayList<>();

		for (MemberTO user : command.getUsers())
		{
			// Inactive users and users without an email are skipped before any database work and
			// listed in the error text.
			if (user.isDeleted())
			{
				error.append("Could not synchronize: " + user + " is inactive in Profiles." + "<br>");
				continue;
			}
			else if (user.getEmail() == null || user.getEmail().isEmpty())
			{
				error.append("Could not synchronize: " + user + " does not have an email address with which to check for duplicates." + "<br>");
				continue;
			}

			try
			{
				List<MemberTO> members = profilesModelService.getUsersInFeature(user, command.getFeature());

				// An empty result means the user has no row in the feature, so there is nothing to
				// pick between.
				if (members.isEmpty())
				{
					// user has never visited feature -- no way to get their legacy userid
					notVisitedFeatureYet.add(user.toString());
					continue;
				}

				// check if any of the duplicates match the profile's GUID
				int index = 0;
				// Linear search for the entry whose member ID equals the user's. Example: entries
				// [A with g1, B with g2] and user GUID g2 stop at index 1.
				while (index < members.size() && !members.get(index).getMemberId().equals(user.getMemberId()))
				{
					index++;
				}

				// No entry carries the Profiles GUID, so this method cannot decide which entry to
				// keep.
				if (index == members.size())
				{
					error.append("Could not synchronize: " + user + " does not have an entry in the " + command.getFeature() + " database that matches the Profiles GUID. "
							+ "Please try a 'Swap GUID' to manually assign the GUID." + "<br>");
					continue;
				}

				// Only the matching entry exists, so there are no duplicates to inactivate.
				if (members.size() == 1)
				{
					// User does not have duplicates
					noNeedToSynchronize.add(user.toString());
					log.trace("User " + user + " does not need to be synchronized in feature " + command.getFeature());
					continue;
				}
				else
				{
					// remove user themselves so only duplicates are activated/inactivated
					members.remove(index);

				}

				// Each user gets a fresh result object, so one user's error text does not leak
				// into the next user's check.
				UserManagementCommandReturnValue ret = new UserManagementCommandReturnValue();
				searchUserSelectOne(user, members, command.getFeature(), command, ret);

				// Any non-empty text counts as an error. searchUserSelectOne adds its success note
				// only after a failure, so a clean run leaves this text as it was.
				if (!ret.getErrorMsg().isEmpty())
				{
					error.append("Error synchronizing " + user + ": " + ret.getErrorMsg() + "<br>");

					continue;
				}

				success.add(user.toString());
			}
			catch (Exception e)
			{
				error.append("Unexpected Exception synchronizing " + user + ": " + e.getMessage() + "<br>");
				log.error(e.getMessage(), e);
				continue;
			}
		}

		// All three summary sections are appended even when their lists are empty. The result's
		// error text is therefore set after every run, including a fully successful one.
		error.append("<p>Could not synchronize following users because they have never visited the '"
				+ command.getFeature() + "' feature:<br>" + "<b>" + notVisitedFeatureYet.toString() + "</b></p>");
		error.append("<p>Users that did not have any duplicates:<br>" + "<b>" + noNeedToSynchronize + "</b></p>");
		error.append("<p>Successfully synchronized following users:<br>" + "<b>" + success.toString() + "</b></p>");

		result.setErrorMsg(error.toString());

		// The change log gets an entry only when at least one user was synchronized.
		if (!success.isEmpty())
		{
			applicationLoggingService.logChanges(command.getApplicationLogDescription(), command.getApplicationLogUser(), new Date(), command.getComment(),
					"Synchronized users "  + success + " in feature " + command.getFeature());
		}

	}

	/**
	 * Reloads one member by GUID and fills its REST attributes. Exactly one match is required;
	 * zero or several matches set an error and return without users.
	 */
	private void getSmallDetails(MemberTO member, UserManagementCommandReturnValue result)
	{
		log.trace("entering(" + member + ")");

		List<String> guids = new ArrayList<>();
		guids.add(member.getMemberId());

		if (guids.isEmpty())
		{
			result.setErrorMsg("Please set the GUID of member " + member);
			return;
		}

		// GUID lookups are expected to be unique; a count other than one is reported as an error
		// below.
		List<MemberTO> loadedMembers = profilesModelService.getUsersFromGuids(guids);
		
		if (loadedMembers.size() > 1)
		{
			result.setErrorMsg("There are multiple users with GUID " + guids.get(0));
	
		}
		else if (loadedMembers.size() < 1)
		{
			result.setErrorMsg("There are no users with GUID " + guids.get(0));
		}

		// Relies on the error text not being null here, because getErrorMsg().isEmpty() is called
		// without a null check.
		if (!result.getErrorMsg().isEmpty())
		{
			return;
		}
		
		member = loadedMembers.get(0);
		
		// Overwrites the result's error text with the outcome of the REST load.
		getRESTDetails(member, result);

		List<MemberTO> users = new ArrayList<>();

		users.add(member);
		
		// The second setUsers call wins. The result holds loadedMembers, whose single element is
		// the same object that getRESTDetails just filled.
		result.setUsers(users);
		
		result.setUsers(loadedMembers);

	}

	/**
	 * Gives each listed user the Profiles role "employee.extended" when interaction is allowed, or
	 * "employee" when it is not. Per-user failures are collected, and the remaining users are
	 * still processed.
	 */
	private void externalUserInteraction(List<MemberTO> users, boolean allowInteraction, UserManagementCommand command, UserManagementCommandReturnValue result)
	{
		log.trace("entering(" + users.size() + ", allow?" + allowInteraction + ")");

		List<String> success = new ArrayList<>();
		List<String> failures = new ArrayList<>();

		for (MemberTO user : users)
		{
			String uid = user.getMemberId();

			try
			{
				// Only an exception counts as a failure. The returned string is traced and not
				// checked.
				String ret = profilesServiceMBean.setUserRoleByUserId(uid, allowInteraction ? "employee.extended" : "employee", "default");
				log.trace("Set user role returned " + ret);
				success.add(user.toString());
			}
			catch (Exception e)
			{
				log.error(e.getMessage(), e);

				failures.add(user.toString());
			}
		}

		// Only the users that succeeded are named in the change log; failures go to the error
		// text.
		if (!success.isEmpty())
		{
			applicationLoggingService.logChanges(command.getApplicationLogDescription(), command.getApplicationLogUser(), new Date(), command.getComment(),
					(allowInteraction ? "Allowed following users to interact with external users: " : "Prevented following users from interacting with external users: ") + success.toString());
		}

		if (!failures.isEmpty())
		{
			result.setErrorMsg("Could not change the role for following users: " + failures.toString());
		}
	}

	/**
	 * On failure the count is left unset and the exception message is returned as error text.
	 */
	private void getNumberActiveUsers(UserManagementCommandReturnValue result)
	{
		log.trace("entering");

		try
		{
			result.setCount(profilesModelService.getPeopleDBUserCount(true));
		}
		catch (Exception e)
		{
			String errorMsg = "Could not load the number of active users from DB: " + e.getMessage();
			log.error(errorMsg, e);
			result.setErrorMsg(errorMsg);
		}
	}

	/**
	 * Reuses one command object for every step. First it runs "inactivateFeature" for each
	 * duplicate in this single feature, then "activateFeature" for the chosen user, each through
	 * execute. Going through execute means each step writes its own change-log entry and has its
	 * exceptions turned into error text.
	 */
	private void searchUserSelectOne(MemberTO userToActivate, List<MemberTO> usersToInactivate, String feature, UserManagementCommand command, UserManagementCommandReturnValue result)
	{
		log.trace("entering( " + userToActivate + ", " + usersToInactivate + ", " + feature + ")");
		
		List<String> featuresToSync = new ArrayList<>();
		featuresToSync.add(feature);
		
		// Only the ID is set on this command. inactivate uses the email when one is present and
		// otherwise this ID with function 2; syncMemberByExtIdInFeatures, having no ID map, syncs
		// under the ID itself.
		UserManagementCommand c = new UserManagementCommand();
		c.setFeaturesToSync(featuresToSync);
		c.setApplicationLogDescription(command.getApplicationLogDescription());
		c.setApplicationLogUser(command.getApplicationLogUser());
		c.setMode("inactivateFeature");
		c.setComment("AUTOMATICALLY GENERATED COMMENT: Search User - Inactivate all duplicate users so that the Email doesn't cause any login problems");

		List<String> failures = new ArrayList<>();
		
		for (MemberTO m : usersToInactivate)
		{
			c.setID(m.getMemberId());
			
			try
			{
				// Calls back into execute on this same instance, so the nested handlers share this
				// instance's REST client field.
				UserManagementCommandReturnValue ret = execute(c);
				
				if (!ret.getErrorMsg().isEmpty())
				{
					failures.add("<b>" + m.toString() + "</b> (" + ret.getErrorMsg() + ")");
				}
			}
			catch (SharedException e)
			{
				failures.add("<b>" + m.toString() + "</b> (" + e.getMessage() + ")");
			}
		}
		
		// Inactivation failures are recorded, but the chosen user is still activated.
		if (!failures.isEmpty())
		{
			result.setErrorMsg("Could not inactivate users " + failures + ".");
		}
		
		// Now, activate the chosen user
		
		c.setMode("activateFeature");
		c.setComment("AUTOMATICALLY GENERATED COMMENT: Search User - Activate the chosen user in feature");
		c.setID(userToActivate.getMemberId());
		
		try
		{
			UserManagementCommandReturnValue ret = execute(c);
			
			// An activation error is appended. A success note is added only when earlier failures
			// already put text in the result; otherwise the result's text is left as it was.
			if (!ret.getErrorMsg().isEmpty())
			{
				result.setErrorMsg(result.getErrorMsg() + "<br>" + ret.getErrorMsg());
			}
			else if (!result.getErrorMsg().isEmpty())
			{
				result.setErrorMsg(result.getErrorMsg() + "<br>Successfully activated User " + userToActivate);
			}
		}
		catch (SharedException e)
		{
			result.setErrorMsg(result.getErrorMsg() + "<br>" + e.getMessage());
		}

		log.trace("leaving");

	}

	/**
	 * Looks the command's user up by uuid. On zero or several matches it only logs and leaves the
	 * command's user as it was.
	 */
	private void getDBIndividualUser(UserManagementCommand command)
	{
		MemberTO userTO = command.getUserTO();

		log.trace("entering: user: " + userTO);

		List<String> ids = new ArrayList<>();

		ids.add(userTO.getUuid());

		List<MemberTO> users = profilesModelService.getUsers(ids);

		if (users.size() > 1)
		{
			log.error("There are multiple users with id " + userTO.getUuid());
		}
		else if (users.isEmpty())
		{
			log.error("There is no user " + userTO);
		}
		else
		{
			command.setUserTO(users.get(0));
		}

		log.trace("leaving");
	}

	/**
	 * Writes the user's attribute map through a freshly built REST client. The returned text
	 * replaces the result's error text, and an empty string means success.
	 */
	private void saveRESTAttributes(UserManagementCommand command, UserManagementCommandReturnValue result)
	{
		MemberTO userTO = command.getUserTO();

		log.trace("Entering for Member " + userTO.toString());
		// Get the connection to the rest Service of the Server
		try
		{
			createProfilesRESTService();

			// Save the changed attributes for an user
			result.setErrorMsg(profilesRestService.saveUserAttributes(userTO));

			if (result.getErrorMsg().equals(""))
			{
				String logUser = command.getApplicationLogUser();

				// Without an application-log user on the command, the REST client's own user name
				// is written to the change log.
				if (logUser == null)
				{
					logUser = profilesRestService.getRestUserName();
				}

				applicationLoggingService.logChanges(command.getApplicationLogDescription(), logUser, new Date(), command.getComment(), command.getApplicationLogInformation());
			}
		}
		catch (Exception e)
		{
			// Every exception here, including one from the save itself, is reported with the same
			// "Could not create the REST-Service" text.
			log.trace(e.getMessage(), e);
			result.setErrorMsg("Could not create the REST-Service. Reason: " + e.getMessage() + ". For more information, please check the server logs (trace-level )."
			);
		}

		log.trace("Leaving");
	}

	/**
	 * Deletes a profile picture by its URL through a freshly built REST client. The returned text
	 * replaces the error text, and only an empty string is logged as a change.
	 */
	private void deleteProfilePicture(String profilePictureURL, UserManagementCommand command, UserManagementCommandReturnValue result)
	{
		log.trace("Entering deleteProfilePicture of " + profilePictureURL);

		try
		{
			createProfilesRESTService();

			// Delete the profile picture
			result.setErrorMsg(profilesRestService.deleteProfilePicture(profilePictureURL));

			if (result.getErrorMsg().equals(""))
			{
				applicationLoggingService.logChanges(command.getApplicationLogDescription(), command.getApplicationLogUser(), new Date(), command.getComment(),
						command.getApplicationLogInformation());
			}
		}
		catch (Exception e)
		{
			log.trace(e.getMessage(), e);
			result.setErrorMsg("Could not create the REST-Service. Reason: " + e.getMessage() + ". For more information, please check the server logs (trace-level )."
			);
		}

		log.trace("leaving deleteProfilePicture");

	}

	/**
	 * Loads the user's REST attributes. The returned text replaces the result's error text rather
	 * than being appended, so callers that need an earlier error must save it first.
	 */
	private void getRESTDetails(MemberTO userTO, UserManagementCommandReturnValue result)
	{
		log.trace("Entering getRESTDetails");

		try
		{
			// Get the connection to the rest Service of the Server
			createProfilesRESTService();

			// Load attributes of an user
			result.setErrorMsg(profilesRestService.getUserAttributes(userTO));
		}
		catch (Exception e)
		{
			log.trace(e.getMessage(), e);
			result.setErrorMsg("Could not create the REST-Service. Reason: " + e.getMessage() + "."
					+ " If the message wasn't helpful, please check the server logs (trace level) for more information.");
		}

		log.trace("Leaving getRESTProps");
	}

	/**
	 * Replaces the shared field on every call, so each REST handler uses a client built just
	 * before its request.
	 */
	private void createProfilesRESTService() throws Exception
	{
		profilesRestService = rsf.createProfilesRestService();
	}

	/**
	 * Compares canonical forms, so ".", ".." and symbolic links are resolved before the check. A
	 * file with no parent, or an IOException while resolving, counts as outside the directory.
	 */
	private static boolean isInDirectory(File dir, File file)
	{
		try
		{
			File parent = file.getCanonicalFile().getParentFile();
			return parent != null && parent.equals(dir.getCanonicalFile());
		}
		catch (IOException e)
		{
			return false;
		}
	}

	/**
	 * Turns a stored stamp into a transfer object. A null stamp is first created for the feature
	 * with time 0 and persisted.
	 */
	private TimeStampTO convertTimestamp(TimeStamp stamp, String feature)
	{
		if (stamp == null)
		{
			// Create this feature
			stamp = new TimeStamp(feature, 0l);
			applicationModelService.createTimeStamp(stamp);
		}

		return new TimeStampTO(stamp.getFeature(), stamp.getDate());
	}

	/**
	 * activates the user identified by the command's ID in Profiles and synchronizes them in every feature whose ID in the command's ID map matches that ID
	 * @param command the command with the ID, the ID map and the activation parameters
	 * @param result the return value receiving error messages
	 */
	private void activateProfiles(UserManagementCommand command, UserManagementCommandReturnValue result)
	{
		// The ID map is read below with get for every FEATURES entry, so it must be non-null.
		String ID = command.getID();
		Map<String, String> idMap = command.getIdMap();

		log.trace("entering(" + ID + ", " + idMap + ")");

		// Activates in Profiles first. An exception here ends the method before any feature sync
		// and reaches execute's catch.
		profilesServiceMBean.activateUserByUserId(ID, command.getActivateArgs(), "default");

		List<String> failures = new ArrayList<>();
		List<String> success = new ArrayList<>();

		// Profiles is counted as a success at once, because reaching this line means its
		// activation did not throw.
		success.add("profiles");

		for (String feature : UserManagementCommand.FEATURES)
		{
			// A feature is synced only when its stored ID equals the activated ID. Example:
			// {"blogsID": "g1"} with ID g1 syncs blogs. A FEATURES entry with no key in the map
			// makes get return null and throws.
			if (idMap.get(feature + "ID").equals(ID))
			{
				String error = executeSyncMemberByExtIdForFeature(feature, ID, new HashMap<>());

				if (!error.isEmpty())
				{
					failures.add(feature);
				}
				else
				{
					success.add(feature);
				}
			}
		}

		// Always true here, since success already holds "profiles".
		if (!success.isEmpty())
		{
			applicationLoggingService.logChanges(command.getApplicationLogDescription(), command.getApplicationLogUser(), new Date(), command.getComment(),
					"The user \"" + ID + "\" has been activated in features " + success + ".");
		}

		if (!failures.isEmpty())
		{
			result.setErrorMsg("Could not activate the user in features " + failures + ".");
		}

		log.trace("leaving");
	}

	/**
	 * inactivates the command's users in Profiles and in all features
	 * @param command the command with the users to inactivate
	 * @param result the return value receiving error messages
	 */
	private void inactivateProfiles(UserManagementCommand command, UserManagementCommandReturnValue result)
	{
		// Inactivates each user in Profiles and then in every feature by external ID. A user
		// counts as successful once Profiles accepts the change.
		log.trace("entering(" + command.getUsers().size() + ")");
		
		List<String> failures = new ArrayList<>();
		List<String> success = new ArrayList<>();
		
		for (MemberTO m : command.getUsers())
		{
			try
			{
				// Tries the member ID first and falls back to the email. If both throw, the first
				// exception is the one logged.
				profilesServiceMBean.inactivateUserByUserId(m.getMemberId(), "", "default");
			}
			catch (Exception e)
			{
				try
				{
					profilesServiceMBean.inactivateUser(m.getEmail(), "", "default");
				}
				catch (Exception e1)
				{
					log.error("Could not inactivate user " + m, e);
					failures.add(m.toString());
					continue;
				}
			}
			
			
			success.add(m.toString());
			
			String param = m.getMemberId();
	
			// Feature inactivation failures are only logged and do not move the user to the
			// failure list. For homepage, function 2 only returns 1 and calls no service.
			for (String feature : UserManagementCommand.FEATURES)
			{
				try
				{
					executeMemberManagementFunction(feature, (byte) 2, param, null);
				}
				catch (Exception e)
				{
					log.error(e.getMessage());
				}
			}
		}

		if (!success.isEmpty())
		{
			applicationLoggingService.logChanges(command.getApplicationLogDescription(), command.getApplicationLogUser(), new Date(), command.getComment(), "Users \"" + success + "\" have been inactivated in Profiles. ");
		}

		if (!failures.isEmpty())
		{
			// The failure text also lists the users that did succeed, so the admin sees the full
			// split.
			result.setErrorMsg("Could not inactivate users <b>" + failures + "</b>."
					+ "<p>Users <i>" + success + "</i> were inactivated successfully.</p>");
		}
	}

	/**
	 * updates the user identified by the command's email or, if missing, its ID with the command's activation parameters in the Connections MBeans
	 * @param command the command with the user and the update parameters
	 */
	private void update(UserManagementCommand command)
	{
		// The email takes precedence over the ID when it identifies the user. Activation arguments
		// must be non-null, because their keys are walked below.
		String param = "";
		log.trace("entering(email=" + command.getEmail() + ", id=" + command.getID() + ", " + command.getActivateArgs() + ")");
		
		if (command.getEmail() != null)
		{
			profilesServiceMBean.updateUser(command.getEmail(), command.getActivateArgs(), "default");
			param = command.getEmail();
		}
		else
		{
			profilesServiceMBean.updateUserByUserId(command.getID(), command.getActivateArgs(), "default");
			param = command.getID();
		}

		// Builds "key -> value" pairs joined by ", ". Example: {displayName=X} gives "displayName
		// -> X". The pair order follows the map's iteration order.
		boolean first = true;
		StringBuffer args = new StringBuffer();
		for (String key : command.getActivateArgs().keySet())
		{
			if (first)
				first = false;
			else
				args.append(", ");

			args.append(key + " -> " + command.getActivateArgs().get(key));
		}
		
		// The change is logged unconditionally. Reaching this line means the MBean call did not
		// throw.
		applicationLoggingService.logChanges(command.getApplicationLogDescription(), command.getApplicationLogUser(), new Date(), command.getComment(), "The user \"" + param + "\" has been updated with the parameters {" + args.toString() + "}.");

		log.trace("leaving");
	}

	/**
	 * inactivates the user identified by the command's email or, if missing, its ID in the features to sync
	 * @param command the command with the user and the features
	 * @param result the return value receiving error messages and the inactivated features
	 */
	private void inactivate(UserManagementCommand command, UserManagementCommandReturnValue result)
	{
		// A null or empty feature list does nothing and leaves the result untouched.
		List<String> featuresToInactivate = command.getFeaturesToSync();

		if (featuresToInactivate != null && !featuresToInactivate.isEmpty())
		{
			
			String ID = command.getID();
			String email = command.getEmail();
			
			List<String> failures = new ArrayList<>();
			List<String> success = new ArrayList<>();

			// Email beats ID here, but the log text below prefers the ID. Example: email "a@b"
			// with ID "g" inactivates by "a@b" and logs user "g".
			String param = email != null ? email : ID;
			// 1 = inactivate by email, 2 = inactivate by external ID
			byte function = (byte)(email != null ? 1 : 2);
			for (String feature : featuresToInactivate)
			{
				try
				{
					executeMemberManagementFunction(feature, function, param, null);

					success.add(feature);
				}
				catch (Exception e)
				{
					log.error("Inactivate in " + feature + ": " + e.getMessage(), e);

					failures.add(feature + " (" + e.getMessage() + ")");
				}
			}

			if (!success.isEmpty())
			{
				applicationLoggingService.logChanges(command.getApplicationLogDescription(), command.getApplicationLogUser(), new Date(), command.getComment(), "The user \"" + (ID != null ? ID : email) + "\" "
						+ "has been inactivated in the features " + success + ".");
			}

			if (!failures.isEmpty())
			{
				result.setErrorMsg("Could not inactivate the user in features " + failures);
			}

			// Only the features that succeeded are reported back as synchronized.
			result.setSynchronizedFeatures(success);
		}
	}

	/**
	 * publishes the data of the user identified by the command's email or, if missing, its ID to all features
	 * @param command the command with the user
	 */
	private void syncAll(UserManagementCommand command)
	{
		// The email takes precedence. The user is published by email when one is set, and by ID
		// otherwise.
		String param = "";
		if (command.getEmail() != null)
		{
			param = command.getEmail();
			profilesServiceMBean.publishUserData(param, "default");
		}
		else
		{
			param = command.getID();
			profilesServiceMBean.publishUserDataByUserId(param, "default");
		}
		// Always logged. Reaching this line means the publish call did not throw.
		applicationLoggingService.logChanges(command.getApplicationLogDescription(), command.getApplicationLogUser(), new Date(), command.getComment(), "The data of user \"" + param + "\" has been published to all features.");

	}

	/**
	 * syncs all members of the selected features with profiles and updates the features' time stamps
	 */
	private void syncDirectory(UserManagementCommand command, UserManagementCommandReturnValue result)
	{
		List<String> featuresToSync = command.getFeaturesToSync();

		List<String> failures = new ArrayList<>();
		List<String> success = new ArrayList<>();
		HashMap<String, TimeStampTO> stamps = new HashMap<>();

		if (featuresToSync != null && !featuresToSync.isEmpty())
		{
			Hashtable<String, String> args = new Hashtable<>();
			args.put("updateOnEmailLoginMatch", "true");

			// Taken once before the loop, so every successful feature gets the same time stamp
			// value.
			long time = new Date().getTime();
			log.trace("Time: " + time);

			for (String feature : featuresToSync)
			{
				try
				{
					// Function 0 passes the string "true" as the only argument to each feature's
					// sync-all call.
					Object ret = executeMemberManagementFunction(feature, (byte) 0, "true", null);

					log.trace("Returned: " + ret);

					// Stamps are made only for features that succeeded, so failed features keep
					// their stored stamps.
					TimeStampTO stamp = new TimeStampTO(feature, time);
					stamps.put(feature, stamp);

					success.add(feature);
				}
				catch (Exception e)
				{
					log.error(e.getMessage(), e);
					failures.add(feature + " (" + e.getMessage() + ")");
				}
			}

			// The stamp map is copied before it is stored, so the map given to the result later is
			// a separate object.
			applicationModelService.updateTimeStamps(new HashMap<>(stamps));

			// Joins the successful feature names with ", ". Example: [blogs, wikis] gives "blogs,
			// wikis".
			boolean first = true;
			StringBuffer features = new StringBuffer();
			for (String key : success)
			{
				if (first)
					first = false;
				else
					features.append(", ");

				features.append(key);
			}

			if (!success.isEmpty())
			{
				applicationLoggingService.logChanges(command.getApplicationLogDescription(), command.getApplicationLogUser(), new Date(), command.getComment(), "The following feature Databases have been synchronized with Profiles: {" + features.toString() + "}.");
			}

			result.setTimeStamps(stamps);

			if (!failures.isEmpty())
			{
				result.setErrorMsg("Could not synchronize following features: " + failures);
			}
		}
	}

	/**
	 * sync the common internal representation of the user entries in the respective DBs for the specified feature
	 * @param feature the feature
	 * @param extId the external ID of the user
	 * @param params the sync parameters
	 * @return the error message, empty on success
	 */
	private String executeSyncMemberByExtIdForFeature(String feature, String extId, HashMap<String, String> params)
	{
		// Function 3 wraps the single-member sync. Any exception becomes its message as the return
		// value, and its return value is only traced.
		log.trace("entering(" + feature + ", " + extId + ", " + params + ")");

		try
		{
			Object ret = executeMemberManagementFunction(feature, (byte) 3, extId, params);

			log.trace("syncMemberByExtIdExt returned " + ret + " -- " + (ret == null ? "NULL" : ret.getClass().getName()));
		}
		catch (Exception e)
		{
			log.error(e.getMessage(), e);
			return e.getMessage();
		}

		log.trace("leaving");
		return "";
	}

	/**
	 * sync the common internal representation of the user entries in the respective DBs of the specified features
	 * @param command the command with the user ID, the ID map and the features to sync
	 * @param returnValue the return value receiving error messages
	 */
	private void syncMemberByExtIdInFeatures(UserManagementCommand command, UserManagementCommandReturnValue returnValue)
	{
		// For each requested feature, syncs the user under the ID that feature holds in the ID
		// map, with the key "feature" + "ID". When that ID differs from the command's ID, swap
		// parameters ask the feature to move the entry to the new ID.
		String ID = command.getID();

		log.trace("entering(" + ID + ")");

		List<String> featuresToSync = command.getFeaturesToSync();

		List<String> failures = new ArrayList<>();
		List<String> success = new ArrayList<>();

		if (featuresToSync != null && !featuresToSync.isEmpty())
		{
			Map<String, String> idMap = command.getIdMap();
			// One parameter map is shared by every feature that needs a swap. Its newExtId is
			// always the command's ID.
			HashMap<String, String> params = new HashMap<>();
			params.put("allowExtIdSwap", "true");
			params.put("newExtId", ID);

			for (String feature : featuresToSync)
			{
				String featureId = idMap == null ? null : idMap.get(feature + "ID");
				// A missing map or key falls back to the command's ID. Example: ID g2 with
				// {"filesID": "g1"} syncs files under g1 with allowExtIdSwap=true and newExtId=g2,
				// while a feature without a key syncs under g2 with no parameters.
				String extId = (featureId == null ? ID : featureId);
				HashMap<String, String> parameters = (extId.equals(ID) ? new HashMap<>() : params);

				String result = executeSyncMemberByExtIdForFeature(feature, extId, parameters);

				if (!result.isEmpty())
				{
					failures.add(feature + " ("
							+ (!extId.equals(ID) ?
									"Swap old GUID " + featureId + " for new GUID" + extId + ": "
									: "")
							+ result + ")");
				}
				else
				{
					success.add(feature);
				}
			}

			if (!success.isEmpty())
			{
				applicationLoggingService.logChanges(command.getApplicationLogDescription(), command.getApplicationLogUser(), new Date(), command.getComment(), "The user \"" + ID + "\" "
					+ "has been activated in the features " + success + ".");
			}

			if (!failures.isEmpty())
			{
				returnValue.setErrorMsg("Synchronization of the features " + failures + " failed.");
			}
		}
		else
		{
			log.error("No feature to Sync found!");
			returnValue.setErrorMsg("No feature to sync found");
		}
		log.trace("leaving");
	}

	/**
	 * Fills the member in place with tags, the manager's display name, per-feature status and the
	 * LDAP uid. Feature status messages are appended to the error text, and other failures are
	 * only logged.
	 */
	private void getDetails(MemberTO user, UserManagementCommandReturnValue ret)
	{
		log.trace("Entering for user " + user);

		user.setTags(profilesModelService.getAllTagsForUser(user.getUid()));

		// The manager field is replaced by a display name only when one is found; lookup errors
		// are swallowed and the original value stays.
		if (user.getManager() != null)
		{
			try
			{
				String managerName = profilesModelService.getMemberDisplayName(user.getManager());
				if (managerName != null && !managerName.isEmpty())
				{
					user.setManager(managerName);
				}
			}
			catch (Exception e)
			{}
		}

		for (String feature : UserManagementCommand.FEATURES)
		{
			try
			{
				// A non-empty return is a status message for that feature. An exception only skips
				// that feature.
				String error = profilesModelService.getUserStatusInFeature(user, feature);
				if (!error.isEmpty())
				{
					ret.setErrorMsg(ret.getErrorMsg() + "<br>" + error);
				}
			}
			catch (Exception e)
			{
				log.error(" ~*~*~> " + feature + " failed. " + e.getMessage());
			}
		}

		// check user in ldap
		try
		{
			// get ldap uid
			user.setLdapUID(ldapService.getLDAPUid(user, false));
		}
		catch (Exception e)
		{
			System.err.println(" ~*~*~> Getting the LDAP UID failed. " + e.getMessage());
			log.error(e.getMessage(), e);
			// On failure the LDAP uid field holds an explanatory error text instead of a uid, so
			// the UI shows the reason where the uid would be.
			user.setLdapUID("Could not find user " + user.getDName() + " in the LDAP - " + e.getMessage());
		}

		log.trace(user.getFeatureMap());
	}

	/*
	 * get all timestamps
	 */
	private void getTimeStamp(UserManagementCommandReturnValue result)
	{

		// Maps each stored stamp by its feature name. If two stamps share a feature, the later one
		// in the list overwrites the earlier.
		List<TimeStamp> stamps = applicationModelService.getTimeStamps();

		HashMap<String, TimeStampTO> stampMap = new HashMap<>();

		for (TimeStamp stamp : stamps)
		{
			TimeStampTO t = convertTimestamp(stamp, stamp.getFeature());
			stampMap.put(t.getFeature(), t);
		}

		result.setTimeStamps(stampMap);
	}

	/*
	 * swap the old user with the new one
	 */

	private void swap(UserManagementCommand command, UserManagementCommandReturnValue result)
	{

		try
		{
			String newId = command.getNewID();
			String oldId = command.getID();
			// A non-empty returned string is treated as an error message; null or empty means the
			// swap succeeded and is logged.
			String ret = profilesServiceMBean.swapUserAccessByUserId(oldId, newId, "default");

			log.trace(ret);

			if (ret != null && !ret.isEmpty())
			{
				result.setErrorMsg(ret);
			}
			else
			{
				applicationLoggingService.logChanges(command.getApplicationLogDescription(), command.getApplicationLogUser(), new Date(), command.getComment(), "The external IDs \"" + oldId + "\" (old) and \"" + newId + "\" (new) "
								+ "have been swapped.");

			}
		}
		catch (Exception e)
		{
			result.setErrorMsg(e.getMessage());
		}
	}

	private void checkDuplicates(MemberTO member, UserManagementCommandReturnValue result)
	{
		log.trace("entering(" + member + ")");

		// Failures are reported as text, and the duplicate list is still set, empty if the lookup
		// threw.
		String error = ""; // Errors and warnings are not considered to be fatal

		List<DuplicateTO> duplicates = new ArrayList<>();

		try
		{
			duplicates.addAll(profilesModelService.checkForDuplicates(member));
		}
		catch (Exception e)
		{

			error += " Error checking for duplicates: " + e.getMessage();
		}

		// Numbers the duplicates 0, 1, 2 and so on in list order. Example: three duplicates get
		// IDs 0, 1 and 2.
		int i = 0;

		for (DuplicateTO d : duplicates)
		{
			d.setId(i++);
		}

		result.setDuplicates(duplicates);

		if (!error.isEmpty())
		{
			result.setErrorMsg(result.getErrorMsg() + "<br>" + error);
		}

		log.trace("leaving");
	}

	private void deleteDuplicates(UserManagementCommand command, UserManagementCommandReturnValue returnValue)
	{
		String feature = command.getFeature();
		String guid = command.getID();
		String login = command.getLogin();

		log.info("Entering(" + feature + ", " + guid + ", " + login + ")");

		// An empty return string means the login was removed. The string becomes the error text
		// either way, so success leaves it empty.
		String result = profilesModelService.deleteLoginFromFeature(feature, guid, login);
		if (result.isEmpty())
		{
			applicationLoggingService.logChanges(command.getApplicationLogDescription(), command.getApplicationLogUser(), new Date(), command.getComment(), "Deleted duplicate login value in " + feature + " for user " + guid + " (" + login + ")");
		}

		returnValue.setErrorMsg(result);

		log.info("leaving");
	}


	/**
	 * Resolves a duplicate Homepage GUID. It writes a per-GUID log file under the same dblog
	 * scheme as externalToInternal, with the same canonical-path check on the file name.
	 */
	private void deleteDuplicateHomepageGUID(UserManagementCommand command, UserManagementCommandReturnValue ret)
	{
		String guid = command.getID();
		String mail = command.getEmail();

		log.trace("entering(" + guid + "," + mail + ")");

		// Init Logging Mechanism
		String logFileDir = applicationModelService.getSystemControlValue("contentTransferDirectory");
		File logDir = new File(logFileDir);
		if (!logDir.canWrite())
		{
			ret.setErrorMsg("CAT cannot write to the CAT directory '" + logFileDir + "'. "
					+ "Please specify a valid, existing directory in the Installation settings.");
			return;
		}

		logDir = new File(logFileDir + "/dblog");

		if (!logDir.exists()) { logDir.mkdir(); }

		String logName = "Duplicate_GUID_" + guid + ".log";
		File logFile = new File(logDir, logName);
		if (!isInDirectory(logDir, logFile))
		{
			ret.setErrorMsg("Invalid log file name '" + logName + "'.");
			return;
		}
		PrintWriter logWriter = null;
		try
		{
			logFile.createNewFile();
			logWriter = new PrintWriter(new FileOutputStream(logFile, true), true);
			logWriter.println("\n\n--------------------------------------\n    " + new Date() + " "
					+ "\n    Resolve duplicate homepage GUID " + guid + " "
					+ "---\n---------------------------------------\n");

			// The change is logged only when the fix returns normally. On an exception the stack
			// trace goes into the file, and the error text is replaced rather than appended.
			homepageModelService.fixDuplicateGUID(guid, mail, logWriter);

			applicationLoggingService.logChanges(command.getApplicationLogDescription(), command.getApplicationLogUser(), new Date(), command.getComment(), "Fixed duplicate GUID '" + guid + "' in Homepage.");
		}
		catch (Exception e)
		{
			log.error(e.getMessage(), e);
			if (logWriter != null) { e.printStackTrace(logWriter); }
			ret.setErrorMsg("Could not fix duplicate GUIDs: " + e.getMessage());
		}
		finally
		{
			if (logWriter != null) { logWriter.close(); }
		}
		log.trace("leaving");
	}
}
