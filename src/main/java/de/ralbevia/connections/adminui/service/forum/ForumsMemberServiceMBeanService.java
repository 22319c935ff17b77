/*
 * Declares the same eight member operations as FilesMemberServiceMBeanService, with identical
 * signatures apart from parameter names. Like that interface, it does not extend
 * AbstractJMXService.
 */
package de.ralbevia.connections.adminui.service.forum;

import java.util.HashMap;

public interface ForumsMemberServiceMBeanService {

    public int inactivateMemberByExtId(String extId);

    public int inactivateMemberByEmail(String email);

    public int syncAllMembersByExtId(String extId);

    public int syncMemberByExtIdExt(String extId, HashMap<String, String> attributes);

    /**
     * The second argument is named orgId here, where the Files variant names it extn.
     */
    public String getMemberExtIdByEmail(String email, String orgId);

    public String getMemberExtIdByLogin(String loginName);

    public void updateMemberExtIdByEmail(String email, String extId);

    public void updateMemberExtIdByLoginName(String loginName, String extId);

}
