/*
 * Applies one member-management request to a list of activities, communities, blogs, forums, wikis
 * or file folders, choosing the handler by the runtime type of the first feature in the command.
 * execute can first replace the command's members with a list imported from an upload, then hands
 * the command and a shared result object to the matching handler. Each handler adds members,
 * changes roles or deletes members through REST services, MBean services or the blog manage
 * command. It writes an application log entry for each feature that succeeded and appends failures
 * to the result's error text with <br> separators rather than stopping. The community path
 * resolves member GUIDs, handles groups first through the instance field communitiesRestService,
 * and then updates the people in each community in turn.
 */
package de.ralbevia.connections.adminui.command.members;

import de.ralbevia.base.gwt.command.shared.Procedure;
import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.command.blogs.BlogManageCommandImpl;
import de.ralbevia.connections.adminui.connectionsmodel.service.CommunitiesModelService;
import de.ralbevia.connections.adminui.connectionsmodel.service.ProfilesModelService;
import de.ralbevia.connections.adminui.exception.NotFoundException;
import de.ralbevia.connections.adminui.service.ApplicationLoggingService;
import de.ralbevia.connections.adminui.service.ApplicationModelService;
import de.ralbevia.connections.adminui.service.ConfigurationService;
import de.ralbevia.connections.adminui.service.MembersImportService;
import de.ralbevia.connections.adminui.service.activities.AccessControlServiceMBeanService;
import de.ralbevia.connections.adminui.service.activities.MemberServiceMBeanService;
import de.ralbevia.connections.adminui.service.communities.CommunitiesAdminServiceMBeanService;
import de.ralbevia.connections.adminui.service.communities.CommunitiesMemberServiceMBeanService;
import de.ralbevia.connections.adminui.service.rest.ActivitiesRestService;
import de.ralbevia.connections.adminui.service.rest.BlogsRestService;
import de.ralbevia.connections.adminui.service.rest.CommunitiesRestService;
import de.ralbevia.connections.adminui.service.rest.FilesRestService;
import de.ralbevia.connections.adminui.service.rest.ForumsRestService;
import de.ralbevia.connections.adminui.service.rest.RestServiceFactory;
import de.ralbevia.connections.adminui.service.rest.WikisRestService;
import de.ralbevia.connections.adminui.shared.command.blogs.BlogManageCommand;
import de.ralbevia.connections.adminui.shared.command.blogs.BlogManageCommandReturnValue;
import de.ralbevia.connections.adminui.shared.command.members.AssignMemberRoleCommand;
import de.ralbevia.connections.adminui.shared.command.members.AssignMemberRoleCommandReturnValue;
import de.ralbevia.connections.adminui.shared.to.CommunityTO;
import de.ralbevia.connections.adminui.shared.to.MemberTO;
import de.ralbevia.connections.adminui.shared.to.activities.ActivityTO;
import de.ralbevia.connections.adminui.shared.to.blogs.BlogTO;
import de.ralbevia.connections.adminui.shared.to.files.FolderTO;
import de.ralbevia.connections.adminui.shared.to.forums.ForumGeneralTO;
import de.ralbevia.connections.adminui.shared.to.forums.ForumTO;
import de.ralbevia.connections.adminui.shared.to.generic.AbstractTO;
import de.ralbevia.connections.adminui.shared.to.wikis.WikiTO;
import de.ralbevia.connections.adminui.shared.utils.MemberListUploadResult;
import de.ralbevia.connections.cloud.server.rest.impl.CloudRestServiceFactory;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope gives each container lookup a new instance, so the communitiesRestService field
 * is not shared between instances.
 */
@Service("assignMemberRoleCommandImpl")
@Scope("prototype")
public class AssignMemberRoleCommandImpl<T extends AbstractTO> implements Procedure<AssignMemberRoleCommand<T>, AssignMemberRoleCommandReturnValue> {
	
	/**
	 * Largest number of member UUIDs passed to one removal call when deleting community members;
	 * 2000 UUIDs are sent as batches of 900, 900 and 200.
	 */
	private static final int COMMUNITY_MEMBER_BATCH_SIZE = 900;

	@Autowired
	protected AccessControlServiceMBeanService accessControlServiceMBeanService;
	
	@Autowired
	protected MemberServiceMBeanService memberServiceMBeanService;
	
	@Autowired
	protected ApplicationLoggingService applicationLoggingService;
	
	@Autowired
	protected CommunitiesAdminServiceMBeanService communitiesAdminServiceMBeanService;
	
	@Autowired
	protected CommunitiesMemberServiceMBeanService communitiesMemberService;

	@Autowired
	protected BlogManageCommandImpl blogManageCommandImpl;
	
	@Autowired
	protected MembersImportService membersImportService;
	
	/**
	 * Assigned by communityMembers before group handling and read by
	 * manageGroupMembershipInCommunities; the cloud path creates it only while it is still null.
	 */
	private CommunitiesRestService communitiesRestService;
	
	protected Log log = LogFactory.getLog(this.getClass());
	
	@Autowired
	@Qualifier("profilesModelService")
	protected ProfilesModelService pmf;

	@Autowired
	protected ApplicationModelService ams;
	
	@Autowired
	protected ConfigurationService cs;
	
	@Autowired
	@Qualifier("communitiesModelService")
	protected CommunitiesModelService communitiesModelService;
	
	@Autowired
	@Qualifier("cloudRestServiceFactory")
	protected CloudRestServiceFactory cloudRestServiceFactory;
	
	/**
	 * Factory for the REST services used by every handler; communityMembers shadows it with a
	 * local variable that points either here or at the cloud factory.
	 */
	@Autowired
	@Qualifier("restServiceFactory")
	protected RestServiceFactory factory;

	@Override
	public AssignMemberRoleCommandReturnValue execute(AssignMemberRoleCommand<T> command) throws SharedException {
		AssignMemberRoleCommandReturnValue result = new AssignMemberRoleCommandReturnValue();
		try {
			// The handler is picked from the first feature, so an empty list ends early with an
			// error.
			if(command.getFeatures().isEmpty()){
				result.setError("No features to manage the members for.");
				return result;
			}
			log.trace("entering("+command.getMembers()+", "+command.getFeatures()+", "+command.getMemberListUploadResult()+")");

			// import member list
			MemberListUploadResult upload = command.getMemberListUploadResult();
			// An uploaded member list replaces any members the command already carried, before a
			// handler reads them.
			if(upload != null){
				loadMembers(upload, command);
			}
			
			// Only the first feature's type is checked, and the raw casts below hand the whole
			// list to that handler, so all features are expected to share that type.
			T item = command.getFeatures().get(0);
			if(item instanceof ActivityTO){
				activityMembers((AssignMemberRoleCommand)command, result);
			} else if(item instanceof CommunityTO){
				communityMembers((AssignMemberRoleCommand)command, result);
			} else if(item instanceof BlogTO){
				blogMembers((AssignMemberRoleCommand)command, result);
			} else if(item instanceof ForumTO){
				forumMembers((AssignMemberRoleCommand)command, result);
			} else if(item instanceof WikiTO){
				wikiMembers((AssignMemberRoleCommand)command, result);
			} else if(item instanceof FolderTO) {
				folderMembers((AssignMemberRoleCommand)command, result);
			} else {
				result.setError("No member management implemented for " + item.getClass());
			}
		} catch(Exception e){
			log.error(e.getMessage(), e);
			result.setError(e.getMessage());
		}
		return result;
	}

	/**
	 * Delegates parsing to membersImportService and overwrites the command's member list with the
	 * result; its exceptions propagate to the catch in execute.
	 */
	private void loadMembers(MemberListUploadResult upload, AssignMemberRoleCommand<T> command) throws UnsupportedEncodingException, FileNotFoundException, IOException, NotFoundException{
		log.trace("entering("+upload+")");
		
		List<MemberTO> members = membersImportService.loadMembers(upload);
		
		command.setMembers(members);
		log.trace("leaving");
	}
	
	/**
	 * Add, change-role and bulk-add post the whole member list to each forum in one call, while
	 * delete removes members one call at a time so that the log names only those removed. A null
	 * or empty reply from the REST call means success; any other reply is appended to the result
	 * error.
	 */
	private void forumMembers(AssignMemberRoleCommand<ForumTO> command, AssignMemberRoleCommandReturnValue result) throws Exception {
		log.trace("entering("+command.getFeatures()+","+command.getMembers()+")");

		ForumsRestService rest = factory.createForumsRestService();

		switch (command.getMode()) {
		case AssignMemberRoleCommand.MODE_ADD_MEMBERS:
		case AssignMemberRoleCommand.MODE_CHANGE_ROLE:
		case AssignMemberRoleCommand.MODE_ADD_MEMBERS_BULK:
			for(ForumTO w : command.getFeatures()) {
				String error = rest.postForumMembers(command.getMembers(), w);
				// The log text says "Added users" only in MODE_ADD_MEMBERS; change-role and
				// bulk-add are both logged as "Changed role of users".
				if(error==null || error.isEmpty()){
					// logging
					applicationLoggingService.logChanges(command.getApplicationLogDescription(), 
							command.getApplicationLogUser(), new Date(), command.getComment(),
							"Forum "+w+": "+(command.getMode()==AssignMemberRoleCommand.MODE_ADD_MEMBERS ? "Added users" : "Changed role of users")+" <b>" + command.getMembers() + "</b>");
				} else {
					result.setError(result.getError()+"<br>"+error);
				}
			}
			break;
		case AssignMemberRoleCommand.MODE_DELETE_MEMBERS:
			for (ForumTO f : command.getFeatures()) {
				List<MemberTO> success = new ArrayList<>();
				for (MemberTO m : command.getMembers()) {
					// The delete call takes a ForumGeneralTO and a member id, so each forum is
					// cast here.
					String error = rest.deleteForumMember((ForumGeneralTO) f, m.getMemberId());
					if(error==null || error.isEmpty()){
						success.add(m);
					} else {
						result.setError(result.getError()+"<br>"+error);
					}
				}
				// A forum gets a log entry only if at least one member was removed; members that
				// failed appear only in the error text.
				if(!success.isEmpty()){
					// logging
					applicationLoggingService.logChanges(command.getApplicationLogDescription(), 
							command.getApplicationLogUser(), new Date(), command.getComment(),
							"Forum "+f+": Removed users "+success);
				}
			}
			break;
		default:
			// Unknown modes throw before any REST call, and execute reports the message as the
			// result error.
			throw new Exception("Unknown AssignMemberRoleCommand mode "+command.getMode());
		}
		log.trace("leaving");
	}
	
	/**
	 * For add, change-role and bulk-add this works like forumMembers: one updateWikiMembers call
	 * per wiki with the full member list, a log entry on a null or empty reply, and any other
	 * reply appended to the error.
	 */
	private void wikiMembers(AssignMemberRoleCommand<WikiTO> command, AssignMemberRoleCommandReturnValue result) throws Exception {
		log.trace("entering("+command.getFeatures()+","+command.getMembers()+")");

		WikisRestService rest = factory.createWikisRestService();

		switch (command.getMode()) {
		case AssignMemberRoleCommand.MODE_ADD_MEMBERS:
		case AssignMemberRoleCommand.MODE_CHANGE_ROLE:
		case AssignMemberRoleCommand.MODE_ADD_MEMBERS_BULK:
			for(WikiTO w : command.getFeatures()) {
				String error = rest.updateWikiMembers(w, command.getMembers());
				if(error==null || error.isEmpty()){
					// logging
					applicationLoggingService.logChanges(command.getApplicationLogDescription(), 
							command.getApplicationLogUser(), new Date(), command.getComment(),
							"Wiki "+w+": "+(command.getMode()==AssignMemberRoleCommand.MODE_ADD_MEMBERS ? "Added users" : "Changed role of users")+" <b>" + command.getMembers() + "</b>");
				} else {
					result.setError(result.getError()+"<br>"+error);
				}
			}
			break;
		case AssignMemberRoleCommand.MODE_DELETE_MEMBERS:
			// removing wiki members is not supported
			break;
		default:
			throw new Exception("Unknown AssignMemberRoleCommand mode "+command.getMode());
		}
		log.trace("leaving");
	}

	/**
	 * Works like forumMembers, but bulk-add has no case here, so MODE_ADD_MEMBERS_BULK reaches
	 * default and throws.
	 */
	private void folderMembers(AssignMemberRoleCommand<FolderTO> command, AssignMemberRoleCommandReturnValue result) throws Exception {
		log.trace("entering("+command.getFeatures()+", "+command.getMembers()+")");
		
		FilesRestService rest = factory.createFilesRestService();

		switch (command.getMode()) {
			case AssignMemberRoleCommand.MODE_ADD_MEMBERS:
			case AssignMemberRoleCommand.MODE_CHANGE_ROLE:
				for(FolderTO f : command.getFeatures()) {
					String error = rest.uploadFolderMembers(f, command.getMembers());
					if(error==null || error.isEmpty()){
						// logging
						applicationLoggingService.logChanges(command.getApplicationLogDescription(), 
								command.getApplicationLogUser(), new Date(), command.getComment(),
								"Folder "+f+": "+(command.getMode()==AssignMemberRoleCommand.MODE_ADD_MEMBERS ? "Added users" : "Changed role of users")+" <b>" + command.getMembers() + "</b>");
					} else {
						result.setError(result.getError()+"<br>"+error);
					}
				}
				break;
			case AssignMemberRoleCommand.MODE_DELETE_MEMBERS:
				for (FolderTO f : command.getFeatures()) {
					List<MemberTO> success = new ArrayList<>();
					for (MemberTO m : command.getMembers()) {
						// Each delete call passes both the member id and the member object, one
						// member per call.
						String error = rest.deleteFolderMember(f, m.getMemberId(), m);
						if(error==null || error.isEmpty()){
							success.add(m);
						} else {
							result.setError(result.getError()+"<br>"+error);
						}
					}
					if(!success.isEmpty()){
						// logging
						applicationLoggingService.logChanges(command.getApplicationLogDescription(), 
								command.getApplicationLogUser(), new Date(), command.getComment(),
								"Folder "+f+": Removed users "+success);
					}
				}
				break;
			default:
				throw new Exception("Unknown AssignMemberRoleCommand mode "+command.getMode());
		}
	}
	
	/**
	 * Edits the member lists of the BlogTO objects held in the command, then persists them with a
	 * single BlogManageCommand run in MODE_UPDATE_BLOG_TAGSANDMEMBERS; cloud views are refused
	 * before anything else.
	 */
	private void blogMembers(AssignMemberRoleCommand<BlogTO> command, AssignMemberRoleCommandReturnValue result) throws Exception {
		if(command.getCloudViewId()!=null) throw new Exception("Assigning blog membership is impossible for cloud!");
		
		log.trace("entering( #blogs: "+command.getFeatures().get(0)+", #members: "+command.getMembers().size()+")");

		BlogManageCommand c = new BlogManageCommand();
		c.setMode(BlogManageCommand.MODE_UPDATE_BLOG_TAGSANDMEMBERS);
		// The manage command receives the same blog objects the command holds, so the edits below
		// also change the command's features.
		c.getBlogs().addAll(command.getFeatures());
		
		BlogsRestService rest = factory.createBlogsRestService();
		
		// For each requested member and each blog, the loop matches on member id. A member not in
		// the blog is appended unless deleting. A known member is removed in delete mode and
		// otherwise takes the requested role. For example, in MODE_CHANGE_ROLE a member absent
		// from a blog is added with the requested role rather than skipped.
		for(MemberTO m : command.getMembers()){
			for(BlogTO b : c.getBlogs()){
				MemberTO found = null;
				for(MemberTO mb : b.getMemberTO()){
					if(mb.getMemberId().equals(m.getMemberId())){
						found=mb;
						break;
					}
				}
				if(found==null && command.getMode()!=AssignMemberRoleCommand.MODE_DELETE_MEMBERS){
					b.getMemberTO().add(m);
				} else if(found!=null){
					switch(command.getMode()){
						case AssignMemberRoleCommand.MODE_DELETE_MEMBERS:
							b.getMemberTO().remove(found);
							// The entry has already been removed from the local list; this only
							// adds an info note saying the member cannot be deleted because they
							// are the REST run-as user.
							if(found.getMemberId().equals(rest.getRESTUser().getMemberId())){
								result.setInfo(result.getInfo()+
										"<br>Cannot delete "+found+" from blog "+b+" because they are the REST RunAs User.");
							}
							break;
						default:
							found.setRole(m.getRole());
					}
				}
			}
		}
		c.setLogComment(command.getComment());
		c.setLogDate(new Date());
		c.setLogDescription(command.getApplicationLogDescription());
		c.setLogInformation(getActionVerb(command.getMode()) + " users " + "<b>" + command.getMembers() + "</b> in blogs " + "<b>"+command.getFeatures()+"</b>");
		c.setLogUser(command.getApplicationLogUser());
		c.setBlog(null);

		BlogManageCommandReturnValue ret = (BlogManageCommandReturnValue) blogManageCommandImpl.execute(c);
		// The manage command's error message replaces any earlier error, while its info is
		// appended after the notes gathered above.
		result.setError(ret.getErrorMessage());
		result.setInfo(result.getInfo()+"<br>"+ret.getInfo());
	}

	/**
	 * Adds or removes each member with one REST call per activity and member. Here only an empty
	 * reply counts as success, and each activity gets one log entry listing the members that
	 * succeeded.
	 */
	private void activityMembers(AssignMemberRoleCommand<ActivityTO> command, AssignMemberRoleCommandReturnValue result) throws Exception {
		StringBuilder memberNames = new StringBuilder();

		List<MemberTO> allMembers = command.getMembers();
		for (MemberTO memberTO : allMembers) {
			// Members with no role, with an empty name or with the role "author" are sent as
			// "member"; this changes the command's member objects in place.
			if (memberTO.getRole() == null || memberTO.getName().equals("") || "author".equals(memberTO.getRole())) {
				memberTO.setRole("member");
			}
			memberNames.append("<b>" + memberTO.getRole() + "</b>" + memberTO + ", ");
		}
		if (memberNames.length() > 2) {
			memberNames.delete(memberNames.length() - 2, memberNames.length());
		}

		ActivitiesRestService rest = factory.createActivitiesRestService();

		// Every mode other than delete posts the member, so change-role and bulk-add use the same
		// call as add.
		boolean delete = command.getMode() == AssignMemberRoleCommand.MODE_DELETE_MEMBERS;
		for (ActivityTO activityTO : command.getFeatures()) {
			List<String> members = new ArrayList<>();
			for (MemberTO m : command.getMembers()) {
				String error = "";
				if (delete) {
					error = rest.deleteActivityMember(activityTO.getUid(), m);
				} else {
					error = rest.postActivityMember(activityTO.getUid(), m);
				}
				if (error.isEmpty()) {
					members.add(m.toString());
				} else {
					result.setError(result.getError() + "<br>" + error);
				}
			}
			if (!members.isEmpty()) {
				String info = "";
				if (delete) {
					info = "Removed members " + members + " from activity " + activityTO;
				} else {
					info = "Added members " + members + " to activity " + activityTO;
				}
				applicationLoggingService.logChanges(command.getApplicationLogDescription(), command.getApplicationLogUser(), new Date(), command.getComment(), info);
			}
		}
		log.trace("leaving");
	}
	
	/**
	 * Maps the mode to the verb used in the blog log text; bulk-add and any other mode read as
	 * "edit".
	 */
	private static final String getActionVerb(byte mode) {
		switch (mode) {
		case AssignMemberRoleCommand.MODE_DELETE_MEMBERS:
			return "delete";
		case AssignMemberRoleCommand.MODE_ADD_MEMBERS:
			return "add";
		case AssignMemberRoleCommand.MODE_CHANGE_ROLE:
			return "change role of";
		default:
			return "edit";
		}
	}
	
	/**
	 * Splits the members into groups and people, resolves each person's GUID, and records owner
	 * and member GUIDs together with their display names. Groups are connected first, and then
	 * each community is updated in turn; in delete mode every resolved GUID is removed in batches.
	 * A failed lookup does not stop the run; it becomes a "could not be found" error.
	 */
	private void communityMembers(AssignMemberRoleCommand<CommunityTO> command, AssignMemberRoleCommandReturnValue result) throws Exception {
		log.trace("entering ("+command.getMembers()+","+command.getCloudViewId()+")");
		boolean cloud = command.getCloudViewId()!=null;
		RestServiceFactory factory=null;
		if (cloud){
			factory=this.cloudRestServiceFactory;
			this.cloudRestServiceFactory.setCloudViewId(command.getCloudViewId());
			throw new Exception("Assigning members not implemented 4 cloud");
		}else{
			factory=this.factory;
		}
		List<String> uuids = new ArrayList<>();
		List<String> uuidsOwner = new ArrayList<>();
		List<String> uuidsMember = new ArrayList<>();
		List<MemberTO> groups = new ArrayList<>();
		List<MemberTO> people = new ArrayList<>();
		String owners = "";
		String members = "";
		String error = "";
		for(MemberTO member : command.getMembers()){
			// Groups skip the GUID lookup and are handled separately through the communities REST
			// service.
			if(member.isGroup()) groups.add(member);
			else{
				if(cloud) people.add(member);
				else {
					log.trace("email: " + member.getEmail());
					try {
						//get the UUID from the member id or the email address
						String guid = member.getMemberId();
						// When the member id is null or empty, the external id is looked up by
						// e-mail instead; any exception in this block, including a missing GUID,
						// skips only this member.
						if(guid==null || guid.isEmpty()) {
							guid = communitiesMemberService.getMemberExtIdByEmail(member.getEmail(), "default").toString();
						}
						log.trace("uuid: " + guid);
						if(guid!=null && !guid.isEmpty()){
							// The role "owner" is compared ignoring case; every other role,
							// including null, counts as member.
							if("owner".equalsIgnoreCase(member.getRole())){
								uuidsOwner.add(guid);
								owners+=(owners.isEmpty() ? member.getName():(", "+member.getName()));
							}else if(!uuidsOwner.contains(guid)){ //don't treat users as members if they are already listed as owners
								uuidsMember.add(guid);
								members+=(members.isEmpty() ? member.getName():(", "+member.getName()));
							}
							// uuids holds the GUIDs to take out first. It stays empty in
							// MODE_ADD_MEMBERS, so plain adds never remove anyone, while
							// change-role, bulk-add and delete fill it.
							if(command.getMode()!=AssignMemberRoleCommand.MODE_ADD_MEMBERS) uuids.add(guid);
						} else {
							throw new Exception("No GUID found.");
						}
					} catch (Exception e) {
						log.error(e.getMessage(),e);
						error += " Member \""+member+"\" could not be found.";
						log.trace(error);
					}
				}
			}
		}
		if(cloud){
			manageCloudCommunityMembership(people, command.getMode(), command.getFeatures(), (AssignMemberRoleCommand) command, result);
			return;
		}
		// default is listed first but covers add, change-role, bulk-add and any other mode; only
		// delete has its own case.
		switch(command.getMode()){
			default:
				// connect the groups before the individual community memberships
				if (!groups.isEmpty()) {
					try {
						// create a new instance each time
						communitiesRestService = factory.createCommunitiesRestService(communitiesModelService);
						// The called method reads the field assigned just above, so the assignment
						// must come first. Group-add failures are written to the result inside the
						// call; only an exception while creating the service reaches the catch
						// below.
						manageGroupMembershipInCommunities(groups, (AssignMemberRoleCommand) command, result);
					} catch (Exception e){
						log.error("Could not add the groups "+groups+" to the communities.", e);
						error += "Could not add the groups "+groups+" to the communities. Reason: " + e.getMessage()+ "<br>";
					}
				}

				for(CommunityTO c : command.getFeatures()){
					// Each community's error text is appended to the lookup errors, so one failing
					// community does not stop the others.
					error += communityMembersAddChangeMembershipSingleCommunity(command.getMode() == AssignMemberRoleCommand.MODE_CHANGE_ROLE,  c, uuids, uuidsOwner, uuidsMember, owners, members, 
							command.getApplicationLogDescription(), command.getApplicationLogUser(), command.getComment());
					log.trace("error string: "+error);
				}
				//update the result object
				if(!error.isEmpty()){
					result.setError(result.getError()+"<br>"+error);
				}
				break;
			case AssignMemberRoleCommand.MODE_DELETE_MEMBERS :
				log.trace("Uuids to remove: "+uuids);
				// Lookup errors are reported before any removal, because delete goes on with the
				// GUIDs that were resolved.
				if(!error.isEmpty()){
					result.setError(result.getError()+"<br>"+error);
				}
				for(CommunityTO c : command.getFeatures()){
					try {
						if(uuids.size()>0) {
							// Sends the GUIDs in slices of COMMUNITY_MEMBER_BATCH_SIZE: with 1850
							// GUIDs, i takes 0, 900 and 1800 and new_i takes 900, 1800 and 1850.
							// The HashSet also drops duplicate GUIDs within a slice.
							for (int i = 0; i < uuids.size(); i += COMMUNITY_MEMBER_BATCH_SIZE) {
								int new_i = Math.min(uuids.size(), i + COMMUNITY_MEMBER_BATCH_SIZE);
								HashSet<String> uuidBatch = new HashSet<>(uuids.subList(i, new_i));
								communitiesAdminServiceMBeanService.removeMembersFromCommunityByMemberUuid(c.getCommunityID(), uuidBatch, "default"); 
							}
							// The removal log names owners and members by the roles given in the
							// request.
							if (owners.length() > 0)
								applicationLoggingService.logChanges(command.getApplicationLogDescription(),command.getApplicationLogUser(), 
										new Date(),command.getComment(),"Owners "+owners+" have been removed from the community \""+c+"\".");
							if (members.length() > 0)
								applicationLoggingService.logChanges(command.getApplicationLogDescription(),command.getApplicationLogUser(), 
										new Date(),command.getComment(),"Members "+members+" have been removed from the community \""+c+"\".");
						}
						if(groups.size()>0){
							CommunitiesRestService restService = factory.createCommunitiesRestService(communitiesModelService);
							// An empty reply means the groups were removed; any other reply is
							// error text.
							String success = restService.removeGroupsFromCommunity(groups, c);
							if(success.isEmpty()){
								applicationLoggingService.logChanges(command.getApplicationLogDescription(), 
										command.getApplicationLogUser(), new Date(), command.getComment(),
										"Groups " + groups + " " + (groups.size()==1 ? "has" : "have") + " been removed from the community \""+c.getName()+"\".");
							}
							if(!success.isEmpty()) {
								result.setError(result.getError()+"<br>"+success);
							}
						}
					} catch (Exception e) {
						// A failure ends only this community's removal; the loop goes on with the
						// next community.
						log.error(e.getMessage(),e);
						result.setError(result.getError()+"<br>"+e.getMessage());
					}
				}
				break;
		}
	}

	/**
	 * Returns the error text for one community, or an empty string when everything worked. If
	 * uuids is non-empty it first removes those people, then adds owners with role value 1 and
	 * members with role value 0, so the re-add sets the new role. In a role change, the collected
	 * changelog is logged instead of the "New Owner"/"New Member" lines.
	 */
	private String communityMembersAddChangeMembershipSingleCommunity(boolean changeRole, CommunityTO c, Collection<String> uuids, List<String> uuidsOwners, List<String> uuidsMembers, 
			String ownerNames, String memberNames, String logDescription, String logUser, String logComment){
		String communityName=c.getName();
		String cid = c.getCommunityID();
		String error="";
		StringBuffer changelog = new StringBuffer();
		boolean changelogLogged = false;
		try {
			if(uuids.size()>0){
				log.trace("Remove members "+uuids+" from community "+cid+" ("+c.getName());
				HashSet<String> communityMemberUids = new HashSet<>();
				// For a role change all requested GUIDs are removed; otherwise only GUIDs already
				// listed in c.getMembers(), matched by uuid, are removed before being added again.
				if(changeRole){
					communityMemberUids.addAll(uuids);
				} else {
					for(MemberTO commMember : c.getMembers()){
						log.trace("Member uuid: "+commMember.getUuid());
						if(uuids.contains(commMember.getUuid())){
							communityMemberUids.add(commMember.getUuid());
						}
					}
				}
				log.trace("Remove actual community members "+communityMemberUids);
				try{
					// The size check governs only the removal call; the changelog lines below are
					// appended whenever the call did not throw.
					if(communityMemberUids.size()>0)
						communitiesAdminServiceMBeanService.removeMembersFromCommunityByMemberUuid(cid, communityMemberUids, "default");
						if(uuidsOwners.size()>0){
							changelog.append("The role of '" + ownerNames +" ' in community \""+communityName+"\" has been changed from Member to Owner");
						}
						if(uuidsMembers.size()>0){
							changelog.append("The role of '" + memberNames +" ' in community \""+communityName+"\" has been changed from Owner to Member");
						}
				} catch (Exception e){ // could not remove 
					// A failed removal is only traced: the adds still run and nothing is added to
					// the error text.
					log.trace("Could not remove members "+communityMemberUids+" from community "+c.getName()+". Might be that they haven't been members in the first place...");
				}
			}
			if(uuidsOwners.size()>0){
				log.trace("Add owners "+uuidsOwners+" to Community "+cid);
				// The returned vector holds one message per failure; an empty vector counts as
				// success and leads to the log entry.
				Vector<String> ret = communitiesAdminServiceMBeanService.addMembersToCommunityByMemberUuid(cid, 1, new HashSet<>(uuidsOwners), "default");
				if(!ret.isEmpty()){
					for(String e : ret){
						error+="<br>"+e;
					}
				} else {
					// In a role change, the changelog is logged instead of the "New Owner" text.
					// The changelog is written only once, even if both lists are non-empty.
					if(!changeRole){
						// The wording follows the count; for example, two owners give "New Owners:
						// … have been added".
						applicationLoggingService.logChanges(logDescription, logUser, new Date(), logComment, "New Owner"+(uuidsOwners.size()==1 ? "" : "s")+":  "+ownerNames+" "+(uuidsOwners.size()==1 ? "has" : "have")+" been added to the community \""+communityName+"\".");
					} else {
						applicationLoggingService.logChanges(logDescription, logUser, new Date(), logComment, changelog.toString());
						changelogLogged = true;
					}
				}
			}
			if(uuidsMembers.size()>0){
				log.trace("Add members "+uuidsMembers+" to Community "+cid);
				Vector<String> ret = communitiesAdminServiceMBeanService.addMembersToCommunityByMemberUuid(cid, 0, new HashSet<>(uuidsMembers), "default");
				if(!ret.isEmpty()){
					for(String e : ret){
						error+="<br>"+e;
					}
				} else {
					if(!changeRole){
						applicationLoggingService.logChanges(logDescription, logUser, new Date(), logComment, "New Member"+(uuidsMembers.size()==1 ? "" : "s")+":  "+memberNames+" "+(uuidsMembers.size()==1 ? "has" : "have")+" been added to the community \""+communityName+"\".");
					} else if(!changelogLogged) {
						applicationLoggingService.logChanges(logDescription, logUser, new Date(), logComment, changelog.toString());
					}
				}
			}
		} catch (Exception e) {
			log.error(e.getMessage(),e);
			// Any exception during the adds ends this community's work and is appended to its
			// error text.
			error+="Community "+ c +": "+e.getMessage();
		}
		return error;
	}

	/**
	 * Adds people to cloud communities with one REST call per community, while change-role and
	 * delete only set an error. Errors are collected in a builder and appended to the result once,
	 * at the end.
	 */
	private void manageCloudCommunityMembership(List<MemberTO> users, byte mode, List<CommunityTO> communities, AssignMemberRoleCommand<T> command, AssignMemberRoleCommandReturnValue result) {
		// Reuses a service already held in the field; if creating one fails, the result error is
		// replaced and the method returns.
		if(communitiesRestService==null){
			try {
				communitiesRestService = cloudRestServiceFactory.createCommunitiesRestService(null);
			} catch (Exception e) {
				log.error(e.getMessage(),e);
				result.setError("Could not create CommunitiesRestService: "+e.getMessage());
				return;
			}
		}

		StringBuilder errorBuilder = new StringBuilder();
		switch(mode){
		case AssignMemberRoleCommand.MODE_ADD_MEMBERS:
			for(CommunityTO c : communities){
				try {
					String error = communitiesRestService.addMembersToCommunity(c.getUid(), users);
					if(error.isEmpty()){
						// logging
						applicationLoggingService.logChanges(command.getApplicationLogDescription(), 
								command.getApplicationLogUser(), new Date(), command.getComment(),
								"Added users <b>" + users + "</b> to community <b>'" + c + "'</b>");
					} else {
						errorBuilder.append(error);
					}
				} catch (Exception e) {
					errorBuilder.append("<br>Community " + c + ": " + e.getMessage());
					log.error("Could not add members to Community "+c+": "+e.getMessage(), e);
				}
			}
			break;
			
		case AssignMemberRoleCommand.MODE_CHANGE_ROLE:
		case AssignMemberRoleCommand.MODE_DELETE_MEMBERS:
			// setError replaces rather than appends here, and the return skips the final append.
			result.setError("Modes DELETE and CHANGE are not implemented for Cloud in the AssignMemberRoleCommand.");
			return;
		}
		result.setError(result.getError() + errorBuilder.toString());
	}

	/**
	 * Adds all groups to each of the command's communities through the service stored in
	 * communitiesRestService, which the caller must set first. Each community that accepts the
	 * groups gets a log entry; non-empty replies are joined with <br> and appended once after the
	 * loop.
	 */
	private void manageGroupMembershipInCommunities(List<MemberTO> groups, AssignMemberRoleCommand<CommunityTO> command, AssignMemberRoleCommandReturnValue ret){
		log.trace("entering groups: "+groups.size() );
		try {
			String error = "";
			for(CommunityTO c : command.getFeatures()){
				// Each call gets its own copy of the group list.
				String result = communitiesRestService.addGroupToCommunity(new ArrayList<>(groups), c);
				if(!result.isEmpty()) {
					error += result+"<br>"; 
				} else {
					applicationLoggingService.logChanges(command.getApplicationLogDescription(), 
							command.getApplicationLogUser(), new Date(), command.getComment(), 
							"Added groups " +groups+ " to community '" + c+ "'");
				}
			}
			if(!error.isEmpty()) {
				ret.setError(ret.getError()+"<br>"+error);
			}
		} catch (Exception e) {
			log.error(e);
			// An exception stops the loop; errors gathered for earlier communities are not added,
			// only this message.
			ret.setError(ret.getError()+"<br>Could not add the groups because of an unexpected exception: "+e.getMessage());
		}
		log.trace("leaving");
	}

}
