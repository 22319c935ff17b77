/*
 * Carries out community management requests from the admin UI. executeCommand picks one of these
 * jobs by mode: adding or removing widgets, copying or merging communities, reading, stopping or
 * resuming the background copy process, toggling 'list when private', or updating a community's
 * description or visibility. A copy first creates the target community over REST and, on-prem, may
 * give it a larger library policy. mergeCommunity then adds missing members, copies subcommunities
 * recursively, activates missing widgets and starts one background process that copies widget
 * content. Whether a null cloudViewId is given decides between the on-prem and cloud services, and
 * userName and targetCommunityWidgetDefList are set up before the mode handlers read them.
 */
package de.ralbevia.connections.adminui.command.communities;

import de.ralbevia.base.gwt.command.server.CommandDispatcherService;
import de.ralbevia.connections.adminui.ProgressState;
import de.ralbevia.connections.adminui.background.BackgroundDAO;
import de.ralbevia.connections.adminui.command.AbstractCopyContentCommandImpl;
import de.ralbevia.connections.adminui.connectionsmodel.service.CommunitiesModelService;
import de.ralbevia.connections.adminui.connectionsmodel.service.FilesModelService;
import de.ralbevia.connections.adminui.connectionsmodel.service.ProfilesModelService;
import de.ralbevia.connections.adminui.service.ApplicationLoggingService;
import de.ralbevia.connections.adminui.service.BackgroundProcessService;
import de.ralbevia.connections.adminui.service.CloudService;
import de.ralbevia.connections.adminui.service.ContentDirectoryService;
import de.ralbevia.connections.adminui.service.LdapService;
import de.ralbevia.connections.adminui.service.SystemControlService;
import de.ralbevia.connections.adminui.service.communities.CommunitiesAdminServiceMBeanService;
import de.ralbevia.connections.adminui.service.impl.ImportServiceImpl;
import de.ralbevia.connections.adminui.service.rest.CommunitiesRestService;
import de.ralbevia.connections.adminui.service.rest.RestServiceFactory;
import de.ralbevia.connections.adminui.service.rest.XMLParsingClass;
import de.ralbevia.connections.adminui.service.utils.BackgroundProcessDataSaveHelper;
import de.ralbevia.connections.adminui.shared.BackgroundProcessTypes;
import de.ralbevia.connections.adminui.shared.command.communities.CommunitiesManageCommand;
import de.ralbevia.connections.adminui.shared.command.communities.CommunitiesManageCommandReturnValue;
import de.ralbevia.connections.adminui.shared.command.communities.EditLibraryCommand;
import de.ralbevia.connections.adminui.shared.command.communities.EditLibraryCommandReturnValue;
import de.ralbevia.connections.adminui.shared.command.communities.LoadCommunitiesCommand;
import de.ralbevia.connections.adminui.shared.command.communities.LoadCommunitiesCommandReturnValue;
import de.ralbevia.connections.adminui.shared.command.members.AssignMemberRoleCommand;
import de.ralbevia.connections.adminui.shared.command.members.AssignMemberRoleCommandReturnValue;
import de.ralbevia.connections.adminui.shared.to.BackgroundProcessTO;
import de.ralbevia.connections.adminui.shared.to.CommunityTO;
import de.ralbevia.connections.adminui.shared.to.CommunityWidgetTO;
import de.ralbevia.connections.adminui.shared.to.FileTO;
import de.ralbevia.connections.adminui.shared.to.MemberTO;
import de.ralbevia.connections.adminui.shared.to.PolicyTO;
import de.ralbevia.connections.adminui.shared.utils.CopyProcessOldToNewHandler;
import de.ralbevia.connections.cloud.server.rest.impl.CloudRestServiceFactory;
import de.ralbevia.connections.cloud.shared.CloudConstants;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;
import org.w3c.dom.Document;

/**
 * Prototype scope means each lookup of this bean creates a new instance, so the per-run fields
 * userName and targetCommunityWidgetDefList belong to that one instance.
 */
@Service
@Scope("prototype")
public class CommunitiesManageCommandImpl extends AbstractCopyContentCommandImpl<CommunitiesManageCommand, CommunitiesManageCommandReturnValue, CommunitiesRestService> {

	@Autowired
	protected ApplicationLoggingService applicationLoggingService;
	@Autowired
	protected FilesModelService filesModelService;
	@Autowired
	@Qualifier("profilesModelService")
	protected ProfilesModelService profilesModelService;
	/**
	 * Exposed to the base class through getApplicationModelService.
	 */
	@Autowired
	protected SystemControlService applicationModelService;
	@Autowired
	protected LdapService ldapService;
	/**
	 * The on-prem REST factory. getRestServiceFactory returns it when no cloud is involved, and
	 * removeWidgets and changeCommunityVisibility use it directly whatever the cloud view id is.
	 */
	@Autowired
	@Qualifier("restServiceFactory")
	protected RestServiceFactory rsf;
	@Autowired
	@Qualifier("cloudRestServiceFactory")
	protected CloudRestServiceFactory cloudRestServiceFactory;

	@Autowired
	protected CommandDispatcherService commandService;
	@Autowired
	protected ContentDirectoryService contentDirectoryService;
	/**
	 * The on-prem model service. setListRestricted and changeCommunityVisibility always reload
	 * communities through it.
	 */
	@Autowired
	@Qualifier("communitiesModelService")
	protected CommunitiesModelService communitiesModelService;
	/**
	 * The cloud model service. loadBackgroundProcessData casts it to CloudService to set the view
	 * id, so the bean wired here must implement that interface.
	 */
	@Autowired
	@Qualifier("cloudCommunitiesModelService")
	protected CommunitiesModelService cloudcommunitiesModelService;

	/**
	 * Used only to move a newly copied subcommunity under its target parent on-prem.
	 */
	@Autowired
	protected CommunitiesAdminServiceMBeanService communitiesAdminServiceMBeanService;
	@Autowired
	protected BackgroundProcessService backgroundProcessService;	
	/**
	 * Holds the per-widget progress rows that loadBackgroundProcessData reads back.
	 */
	@Autowired
	protected BackgroundDAO backgroundDAO;
		
	/**
	 * Set in initializeRestAndModelservice to the on-prem or cloud widget name list. Only its size
	 * is used, to size the per-type slot array in mergeCommunityWidgets.
	 */
	private List<String> targetCommunityWidgetDefList;

	/**
	 * Copied from the command's log user when executeCommand starts. It keys every ProgressState
	 * message and is the log user for the REST user membership calls.
	 */
	private String userName;
	
	/**
	 * Sends the whole community to updateCommunity and stores the returned string as the error
	 * message, replacing any earlier one. The change is logged even when that string reports an
	 * error.
	 */
	private void updateCommunityDescription(CommunityTO community, CommunitiesManageCommandReturnValue ret)
			throws Exception {
		log.trace("entering(" + community + ")");
		ret.setErrorMessage(targetRestService.updateCommunity(community));
		applicationLoggingService.logChanges(command.getLogDescription(), command.getLogUser(), new Date(),
				command.getLogComment(), "Changed description of community " + community);
		log.trace("leaving");
	}
	
	/**
	 * Works in two passes. The first reloads each community by uuid and keeps only those whose
	 * listWhenPrivate differs from the wanted value. The second updates just those. Example:
	 * wanted true with stored values false, true, false gives two updates and two log entries.
	 * Each failure adds a "<br>" line to the error message and the loop goes on with the next
	 * community.
	 */
	private void setListRestricted(List<CommunityTO> communities, boolean listRestricted, CommunitiesManageCommandReturnValue ret) throws Exception {
		log.trace("entering(" + communities.size() + "," + listRestricted + ")");
		List<CommunityTO> communitiesToChange = new ArrayList<CommunityTO>();
		for (CommunityTO comm : communities) {
			try {
				// The update is sent with this reloaded object, so every field except the one flag
				// comes from the server's current state rather than from the request.
				CommunityTO c = communitiesModelService.getCommunity("communityUuid", comm.getUid());
				if (c.isListWhenPrivate() != listRestricted) {
					communitiesToChange.add(c);
				}
			} catch (Exception e) {
				log.error(e.getMessage(), e);
				ret.setErrorMessage(ret.getErrorMessage() + "<br>Could not load details of community " + comm);
			}
		}
		log.trace("Changing list restricted state of Communities " + communitiesToChange);
		// Changing all selected communities to the command value
		for (CommunityTO comm : communitiesToChange) {
			comm.setListWhenPrivate(listRestricted);
			try {
				String error = targetRestService.updateCommunity(comm);
				// An empty string means the update succeeded. Logging the change as going from
				// !listRestricted holds because only communities that differed were kept.
				if (!error.isEmpty()) {
					ret.setErrorMessage(ret.getErrorMessage() + "<br>" + error);					
				} else {
					applicationLoggingService.logChanges(command.getLogDescription(), command.getLogUser(), new Date(),
							command.getLogComment(), "Community <b>" + comm + "</b>: Changed 'list when restricted' property from " + (!listRestricted) + " to " + listRestricted);
				}
			} catch (Exception e) {
				log.error(e.getMessage(), e);
				ret.setErrorMessage(ret.getErrorMessage() + "<br>Could not update community " + comm + ": " + e.getMessage());
			}
		}
		log.trace("leaving");
	}
	
	/**
	 * Rebuilds the copy process view. It reads the widget list stored in the process definition,
	 * turns each widget into a progress key, and fetches all keys in one DAO call. It then merges
	 * each widget's progress into its item set and loads each widget's source community into the
	 * result. A community with several widgets is loaded and added once per widget.
	 */
	private void loadBackgroundProcessData(boolean cloud, CommunitiesManageCommandReturnValue ret) {
		log.trace("entering");
		HashMap<String, List<String>> processDefinition = backgroundProcessService.getProcessDefinitionDetails(cloud ? BackgroundProcessTypes.PROCESS_COPY_TO_CLOUD : BackgroundProcessTypes.PROCESS_COPY_COMMUNITY);
		List<CommunityWidgetTO> widgets = BackgroundProcessDataSaveHelper.copyCommunityGetWidgetInfo(processDefinition);
		List<String> keys = new ArrayList<>();
		for (CommunityWidgetTO w : widgets) {
			keys.add(BackgroundProcessDataSaveHelper.copyCommunitySaveWidgetProgressKey(w));
		}
		log.trace("keys: " + keys);
		HashMap<String, List<String>> processData = backgroundDAO.getDetails(cloud ? BackgroundProcessTypes.PROCESS_COPY_TO_CLOUD : BackgroundProcessTypes.PROCESS_COPY_COMMUNITY, keys, null);
		
		ret.setCommunityWidgets(widgets);
		List<String> communityUuids = new ArrayList<>();
		for (CommunityWidgetTO w : widgets) {
			// The key is built with the same helper as the keys passed to the DAO, so the lookup
			// matches.
			String key = BackgroundProcessDataSaveHelper.copyCommunitySaveWidgetProgressKey(w);
			communityUuids.add(w.getCommunityUuidWithoutZipfile());
			List<String> data = processData.get(key);
			log.trace("data for " + key + ": " + data);
			// A widget with no stored progress keeps its item set unchanged.
			if (data == null || data.isEmpty()) {
				log.trace("No data for widget " + w.getDefId() + " in community " + w.getCommunityUuidWithoutZipfile());
			} else {
				HashMap<String,String> progressMap = BackgroundProcessDataSaveHelper.copyCommunityGetWidgetProgress(data);
				w.getItemSet().putAll(progressMap);
			}
		}
		// A failed community load is only logged. Communities loaded before the failure stay in
		// the result and the rest are skipped.
		try {
			if (cloud) {
				((CloudService)cloudcommunitiesModelService).setCloudViewId(command.getCloudViewId());
			}
			for (String uuid : communityUuids) {
				ret.getCommunities().add( (cloud?cloudcommunitiesModelService:communitiesModelService).getCommunity("communityUuid", uuid));
			}
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
		log.trace("leaving");
	}

	/**
	 * Flattens the process definition into one string per key: the first value, or "" when the
	 * list is null or empty. The map is attached to the result before it is filled, and the
	 * entries appear through that same reference. Any failure replaces the error message.
	 */
	private void loadBackgroundProcessStatus(boolean cloud, CommunitiesManageCommandReturnValue result) {
		try {
			byte processId = cloud ? BackgroundProcessTypes.PROCESS_COPY_TO_CLOUD : BackgroundProcessTypes.PROCESS_COPY_COMMUNITY;
			BackgroundProcessTO b = backgroundProcessService.getCurrentStatus(processId);
			result.setBackgroundProcess(b);
			HashMap<String, String> ret =  new HashMap<>();
			result.setBackgroundProcessMap(ret);
			HashMap<String, List<String>> processDefinition = backgroundProcessService.getProcessDefinitionDetails(processId);
			for (String key : processDefinition.keySet()) {
				List<String> data = processDefinition.get(key);
				ret.put(key,  ((data == null || data.isEmpty()) ? "" : data.get(0)));
			}
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			result.setErrorMessage("Could not load the process info: " + e.getMessage());
		}		
	}

	/**
	 * Logging happens after the stop or resume call. If that call throws, nothing is logged and
	 * the exception passes up through executeCommand.
	 */
	private void stopResumeProcess(boolean stop, boolean cloud, CommunitiesManageCommandReturnValue ret) throws Exception {
		log.trace("entering(" + (stop ? "stop" : "resume") + ")");
		byte processId = cloud ? BackgroundProcessTypes.PROCESS_COPY_TO_CLOUD : BackgroundProcessTypes.PROCESS_COPY_COMMUNITY;
		if (stop) {
			backgroundProcessService.stopProcess(processId);
		} else {
			backgroundProcessService.resumeProcess(processId);
		}
		applicationLoggingService.logChanges(command.getLogDescription(), command.getLogUser(), new Date(),
				command.getLogComment(), (stop ? "Stopped" : "Resumed") + " communtiy copying process.");
		log.trace("leaving");
	}

	/**
	 * Creates the target community and hands off to mergeCommunity. It returns null when a copy
	 * process is already running or creation fails, and otherwise returns the widgets queued for
	 * content copying. It is called for the top-level copy and, with isSubcommunity true, from
	 * mergeSubcommunities for each subcommunity.
	 */
	private List<CommunityWidgetTO> copyCommunity(CommunityTO community, CommunitiesManageCommandReturnValue ret, boolean isSubcommunity, String cloudViewId, CopyProcessOldToNewHandler oldToNew) throws Exception {
		log.trace("entering(" + community + ", members: " + community.getMembers().size() + ", cloud: " + cloudViewId + ")");
		// Checked before creating anything, so no community is created while a copy runs.
		// mergeCommunity repeats the check.
		if (checkProcessCurrentlyRunning(cloudViewId != null, ret)) {
			return null;
		}
		community.setExternal(this.command.isCreateExternal());
		CommunityTO target = targetRestService.createCommunity(community, community.getParentUUID(), isSubcommunity);
		if (target == null) {
			ret.setErrorMessage(
					"Could not create the community. See the server logs for more details");
			return null;
		}
		// The created community goes in first. mergeSubcommunities later reads it from index 0 of
		// the result.
		ret.getCommunities().add(target);
		this.applicationLoggingService.logChanges(this.command.getLogDescription(), this.command.getLogUser(),
				new Date(), this.command.getLogComment(), "Created community " + community + " for copying purposes.");
						
		if (cloudViewId == null) {
			// On-prem: check whether the copied community is big enough to store all files
			// and assign a bigger policy if needed
			log.trace("Check if policy needs to be changed...");
			try {
				// This local command shadows the field. Inside this block this.command is the
				// user's request and command is the load request.
				LoadCommunitiesCommand command = new LoadCommunitiesCommand();
				command.setMode(LoadCommunitiesCommand.MODE_GET_DETAILS); // making sure that we see detailed library info
				String name = target.getName();
				target.setName(null); // never search by name here, to be on safe side.
				command.setCommunity(target);
				LoadCommunitiesCommandReturnValue lcRet = (LoadCommunitiesCommandReturnValue) commandService.execute(command);
				if (!lcRet.getErrorMessage().isEmpty()) {
					target.setName(name); // reset the name to be on safe side
					throw new Exception("Could not load details of the target community " + target + ". For that reason, we cannot check whether the target community has enough library space to upload all files.");
				}
				// target is replaced by its detailed reload (the first feature returned), and that
				// object is what mergeCommunity receives.
				target = (CommunityTO) lcRet.getFeatures().get(0);
				if (target.getLibrary() != null) {
					String sizeString = target.getLibrary().getMaximumSize();
					// Parsed in base 10. A non-numeric size throws, the catch below logs it, and
					// the policy stays unchanged.
					Long targetCommunitySize = Long.parseLong(sizeString, 10);
					
					long originalCommunitySize = getByteSizeOfFilesInCopyItemCommunity();
					// Example: target maximum 1000 and original files 1500. Policies are scanned
					// in list order, so with maxima 500, 2000 and 5000 the 2000 policy is set.
					// Only the first large enough policy is tried. If none is large enough,
					// nothing changes, and a failed set is only logged.
					if (targetCommunitySize <= originalCommunitySize) {
						List<PolicyTO> availablePolicies = lcRet.getPolicies();
						// looking for the first policy with bigger size
						for (PolicyTO p : availablePolicies) {
							long policySize = Long.parseLong(p.getMaximumSize());
							if (policySize >= originalCommunitySize) {
								log.trace("Set policy " + p + "...");
								EditLibraryCommand setPolicyCommand = new EditLibraryCommand();
								setPolicyCommand.setLibrary(target.getLibrary());
								setPolicyCommand.setPolicy(p);
								setPolicyCommand.setMode(EditLibraryCommand.MODE_SET_POLICY_COMMUNITIES);
								setPolicyCommand.setApplicationLogDescription(this.command.getLogDescription());
								setPolicyCommand.setApplicationLogUser(this.command.getLogUser());
								setPolicyCommand.setComment("AUTOMATICALLY ASSIGNED POLICY so that the copied community can fit all files");
								EditLibraryCommandReturnValue setPolicyRet = (EditLibraryCommandReturnValue) commandService.execute(setPolicyCommand);
								if (!setPolicyRet.getErrorMessage().isEmpty()) {
									log.error("Could not set policy " + p + " to community " + target + ": " + setPolicyRet.getErrorMessage());
								}
								log.trace("Done setting policy " + p +  " for community " + target);
								break;
							}
						}
					}
				}
			} catch (Exception e) {
				// A failure anywhere in the policy check is logged and copying continues.
				log.error(e.getMessage(), e);
			}
			log.trace("Done checking policy.");
		}
		
		// Stays empty unless subcommunities are to be copied. mergeCommunity also checks the same
		// command flag.
		List<CommunityTO> subcommunities = new ArrayList<>();
		if (command.isCopySubcommunities()) {
			subcommunities.addAll(community.getSubcommunities());
		}

		log.trace("leaving");
		
		return mergeCommunity(target, subcommunities, community.getWidgets(), community.getMembers(), ret, isSubcommunity, cloudViewId);
	}

	/**
	 * Measures the source content for the policy check. Without a zip file it loads the original
	 * community's details and reads its library size. With a zip file it adds up the folder named
	 * by the original community uid inside the zip. A load error throws, which copyCommunity's
	 * catch turns into a logged, skipped policy check.
	 */
	private long getByteSizeOfFilesInCopyItemCommunity() throws Exception {
		log.trace("entering()");
		FileTO importZipfile = getZipfileFromCopyItem();
		CommunityTO community = new CommunityTO();
		community.setUid(getOriginalCommunityIdFromCopyItem());

		if (importZipfile == null) {
			// No zipfile: load the library size of the original community
			LoadCommunitiesCommand command = new LoadCommunitiesCommand();
			String name = community.getName();
			community.setName(null); // never search by name here, to be on safe side.
			command.setCommunity(community);
			command.setMode(LoadCommunitiesCommand.MODE_GET_DETAILS); // making sure that we see detailed library info
			LoadCommunitiesCommandReturnValue ret = (LoadCommunitiesCommandReturnValue) commandService.execute(command);
			if (!ret.getErrorMessage().isEmpty()) {
				community.setName(name); // only reset name in case of error
				throw new Exception("Could not load details of original community " + community + ": "
						+ ret.getErrorMessage());
			}
			community = (CommunityTO) ret.getFeatures().get(0);
			// A community without a library counts as 0 bytes. Otherwise the size is parsed in
			// base 10.
			long size = community.getLibrary() == null ? 0 : Long.parseLong(community.getLibrary().getSize(), 10);
			log.trace("leaving onprem community size " + size);
			return size;
		} else {
			// Zipfile copy item: get the size from the zipfile contents
			long size = contentDirectoryService.getTotalFolderSize(importZipfile, community.getUid());
			log.trace("leaving " + size);
			return size;
		}		
	}

	/**
	 * The first widget of the request's community names the source community, so that list must
	 * not be empty.
	 */
	private String getOriginalCommunityIdFromCopyItem() {
		List<CommunityWidgetTO> widgets = command.getCommunity().getWidgets();
		CommunityWidgetTO widget = widgets.get(0);
		return widget.getCommunityUuidWithoutZipfile();		
	}

	/**
	 * The base class initializes first. After that, a null cloud view id selects the on-prem
	 * widget name list and any other value selects the cloud list.
	 */
	@Override
	protected void initializeRestAndModelservice() throws Exception {
		super.initializeRestAndModelservice();
		if (command.getCloudViewId() == null) {
			targetCommunityWidgetDefList = CommunityWidgetTO.CONNECTIONS_WIDGET_NAMES;
		} else {
			targetCommunityWidgetDefList = CloudConstants.CONNECTIONS_WIDGET_NAMES;
		}
	}

	/**
	 * Returns true and sets the error message when either the matching copy process (cloud or
	 * on-prem) or the wiki page copy process is running or stopping. The other kind of community
	 * copy process is not checked, so a running cloud copy does not block an on-prem one.
	 */
	private boolean checkProcessCurrentlyRunning(boolean cloud, CommunitiesManageCommandReturnValue ret) {
		// check if another process with the given process id is running
		BackgroundProcessTO status = backgroundProcessService.getCurrentStatus(cloud ? BackgroundProcessTypes.PROCESS_COPY_TO_CLOUD : BackgroundProcessTypes.PROCESS_COPY_COMMUNITY);
		if (status.getState() == BackgroundProcessTO.STATE_IS_RUNNING || status.getState() == BackgroundProcessTO.STATE_IS_STOPPING) {
			ret.setErrorMessage("There is currently a community copying processess running. Please wait for it to finish or abort it first.");
			return true;
		}
		// also check the process with id 2
		status = backgroundProcessService.getCurrentStatus(BackgroundProcessTypes.PROCESS_COPY_WIKI_PAGES);			
		if (status.getState() == BackgroundProcessTO.STATE_IS_RUNNING || status.getState() == BackgroundProcessTO.STATE_IS_STOPPING) {
			ret.setErrorMessage("There is currently a community copying processess running. Please wait for it to finish or abort it first.");
			return true;
		}
		return false;
	}
	
	/**
	 * Merges source members, subcommunities and widgets into targetCommunity, then starts content
	 * copying for top-level targets. Merge mode calls it with the request's own community as both
	 * target and source of its lists, and copyCommunity calls it with a freshly created target. It
	 * returns the widgets queued for copying, or null if a copy process is running.
	 */
	private List<CommunityWidgetTO> mergeCommunity(CommunityTO targetCommunity, List<CommunityTO> subcommunities, List<CommunityWidgetTO> communityWidgetsToMerge, List<MemberTO> sourceMembers, CommunitiesManageCommandReturnValue ret, boolean isSubcommunity, String cloudViewId) throws Exception {
		log.trace("entering(" + targetCommunity + "," + subcommunities + ", " + communityWidgetsToMerge + ", " + isSubcommunity + "," + cloudViewId + ")");
		
		if (checkProcessCurrentlyRunning(cloudViewId != null, ret)) {
			return null;
		}
		
		List<CommunityWidgetTO> widgetsToHandle = new ArrayList<>();
		
		// Get detailed (i.e. full) information on target community
		targetCommunity = targetCommunitiesModelService.getDetailsForCommunity(targetCommunity);

		// register each original community with the target community
		if (!communityWidgetsToMerge.isEmpty()) {
			// Each source community is mapped to the target in the shared oldToNew handler.
			// mergeCommunityWidgets adds widget mappings to the same handler, and recursive
			// subcommunity copies receive it too.
			for (CommunityWidgetTO w : communityWidgetsToMerge) {
				CommunityTO original = new CommunityTO();
				original.setUid(w.getCommunityUuidWithoutZipfile());
				oldToNew.registerOldToNew(original, targetCommunity);
			}
		}
		
		// Only a target that is not a subcommunity gets members added.
		if (!targetCommunity.isSubcommunity()) {
			// Adding community members to target community
			List<MemberTO> members = new ArrayList<>();
			ProgressState.addProgressMessage(userName, "Adding members...");

			// Requires at least one widget to merge. A zip path on the first widget means the
			// member list comes from the zip's community.xml and replaces sourceMembers.
			String zipfilePath = communityWidgetsToMerge.get(0).getCommunityZipfilePath();
			if (zipfilePath != null && !zipfilePath.isEmpty()) {
				// load the source members from the community.xml in the zipfile
				ProgressState.addProgressMessage(userName, "Loading members...");
				FileTO zipFile = new FileTO();
				zipFile.setFileSystemUrl(zipfilePath);

				Document doc = XMLParsingClass.parseXMLFeed(contentDirectoryService
						.getIndividualFileFromZip(zipFile, "community.xml"));

				HashMap<String, MemberTO> membersMap = new HashMap<>();
				ImportServiceImpl.parseMembers(doc, true, membersMap, new HashMap<>(), this.ldapService,
						profilesModelService);
				
				sourceMembers = new ArrayList<>(membersMap.values());
				ProgressState.addProgressMessage(userName, "Done loading members.");
			}
			
			log.trace("Adjust members: Target - " + targetCommunity.getMembers() + ", original: " + sourceMembers);
			// Looking for members that are missing in the target community
			for (MemberTO m : sourceMembers) {
				if (m.isDeleted()) {
					continue;
				}
				// members marked as "folder" are not added
				if ("folder".equals(m.getStatus())) {
					log.trace("Do not add folder " + m + " to community.");
					continue;
				}
				
				// search if member is already in target community
				boolean found = false;
				// An owner in the target counts as present whatever the source role. A member in
				// the target counts only if the source is also a member. Example: a source owner
				// who is a plain member in the target is not found, so they are added with role
				// owner.
				for (MemberTO original : targetCommunity.getMembers()) {
					if (original.getUid() != null) {
						if (original.getUid().equals(m.getUid())) {
							// an owner is found in any case, a member only if the source member is a member too
							if ("owner".equals(original.getRole())) {
								found = true;
							}
							if ("member".equals(original.getRole()) && "member".equals(m.getRole())) {
								found = true;
							}
							// A uid match that does not count keeps scanning, in case the same uid
							// appears again with a role that does.
							if (!found) {
								continue;
							}							
							break;
						}
					} else {
						// Without a uid, the same role rules are applied to a match by name.
						log.info("Unexpected case that memberUuid is null: " + original);
						// best effort: comparing user names to find out if the user is already in the target community
						
							if (original.getName() != null && original.getName().equals(m.getName())) {
								if ("owner".equals(original.getRole())) {
									found = true;
								}
								if ("member".equals(original.getRole()) && "member".equals(m.getRole())) {
									found = true;
								}
								if (found) {
									// if user is already found in the target community, then no need to continue searching
									break;
								}
							} 
					}
				}
				// technicalUser members are dropped only here, after no match was found.
				if (!found) {
					// users that could not be matched at export are not added
					if ("technicalUser".equals(m.getStatus())) {
						log.trace("Could not match user " + m + " to a user in the target Connections system.");
						continue;
					}
					members.add(m);
				} else {
					log.trace("Target community " + targetCommunity + " already contains " + m);
				}		
			}
			if (!members.isEmpty()) {
				ProgressState.addProgressMessage(userName, "Adding " + members.size() + " members.");
				log.trace("Add members " + members + " to target community");
				// This local command shadows the field again, so the log description and user come
				// from this.command.
				@SuppressWarnings("unchecked")
				AssignMemberRoleCommand<CommunityTO> command = new AssignMemberRoleCommand<CommunityTO>();
				command.setMode(AssignMemberRoleCommand.MODE_ADD_MEMBERS);
				command.getFeatures().add(targetCommunity);
				command.setMembers(members);
				command.setApplicationLogDescription(this.command.getLogDescription());
				command.setApplicationLogUser(this.command.getLogUser());
				command.setComment("Transfer members for community copying / merging purposes");
				command.setCloudViewId(cloudViewId);
				AssignMemberRoleCommandReturnValue membersRet = (AssignMemberRoleCommandReturnValue) commandService.execute(command);
				// A member transfer error is appended, but the merge goes on with subcommunities
				// and widgets.
				if (!membersRet.getError().isEmpty()) {
					ret.setErrorMessage(ret.getErrorMessage() + "<br>Could not transfer members to community "
							+ targetCommunity + ": " + membersRet.getError());
				}
			}		
			ProgressState.addProgressMessage(userName, "Done adding members.");
		}
		
		// Recursive subcommunity copies run with isSubcommunity true and start no process of their
		// own. Their widgets go into widgetsToHandle before this community's widgets, so one
		// background process covers the whole tree.
		if (command.isCopySubcommunities()) {
			// Adding missing subcommunities
			ProgressState.addProgressMessage(userName, "Merging subcommunities...");
			mergeSubcommunities(targetCommunity, subcommunities, ret, cloudViewId, oldToNew, widgetsToHandle);
			ProgressState.addProgressMessage(userName, "Done merging subcommunities.");
		} else {
			log.info("Do not copy subcommunities.");
		}

		// activate empty widgets in target community for all missing community widgets
		ProgressState.addProgressMessage(userName, "Initializing widgets...");
		mergeCommunityWidgets(targetCommunity, communityWidgetsToMerge, ret, oldToNew, widgetsToHandle);
		ProgressState.addProgressMessage(userName, "Done adding empty widgets.");
		
		// re-add the REST user to the target community
		fixBoschBlogsPics(targetCommunity);
		
		if (!isSubcommunity) {
			// start the process for the parent element only, not the subcommunities
			startBackgroundProcess(widgetsToHandle, cloudViewId, ret);
		}
		
		log.trace("leaving");
		// The list is returned even if starting the background process failed.
		return widgetsToHandle;
	}

	/**
	 * Removes the REST user from the target community and adds it back as owner, reusing one
	 * command object with its mode switched. If the removal reports an error, the add is not
	 * attempted. All failures are only logged, so the copy continues.
	 */
	private void fixBoschBlogsPics(CommunityTO targetCommunity) {

		try {
			// remove and then re-add the REST user as owner of the community
			log.trace("entering(" + targetCommunity.getCommunityID() + ")");
			MemberTO restUser = targetRestService.getRESTUser();
			log.trace("REST user: " + restUser);
			List<MemberTO> members = new ArrayList<MemberTO>(1);
			// The owner role is set before the delete call because the same member list serves
			// both calls.
			restUser.setRole("owner");
			members.add(restUser);
			List<CommunityTO> features = new ArrayList<CommunityTO>(1);
			features.add(targetCommunity);

			AssignMemberRoleCommand<CommunityTO> command = new AssignMemberRoleCommand<CommunityTO>();
			command.setMode(AssignMemberRoleCommand.MODE_DELETE_MEMBERS);
			command.setMembers(members);
			command.setFeatures(features);
			command.setApplicationLogDescription("Copy/Merge community");
			command.setApplicationLogUser(userName);
			command.setComment("Try remove and then add REST RunAs user to community");

			AssignMemberRoleCommandReturnValue result = (AssignMemberRoleCommandReturnValue) commandService
					.execute(command);
			if (!result.getError().isEmpty()) {
				throw new Exception("Cannot remove REST Runas user: " + result.getError());
			} else {
				log.trace("removed REST user");
			}
			command.setMode(AssignMemberRoleCommand.MODE_ADD_MEMBERS);
			result = (AssignMemberRoleCommandReturnValue) commandService.execute(command);
			if (!result.getError().isEmpty()) {
				throw new Exception("Cannot add REST Runas user: " + result.getError());
			} else {
				log.trace("added REST user");
			}
		} catch (Exception e) {
			log.error("Could not fix Acme blogs pics: " + e.getMessage(), e);
		}
	}

	/**
	 * Matches source widgets to target widget instances by type, using an array slot per type. For
	 * a known type, an existing slot is reused and recorded with another source. Otherwise a new
	 * widget is created over REST and stored in the slot, so later source widgets of that type
	 * merge into it. A target widget is queued once per source widget mapped to it, so it can
	 * appear more than once in widgetsToHandle.
	 */
	private void mergeCommunityWidgets(CommunityTO targetCommunity, List<CommunityWidgetTO> communityWidgetsToMerge,
			CommunitiesManageCommandReturnValue ret, CopyProcessOldToNewHandler oldToNew, List<CommunityWidgetTO> widgetsToHandle) {
		// Widgets
		log.trace("Target community " + targetCommunity + " already has widgets: " + targetCommunity.getWidgets());
		// array is initialized with null values
		CommunityWidgetTO[] existingTargetCommunityWidgets = new CommunityWidgetTO[targetCommunityWidgetDefList.size()];
		// Existing target widgets fill the slots, and a type outside the index range is only
		// logged.
		for (CommunityWidgetTO widget : targetCommunity.getWidgets()) {
			log.trace("widget " + widget + ", type " + widget.getType());
			if (widget.getType() > -1 && widget.getType() < CommunityWidgetTO.CONNECTIONS_WIDGET_NAMES.size()) {
				log.trace("Target community already has widget " + widget);
				existingTargetCommunityWidgets[widget.getType()] = widget;
			} else {
				log.trace("Unknown widget type " + widget.getType() + " of widget " + widget);
			}
		}
		log.trace("Existing widgets in target community: " + existingTargetCommunityWidgets[16]); 

		HashSet<String> originalCommunityUuids = new HashSet<String>();
		
		for (CommunityWidgetTO w : communityWidgetsToMerge) {
			log.trace("Check widget " + w);
			if (w.getType() > -1 && w.getType() < CommunityWidgetTO.CONNECTIONS_WIDGET_NAMES.size()) {
				log.trace("Known widget type");
				CommunityWidgetTO targetCommunityWidget = existingTargetCommunityWidgets[w.getType()];
				if (w.getType() == 19) {
					// widgets of this type are always copied into a new instance
					targetCommunityWidget = null;
				}
				// Reusing the instance means its content receives this source's items as well as
				// those of earlier sources.
				if (targetCommunityWidget != null) {
					log.trace("This widget is already activated in the target community " + targetCommunity);
					oldToNew.registerOldToNew(w, targetCommunityWidget);
					// remember the source community of this widget
					targetCommunityWidget.addSourceCommunityInfo(w.getCommunityUuidWithoutZipfile(), w.getCommunityZipfilePath(),
							w.getUid());
					
				} else {
					log.trace("Widget " + w + " has not been activated yet in the target community " + targetCommunity);
					// this is a widget that is not activated yet in the
					// target community
					try {
						// The id returned for the new instance becomes the uid of the local widget
						// object built below.
						String newInstanceId = targetRestService.addCommunityWidget(w, null, targetCommunity);
						
						targetCommunityWidget = new CommunityWidgetTO();
						targetCommunityWidget.setUid(newInstanceId);
						targetCommunityWidget.setDefId(w.getDefId());
						targetCommunityWidget.setType(w.getType());
						targetCommunityWidget.setCommunityUuidWithoutZipfile(targetCommunity.getUid());
						existingTargetCommunityWidgets[w.getType()] = targetCommunityWidget;
						
						targetCommunityWidget.addSourceCommunityInfo(w.getCommunityUuidWithoutZipfile(), w.getCommunityZipfilePath(), w.getUid());
	
						if (w.getType() == 21) {
							// the highlightspage needs an extra activation call
							targetRestService.activateCommunitiesHighlightspage(targetCommunity);
						}
					} catch (Exception e) {
						// If the add call fails, targetCommunityWidget stays null and the widget
						// is not queued. If only the later activation call fails, the new widget
						// keeps its source info and is still queued. Either problem goes into the
						// info text, not the error message.
						log.error(e.getMessage(), e);
						ret.setInfo(ret.getInfo() + "<br>Could not add widget '" + w + "' to community "
								+ targetCommunity + ". Skipping the widget.");
					}
				}
				
				// Only instances with at least one recorded source are queued.
				if (targetCommunityWidget != null && !targetCommunityWidget.getSourceCommunityUuids().isEmpty()) {
					// only adds the widget for content copy if widget
					// instance has at least one source community
					widgetsToHandle.add(targetCommunityWidget);
					
					for (String [] source : targetCommunityWidget.getSourceCommunityUuidsParsed()) {
						originalCommunityUuids.add(source[0]);
					}
				}				
			} else {
				// a widget type unknown to us
				// adding it to the target in any case, not
				// checking if empty widget is already in the
				// community
				try {
					// Unknown types are added blindly and never queued, so their content is not
					// copied.
					targetRestService.addCommunityWidget(w, null, targetCommunity);
				} catch (Exception e) {
					log.error(e.getMessage(), e);
					ret.setInfo(ret.getInfo() + "<br>Could not add widget " + w + " to community " + targetCommunity
							+ ". The content will not be imported.");
				}
			}
		}		
	}

	/**
	 * Copies each requested subcommunity that is not already a subcommunity of the target, matched
	 * by uid. Each copy goes through copyCommunity with its own return value, and its queued
	 * widgets are collected into the parent's list. On-prem, the new community is then moved under
	 * the target. Any failed copy appends its message to the parent's error message.
	 */
	private void mergeSubcommunities(CommunityTO community, List<CommunityTO> subcommunities, CommunitiesManageCommandReturnValue ret, String cloudViewId, CopyProcessOldToNewHandler oldToNew, List<CommunityWidgetTO> widgetsToHandle) throws Exception {
		HashSet<String> originalSubcommunityUuids = new HashSet<String>();
		for (CommunityTO subcomm : community.getSubcommunities()) {
			originalSubcommunityUuids.add(subcomm.getUid());
		}
				
		log.info("There are " + subcommunities.size() + " subcommunities to add.");
		for (CommunityTO subcomm : subcommunities) {
			if (originalSubcommunityUuids.contains(subcomm.getUid())) {
				// the subcommunity already exists in the target community
				continue;
			}
					
			CommunitiesManageCommandReturnValue subcommRet = new CommunitiesManageCommandReturnValue();
			// Checked before the type is overwritten below, so the source type decides the prefix.
			// Example: a public "Team" becomes "Copy of Team".
			if (!subcomm.getType().equals("private")) {
				// prepend subcommunity name with "Copy of" except for private communities
				subcomm.setName("Copy of " + subcomm.getName());
			}
			// subcommunities take parent, external flag and type of the target community
			subcomm.setParentUUID(community.getCommunityID());
			subcomm.setExternal(community.isExternal());
			subcomm.setType(community.getType());
			List<CommunityWidgetTO> subcommWidgets = copyCommunity(subcomm, subcommRet, true, cloudViewId, oldToNew);
			if (subcommWidgets != null) {
				widgetsToHandle.addAll(subcommWidgets);
			}
			// An error from any later merge step, such as member transfer, also lands here, and
			// then the created community is not moved.
			if (subcommRet.getErrorMessage().isEmpty()) {
				if (cloudViewId == null) {
					// on-prem: move the new community underneath the target community
					CommunityTO postedSubcommunity = (CommunityTO) subcommRet.getCommunities().get(0);
					communitiesAdminServiceMBeanService.moveCommunityToSubcommunity(community.getUid(), postedSubcommunity.getUid());
					log.info("Successfully made community " + postedSubcommunity + " subcommuntiy of " + community);
				}
			} else {
				ret.setErrorMessage(ret.getErrorMessage() + "<br>Could not copy subcommunity " + subcomm + ": " + subcommRet.getErrorMessage());
			}
		}
	}
	
	/**
	 * Builds the process details map from the request's process definition and starts the matching
	 * copy process. Values must be Strings because of the casts. For "doNotPostItems", the value
	 * is split on single spaces, so "a b c" gives [a, b, c]. Every other key is stored through the
	 * helper. Widget info and old-to-new details are then added before the start call.
	 */
	private void startBackgroundProcess(List<CommunityWidgetTO> widgetsToHandle, String cloudViewId, CommunitiesManageCommandReturnValue ret) {
		log.trace("entering(" + widgetsToHandle + ")");

		HashMap<String, List<String>> processDetails = new HashMap<String, List<String>>();
		for (String key : command.getBackgroundProcessDefinition().keySet()) {
			if ("doNotPostItems".equals(key)) {
				// unlike all other keys, there can be several entries under
				// this key.
				String[] split = ((String) command.getBackgroundProcessDefinition().get(key)).split(" ");
				processDetails.put(key, Arrays.asList(split));
				log.trace("Do not post " + processDetails.get(key));
			} else {
				BackgroundProcessDataSaveHelper.addSingleItemToDetailsMap(processDetails, key, (String) command
						.getBackgroundProcessDefinition().get(key));
			}
		}
		BackgroundProcessDataSaveHelper.copyCommunitySaveWidgetInfo(widgetsToHandle, processDetails);
		super.addOldToNewDetails(processDetails);
		try {
			backgroundProcessService.startProcess(
					cloudViewId != null ? BackgroundProcessTypes.PROCESS_COPY_TO_CLOUD
							: BackgroundProcessTypes.PROCESS_COPY_COMMUNITY, processDetails);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			// A failed start is appended to the error message. The created communities and widgets
			// remain.
			ret.setErrorMessage(ret.getErrorMessage() + "<br>Could not start copying the widget content: " + e.getMessage());
		}
		log.trace("leaving");
	}

	/**
	 * Adds each widget independently, and a failure does not stop the loop. Unlike removeWidgets,
	 * no change log entry is written here.
	 */
	private void addWidgets(List<CommunityWidgetTO> widgets, CommunityTO community,
			CommunitiesManageCommandReturnValue ret) throws Exception {
		log.trace("entering(" + widgets + "," + community + ")");
		for (CommunityWidgetTO w : widgets) {
			try {
				targetRestService.addCommunityWidget(w, null, community);
			} catch (Exception e) {
				log.error(e.getMessage(), e);
				if (e.getMessage().contains("CLFWZ0019E")) {
					// error CLFWZ0019E is ignored
				} else {
					ret.setErrorMessage(ret.getErrorMessage() + "<br>" + e.getMessage());
				}
			}
		}
		log.trace("leaving");
	}

	/**
	 * Always uses an on-prem REST service, whatever the cloud view id. Each successful removal is
	 * logged, and each failure adds a "<br>" line.
	 */
	private void removeWidgets(List<CommunityWidgetTO> widgets, CommunityTO community,
			CommunitiesManageCommandReturnValue ret) throws Exception {
		log.trace("entering(" + widgets + "," + community + ")");

		CommunitiesRestService rest = rsf.createCommunitiesRestService(communitiesModelService);
		for (CommunityWidgetTO widget : widgets) {
			try {
				String error = rest.deleteCommunityWidget(widget, community);
				if (error.isEmpty()) {
					applicationLoggingService.logChanges(command.getLogDescription(), command.getLogUser(), new Date(),
							command.getLogComment(), "Removed widget " + widget + " from community " + community);
				} else {
					ret.setErrorMessage(ret.getErrorMessage() + "<br>" + error);
				}
			} catch (Exception e) {
				log.error(e.getMessage(), e);
				ret.setErrorMessage(ret.getErrorMessage() + "<br>" + e.getMessage());
			}
		}

		log.trace("leaving");
	}

	@Override
	protected ContentDirectoryService getContentDirectoryService() {
		return contentDirectoryService;
	}

	/**
	 * Builds a FileTO for the zip path on the request's first widget, or returns null when that
	 * path is null or empty. getByteSizeOfFilesInCopyItemCommunity treats null as copying from a
	 * live community.
	 */
	@Override
	protected FileTO getZipfileFromCopyItem() {
		List<CommunityWidgetTO> widgets = command.getCommunity().getWidgets();
		CommunityWidgetTO widget = widgets.get(0);
		String fileSystemUrl = widget.getCommunityZipfilePath();
		FileTO importZipFile = (fileSystemUrl == null || fileSystemUrl.isEmpty() ? null : new FileTO() );
		if (importZipFile != null) {
			importZipFile.setFileSystemUrl(fileSystemUrl);
			importZipFile.setLibraryType((short) 5);
		}
		return importZipFile;
	}

	@Override
	protected SystemControlService getApplicationModelService() {
		return applicationModelService;
	}


	/**
	 * Chooses the cloud or on-prem model service. getRestserviceFromFactory and the base class use
	 * it.
	 */
	@Override
	protected CommunitiesModelService getCommunitiesModelService(boolean cloud) {
		if (cloud) {
			return cloudcommunitiesModelService;
		} else {
			return communitiesModelService;
		}
	}

	@Override
	protected RestServiceFactory getRestServiceFactory(boolean cloud) {
		if (cloud) {
			return cloudRestServiceFactory;
		} else {
			return rsf;
			
		}
	}

	/**
	 * The parameter shadows the rsf field. The model service is chosen by whether the given
	 * factory implements CloudService.
	 */
	@Override
	protected CommunitiesRestService getRestserviceFromFactory(RestServiceFactory rsf) throws Exception {
		return rsf.createCommunitiesRestService(this.getCommunitiesModelService(rsf instanceof CloudService));
	}
	
	/**
	 * userName is stored before dispatch because the copy and merge helpers read it. An unknown
	 * mode throws. ProgressState.finish runs only when the chosen handler returns normally.
	 */
	@Override
	public void executeCommand(CommunitiesManageCommand command, CommunitiesManageCommandReturnValue ret)
			throws Exception {
			
		ProgressState.setProgressMessage(command.getLogUser(), "Starting...");
		userName = command.getLogUser();
	
		switch (command.getMode()) {

		case CommunitiesManageCommand.MODE_WIDGETS_REMOVE:
			removeWidgets(command.getWidgets(), command.getCommunity(), ret);
			break;
		case CommunitiesManageCommand.MODE_WIDGETS_ADD:
			addWidgets(command.getWidgets(), command.getCommunity(), ret);
			break;
			
		case CommunitiesManageCommand.MODE_COPY_COMMUNITY:
			// The returned widget list is not used here. The background process has already been
			// started inside mergeCommunity.
			copyCommunity(command.getCommunity(), ret, false, command.getCloudViewId(), oldToNew);
			break;
			
		case CommunitiesManageCommand.MODE_MERGE_COMMUNITY:
			CommunityTO target = command.getCommunity();
			// The request's community is the target and also supplies the subcommunities, widgets
			// and members to merge.
			mergeCommunity(target, target.getSubcommunities(), target.getWidgets(), target.getMembers(), ret, false, command.getCloudViewId());
			break;			
			
		case CommunitiesManageCommand.MODE_CHECK_BACKGROUND_PROCESS:
			loadBackgroundProcessStatus(command.getCloudViewId() != null, ret);
			break;

		case CommunitiesManageCommand.MODE_GET_BACKGROUND_PROCESS_DATA:
			loadBackgroundProcessData(command.getCloudViewId() != null, ret);
			break;
			
		case CommunitiesManageCommand.MODE_BACKGROUND_PROCESS_STOP:
			stopResumeProcess(true, command.getCloudViewId() != null, ret);
			break;
			
		case CommunitiesManageCommand.MODE_BACKGROUND_PROCESS_RESUME:
			stopResumeProcess(false, command.getCloudViewId() != null, ret);
			break;
			
		case CommunitiesManageCommand.MODE_LIST_RESTRICTED_COMMUNITIES:
			List<CommunityTO> communities = command.getCommunity().getSubcommunities();
			// the communities to change are sent as subcommunities of a dummy community
			boolean listRestricted = command.getCommunity().isListWhenPrivate();
			setListRestricted(communities, listRestricted, ret);		
			break;
		case CommunitiesManageCommand.MODE_UPDATE_DESCRIPTION:
			updateCommunityDescription(command.getCommunity(), ret);
			break;
		case CommunitiesManageCommand.MODE_CHANGE_VISIBILITY:
			changeCommunityVisibility(command.getCommunity(), command.getOriginallyPostedByText(), ret);
			break;
		default:
			throw new Exception("CommunitiesManageCommand: no implementation for mode " + command.getMode());
		}
		
		ProgressState.finish(command.getLogUser());
	}

	/**
	 * Reloads the community, sets the new type, and clears the external flag when the new type is
	 * private. It then updates through the on-prem REST service. The returned string replaces the
	 * error message, and only an empty one is logged, with the logged-in user as actor.
	 */
	private void changeCommunityVisibility(CommunityTO community, String newVisibility,	CommunitiesManageCommandReturnValue ret) throws Exception {
		log.trace("entering(" + community + "," + newVisibility + ")");
		community = communitiesModelService.getCommunity("communityUuid", community.getUid());
		community.setType(newVisibility);
		// a private community is never external
		if (community.isExternal() && "private".equals(newVisibility)) {
			community.setExternal(false);
		}
		CommunitiesRestService rest = rsf.createCommunitiesRestService(communitiesModelService);
		String error  = rest.updateCommunity(community);
		ret.setErrorMessage(error);
		if (error.isEmpty()) {			
			this.applicationLoggingService.logChanges(this.command.getLogDescription(), this.command.getLoggedInUser(), new Date(), this.command.getLogComment(), "Changed visibility of community " + community + " to " + newVisibility);
		}
		log.trace("leaving");
	}
	
	/**
	 * The same entry name that mergeCommunity reads from the zip to load members.
	 */
	@Override
	protected String getImportXmlFileName() {
		return "community.xml";
	}

}
