package de.ralbevia.connections.adminui.service.utils;

import com.ibm.websphere.security.auth.WSSubject;
import com.ibm.websphere.wim.SchemaConstants;
import com.ibm.websphere.wim.Service;
import com.ibm.websphere.wim.exception.WIMException;
import com.ibm.websphere.wim.ras.WIMTraceHelper;
import com.ibm.websphere.wim.util.PasswordUtil;
import com.ibm.websphere.wim.util.SDOHelper;

import commonj.sdo.DataObject;

import de.ralbevia.connections.adminui.SystemInfo;

import java.rmi.RemoteException;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.List;

import javax.security.auth.Subject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Client for the WebSphere Virtual Member Manager (VMM), used to read users and groups from the LDAP.
 */
public class VMMClient implements SchemaConstants {
	
	/**
	 * Logger is per instance and named after the runtime class, so subclasses log under their own
	 * name.
	 */
	private final Log log = LogFactory.getLog(getClass());
	
	public static boolean USERNAME_HAS_CHANGED = false;
	
	private Service service; 
	private Subject subject;
	
	public String uidProp;
	public String loginIdProp;
	public String emailProp;

/**
 * Constructs the VMM client.
 * @param userid The user id.
 * @param password The password for the user id.
 * @throws Exception Exception thrown if an error occurs.
 */
	public VMMClient(String userid, String password) throws Exception {
		// A failed login is only logged, not rethrown, so construction still succeeds with subject
		// left null.
		try {
			
			service = ClientHelper.getService();
			try {
				subject = ClientHelper.login(userid, password); 
			} catch (Exception e) {
				log.error("Login failed for user "+userid,e);
			}
						
			// Mapping slots: index 2 is uid, 1 is login id, 0 is email. A null, empty or literal
			// "null" value, or one starting with '{', falls back to the default.
			uidProp = SystemInfo.getLdapTdiMappings()[2]; 
			if (uidProp==null||uidProp.isEmpty()||"null".equals(uidProp)||uidProp.indexOf('{')==0) uidProp = "uid";

			loginIdProp = SystemInfo.getLdapTdiMappings()[1];
			// Falling back to null turns off the login-id lookup step and leaves that property out
			// of fetches.
			if (loginIdProp==null||loginIdProp.isEmpty()||"null".equals(loginIdProp)||loginIdProp.indexOf('{')==0) loginIdProp = null;

			emailProp = SystemInfo.getLdapTdiMappings()[0]; 
			if (emailProp==null||emailProp.isEmpty()||"null".equals(emailProp)||emailProp.indexOf('{')==0) emailProp = "mail";
			
			
		} catch (Exception e) {
			log.error(e.getMessage(),e);
			throw e;
		}
	}
	
	
	/**
	 * get all groups
	 * @return the found groups. null if an error occurs
	 */
	public DataObject getAllGroups() {
	    return getGroups("");
	}

	/**
	 * get matching groups
	 * @return the found groups. null if an error occurs
	 */
	public DataObject getGroups(String groupNameFragment) {
		log.trace("entering");
		
		try {
			// Wraps the fragment in wildcards: "" becomes "*", "dev" becomes "*dev*", "*dev"
			// becomes "*dev*", and "*" stays "*". A null fragment ends up in the catch and yields
			// null.
			if (groupNameFragment.isEmpty()) groupNameFragment = "*"; 
			if (groupNameFragment.indexOf('*')!=0) groupNameFragment = "*"+groupNameFragment;
			if (groupNameFragment.lastIndexOf('*')!=groupNameFragment.length()-1) groupNameFragment+="*";
			
			DataObject groups = searchEntity("Group","cn",groupNameFragment);
			log.trace("Found: "+printDO(groups));
			return groups;
		}
		catch(Exception e) {
			log.error(e);
		}
		log.trace("leaving");
		return null;
	}
	

	/**
	 * Runs under the login subject; any failure is logged and null is returned.
	 */
	public DataObject getAllGroupMembers(final String groupUniqueName) {
		log.trace("entering("+groupUniqueName+")");
		
		try {
			DataObject result = (DataObject) WSSubject.doAs(subject,  
					new PrivilegedExceptionAction<Object>() { 
					public Object run() throws Exception {
						return ClientHelper.getGroupMembers(groupUniqueName);
					}});
			return result;
		}
		catch(Exception e) {
			log.error(e);
		}
		log.trace("leaving");
		return null;
	}


	/**
	 * profSourceUid is a full LDAP path, e.g. cn=jdoe,o=example
	 * @param profUid 
	 * @param profSourceUid 
	 * @return the user ldap id, or the collected check results if doChecksOnly is set
	 * @throws Exception if the user is not found and doChecksOnly is not set
	 */
	public String getUidFromLdap(String profSourceUid, String profUid, String profLoginId, String profMail, boolean doChecksOnly) throws Exception  {
		// Tries DN, then uid, then email, then login id. In normal mode the first hit is returned
		// and a miss throws. With doChecksOnly every step runs and the collected report is
		// returned instead.
		log.trace("entering("+profSourceUid+","+profUid+", "+profLoginId+","+profMail+")");
		
		StringBuilder errorBuilder = new StringBuilder();
		boolean found = false;
		
		//Try to match profSourceUid (a full LDAP path)
		try {
			DataObject user = getUserFromLDAP(profSourceUid);
			log.trace("Found: "+printDO(user));
			List<DataObject> entities = user.getList("entities");
			for (int i=0; i<entities.size(); i++) {
				DataObject ent = entities.get(i);
				// The DN is looked for with its surrounding quotes, case-insensitively, so
				// "cn=jdoe,o=example" does not match inside "cn=jdoe,o=example2".
				String entity = printDO(ent).toLowerCase();
				if (entity.contains("\""+profSourceUid.toLowerCase()+"\"")) {
					String ldapUid = ent.getString(uidProp);
					log.trace("LDAP UID: "+ldapUid);
					if (!doChecksOnly) return ldapUid;
					errorBuilder.append("<br>Found user by ProfSourceUid: "+ldapUid);
					found = true;
				}
			}
		} catch (Exception e) {
			//Ignore, just means the profSourceUid is not found, so we'll try by other properties
			log.trace(e.getMessage(),e);
		}
		if (!found) errorBuilder.append("Could not find distinguished name "+profSourceUid+" in the regular LDAP. ");
		found = false;
		
		//Try with ProfURID < === UID
		try {
			// A match is only accepted if its unique name contains profSourceUid, so a shared uid
			// or mail on another entry is rejected.
			String uid = getUidPropFromLdap(uidProp,profUid,profSourceUid);
			if (!doChecksOnly) return uid;
			errorBuilder.append("<br>Found user by uid-linked property '"+uidProp+"'");
			found = true;
		} catch (Exception e) {
			//Ignore, just means the profUid is not found, so we'll try by other properties
			log.trace(e.getMessage()); 
		}
		if (!found) errorBuilder.append("Could not find "+uidProp+"="+profUid+" in the LDAP. ");
		found = false;
		
		//Try with ProfMail <===> Mail
		try { 
			String uid = getUidPropFromLdap(emailProp,profMail,profSourceUid);
			if (!doChecksOnly) return uid;
			errorBuilder.append("<br>Found user by email-linked property '"+emailProp+"'");
			found = true;
		} catch (Exception e) {
			//Ignore, just means the email is not found, so we'll try by other properties
			log.trace(e.getMessage());
		}		
		if (!found) errorBuilder.append("Could not find "+emailProp+"="+profMail+" in the LDAP. "); 
		found = false;
		
		//Try with ProfLoginId <===> LoginId
		if (loginIdProp!=null) {
			try {
				String uid = getUidPropFromLdap(loginIdProp,profLoginId,profSourceUid);
				if (!doChecksOnly) return uid;
				errorBuilder.append("<br>Found user by loginId-linked property '"+loginIdProp+"'");
				found = true;
			} catch (Exception e) {
				//Ignore, just means the loginid is not found, so we'll try by other properties
				log.trace(e.getMessage());
			}
			if (!found) errorBuilder.append("Could not find "+loginIdProp+"="+profLoginId+" in the LDAP. ");
		}
		
		if (doChecksOnly) return errorBuilder.toString();
		throw new Exception(errorBuilder.toString());
	}


	/**
	 * Static, so it is shared by every instance and also pushed to ClientHelper by setDebug.
	 */
	private static boolean debug = false;//set to false for deployment

	/**
	 * Check the uniquename vs. the expected DN 
	 * @param propertyToMatch
	 * @param propertyValue
	 * @param uniqueNameToMatch
	 * @return The uid property linked to the found user
	 * @throws Exception
	 */
	private String getUidPropFromLdap(String propertyToMatch, String propertyValue, String uniqueNameToMatch) throws Exception {
		//Get that user
		DataObject user = searchEntity("PersonAccount",propertyToMatch,propertyValue);
		if (debug) log.info("Found: "+printDO(user));
		Object[] obj = getUniqueName(user,propertyToMatch,propertyValue);
		String uniqueName = (String)obj[0];
		if (uniqueName==null) throw new Exception("No LDAP match found for "+propertyToMatch+"='"+propertyValue+"'.");
		// Containment, not equality, and case-insensitive, so the found name may be longer than
		// the expected DN.
		if (!uniqueName.toLowerCase().contains(uniqueNameToMatch.toLowerCase())) throw new Exception("The user with LDAP "+propertyToMatch+" '"+propertyValue+"' has the unique name '"+uniqueName+"', which does not match the distinguished name '"+uniqueNameToMatch+"'. It is assumed they are a different user.");

		// Slot 0 holds the unique name and slot 1 the entity carrying the uid property.
		return ((DataObject)obj[1]).getString(uidProp);
	}
	

	/**
	 * Fetches the entry by its unique name. The property control limits the returned values to
	 * uid, email and, if mapped, login id.
	 */
	private DataObject getUserFromLDAP(final String profSourceUid) throws Exception  {
		DataObject result = (DataObject) WSSubject.doAs(subject,  
				new PrivilegedExceptionAction<Object>() { 

				public Object run() throws Exception {

					DataObject root = SDOHelper.createRootDataObject();
					ClientHelper.createEntityDO(root, profSourceUid, "PersonAccount"); 
					
					DataObject propCtrl = root.createDataObject("controls", WIM_NS_URI, "PropertyControl");
					propCtrl.getList("properties").add(uidProp);
					propCtrl.getList("properties").add(emailProp);
					if (loginIdProp!=null) propCtrl.getList("properties").add(loginIdProp);
					
					root = service.get(root); 
					return root;
				}
		});
		return result;
	}
		


	/**
	 * Get a users properties, based on a given property that is assumed to contain a unique value
	 * @param param Name of the property that contains the unique value
	 * @param value Unique value for the given property
	 * @param props Properties to return
	 * @return the property values, null if an error occurs
	 */
	public String[] getUserProperties(String param, String value, String[] props) {

 		// Builds a comma-separated list of the requested names for the trace line only.
 		String logs = "";
		for (String prop : props) {
			logs+= (logs.isEmpty()?"":", ")+prop;
		}		
		log.trace("in getUserProperties("+param+", "+value+", "+logs+")");
		
		try {
			DataObject user1 = searchEntity("PersonAccount", param, value);
			// First finds the unique name by search, then fetches a fixed property set (uid, cn,
			// email, password, sn, displayName) no matter which props were asked for.
			user1 = getEntity((String)getUniqueName(user1,param,value)[0],"PersonAccount",new String[]{uidProp,"cn",emailProp,"password","sn","displayName"});
			
			String[] result = ClientHelper.getEntityProperties(user1,props);
			logs = ""; 
			for (String prop : result) {
				logs+= (logs.isEmpty()?"":", ")+prop;
			}
			log.trace("found properties: "+logs);
			return result;
		}
		catch(Exception e) {
			log.error(param+" - "+value+": "+e.getMessage(),e);
		}

		log.trace("leaving getUserProperties: null");
		return null;
	}
	
	public String checkUsernamePassword(final String loginName, final String password) throws Exception {
		log.trace("entering("+loginName+", "+(password==null)+")");	

		DataObject entity = (DataObject) WSSubject.doAs(subject,  
				new PrivilegedExceptionAction<Object>() { 
				public Object run() {

					try { 
						DataObject root = SDOHelper.createRootDataObject();
						DataObject paccount = SDOHelper.createEntityDataObject(root, null, "PersonAccount");
						paccount.set("principalName", "bob");
						paccount.set("password",PasswordUtil.getByteArrayPassword("mypassword"));

						DataObject loginCtrl = SDOHelper.createControlDataObject(root, null, "LoginControl");
						loginCtrl.getList("properties").add(uidProp);
						loginCtrl.getList("properties").add("cn");
						loginCtrl.getList("properties").add("password");


						root = service.search(root);  
						printDO(root);

						return root;
					} catch (WIMException e) {
						log.error(e.getMessage(),e);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
					return null;
				}
		});



		return "";
	}

	private DataObject searchEntity(final String entityType, final String searchProperty ,final String searchValue) throws Exception {
		// Uid and email values get a leading '*', and single quotes are doubled. For example, mail
		// with o'neil@x becomes mail='*o''neil@x'.
		return searchEntityString(entityType,searchProperty+"='"+(searchProperty.equals(uidProp) || searchProperty.equals(emailProp)?"*":"")+escapeLiteral(searchValue)+"'");
	}

	private static String escapeLiteral(String value) {
		return value == null ? null : value.replace("'", "''");
	}
	
	private DataObject searchEntityString(final String entityType, final String searchString) throws PrivilegedActionException {
		DataObject result = (DataObject) WSSubject.doAs(subject,  
				new PrivilegedExceptionAction<Object>() { 
				public Object run() throws Exception {
					// Prepends the type restriction, for example "@xsi:type='Group' and
					// cn='*dev*'".
					String searchExpression = "@xsi:type='"+entityType+"' and "+searchString; 
					return ClientHelper.search(searchExpression);
				}
		});
		return result;
	}

	private DataObject getEntity(final String entityDN, final String entityType, final String[] props) throws Exception {
		
		DataObject entity = (DataObject) WSSubject.doAs(subject,  
				new PrivilegedExceptionAction<Object>() { 
				
				public Object run() throws Exception {
					return ClientHelper.getEntity(entityDN, entityType, props);
				}
		});
		return entity;
	}

	//Syntactic sugar
	public static String printDO(DataObject obj) {
		return WIMTraceHelper.printDataObject(obj);
	}

	private Object[] getUniqueName(DataObject root, String paramToMatch, String valueToMatch) {
		Object[] uniqueName = ClientHelper.getUniqueName(root, paramToMatch, valueToMatch);
		if (debug) log.info("Returning unique name "+uniqueName[0]+" for "+paramToMatch+"="+valueToMatch);
		return uniqueName;
	}

	/**
	 * The search string goes in verbatim after the type clause, with no quoting or escaping
	 * applied.
	 */
	public String getPeopleAccountsFromSearchString(String searchString) throws PrivilegedActionException {
		DataObject o = searchEntityString("PersonAccount",searchString);
		return printDO(o);
		
	}

	public static boolean isDebug() {
		return debug;
	}

	
	/**
	 * Also switches ClientHelper's flag, so it affects every client at once.
	 */
	public static void setDebug(boolean _debug) {
		debug = _debug;
		ClientHelper.debug = debug;
	}
}
