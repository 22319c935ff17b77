/*
 * Rebuilds one community's member list from the communities admin MBean. It requests the member
 * list for the command's community ID, resolves each returned name through the member MBean,
 * converts it to a MemberTO and sets the role. The MBean answers with raw Vector and HashMap
 * structures, which are read by key and by position. If the command has no community, an empty
 * return value comes back.
 */
package de.ralbevia.connections.adminui.command.communities;

import com.ibm.openactivities.exception.OpenActivitiesException;

import de.ralbevia.base.gwt.command.shared.Procedure;
import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.Convertor;
import de.ralbevia.connections.adminui.service.activities.MemberServiceMBeanService;
import de.ralbevia.connections.adminui.service.communities.CommunitiesAdminServiceMBeanService;
import de.ralbevia.connections.adminui.shared.command.communities.RefreshMembersCommand;
import de.ralbevia.connections.adminui.shared.command.communities.RefreshMembersCommandReturnValue;
import de.ralbevia.connections.adminui.shared.to.MemberTO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class RefreshMembersCommandImpl implements Procedure<RefreshMembersCommand, RefreshMembersCommandReturnValue> {

    @Autowired
    private CommunitiesAdminServiceMBeanService communitiesAdminServiceMBeanService;

    private Convertor convertor = new Convertor();

    @Autowired
    private MemberServiceMBeanService memberServiceMBeanService;

    @Override
    public RefreshMembersCommandReturnValue execute(RefreshMembersCommand command) throws SharedException {
        RefreshMembersCommandReturnValue result = new RefreshMembersCommandReturnValue();

        if (command.getCommunity() != null) {
            // The request is a Vector of maps, each keyed "uuid"; exactly one community is
            // requested here.
            Vector cids = new Vector();
            HashMap communityMap = new HashMap();
            communityMap.put("uuid", command.getCommunity().getCommunityID());
            cids.add(communityMap);
            Vector members = communitiesAdminServiceMBeanService.fetchMemberList(cids);
            Iterator communityIterator = members.iterator();
            // Each response entry carries a "memberList". setMembers runs once per entry, so if
            // several entries came back only the last one's members would remain.
            while (communityIterator.hasNext()) {
                Object communityEntry = communityIterator.next();
                HashMap communityMembers = (HashMap)communityEntry;
                Vector memberList = (Vector)communityMembers.get("memberList");
                List<MemberTO> memberTOs = new ArrayList<MemberTO>();
                Iterator memberIterator = memberList.iterator();
                while (memberIterator.hasNext()) {
                    Object memberEntry = memberIterator.next();
                    // Each member entry is a Vector with the name at index 0 and the role at index
                    // 2.
                    Vector member = (Vector)memberEntry;
                    try {
                        MemberTO memberTO = convertor.convertMember(memberServiceMBeanService.fetchMemberByName(member.get(0).toString()));
                        // The role is stored in lower case; for example "Owner" becomes "owner".
                        memberTO.setRole((member.get(2).toString()).toLowerCase());
                        memberTOs.add(memberTO);
                    } catch (OpenActivitiesException e) {
                        // A member whose lookup throws OpenActivitiesException is left out of the
                        // list. Other exceptions, such as a failed cast, leave execute.
                        e.printStackTrace();
                    }
                }
                result.setMembers(memberTOs);
            }

        }

        return result;
    }

}
