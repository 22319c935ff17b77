package de.ralbevia.connections.adminui.service.utils;

import com.ibm.websphere.security.auth.callback.WSCallbackHandlerImpl;
import com.ibm.websphere.wim.SchemaConstants;
import com.ibm.websphere.wim.Service;
import com.ibm.websphere.wim.client.LocalServiceProvider;
import com.ibm.websphere.wim.ras.WIMTraceHelper;
import com.ibm.websphere.wim.util.PasswordUtil;
import com.ibm.websphere.wim.util.SDOHelper;

import commonj.sdo.DataObject;

import java.util.Hashtable;
import java.util.List;
import java.util.UUID;

import javax.security.auth.Subject;
import javax.security.auth.login.LoginContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Wrapper around the directory service. The static service must be obtained through one of the
 * getService methods before any create, get, update, search or delete helper runs.
 */
public class ClientHelper implements SchemaConstants {
	private static Service service = null;

	public static boolean debug = false;

	private static final Log log = LogFactory.getLog(ClientHelper.class);

	/**
	 * 
	 * @return the directory service.
	 * @throws Exception
	 */
	public static Service getService(String remoteHost, String remotePort)
			throws Exception {
		// The first call fixes the cached service; later calls return it unchanged, even with a
		// different host or port.
		if (service == null) {
			String remoteServiceURL = "corbaloc:iiop:" + remoteHost + ":"
					+ remotePort;
			// Connects through the EJB home looked up at the given CORBA location.
			Hashtable<String, String> env = new Hashtable<>();
			env.put("providerURL", remoteServiceURL);
			env.put("ejbJNDIName",
					"ejb/com/ibm/websphere/wim/ejb/WIMServiceHome");
			service = new LocalServiceProvider(env);
		}
		return service;
	}

	/**
	 * 
	 * @return the directory service.
	 * @throws Exception
	 */
	public static Service getService() throws Exception {
		if (service == null) {
			// A null environment makes the provider connect locally instead of through a remote
			// host.
			service = new LocalServiceProvider(null);
		}
		return service;
	}

	/**
	 * Login with a user name and password.
	 * 
	 * @param userid
	 * @param password
	 * @return the Subject associated with the logged in user.
	 * @throws Exception
	 */
	public static Subject login(String userid, String password) throws Exception {
		// login with the user name and password
		LoginContext loginContext = new LoginContext("WSLogin",
				new WSCallbackHandlerImpl(userid, "", password));
		loginContext.login();

		// get the authenticated Subject
		Subject subject = loginContext.getSubject();
		log.trace("Subject=" + subject);

		// the login counts as valid if the subject has at least one principal
		if (subject.getPrincipals().size() >= 1)
			return subject;
		else
			throw new Exception("Login failed.");
	}

	/**
	 * Find a unique name in the root data object with a given search criteria.
	 * 
	 * @param root
	 * @param paramToMatch
	 * @param valueToMatch
	 *            the value of the parameter to match
	 * @return if parameter is not supplied the unique name and entity of the
	 *         first entity found, if parameter is supplied, the value of this
	 *         parameter is matched against the value to match and if match, the
	 *         unique name and entity are returned
	 */
	public static Object[] getUniqueName(DataObject root, String paramToMatch,
			String valueToMatch) {
		String retUniqueName = null;
		try {
			if (debug) {
				log.info("entering(" + paramToMatch + "," + valueToMatch + ")");
				log.info("Properties: " + printEntityProperties(root, null));
			}
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
		// Returns on the first matching entity, so when several entities match, their order in the
		// list decides which one is returned.
		List<DataObject> entities = root.getList("entities");
		for (DataObject obj : entities) {
			if (debug)
				log.info("Looking at entity:\n"
						+ WIMTraceHelper.printDataObject(obj));

			retUniqueName = obj.getString("identifier/uniqueName");
			// With no parameter given, the first entity is returned whatever its values.
			if (paramToMatch == null || paramToMatch.isEmpty()) {
				return new Object[] { retUniqueName, obj };
			}
			// Concatenating with "" turns a missing property into the text "null", which then
			// compares like any other string. valueToMatch must be non-null here.
			String match = obj.get(paramToMatch) + "";
			if (debug) {
				log.info("Found: '" + match + "', value to match: '"
						+ valueToMatch + "'");
				// Compares characters only up to the shorter length; the lengths are logged
				// separately below.
				for (int i = 0; i < match.length() && i < valueToMatch.length(); i++) {
					log.info("Char at " + i + ": " + match.charAt(i) + "-"
							+ valueToMatch.charAt(i));
				}
				log.info("Match is " + match.length()
						+ " chars long, value to match is "
						+ valueToMatch.length() + " chars long.");
				log.info("Is match?" + valueToMatch.equals(match));
			}
			if (valueToMatch.equals(match))
				return new Object[] { retUniqueName, obj };
		}
		// With no match, both slots are null rather than the whole result being null.
		return new Object[2];
	}

	/**
	 * @param name
	 * @throws Exception
	 */
	public static DataObject createUser(String name) throws Exception {
		DataObject root = SDOHelper.createRootDataObject();
		DataObject user = root.createDataObject("entities", "http://www.ibm.com/websphere/wim",
				"PersonAccount");
		user.set("uid", name);
		user.set("cn", "CN_" + name);
		user.set("sn", "SN_" + name);

		// set the password
		user.set("password", PasswordUtil.getByteArrayPassword(UUID.randomUUID().toString()));

		user.setString("mail", name + "@sample.com");

		user.getList("displayName").add("displayName1_" + name);
		user.getList("displayName").add("displayName2_" + name);

		System.out.println("creating " + name);
		return service.create(root);
	}

	/**
	 * @param name
	 * @param memberDNs
	 *            the array of member unique names
	 * @throws Exception
	 */
	public static DataObject createGroup(String name, String[] memberDNs)
			throws Exception {
		DataObject root = SDOHelper.createRootDataObject();
		DataObject group = root.createDataObject("entities", "http://www.ibm.com/websphere/wim", "Group");
		group.set("cn", name);
		group.getList("description").add("Description of " + name);

		// A null member array creates a group without members.
		if (memberDNs != null) {
			for (int i = 0; i < memberDNs.length; i++) {
				DataObject memberDO = group.createDataObject("members")
						.createDataObject("identifier");
				memberDO.setString("uniqueName", memberDNs[i]);
			}
		}

		System.out.println("creating " + name);
		return service.create(root);
	}

	/**
	 * 
	 * @param groupDN
	 *            the uniqueName of the group
	 * @param memberDNs
	 *            the array of member unique names
	 * @throws Exception
	 */
	public static DataObject addMembersToGroup(String groupDN, String[] memberDNs)
			throws Exception {
		DataObject root = SDOHelper.createRootDataObject();
		DataObject group = createEntityDO(root, groupDN, "Group");

		if (memberDNs != null) {
			for (int i = 0; i < memberDNs.length; i++) {
				DataObject memberDO = group.createDataObject("members")
						.createDataObject("identifier");
				System.out.println("Adding member " + memberDNs[i]
						+ " to group " + groupDN);
				memberDO.setString("uniqueName", memberDNs[i]);
			}
		}

		System.out.println("Updating group with new members");
		return service.update(root);
	}

	/**
	 * Gets the groups of which the given user belongs
	 * 
	 * @param userDN
	 *            the uniqueName of the user
	 * @throws Exception
	 */
	public static DataObject getUserMembership(String userDN) throws Exception {
		DataObject root = SDOHelper.createRootDataObject();
		// add 1 entity to the root
		createEntityDO(root, userDN, "PersonAccount");

		// add group membership control
		DataObject membershipCtrl = root.createDataObject("controls",
				"http://www.ibm.com/websphere/wim", "GroupMembershipControl");
		membershipCtrl.setInt("level", 0); // 0 means all levels

		// cn is returned on if requested. uniquName is always returned
		membershipCtrl.getList("properties").add("cn");

		return service.get(root);
	}

	/**
	 * @param groupDN
	 * @throws Exception
	 */
	public static DataObject getGroupMembers(String groupDN) throws Exception {
		DataObject root = SDOHelper.createRootDataObject();
		// add 1 entity to the root
		createEntityDO(root, groupDN, "Group");

		// add group member control
		DataObject memberCtrl = root.createDataObject("controls",
				"http://www.ibm.com/websphere/wim", "GroupMemberControl");
		memberCtrl.setInt("level", 0); // 0 means all levels
		memberCtrl.getList("properties").add("cn");
		memberCtrl.getList("properties").add("uid");

		return service.get(root);
	}

	/**
	 * Remove (disconnect) the groups from a user(member)
	 * 
	 * @param memberDN
	 * @param groupDNs
	 * @return
	 * @throws Exception
	 */
	public static DataObject removeGroupsForMember(String memberDN,
			String[] groupDNs) throws Exception {
		DataObject root = SDOHelper.createRootDataObject();
		DataObject user = createEntityDO(root, memberDN, "PersonAccount");
		// Unlike createGroup and addMembersToGroup, a null array is not accepted here.
		for (int i = 0; i < groupDNs.length; i++) {
			DataObject group = SDOHelper.createDataObject("http://www.ibm.com/websphere/wim", "Group");
			group.createDataObject("identifier").set("uniqueName", groupDNs[i]);
			user.getList("groups").add(group);
		}

		// add group membership control
		DataObject groupMembershipControl = SDOHelper.createControlDataObject(
				root, null, "GroupMembershipControl");
		groupMembershipControl.setInt("modifyMode", 3); // 3 removes the given groups

		return service.update(root);
	}

	/**
	 * Remove (disconnect) the members from a group
	 * 
	 * @param groupDN
	 * @param memberDNs
	 * @return
	 * @throws Exception
	 */
	public static DataObject removeMembersFromGroup(String groupDN,
			String[] memberDNs) throws Exception {
		DataObject root = SDOHelper.createRootDataObject();
		DataObject group = createEntityDO(root, groupDN, "Group");
		for (int i = 0; i < memberDNs.length; i++) {
			DataObject member = SDOHelper.createDataObject("http://www.ibm.com/websphere/wim",
					"PersonAccount");
			member.createDataObject("identifier").set("uniqueName", memberDNs[i]);
			group.getList("members").add(member);
		}

		// add group member control
		DataObject groupMemberControl = SDOHelper.createControlDataObject(
				root, null, "GroupMemberControl");
		groupMemberControl.setInt("modifyMode", 3); // 3 removes the given members

		return service.update(root);
	}

	/**
	 * Delete the entity along with its descendants.
	 * 
	 * @param DN
	 * @return the deleted entity.
	 * @throws Exception
	 */
	public static DataObject delete(String DN) throws Exception {
		DataObject root = SDOHelper.createRootDataObject();
		// The generic type "Entity" lets one call delete a user, a group or any other entity by
		// unique name.
		DataObject entity = SDOHelper.createEntityDataObject(root, null,
				"Entity");
		entity.createDataObject("identifier").set("uniqueName", DN);

		DataObject ctrl = SDOHelper.createControlDataObject(root, null,
				"DeleteControl");
		ctrl.setBoolean("deleteDescendants", true);
		ctrl.setBoolean("returnDeleted", true);

		System.out.println("Deleting " + DN);
		return service.delete(root);
	}

	/**
	 * Create an entity data object under the given root and set the unique name
	 * 
	 * @param root
	 * @param entityDN
	 * @param entityType
	 * @return
	 * @throws Exception
	 */
	public static DataObject createEntityDO(DataObject root, String entityDN,
			String entityType) throws Exception {
		// create 1 entity of the given type under root
		DataObject entity = root.createDataObject("entities", "http://www.ibm.com/websphere/wim",
				entityType);

		// add identifier attribute uniquename
		entity.createDataObject("identifier").set("uniqueName", entityDN);
		return entity;
	}

	/**
	 * Update the property of the user, i.e description, sn, ...
	 * 
	 * @param userDN
	 * @param property
	 * @param newValue
	 * @return
	 * @throws Exception
	 */
	public static DataObject updateUser(String userDN, String property,
			String newValue) throws Exception {
		DataObject root = SDOHelper.createRootDataObject();
		DataObject user = createEntityDO(root, userDN, "PersonAccount");
		// Only this property is sent in the update, so the entity's other properties are left as
		// they are.
		user.set(property, newValue);

		return service.update(root);
	}

	/**
	 * Retrieve data object for the specified entity, i.e. user or group, with
	 * properties specified in the array of strings props
	 * 
	 * @param entityDN
	 *            String
	 * @param entityType
	 *            String
	 * @param props
	 *            String array
	 * @return RootDataObject
	 */
	public static DataObject getEntity(String entityDN, String entityType,
			String[] props) throws Exception {
		DataObject root = SDOHelper.createRootDataObject();
		createEntityDO(root, entityDN, entityType);

		// set control to return specified properties of the entity
		DataObject propCtrl = root.createDataObject("controls", "http://www.ibm.com/websphere/wim",
				"PropertyControl");
		// With props null, the property control stays empty.
		if (props != null) {
			for (int i = 0; i < props.length; i++) {
				propCtrl.getList("properties").add(props[i]);
			}
		}
		return service.get(root);
	}

	public static DataObject search(String searchExpression) throws Exception {
		// Create the root DataObject that will have a search DO and controls
		// under it.
		DataObject root = SDOHelper.createRootDataObject();

		// Create SearchControl DO and add it.
		DataObject searchCtrl = SDOHelper.createControlDataObject(root,
				null, "SearchControl");
		searchCtrl.setString("expression", searchExpression);

		// request all properties
		searchCtrl.getList("properties").add("*");

		log.trace("Search control: "
				+ WIMTraceHelper.printDataObject(searchCtrl));

		// call the search
		return service.search(root);
	}

	public static String printEntityProperties(DataObject root, String[] props)
			throws Exception {
		StringBuffer out = new StringBuffer();
		List entities = root.getList("entities");
		for (int i = 0; i < entities.size(); i++) {
			DataObject ent = (DataObject) entities.get(i);
			DataObject id = ent.getDataObject("identifier");
			String uniqueName = id.getString("uniqueName");
			out.append("uniqueName: " + uniqueName + "\n");
			// With no property names, values are printed by position until the first index that
			// cannot be read, and at most 100.
			if (props == null) {
				// print properties by index until one can not be read
				for (int i2 = 0; i2 < 100; i2++) {
					try {
						out.append("\n" + i2 + ": " + ent.get(i2));
					} catch (Exception e) {
						log.trace(e.getMessage());
						break;
					}

				}
			} else {
				// get the specified properties and print values
				for (int j = 0; j < props.length; j++) {
					// Each requested property must be set on every entity, because its value is
					// converted with toString.
					String val = ent.get(props[j]).toString();
					out.append("  " + props[j] + ":" + val + "\n");
				}
			}
		}
		return out.toString();
	}

	public static String[] getEntityProperties(DataObject root, String[] props)
			throws Exception {
		// The result has one slot per property name and is filled from each entity in turn, so
		// with several entities it holds the values of the last one only. With no entities, every
		// slot stays null.
		String[] result = new String[props == null ? 0 : props.length];
		List entities = root.getList("entities");
		for (int i = 0; i < entities.size(); i++) {
			DataObject ent = (DataObject) entities.get(i);

			if (props != null) {
				for (int j = 0; j < props.length; j++) {
					String val = ent.get(props[j]).toString();
					result[j] = new String(val);
				}
			}
		}
		return result;
	}

	/**
	 * Expects a root that lists "groups" per entity, such as the result of getUserMembership.
	 */
	public static void printGroups(DataObject root) throws Exception {
		List entities = root.getList("entities");
		for (int i = 0; i < entities.size(); i++) {
			DataObject ent = (DataObject) entities.get(i);
			DataObject id = ent.getDataObject("identifier");
			String uniqueName = id.getString("uniqueName");
			System.out.println("Groups of " + uniqueName + ":");

			List groups = ent.getList("groups");
			for (int j = 0; j < groups.size(); j++) {
				DataObject group = (DataObject) groups.get(j);
				String grpUniqueName = group.getDataObject("identifier")
						.getString("uniqueName");
				String cn = group.getString("cn");
				System.out.println("  " + (j + 1) + ". cn:" + cn
						+ ", uniqueName:" + grpUniqueName);
			}
		}
	}

	/**
	 * Expects a root that lists "members" per entity, such as the result of getGroupMembers.
	 */
	public static void printMembers(DataObject root) throws Exception {
		List entities = root.getList("entities");
		for (int i = 0; i < entities.size(); i++) {
			DataObject ent = (DataObject) entities.get(i);
			DataObject id = ent.getDataObject("identifier");
			String uniqueName = id.getString("uniqueName");
			System.out.println("Members of " + uniqueName + ":");

			List members = ent.getList("members");
			for (int j = 0; j < members.size(); j++) {
				DataObject member = (DataObject) members.get(j);
				String mbrUniqueName = member.getDataObject("identifier")
						.getString("uniqueName");
				System.out.println("  " + (j + 1) + ". uniqueName:"
						+ mbrUniqueName);
			}
		}
	}
}
