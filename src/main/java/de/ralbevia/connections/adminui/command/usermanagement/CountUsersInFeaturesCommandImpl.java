/*
 * Counts the users that have a given set of features by asking the profiles model service, which
 * answers with a string. A parseable number becomes the user count, and anything else is passed
 * through as the error message.
 */
package de.ralbevia.connections.adminui.command.usermanagement;

import de.ralbevia.base.gwt.command.shared.Procedure;
import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.connectionsmodel.service.ProfilesModelService;
import de.ralbevia.connections.adminui.shared.command.usermanagement.CountUsersInFeaturesCommand;
import de.ralbevia.connections.adminui.shared.command.usermanagement.CountUsersInFeaturesCommandReturnValue;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Scope("prototype")
@Service
public class CountUsersInFeaturesCommandImpl implements Procedure<CountUsersInFeaturesCommand, CountUsersInFeaturesCommandReturnValue> {

    private Log log= LogFactory.getLog(getClass());

    @Autowired
    private ProfilesModelService profilesModelService;

    @Override
    public CountUsersInFeaturesCommandReturnValue execute(CountUsersInFeaturesCommand command) throws SharedException {
        CountUsersInFeaturesCommandReturnValue ret=new CountUsersInFeaturesCommandReturnValue();
        try {
            String result=this.profilesModelService.getUserCountInFeatures(command.getFeatures());
            try {
                // For example, "42" sets 42 users. "3000000000" exceeds the int range and, like a
                // null or non-numeric answer, throws NumberFormatException, so the text itself
                // becomes the error message.
                int userCount = Integer.parseInt(result);
                ret.setNumberUsers(userCount);
            }catch(NumberFormatException e) {
                ret.setErrorMessage(result);
            }
        } catch( Exception e ) {
            String errorMessage="Could not count the users. Reason: "+e.getMessage();
            this.log.error(errorMessage, e);
            ret.setErrorMessage(errorMessage);
        }
        return ret;
    }
}
