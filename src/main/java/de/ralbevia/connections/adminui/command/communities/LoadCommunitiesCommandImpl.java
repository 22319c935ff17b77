/*
 * Answers a community load request by picking the cloud or on-premises communities service and
 * then filling one return value according to the command's mode. The modes are community details
 * (plus Files policies, first library and folders when on-premises), homepage status updates, a
 * member list, or a filtered, paged community list with optional most-recent update dates. The
 * service must be chosen before any helper runs, because the helpers read the
 * communitiesModelService field that execute sets. Any exception from a mode is logged and added
 * to the result's error message instead of being thrown, so callers must check that message.
 */
package de.ralbevia.connections.adminui.command.communities;

import de.ralbevia.base.gwt.command.shared.Procedure;
import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.connectionsmodel.service.CommunitiesModelService;
import de.ralbevia.connections.adminui.connectionsmodel.service.FilesModelService;
import de.ralbevia.connections.adminui.connectionsmodel.service.HomepageModelService;
import de.ralbevia.connections.adminui.service.CloudService;
import de.ralbevia.connections.adminui.shared.command.communities.LoadCommunitiesCommand;
import de.ralbevia.connections.adminui.shared.command.communities.LoadCommunitiesCommandReturnValue;
import de.ralbevia.connections.adminui.shared.to.CommunityTO;
import de.ralbevia.connections.adminui.shared.to.FilterTO;
import de.ralbevia.connections.adminui.shared.to.LibraryTO;
import de.ralbevia.connections.adminui.shared.to.MemberTO;
import de.ralbevia.connections.adminui.shared.to.communities.CommunityStatusUpdateTO;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class LoadCommunitiesCommandImpl implements Procedure<LoadCommunitiesCommand, LoadCommunitiesCommandReturnValue>
{
	@Autowired
	@Qualifier("communitiesModelService")
	protected CommunitiesModelService onPremCommunitiesModelService;

	@Autowired
	protected FilesModelService filesModelService;

	@Autowired
	protected HomepageModelService homepageModelService;

	@Autowired
	@Qualifier("cloudCommunitiesModelService")
	protected CommunitiesModelService cloudCommunitiesModelServiceImpl;

	// chosen per request in execute, not autowired
	private CommunitiesModelService communitiesModelService;

	protected Log log = LogFactory.getLog(getClass());

	public LoadCommunitiesCommandImpl()
	{}

	@Override
	public LoadCommunitiesCommandReturnValue execute(LoadCommunitiesCommand command) throws SharedException
	{
		log.trace("entering execute");
		LoadCommunitiesCommandReturnValue result = new LoadCommunitiesCommandReturnValue();

		try
		{
			// A view id that is neither null nor empty marks a cloud request; a null or "" view id
			// selects the on-premises service.
			boolean cloud = command.getViewId() != null && !command.getViewId().isEmpty();

			if (cloud)
			{
				// The cloud service gets its view id before any query runs. The cast requires that
				// bean to implement CloudService; a ClassCastException would be caught below and
				// reported as an error message.
				communitiesModelService = cloudCommunitiesModelServiceImpl;
				((CloudService) cloudCommunitiesModelServiceImpl).setCloudViewId(command.getViewId());
			}
			else
				communitiesModelService = onPremCommunitiesModelService;

			switch (command.getMode())
			{
			case LoadCommunitiesCommand.MODE_GET_DETAILS:
				// The single community is appended to the command's own list, so one loop in
				// loadCommunityDetails handles both inputs.
				List<CommunityTO> communities = command.getCommunities();
				if (command.getCommunity() != null)
					communities.add(command.getCommunity());

				loadCommunityDetails(communities, result, cloud);
				break;
			case LoadCommunitiesCommand.MODE_GET_STATUSUPDATES:
				getStatusUpdates(command.getCommunity(), result);
				break;
			case LoadCommunitiesCommand.MODE_LOAD_MEMBERS_ONLY:
				loadCommunityMembers(command.getCommunity().getUid(), result);
				break;
			case LoadCommunitiesCommand.MODE_SUBMIT_FILTER_WITH_RECENT_UPDATE_DATE:
				submitFilter(command, result);
				// Update dates are fetched only after paging, so only the communities on the
				// current page are queried.
				loadRecentUpdates(result.getFeatures(), result);
				break;
			case LoadCommunitiesCommand.MODE_SUBMIT_FILTER:
				submitFilter(command, result);
				break;
			default:
				// An unknown mode is reported through the error message, and execute still returns
				// normally.
				result.setErrorMessage("Mode " + command.getMode() + " is unknown.");
			}
		}
		catch (Exception e)
		{
			log.error(e.getMessage(), e);
			// The exception text is appended after any earlier message, separated by <br>. The
			// early return skips the closing trace.
			result.setErrorMessage(result.getErrorMessage() + "<br>" + e.getMessage());
			return result;
		}

		log.trace("leaving execute: " + result.getFeatures().size());
		return result;
	}

	/**
	 * Each lookup failure is logged and skipped, which leaves that community's date unset without
	 * stopping the rest of the page.
	 */
	private void loadRecentUpdates(List<CommunityTO> communities, LoadCommunitiesCommandReturnValue result)
	{
		log.trace("entering(" + communities.size() + ")");
		for (CommunityTO community : communities)
		{
			try
			{
				community.setMostRecentUpdateDate(homepageModelService.getMostRecentUpdateDateForCommunity(community.getUid()));
			}
			catch (Exception e)
			{
				log.error("Could not load most recent update date for community " + community, e);
			}
		}
		log.trace("leaving");
	}

	/**
	 * The page query and the count query use the same filters and exclusions, so totalRows counts
	 * every match and not just the page. The sortAscending flag becomes "asc" or "desc".
	 */
	private void submitFilter(LoadCommunitiesCommand command,
			LoadCommunitiesCommandReturnValue result) throws Exception
	{
		result.setFeatures(communitiesModelService.getCommunities(command.getFilters(),
				command.getExcludeIDs(), command.getStart(), command.getPageSize(),
				command.isSortAscending() ? "asc" : "desc", command.getSortOrder()));

		result.setTotalRows(communitiesModelService.getCommunitiesCount(command.getFilters(),
				command.getExcludeIDs()));

		log.trace("# features: " + result.getFeatures().size());
	}

	private void getStatusUpdates(CommunityTO community, LoadCommunitiesCommandReturnValue result)
	{
		log.trace("entering(" + community + ")");

		List<CommunityStatusUpdateTO> updates = homepageModelService.getCommunityStatusUpdates(community.getName(),
				community.getUid());

		// A null answer becomes an empty list, so the result always carries a list of updates.
		if (updates == null)
			updates = new ArrayList<CommunityStatusUpdateTO>();

		result.setUpdates(updates);

		log.trace("leaving " + updates.size());

	}

	/**
	 * Policies are loaded once for the whole request, and only on-premises. Each community is
	 * replaced by the detailed object from the service, and only that object goes into features
	 * and receives a library and folders.
	 */
	private void loadCommunityDetails(List<CommunityTO> communities, LoadCommunitiesCommandReturnValue result,
			boolean cloud) throws Exception
	{
		log.trace("entering(" + communities + ")");

		if (!cloud)
			result.setPolicies(filesModelService.getPolicies(null, null));

		for (CommunityTO communityTO : communities)
		{
			communityTO = communitiesModelService.getDetailsForCommunity(communityTO);
			result.getFeatures().add(communityTO);

			if (!cloud)
			{
				// now load the community's library
				FilterTO communityFilter = new FilterTO();
				// The library lookup filters by communityID, whereas the folder lookup further
				// down filters by the community's uid.
				communityFilter.put("community", communityTO.getCommunityID());

				List<FilterTO> filters = new ArrayList<FilterTO>();
				filters.add(communityFilter);
				List<LibraryTO> libs = filesModelService.getLibraries(filters, null, 0, 0, "ASC", "name", false);

				// use the first library found
				if (!libs.isEmpty())
					communityTO.setLibrary(libs.get(0));
				else
					log.error(" ~*~*~> No library found for Community " + communityTO.getName());

				// load subfolders
				List<FilterTO> folderFilters = new ArrayList<FilterTO>();
				FilterTO filter = new FilterTO();

				MemberTO community = new MemberTO();
				community.setName(communityTO.getName());
				community.setUid(communityTO.getUid());
				community.setCommunity(true);

				filter.put("community", communityTO.getUid());
				folderFilters.add(filter);
				communityTO.setFolders(filesModelService.getFolders(folderFilters, 0, 0, true, "name"));
			}
		}

	}

	/**
	 * The community is first looked up by "communityUuid". If it is missing, the result gets an
	 * error and no members. Exceptions are caught here, so execute sees a normal return from this
	 * mode.
	 */
	private void loadCommunityMembers(String communityUid, LoadCommunitiesCommandReturnValue result)
	{
		log.trace("entering (" + communityUid + ")");
		try
		{
			CommunityTO community = communitiesModelService.getCommunity("communityUuid", communityUid);
			if (community == null)
			{
				log.info("Could not find a community with uuid " + communityUid + ".");
				result.setErrorMessage("Could not find a community with uuid " + communityUid + ".");
				return;
			}
			List<MemberTO> ret = communitiesModelService.getMembersForCommunity(communityUid,  null);
			result.setMembers(ret);
		}
		catch (Exception e)
		{
			log.error(e.getMessage());
			result.setErrorMessage("Could not load community members. Reason: " + e.getMessage());
		}

		log.trace("leaving " + result.getMembers().size());
	}
}
