/*
 * Answers a paged activities query by asking ActivitiesModelService first for the number of
 * activities matching the command's filters and excluded IDs, then for one sorted page of them,
 * and putting both into a new return value. A command without filters gets an empty return value
 * back. Any exception is logged and rethrown to the caller as a SharedException.
 */
package de.ralbevia.connections.adminui.command.activities;

import de.ralbevia.base.gwt.command.shared.Procedure;
import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.connectionsmodel.service.ActivitiesModelService;
import de.ralbevia.connections.adminui.shared.command.activities.GetActivitiesFromDBCommand;
import de.ralbevia.connections.adminui.shared.command.activities.GetActivitiesFromDBCommandReturnValue;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope makes Spring create a new instance each time this bean is requested.
 */
@Service
@Scope("prototype")
public class GetActivitiesFromDBCommandImpl implements
        Procedure<GetActivitiesFromDBCommand, GetActivitiesFromDBCommandReturnValue> {

    @Autowired
    private ActivitiesModelService activitiesModelService;

    private Log log = LogFactory.getLog(getClass());

    @Override
    public GetActivitiesFromDBCommandReturnValue execute(
            GetActivitiesFromDBCommand command) throws SharedException {
        GetActivitiesFromDBCommandReturnValue result = new GetActivitiesFromDBCommandReturnValue();
        try {
            if (command.getFilters() != null) {
                // The count runs before the page query; a failure in either is passed on to
                // the caller.
                result.setTotalRows(activitiesModelService.getActivitiesCount(
                        command.getFilters(), command.getExcludeIDs()));
                // The boolean sort flag becomes the string the service takes: true gives "asc",
                // false gives "desc". It goes together with the column from getSortOrder and the
                // start and page size for paging.
                result.setFeatures(activitiesModelService.getActivities(
                        command.getFilters(), command.getExcludeIDs(),
                        command.getStart(), command.getPageSize(),
                        command.isSortAscending() ? "asc" : "desc",
                        command.getSortOrder()));
            }
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            // Only the cause's message reaches the caller; the stack trace is kept in the server
            // log written just above.
            throw new SharedException("", e.getMessage());
        }
        return result;
    }
}
