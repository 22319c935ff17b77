/*
 * Plain holder that pairs a member with a list of activities. Unlike the JSON return values in
 * this package, it has no JSON conversion methods of its own.
 */
package de.ralbevia.connections.adminui.shared.command.activities;

import de.ralbevia.base.gwt.command.shared.CommandReturnValue;
import de.ralbevia.connections.adminui.shared.to.MemberTO;
import de.ralbevia.connections.adminui.shared.to.activities.ActivityTO;

import java.util.ArrayList;
import java.util.List;

public class GetActivitiesByMemberNameCommandReturnValue implements
        CommandReturnValue {

    private static final long serialVersionUID = 2098467950041402097L;

    /**
     * Starts as an empty list, so getActivityTOs returns a list before any set, and setActivityTOs
     * replaces the list reference itself.
     */
    private List<ActivityTO> activityTOs = new ArrayList<ActivityTO>();

    /**
     * Null until setMemberTO is called.
     */
    private MemberTO memberTO;

    /**
     * @return the memberTO
     */
    public MemberTO getMemberTO() {
        return memberTO;
    }

    /**
     * @param memberTO
     *            the memberTO to set
     */
    public void setMemberTO(MemberTO memberTO) {
        this.memberTO = memberTO;
    }

    public List<ActivityTO> getActivityTOs() {
        return activityTOs;
    }

    public void setActivityTOs(List<ActivityTO> activityTOs) {
        this.activityTOs = activityTOs;
    }

}
