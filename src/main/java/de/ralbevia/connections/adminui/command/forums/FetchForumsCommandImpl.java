/*
 * Answers a forum fetch command by dispatching on its mode string. "loadChildren" pages in the
 * children of each forum given, "loadAllDetails" reloads each forum, topic or reply in full, and
 * "submit" counts the matching forums and then fetches one sorted page. All three paths go through
 * the forum model service and fill a single result object in place. Failures are logged and
 * written into the result's error message rather than thrown, so a caller can get partial data
 * together with a message. Separate helpers resolve members by role through the forum MBean
 * services and set member and owner access on forums.
 */
package de.ralbevia.connections.adminui.command.forums;

import com.ibm.lconn.forum.exception.ForumException;

import de.ralbevia.base.gwt.command.shared.Procedure;
import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.connectionsmodel.service.ForumModelService;
import de.ralbevia.connections.adminui.connectionsmodel.service.ProfilesModelService;
import de.ralbevia.connections.adminui.service.ApplicationLoggingService;
import de.ralbevia.connections.adminui.service.ApplicationModelService;
import de.ralbevia.connections.adminui.service.ConfigurationService;
import de.ralbevia.connections.adminui.service.forum.ForumMemberServiceMBeanService;
import de.ralbevia.connections.adminui.service.forum.ForumsAccessControlServiceMBeanService;
import de.ralbevia.connections.adminui.service.rest.RestServiceFactory;
import de.ralbevia.connections.adminui.shared.command.forums.FetchForumsCommand;
import de.ralbevia.connections.adminui.shared.command.forums.FetchForumsCommandReturnValue;
import de.ralbevia.connections.adminui.shared.to.MemberTO;
import de.ralbevia.connections.adminui.shared.to.forums.ForumGeneralTO;
import de.ralbevia.connections.adminui.shared.to.forums.ForumReplyTO;
import de.ralbevia.connections.adminui.shared.to.forums.ForumTO;
import de.ralbevia.connections.adminui.shared.to.forums.ForumTopicTO;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * With prototype scope, Spring creates a new instance for each lookup of this bean.
 */
@Service
@Scope("prototype")
public class FetchForumsCommandImpl implements Procedure<FetchForumsCommand, FetchForumsCommandReturnValue> {
	
	@Autowired
	@Qualifier("restServiceFactory")
	protected RestServiceFactory fac;
	
	@Autowired
	protected ForumMemberServiceMBeanService forumMemberServiceMBeanService;

	@Autowired
	protected ForumsAccessControlServiceMBeanService forumsAccessControlServiceMBeanService;

	@Autowired
	protected ApplicationLoggingService applicationLoggingService;

	@Autowired
	protected ForumModelService forumModelService;

	/**
	 * The logger is keyed to the runtime class, so a subclass logs under its own name.
	 */
	protected Log log = LogFactory.getLog(this.getClass());

	@Autowired
	@Qualifier("profilesModelService")
	protected ProfilesModelService pmf;

	@Autowired
	protected ApplicationModelService ams;

	@Autowired
	protected ConfigurationService cs;

	@Override
	public FetchForumsCommandReturnValue execute(FetchForumsCommand command) throws SharedException {
		FetchForumsCommandReturnValue result = new FetchForumsCommandReturnValue();

		// This catch covers every mode, including a null mode, whose equals call throws and ends
		// up as an "unexpected error" message.
		try {
			if (command.getMode().equals("loadChildren")) {
				for (ForumTO f : command.getForums()) {
					// A null list means the load failed and its reason is already appended to the
					// result; the forum is then still added, just without children.
					List<ForumTO> children = loadForumChildren(f, command.getStart(), command.getPageSize(), result);
					if (children != null) {
						f.setChildren(new ArrayList<ForumTO>(children));
					}
					result.getFeatures().add(f);
				}
			} else if (command.getMode().equals("loadAllDetails")) {
				loadDetails(command.getForums(), result);
			} else if (command.getMode().equals("submit")) {
				// first fetch the total number of rows
				result.setTotalRows(forumModelService.getForumsCount(command.getFilters(), command.getExcludeIDs()));
				// only if we have found forums, return them
				if (result.getTotalRows() > 0) {
					// This fetch runs only when the count is positive, so an empty match returns a
					// zero total and no page.
					List<ForumTO> forums = findForums(command);
					// findForums returns null only when the fetch threw, so an empty list still
					// counts as success.
					if (forums != null) {
						result.setFeatures(forums);
					} else {
						result.setErrorMessage("Could not fetch the forums. For more information, please check the server logs.");
					}
				} 					
			} else {
				log.trace("Could not find an action to take...");
				result.setErrorMessage("Could not find an action to take...");
			}
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			result.setErrorMessage("An unexpected error occurred: " + e.getMessage());
		}

		return result;
	}
	
	/**
	 * Each forum gets its own try, so an exception on one is appended to the message and the loop
	 * goes on with the next forum.
	 */
	private void loadDetails(List<ForumTO> forums, FetchForumsCommandReturnValue result) {
		log.trace("entering("+forums+")");
		
		// execute the load details for all elements in the list, separately
		for (ForumTO forum : forums) {
			try {
				// search the child	
				ForumTO parent = null;
				ForumTO loadedForum = null;
				Iterator iterator;
				ForumTO child;
				// The lookup depends on the subtype. A general forum is reloaded by its own uid,
				// while a topic or reply is found by reloading its parent forum by uid and picking
				// the entry that matches.
				if (forum instanceof ForumGeneralTO) {
					loadedForum = forumModelService.loadCompleteForum(forum.getUid(), true);
					// The reloaded forum takes the deleted-community and community flags from the
					// incoming object.
					loadedForum.setBelongsToDeletedCommunity(forum.isBelongsToDeletedCommunity());
					loadedForum.setCommunity(forum.isCommunity());
				} else if (forum instanceof ForumTopicTO) {
					parent = forumModelService.loadCompleteForum(((ForumTopicTO)forum).getForum().getUid(), true);
					iterator = parent.getChildren().iterator();
					// This is a linear scan over the parent's children by uid; if nothing matches,
					// loadedForum stays null.
					while(iterator.hasNext()) {
						child = (ForumTO)iterator.next();
						if (child.getUid().equals(forum.getUid())) {
							loadedForum = child;
							break;
						}
					}
				} else if (forum instanceof ForumReplyTO) {
					ForumGeneralTO f = forumModelService.loadCompleteForum(((ForumReplyTO)forum).getForum().getUid(), true);
					loadedForum = f.getReply(forum.getUid());
				}
				
				if (loadedForum != null) {
					// The false flag marks the forum as fully loaded.
					loadedForum.setContainsFurtherInfoToBeLoaded(false);
			
					result.getFeatures().add(loadedForum);
				} else {
					// This replaces any earlier message instead of appending to it, and the return
					// ends the loop, so forums after this one are not loaded.
					result.setErrorMessage("Could not load the hierarchy of " + forum
							+ ". For more information, please check the server logs.");
					return;
				}
			} catch (Exception e) {
				String error = "Could not load all children of Forum " + forum + ". Reason: " + e.getMessage();
				result.setErrorMessage(result.getErrorMessage() + "<br>" + error);
				log.error(error, e);
			}
		}

		log.trace("leaving " + result.getFeatures().size());

	}
	
	/**
	 * Returns the service's page of children starting at startSearchIndex. On any exception it
	 * appends the reason to the result and returns null.
	 */
	private List<ForumTO> loadForumChildren(ForumTO detailsForum, int startSearchIndex, int pageSize, FetchForumsCommandReturnValue result) {
		log.trace("entering(" + detailsForum + ", " + startSearchIndex + ", " + pageSize + ")");

		try {
			List<ForumTO> children = forumModelService.loadChildren(detailsForum, startSearchIndex, pageSize);
			
			log.trace("leaving");
			return children;
			
		} catch (Exception e) {
			log.error(e);
			result.setErrorMessage(result.getErrorMessage() + "<br>Could not load details of " + detailsForum + ". Reason: " + e.getMessage());			// TODO: localize these messages!

			return null;
		}
	}


	/**
	 * Passes filters, excluded ids, paging and sort settings to the service unchanged, and returns
	 * null if the service throws.
	 */
	private List<ForumTO> findForums(FetchForumsCommand command) {
		log.trace("forums search criteria: " + command.getFilters() + ", " + command.getExcludeIDs() + ", "
				+ command.getSortOrder() + ", " + command.isSortAscending());

		List<ForumTO> fetchForums = null;
		try {
			fetchForums = forumModelService.fetchForums(command.getFilters(), command.getExcludeIDs(),
					command.getStart(), command.getPageSize(), command.isSortAscending(), command.getSortOrder());
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
		return fetchForums;
	}
	

	
	/**
	 * Only the "setMembers" action has an effect. It first sets member access and then owner
	 * access on the same forum vector, each time with the members holding that role; any other
	 * action does nothing.
	 */
	private void manageMembers(String action, List<MemberTO> members, Vector<Hashtable> forumListToVector) throws ForumException {
		if (action.equals("setMembers")){
			Vector setMembersAccessResult = forumsAccessControlServiceMBeanService.setMembersAccess(forumListToVector, parseMemberListToVectorForRole(members, "member"));
			Vector setOwnersAccess = forumsAccessControlServiceMBeanService.setOwnersAccess(forumListToVector, parseMemberListToVectorForRole(members, "owner"));
			log.trace("FetchForumsCommandImpl.executeTopicsAction() setMembersAccessResult"+setMembersAccessResult);
			log.trace("FetchForumsCommandImpl.executeTopicsAction() setOwnersAccess: "+setOwnersAccess);
	    }
	}
	
	/**
	 * Roles are compared ignoring case. Each matching member is resolved one at a time by external
	 * id, and an empty member list gives an empty vector.
	 */
	private Vector<Hashtable> parseMemberListToVectorForRole(List<MemberTO> members, String role) throws ForumException{
		Vector<Hashtable> vector = new Vector<Hashtable>();
		for (MemberTO member: members) {
			 if(member.getRole().equalsIgnoreCase(role)) {
				Hashtable memberHashTable = forumMemberServiceMBeanService.fetchMemberByExtId(member.getMemberId());
				vector.add(memberHashTable);
				
			 }
		}
		return vector;
	}
	 
	
	

}
