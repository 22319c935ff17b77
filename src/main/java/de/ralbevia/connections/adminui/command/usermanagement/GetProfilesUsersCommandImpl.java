/*
 * Loads one page of Profiles users for the admin UI together with the total row count used for
 * paging. Mode MODE_BROKEN_PROFILES reads the results of the broken-profiles check from the
 * background process service. Every other mode queries the profiles model service with the
 * command's filters and excluded IDs. Errors are not thrown but returned as an error message.
 */
package de.ralbevia.connections.adminui.command.usermanagement;

import de.ralbevia.base.gwt.command.shared.Procedure;
import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.connectionsmodel.service.ProfilesModelService;
import de.ralbevia.connections.adminui.service.BackgroundProcessService;
import de.ralbevia.connections.adminui.shared.command.usermanagement.GetProfilesUsersCommand;
import de.ralbevia.connections.adminui.shared.command.usermanagement.GetProfilesUsersCommandReturnValue;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Scope("prototype")
@Service
public class GetProfilesUsersCommandImpl implements Procedure<GetProfilesUsersCommand, GetProfilesUsersCommandReturnValue> {

    private final Log log = LogFactory.getLog(getClass());

    @Autowired
    @Qualifier("profilesModelService")
    private ProfilesModelService pms;

    @Autowired
    private BackgroundProcessService backgroundProcessService;

    @Override
    public GetProfilesUsersCommandReturnValue execute(GetProfilesUsersCommand command) throws SharedException {
        log.trace("entering");
        GetProfilesUsersCommandReturnValue ret=new GetProfilesUsersCommandReturnValue();

        try {
            switch( command.getMode() ) {
                case GetProfilesUsersCommand.MODE_BROKEN_PROFILES: getBrokenProfiles(command, ret); break;

                // Any mode other than broken profiles, unknown ones included, lands here. The
                // count and the page use the same filters and excluded IDs, so the total matches
                // the paged rows. The sort flag is turned into "ASC" or "DESC" text for the query.
                default:
                    ret.setTotalRows(this.pms.getUserCount(command.getFilters(), command.getExcludeIDs()));
                    ret.setFeatures(this.pms.getUsers(
                            command.getFilters(), command.getExcludeIDs(),
                            command.getStart(), command.getPageSize(),
                            (command.isSortAscending()?"ASC":"DESC"), command.getSortOrder()
                    ));
                    break;
            }
        }catch(Exception e) {
            log.error(e.getMessage(), e);
            ret.setErrorMessage("Could not load the Profiles users: "+e.getMessage());
        }
        return ret;
    }

    private void getBrokenProfiles(GetProfilesUsersCommand command, GetProfilesUsersCommandReturnValue ret) {
        log.trace("entering");
        try {
            // The count is cast to int for the return value. Here the sort flag is passed as a
            // boolean, unlike in the default branch.
            ret.setTotalRows((int) this.backgroundProcessService.getBrokenProfilesCount());

            ret.setFeatures(this.backgroundProcessService.getBrokenProfiles(command.getStart(),
                    command.getPageSize(), command.getSortOrder(), command.isSortAscending(), command.getFilters()));
        } catch( Exception e ) {
            log.error(e.getMessage(), e);
            ret.setErrorMessage("Could not load the broken profiles: "+e.getMessage());
        }
        log.trace("leaving");
    }
}
