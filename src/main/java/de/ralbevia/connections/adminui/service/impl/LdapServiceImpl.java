package de.ralbevia.connections.adminui.service.impl;

import commonj.sdo.DataObject;

import de.ralbevia.connections.adminui.CATLicenseKeyController;
import de.ralbevia.connections.adminui.connectionsmodel.service.ProfilesModelService;
import de.ralbevia.connections.adminui.service.ApplicationModelService;
import de.ralbevia.connections.adminui.service.LdapService;
import de.ralbevia.connections.adminui.service.utils.VMMClient;
import de.ralbevia.connections.adminui.shared.to.LDAPGroupTO;
import de.ralbevia.connections.adminui.shared.to.MemberTO;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service("ldapService")
@Scope("singleton")
public class LdapServiceImpl implements LdapService {
	
	private VMMClient vmmClient;
	
	private static final Log log = LogFactory.getLog(LdapServiceImpl.class);
	
	@Autowired
	private ApplicationModelService applicationModelService;
	
	@Autowired
	private ProfilesModelService profilesModelService;
    
    /**
     * Get all LDAP groups from VMM.
     * Each entry of the "entities" list of the returned DataObject is parsed into an LDAPGroupTO.
     * @return list of groups, or null if an error occurred
     */
	public List<LDAPGroupTO> getAllGroups() {
		log.trace("entering");
		List<LDAPGroupTO> ret = new ArrayList<LDAPGroupTO>();
		try {
			this.initVmmClient();
			
			DataObject obj = vmmClient.getAllGroups ();
			if (obj == null) {
				throw new Exception("DataObject of all Groups is null.");
			}
			List<DataObject> l = obj.getList ("entities");
			log.info ("size: " + l.size ());
			for (DataObject o : l) {
				// A null entry is parsed to null, so the list may hold null elements.
				ret.add(parseDataObjectToLDAPGroupTO(o));
			}
		} catch (Exception e) {
			log.error (e);
			// Any failure returns null instead of a partial list, so callers must tell null apart
			// from an empty list.
			return null;
		}
        log.trace("leaving");
        return ret;
	}
	
	private static LDAPGroupTO parseDataObjectToLDAPGroupTO(DataObject o) {
		if (o == null) {
			log.error("DataObject is null!");
			return null;
		}
		String cn = o.getString ("cn");
		log.trace ("cn:" + cn);
		@SuppressWarnings("unchecked")
		List<String> description = o.getList ("description");
		@SuppressWarnings("unchecked")
		List<String> displayName = o.getList ("displayName");
		String uniqueName = o.getString ("identifier/uniqueName");
		String uniqueId = o.getString ("identifier/uniqueId");
		String repositoryId = o.getString ("identifier/repositoryId");
		log.trace ("unique name: " + uniqueName + ", unique ID: " + uniqueId + ", repo ID: " + repositoryId);
		
		LDAPGroupTO ret = new LDAPGroupTO ();
		ret.setCn(cn);
		// An empty attribute list gives "", otherwise only the first value is kept.
		ret.setDescription(description.size() == 0 ? "" : description.get(0));
		ret.setDisplayName(displayName.size() == 0 ? "" : displayName.get(0));
		ret.setUid(generateConnectionsGroupUuid(uniqueId));
		ret.setName(uniqueName);
		ret.setRepositoryId(repositoryId);
		
		return ret;
	}
	
	/**
	 * Transfer the LDAP unique ID into the Connections group UUID format.
	 * @param uniqueId the 32 hex digit unique ID
	 * @return the UUID, or the unchanged uniqueId if it is null or not 32 characters long
	 */
	private static String generateConnectionsGroupUuid(String uniqueId) {
		//transfer the 32 hex digits to UUID format:
		// xxxxxxxx-xxxx-xxxx-xxxx-xxxxxxxxxxxx
		//Counting bytes (pairs of hex digits) 0-based from left to right,
		//the first group gets bytes 3 2 1 0,
		//the second group bytes 5 4,
		//the third group bytes 7 6,
		//the remaining bytes 8 to 15 keep their order.
		if (uniqueId == null || uniqueId.length() != 32) {
			// A null or wrongly sized id passes through, so the group uid is then not in UUID
			// form.
			return uniqueId;
		}

		StringBuilder ret = new StringBuilder ();
		// Each pair of hex digits in the first three groups is reversed in order, e.g.
		// "00112233445566778899aabbccddeeff" becomes "33221100-5544-7766-8899-aabbccddeeff".
		ret.append(uniqueId.charAt(6)); ret.append(uniqueId.charAt(7));
		ret.append(uniqueId.charAt(4)); ret.append(uniqueId.charAt(5));
		ret.append(uniqueId.charAt(2)); ret.append(uniqueId.charAt(3));
		ret.append(uniqueId.charAt(0)); ret.append(uniqueId.charAt(1));
		ret.append('-');
		ret.append(uniqueId.charAt(10)); ret.append(uniqueId.charAt(11));
		ret.append(uniqueId.charAt(8)); ret.append(uniqueId.charAt(9));
		ret.append('-');
		ret.append(uniqueId.charAt(14)); ret.append(uniqueId.charAt(15));
		ret.append(uniqueId.charAt(12)); ret.append(uniqueId.charAt(13));
		ret.append('-');
		// Bytes 8 and 9 keep their order and form the fourth group, bytes 10 to 15 the last one.
		ret.append(uniqueId.substring(16, 20));
		ret.append('-');
		ret.append(uniqueId.substring(20));
		
		return ret.toString();
	}
	
	/**
	 * Get the members of an LDAP group that also exist in the Profiles database.
	 * @param group the group
	 * @return list of members, or null if an error occurred
	 */
	public List<MemberTO> getAllGroupMembers(LDAPGroupTO group) {
		log.trace("entering(" + group + ")");
		List<MemberTO> ret = new ArrayList<MemberTO>();
		try {
			this.initVmmClient();
			
			DataObject obj = vmmClient.getAllGroupMembers(group.getName());
			if (obj == null) {
				throw new Exception("DataObject of all Group members is null.");
			}
			log.info ("Groupmembers: " + VMMClient.printDO(obj));
			List<DataObject> l = obj.getList ("entities");
			if (l == null || l.size() == 0) {
				throw new Exception("There are no entities in the returned Group-Members object.");
			}
			// Only the first returned entity is read; its "members" list holds the group members.
			DataObject entity = l.get(0);
			List<DataObject> members = entity.getList ("members");
			if (members == null) {
				throw new Exception("There are no members in the returned entities-object");
			}
			log.info ("size: " + members.size ());
			for (DataObject o : members) {
				// A member without a Profiles entry yields null and is skipped, so the result can
				// be shorter than the group.
				MemberTO m = parseDataObjectToMemberTO(o);
				if (m != null) {
					ret.add(m);
				} else {
					log.info("no match found");
				}
			}
		} catch (Exception e) {
			log.error (e);
			return null;
		}
        log.trace("leaving " + ret.size());
        return ret;
	}
	
	private MemberTO parseDataObjectToMemberTO (DataObject o) {
		log.trace("entering");
		try {
			String uniqueName = o.getString ("identifier/uniqueName");
			log.trace(uniqueName);
			if (uniqueName == null) {
				throw new Exception("Could not find a unique name for the member.");
			}
	
			//look up the Profiles entries whose source uid is the member's unique name
			List<String> uids = profilesModelService.getUserDetails("profSourceUid", uniqueName, true);
			if (uids == null || uids.size() == 0) {
				//not an error: group members need not have a Profiles entry
				log.info("User " + uniqueName + " is not in the Profiles database.");
				return null;
			}
			List<MemberTO> m = profilesModelService.getUsers(uids);
			// When several Profiles entries share the source uid, only the first user is returned.
			return m.get(0);
		} catch (Exception e) {
			log.error(e);
			throw new RuntimeException(e);
		}
	}

	public LDAPGroupTO getGroupFromCnName(String cnName) {
		List<LDAPGroupTO> l = getGroupsFromCnNameFragment(cnName);
		// A null list means the lookup failed, while an empty list means there was no match.
		if (l == null) {
			// some kind of error
			return null;
		} else if (l.size() > 0) {
			// This is the first group matching the fragment, not necessarily one whose cn equals
			// cnName exactly.
			return l.get(0);
		} else {
			log.info("There is no group matching " + cnName + ".");
			return null;
		}
	}

	@Override
	public List<LDAPGroupTO> getGroupsFromCnNameFragment(String cnNameFragment) {
		log.trace("entering(" + cnNameFragment + ")");
		List<LDAPGroupTO> ret = new ArrayList<LDAPGroupTO>();
		try {
			this.initVmmClient();
			
			DataObject obj = vmmClient.getGroups (cnNameFragment);
			if (obj == null) {
				throw new Exception("DataObject of all Groups is null.");
			}
			List<DataObject> l = obj.getList ("entities");
			log.info ("size: " + l.size ());
			for (DataObject o : l) {
				ret.add(parseDataObjectToLDAPGroupTO(o));
			}
		} catch (Exception e) {
			log.error (e);
			return null;
		}
        log.trace("leaving");
        return ret;
	}

	/**
	 * Determine the LDAP Id of a user from its display name, Profiles uid, login and mail.
	 * 
	 * @param user the user to look up
	 * @param doCheckOnly passed on to VMMClient; also enables VMMClient debugging during the lookup
	 * @return the LDAP Id as returned by VMMClient
	 */
	@Override
	public String getLDAPUid (MemberTO user, boolean doCheckOnly) throws Exception {
		log.trace("entering(" + user + ")");
		// The debug flag is static and so applies to every caller while set; finally always clears
		// it, even if it was on before.
		if (doCheckOnly) {
			VMMClient.setDebug(true);
		}

		try {
			this.initVmmClient();
			return vmmClient.getUidFromLdap(user.getDName(), user.getProfUid(), 
					user.getLogin(), user.getEmail(), doCheckOnly);
		} catch (Exception e) {
			throw e;
		} finally {
			VMMClient.setDebug(false);
		}
	}
	
	/**
	 * Initialize the VMMClient. If already initialized, re-initialize, 
	 * if the VMMClient.USERNAME_HAS_CHANGED flag is set.
	 * @throws Exception
	 */
	private void initVmmClient () throws Exception {
		// The client is built lazily and reused; a set USERNAME_HAS_CHANGED flag forces a rebuild
		// with the current credentials.
		if (vmmClient != null && !VMMClient.USERNAME_HAS_CHANGED) {
			return;
		}
        String restRunAsUser = applicationModelService.getSystemControlValue("mBeanRunAsUser");
        String restRunAsUserPass = applicationModelService.getSystemControlValue("mBeanRunAsUserPass");
        
        // The null checks come before isEmpty() so that an unset preference gives a clear message
        // instead of a NullPointerException.
        if (restRunAsUser == null) {
        	throw new Exception ("Please set a MBean RunAS User in the preferences.");
        }
        if (restRunAsUserPass == null) {
         	throw new Exception ("Please set a password for the MBean RunAs User in the preferences.");
        }
        String username = "";
        String password = "";
        if (restRunAsUser.isEmpty() || restRunAsUserPass.isEmpty()) {
        	throw new Exception ("Either MBean RunAs User name or password are empty. Please set them in the preferences.");
        }

        username = restRunAsUser;
    	// The stored password value is passed through decodePassword before it reaches the client.
    	password = CATLicenseKeyController.Decoder.decodePassword(restRunAsUserPass);
        
    	vmmClient = new VMMClient (username, password);
    	// The flag is cleared only after the new client exists, so a failed rebuild is retried on
    	// the next call.
    	VMMClient.USERNAME_HAS_CHANGED = false;
	}

	/**
	 * Search in LDAP for a user whose uid, mail or loginId matches the login.
	 * @return the cn of the user
	 */
	@Override
	public String getDisplayNameFromLogin (String login) throws Exception {
		log.trace("entering(" + login + ")");
		this.initVmmClient();
		
		String[] propsToReturn = {"cn", "displayName"};
		String[] ret = null;
		
		//options: could be a uid, a mail or a loginId
		try {
			ret = vmmClient.getUserProperties(vmmClient.uidProp, login, propsToReturn);
			if (ret == null) {
				// A null result is turned into an exception so that the catch below logs it and
				// the mail lookup runs next.
				throw new NullPointerException();
			}
		} catch (Exception e) {
			log.trace("No match for uid found.");
		}
		if (ret == null) {
			try {
				ret = vmmClient.getUserProperties(vmmClient.emailProp, login, propsToReturn);
			} catch (Exception e) {
				log.trace("No match for mail found.");
			}
		}
		
		// The loginId lookup is tried only if the uid and mail lookups gave nothing and the client
		// defines a loginId property.
		if (ret == null && vmmClient.loginIdProp != null) {
			try {
				ret = vmmClient.getUserProperties(vmmClient.loginIdProp, login, propsToReturn);
			} catch (Exception e) {
				log.trace("No match for loginId found.");
			}
		}
		
		if (ret == null) {
			throw new Exception("Could not find a match in LDAP for '"+ login + "' - it is neither a uid nor a mail address.");
		}
		// The indexes follow propsToReturn: 0 is cn, 1 is displayName.
		log.trace("CN: " + ret[0] +", Display name: " + ret[1]);
		return ret[0];
	}

	/**
	 * Search in LDAP for people accounts matching the given search string.
	 * 
	 * @return the LDAP response from VMMClient
	 */
	public String executePersonAccountSearchString(String searchString) throws Exception {
		log.trace("entering(" + searchString + ")");
		this.initVmmClient();
		return vmmClient.getPeopleAccountsFromSearchString(searchString);
	}


	/**
	 * Check the validity of the given credentials via VMMClient.
	 * @param loginname the plaintext login name
	 * @param password the plaintext password
	 * @return the result of the check as returned by VMMClient
	 */
	public String validateCredentials(String loginname, String password) throws Exception {
		// Only whether the password is null is logged, never its value.
		log.trace("entering(" + loginname + "," + (password == null) + ")");
		this.initVmmClient();
		return vmmClient.checkUsernamePassword(loginname, password);		
	}
	
}
