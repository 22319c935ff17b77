package de.ralbevia.connections.adminui.service;

import de.ralbevia.connections.adminui.shared.to.LDAPGroupTO;
import de.ralbevia.connections.adminui.shared.to.MemberTO;

import java.util.List;

/**
 * Service provider for all querying the LDAP
 */
public interface LdapService
{

	/**
	 * get all groups with their CN and distinguishedName.
	 * @return a list of all groups
	 */
	public List<LDAPGroupTO> getAllGroups();

	public List<MemberTO> getAllGroupMembers(LDAPGroupTO ldapGroupTO);

	/**
	 * Get an LDAP-Group object from the cn name
	 * @param cnName
	 * @return the matching group
	 */
	public LDAPGroupTO getGroupFromCnName(String cnName);

	/**
	 * Get a list of ldap groups from a cn fragment.<br>
	 * A fragment can be "Helpd" for any Group that starts with Helpdesk.
	 * @param cnNameFragment 
	 * @return the matching groups
	 */
	public List<LDAPGroupTO> getGroupsFromCnNameFragment(String cnNameFragment);

	/**
	 * @param member
	 * @param resolveViaMail - if true, use the mail address as a source for ldap search.
	 * @return the distinguised name string
	 */
	public String getLDAPUid(MemberTO member, boolean resolveViaMail)
			throws Exception;

	/**
	 * Get the user Display Name for the given login Name.
	 *
	 * @param username
	 * @return the display name
	 * @throws Exception
	 */
	public String getDisplayNameFromLogin(String username) throws Exception;

	/**
	 * Searches entry in LDAP by search string.
	 * Such as 'foo bar' or just'foo@bar.example'<br />
	 */
	public String executePersonAccountSearchString(String searchString)
            throws Exception;

	/**
	 * @param user
	 * @param password
	 * @return user name
	 * @throws Exception
	 */
	public String validateCredentials(final String user,
			final String password) throws Exception;

}
