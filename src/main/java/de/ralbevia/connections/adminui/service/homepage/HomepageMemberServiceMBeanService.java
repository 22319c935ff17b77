package de.ralbevia.connections.adminui.service.homepage;

import java.util.HashMap;

/**
 * Member operations exposed through the Homepage member MBean; most parameters share the type
 * String, so argument order must match the declaration.
 */
public interface HomepageMemberServiceMBeanService {

	
	public int inactivateMemberByExtId(String extId);
	public int inactivateMemberByEmail(String email);
	public int syncAllMembersByExtId(String extId);

	public int syncMemberByExtIdExt(String string, HashMap<String, String> hashMap);

	public String getMemberExtIdByEmail(String string,
			String string2);

	public String getMemberExtIdByLogin(String string);

	public void updateMemberExtIdByEmail(String string, String string2);

	public void updateMemberExtIdByLoginName(String string, String string2);

}
