/*
 * Declares member operations keyed by external id, email or login: inactivating, syncing, looking
 * up an external id and rewriting it. Unlike the other Files interfaces here, it does not extend
 * AbstractJMXService.
 */
package de.ralbevia.connections.adminui.service.files;

import java.util.HashMap;

public interface FilesMemberServiceMBeanService {

    public int inactivateMemberByExtId(String extId);

    public int inactivateMemberByEmail(String email);

    public int syncAllMembersByExtId(String extId);

    public int syncMemberByExtIdExt(String extId, HashMap<String, String> attrs);

    public String getMemberExtIdByEmail(String email, String extn);

    public String getMemberExtIdByLogin(String login);

    public void updateMemberExtIdByEmail(String email, String extId);

    public void updateMemberExtIdByLoginName(String login, String extId);

}
