/*
 * Serializable command carrying a list of activity transfer objects, a direction string,
 * application-log user, date and description, and a free-text comment, all filled through setters
 * before the command is used. Its @CommandBean value gives the bean name. merge ignores its
 * argument, so nothing is combined between commands.
 */
package de.ralbevia.connections.adminui.shared.command.activities;

import de.ralbevia.base.gwt.command.shared.Command;
import de.ralbevia.base.gwt.command.shared.CommandBean;
import de.ralbevia.connections.adminui.shared.to.activities.ActivityTO;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Exports or imports activities
 *
 */
@CommandBean("exportImportActivitiesCommandImpl")
public class ExportImportActivitiesCommand implements Command<ExportImportActivitiesCommandReturnValue>{
 

	private static final long serialVersionUID = 1140273873669855809L;

@Override
	public void merge(Command retVal) {
		// nothing to merge
	}

	/**
	 * Starts as an empty list, so getActivities returns null only if setActivities was given null.
	 */
	private List<ActivityTO> activities = new ArrayList<ActivityTO>();
	
	private String direction; // export or import
	private String applicationLogUser;
    private Date applicationLogDate;
    private String applicationLogDescription;
    private String comment;
    
	public List<ActivityTO> getActivities() {
		return activities;
	}

	/**
	 * Keeps the caller's list reference in place of the default list, so later changes to that
	 * list show through getActivities.
	 */
	public void setActivities(List<ActivityTO> activitiesUid) {
		this.activities = activitiesUid;
	}


	/**
	 * Any string is stored as given, null included; nothing here checks it against export or
	 * import.
	 */
	public void setDirection(String direction) {
		this.direction = direction;
	}

	public String getDirection() {
		return direction;
	}
	
	public String getApplicationLogDescription() {
		return applicationLogDescription;
	}

	public Date getApplicationLogDate() {
		return applicationLogDate;
	}

	public String getApplicationLogUser() {
		return applicationLogUser;
	}

	public void setApplicationLogUser(String applicationLogUser) {
        this.applicationLogUser = applicationLogUser;
    }

    public void setApplicationLogDate(Date applicationLogDate) {
        this.applicationLogDate = applicationLogDate;
    }

    public void setApplicationLogDescription(String applicationLogDescription) {
        this.applicationLogDescription = applicationLogDescription;
    }

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

}
