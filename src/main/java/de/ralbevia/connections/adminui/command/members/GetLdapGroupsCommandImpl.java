/*
 * Reads LDAP groups and their members, choosing by the command's mode between all groups, the
 * members of a given group, and the members of a group whose cn is taken from a member's name.
 * Lookups go through the LDAP service; a null from it is reported as an error message, while an
 * empty list is passed on as a result. Exceptions are caught in each helper and in execute, so
 * failures reach the caller only as the error message.
 */
package de.ralbevia.connections.adminui.command.members;

import de.ralbevia.base.gwt.command.shared.Procedure;
import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.service.LdapService;
import de.ralbevia.connections.adminui.shared.command.members.GetLdapGroupsCommand;
import de.ralbevia.connections.adminui.shared.command.members.GetLdapGroupsCommandReturnValue;
import de.ralbevia.connections.adminui.shared.to.LDAPGroupTO;
import de.ralbevia.connections.adminui.shared.to.MemberTO;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class GetLdapGroupsCommandImpl implements Procedure<GetLdapGroupsCommand, GetLdapGroupsCommandReturnValue> {

	/**
	 * The only feature type handled when deriving a group name from a member; it makes the
	 * member's name the group cn.
	 */
	private static final byte ACTIVITIES = 0;
	@Autowired
	private LdapService ldapService;
	
	private final Log log = LogFactory.getLog(this.getClass());
	
	/** Execute the command and return the return value with all groups/the users in this group/the groups of this user. */
	@Override
	public GetLdapGroupsCommandReturnValue execute(GetLdapGroupsCommand command) throws SharedException {
		
		log.trace("entering");
		
		GetLdapGroupsCommandReturnValue ret = new GetLdapGroupsCommandReturnValue();
		
		try {
			switch (command.getMode()) {
			case GetLdapGroupsCommand.MODE_ALL_GROUPS:
				getAllGroups(ret);
				break;
			case GetLdapGroupsCommand.MODE_GROUP_MEMBERS:
				getGroupMembers(command.getGroup(), ret);
				break;
			case GetLdapGroupsCommand.MODE_GROUP_MEMBERS_FROM_NAME:
				getGroupMembers(command.getMember(), ACTIVITIES, ret);
				break;
			// An unrecognised mode returns the empty return value with neither data nor an error
			// message.
			default:
				break;
			}
		} catch (Exception e) {
			String errorMessage = "Could not execute command. Reason: " + e.getMessage();
			log.error(errorMessage, e);
			ret.setErrorMessage(errorMessage);
		}
		
		log.trace("leaving");

		return ret;
	}
	
	/** Get the members of the group named by the given member. */
	private void getGroupMembers(MemberTO member, byte featureType, GetLdapGroupsCommandReturnValue ret) {
		log.trace("entering("+member+", "+featureType+")");
		
		try {
			String groupName = "";
			
			// Any featureType other than ACTIVITIES leaves groupName empty, which leads to the
			// error below.
			switch (featureType) {
			case ACTIVITIES:
				groupName = member.getName();
				break;
			}
			
			if (groupName == null || groupName.isEmpty()) {
				ret.setErrorMessage("Could not determine a group name from the MemberTO.");
			} else {
				// A null lookup result means no matching group and is reported instead of being
				// passed to the member lookup.
				LDAPGroupTO group = getGroup(groupName);
				
				if (group == null) {
					ret.setErrorMessage("Could not find an LDAP group with cn matching "+groupName);
				} else {
					// The overload taking the resolved group sets either the member list or its
					// own error message.
					getGroupMembers(group, ret);
				}			
			}
		} catch (Exception e) {
			log.error(e);
			ret.setErrorMessage("An exception occurred while trying to find the group members: "+e.getMessage());
		}
		log.trace("leaving");
	}

	/** Get a configured group based on the groups cn name. */
	private LDAPGroupTO getGroup(String groupNameCn) {
		log.trace("entering("+groupNameCn+")");
		return ldapService.getGroupFromCnName(groupNameCn);
	}

	/** Get all the members of a group. */
	private void getGroupMembers(LDAPGroupTO group, GetLdapGroupsCommandReturnValue ret) {
		log.trace("entering("+group+")");
		
		try {
			List<MemberTO> members = ldapService.getAllGroupMembers(group);
			
			// Null from the service signals a failed load; an empty list is a valid result and is
			// stored as is.
			if (members == null) {
				ret.setErrorMessage("Could not load the members of group "+group+" from LDAP. For more information, see the error-log.");	
			} else {
				ret.setGroupMembers(members);
			}
			
			// Logs 0 for a null result so the trace line does not throw.
			log.trace("leaving "+(members != null ? members.size() : 0));
			
		} catch (Exception e) {
			log.error(e);
			ret.setErrorMessage("Could not look up the group members: "+e.getMessage());
		}
	}

	/** Get all the groups from LDAP. */
	private void getAllGroups( GetLdapGroupsCommandReturnValue ret) {
		try {
			List<LDAPGroupTO> groups = ldapService.getAllGroups();
			// Same rule as for members: null becomes an error, while any list, even an empty one,
			// is returned as the group names.
			if(groups == null) {
				ret.setErrorMessage("Could not load the groups from LDAP. For more information, see the error-log.");
			} else {
				ret.setGroupNames(groups);
			}
		} catch (Exception e) {
			log.error(e);
			ret.setErrorMessage("Could not look up the LDAP groups: "+e.getMessage());
		}
	}
}
